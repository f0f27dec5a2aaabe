/*
 * Hosts a web page in a plugin-equipped web view engine and turns page requests into native
 * actions. onCreate builds the engine around MyWebViewClient and registers share, image, video,
 * navigation, URL-override and wallet plugins. It then loads either the "url" extra or the
 * template URL of a FollowupSolution extra; when a solution is present, MyWebViewClient hands it
 * to the page's autoFunction whenever a page finishes loading. setLeftButton on the navigation
 * plugin stores a JS callback name and a back mode, and onBackPressed reads both later. File
 * picking goes through onShowFileChooser, a storage permission check, a system chooser under
 * request code 10000, and onActivityResultAboveL, which all share the pending callback in
 * uploadMessageAboveL.
 */
package com.welveza.followup.webview;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarorel.usercenter.UserSystem;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.model.FollowupSolution;
import com.welveza.followup.utils.FileUtils;
import com.welveza.followup.utils.share.ShareListener;
import com.welveza.followup.utils.share.ShareUtils;
import com.welveza.xslwebview.R;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.clients.DefaultWebViewClient;
import com.welveza.xslwebview.plugins.UrlOverridePlugin;
import com.welveza.xslwebview.plugins.XSLImagePlugin;
import com.welveza.xslwebview.plugins.XSLWalletPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.obleren.xDesign.permission.XPermissionUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class MedclipsWebViewActivity extends FragmentActivity {


  /**
   * Created in onCreate. It owns the web view that becomes the content view and is destroyed in
   * onDestroy.
   */
  private XSLWebViewInterface xslWebViewEngine;
  /**
   * The engine the navigation plugin handed over in setLeftButton. It stays null until the page
   * calls setLeftButton, so Back only delegates to JS after that call.
   */
  private XSLWebViewInterface navigationEngine;
  /**
   * onCreate overwrites this default with the "url" extra, which is null when the activity was
   * launched through startFollowUpSolutionWebview.
   */
  private String url = "https://qa-websdk.example";
  /**
   * Either "close" or "back", taken from setLeftButton's imageTag. It decides whether Back
   * finishes the activity or walks the web history.
   */
  private String backType = "close";
  /**
   * The JS function named by the page's "click" parameter. When non-empty, both the left button
   * and the system Back call it instead of the native handling.
   */
  private String JSFunctionName = "";
  private FollowupSolution followupSolution;

  /**
   * The pending chooser callback. It is cleared once answered so that WebView can start a new
   * chooser.
   */
  private ValueCallback<Uri[]> uploadMessageAboveL;
  private MyWebViewClient myWebViewClient;


  /**
   * Opens a plain URL. With no FollowupSolution extra, no autoFunction injection happens.
   */
  public static void start(Context context, String url) {
    Intent intent = new Intent(context, MedclipsWebViewActivity.class);
    intent.putExtra("url", url);
    context.startActivity(intent);
  }

  /**
   * Passes the solution as a parcel. Its template URL is loaded, and the solution JSON is handed
   * to the page once loading finishes.
   */
  public static void startFollowUpSolutionWebview(Context context, FollowupSolution followupSolution) {
    Intent intent = new Intent(context, MedclipsWebViewActivity.class);
    intent.putExtra("followupSolution", followupSolution);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The client needs the web view reference, but the view only exists after the engine is built.
    // So the client is created first and given the engine's view afterwards, and that same view is
    // used as the content.
    myWebViewClient = new MyWebViewClient();
    xslWebViewEngine = XSLWebViewEngine.create(this, myWebViewClient);
    myWebViewClient.setXslWebView(xslWebViewEngine.getXSLWebView());
    setContentView(xslWebViewEngine.getXSLWebView());
    url = getIntent().getStringExtra("url");

    final List<XSLWebViewPlugin> plugins = new ArrayList<>();

    // Dispatches custom-scheme URLs by host: a URL whose host is "goLoginPage" (any case) opens
    // the login screen, and every other host is ignored.
    UrlOverridePlugin urlOverridePlugin = new UrlOverridePlugin(xslWebViewEngine) {
      @Override
      public void overrideUrl(String url) {
        Uri uri = Uri.parse(url);
        String funcKey = uri.getHost();
        if ("goLoginPage".equalsIgnoreCase(funcKey)) {
          UserSystem.goToLoginActivity(MedclipsWebViewActivity.this);
        }
      }
    };

    XSLWalletPlugin xslWalletPlugin = new XSLWalletPlugin(xslWebViewEngine) {
      @Override
      public void pushXslcoinDetailPage() {
        // Opens the coin detail screen through a deep link that whichever activity registers that
        // scheme resolves.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("xsl-hospital_online://revenue/xslcoinDetail"));
        MedclipsWebViewActivity.this.startActivity(intent);
      }
    };

    MedclipsNavigationPlugin medclipsNavigationPlugin = new MedclipsNavigationPlugin(xslWebViewEngine) {
      @Override
      public void closeCurrentWebView() {
        MedclipsWebViewActivity.this.finish();
      }

      @Override
      public void openNewWebView(String callFuncName, String params) {
        String url;
        try {
          JsonParser parser = new JsonParser();
          JsonObject paramsJsonObj = parser.parse(params).getAsJsonObject();
          url = paramsJsonObj.get("url").getAsString();
        } catch (RuntimeException e) {
          return;
        }
        MedclipsWebViewActivity.start(MedclipsWebViewActivity.this, url);
      }

      @Override
      public void setLeftButton(String callFuncName, String params) {

        JSONObject paramsJson;
        paramsJson = JSONObject.parseObject(params);
        JSFunctionName = paramsJson.getString("click");
        LinearLayout backButton = (LinearLayout) coreWebView.findViewById(R.id.back_title_back);
        navigationEngine = engine;
        backButton.setOnClickListener(view -> {

              JSONObject result = new JSONObject();
              result.put("click", JSFunctionName);
              engine.callJsMethod(JSFunctionName, "");


              SensorsDataAutoTrackHelper.trackViewOnClick(view);

            }
        );

        ImageView leftImageView = (ImageView) coreWebView.findViewById(R.id.back_title_left_img);
        String imageTag = paramsJson.getString("imageTag");

        // Any imageTag other than "close" or "back" leaves backType and the icon unchanged.
        if (imageTag.equals("close")) {
          backType = "close";
          leftImageView.setImageResource(R.drawable.common_cancel);
        } else if (imageTag.equals("back")) {
          backType = "back";
          leftImageView.setImageResource(R.drawable.common_back_icon);
        }
      }
    };


    SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {

      @Override
      public void doShare(String title, String content, String url, String imageUrl, String shareImg, String type, List<String> channel, ShareResult result) {
        Log.e("____share", "分享参数： title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + imageUrl);
        ShareUtils.doUmengShare(MedclipsWebViewActivity.this, title, content, url, imageUrl, shareImg, type, channel, new ShareListener());
        if (result != null) result.onSuccess();
      }
    };


    XSLImagePlugin xslImagePlugin = new XSLImagePlugin(xslWebViewEngine);
    MedclipsVideoPlugin medclipsVideoPlugin = new MedclipsVideoPlugin(xslWebViewEngine);
    plugins.add(socialSharePlugin);
    plugins.add(xslImagePlugin);
    plugins.add(medclipsVideoPlugin);
    plugins.add(medclipsNavigationPlugin);
    plugins.add(urlOverridePlugin);
    plugins.add(xslWalletPlugin);
    xslWebViewEngine.enablePlugins(plugins);

    // Read before loading because onPageFinished checks this field to decide whether to inject the
    // solution.
    followupSolution = getIntent().getParcelableExtra("followupSolution");
    if (followupSolution == null)
      xslWebViewEngine.loadUrl(url);
    else {
      // JavaScript is switched on explicitly on this path because the javascript: URL injected in
      // onPageFinished needs it.
      xslWebViewEngine.getWebView().getSettings().setJavaScriptEnabled(true);
      xslWebViewEngine.loadUrl(followupSolution.getTemplateURL());
    }

  }

  @Override
  public void onBackPressed() {

    // A handler registered by the page takes precedence over both back modes.
    if (!TextUtils.isEmpty(JSFunctionName) && navigationEngine != null) {
      navigationEngine.callJsMethod(JSFunctionName, "");
      return;
    }
    // In "back" mode the web history is walked first, and the activity finishes only when no
    // earlier page exists.
    if (backType.equals("back")) {
      if (xslWebViewEngine.canGoBack()) {
        xslWebViewEngine.goBack();
      } else {
        finish();
      }
    } else if (backType.equals("close")) {
      finish();
    }

  }

  //启动文件选择
  private void openImageChooserActivity() {
    // Accepts any MIME type and a single selection. The request code 10000 is the one matched in
    // onActivityResult.
    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
    i.addCategory(Intent.CATEGORY_OPENABLE);
    i.setType("*/*");
    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
    MedclipsWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "file Chooser"), 10000);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Request 10000 passes this check even when the picker was cancelled, so the pending callback
    // still gets answered, with null, and a new chooser can open later.
    if (resultCode == RESULT_OK || requestCode == 10000) {
      if (requestCode == 10000) {
        if (uploadMessageAboveL == null) {
          return;
        }
        if (uploadMessageAboveL != null) {
          onActivityResultAboveL(requestCode, resultCode, intent);
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, intent);
  }


  class MyWebViewClient extends DefaultWebViewClient {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // The solution is serialized with fastjson and injected as a javascript: URL, for example
      // autoFunction({...}).
      if (null != followupSolution) {
        String content = JSON.toJSONString(followupSolution);
        WebView webView = xslWebViewEngine.getWebView();
        String js = "javascript:autoFunction(" + content + ")";
        webView.loadUrl(js);
        JSHookAop.loadUrl(webView,js);
      }
    }

    @Override
    public boolean onOverrideUrlLoading(WebView view, String url) {
      //拦截内部协议的URL，不做跳转
      if (url.contains("welveza-medclips-inner://")) {
        Uri.parse(url);
        return true;
      } else {
        return super.onOverrideUrlLoading(view, url);
      }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
      // An earlier callback that was never answered gets null first, so it is not left open when a
      // new chooser replaces it.
      if (uploadMessageAboveL != null) {
        uploadMessageAboveL.onReceiveValue(null);
        uploadMessageAboveL = null;
      }

      XPermissionUtils.checkAndRequestStoragePermission(MedclipsWebViewActivity.this, new XPermissionUtils.XPermissionCallback() {
        @Override
        public void onGranted() {
          // The callback is stored only when permission is granted, and a denial answers it at
          // once with null. Returning true tells WebView that the chooser is handled here.
          uploadMessageAboveL = filePathCallback;
          openImageChooserActivity();
        }

        @Override
        public void onDenied() {
          filePathCallback.onReceiveValue(null);

        }
      });
      return true;
    }


    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
      super.onShowCustomView(view, callback);
      // xslWebView is the view given to the client through setXslWebView in onCreate. While a
      // custom view is shown, the window goes full screen and landscape.
      if (xslWebView == null) {
        return;
      }
      Window window = MedclipsWebViewActivity.this.getWindow();
      WindowManager.LayoutParams attrs = window.getAttributes();
      attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
      window.setAttributes(attrs);
      window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onHideCustomView() {
      if (xslWebView == null) {
        return;
      }
      Window window = MedclipsWebViewActivity.this.getWindow();
      WindowManager.LayoutParams attrs = window.getAttributes();
      // AND-NOT clears only the fullscreen bit and keeps the other window flags. The screen then
      // returns to portrait.
      attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.setAttributes(attrs);
      window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      MedclipsWebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      super.onHideCustomView();
    }
  }

  /**
   * 处理文件选择返回的结果
   */
  private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
    if (requestCode != 10000 || uploadMessageAboveL == null) {
      return;
    }
    Uri[] results = null;
    // A cancelled or empty result leaves results null, and null is what the page receives.
    if (resultCode == RESULT_OK) {
      if (data != null) {
        String dataString = data.getDataString();
        ClipData clipData = data.getClipData();
        // ClipData can hold several items. When a data string is also present, the single-URI
        // array below replaces this list.
        if (clipData != null) {
          results = new Uri[clipData.getItemCount()];
          for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            results[i] = item.getUri();
          }
        }
        if (dataString != null) {
          Uri.Builder builderResult = data.getData().buildUpon().clearQuery();
          if (!FileUtils.isFilePathWithExtension(dataString)) {
            //路径没有后缀名时，从真实路径取带后缀的文件名
            String realPath = FileUtils.getRealPathFromUri(getApplicationContext(), Uri.parse(dataString));
            if (!TextUtils.isEmpty(realPath)) {
              builderResult.appendQueryParameter("fileName", FileUtils.getFilenameWithExtension(realPath));
            }
          }
          results = new Uri[]{
              builderResult.build()
          };
        }
      }
    }
    // The callback is answered in every case and then cleared, so the page can pick again.
    uploadMessageAboveL.onReceiveValue(results);
    uploadMessageAboveL = null;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the engine after the activity's own teardown.
    xslWebViewEngine.destroy();
  }
}
