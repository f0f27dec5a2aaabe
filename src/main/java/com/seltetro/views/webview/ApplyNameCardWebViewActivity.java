/*
 * Hosts a full-screen web page in the XSL web view engine and routes the page's share requests to
 * native Umeng sharing. onCreate creates the engine, enables extra features, shows its view,
 * registers a share plugin, then loads the URL handed over by start. Generic share requests go
 * straight to ShareUtils, while platform-specific ones go through shareToPlat, which accepts only
 * WeChat and prefers a local image file over a link card. The engine is destroyed together with
 * the activity.
 */
package com.seltetro.views.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.util.ImageUtil;
import com.umeng.socialize.media.UMImage;
import com.welveza.utils.share.ShareListener;
import com.welveza.utils.share.ShareUtils;
import com.welveza.xslwebview.XSLWebViewEngine;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;
import com.welveza.xslwebview.plugins.share.SocialSharePlugin;
import com.welveza.xslwebview.view.XSLWebView;
import com.obleren.xDesign.XToast;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class ApplyNameCardWebViewActivity extends FragmentActivity {

    private XSLWebViewInterface xslWebViewEngine;
    /**
     * Overwritten in onCreate by the "url" extra, even when that extra is absent, so this default
     * is not what gets loaded.
     */
    private String url = "https://qa-websdk.example";

    /**
     * The URL travels as the "url" extra that onCreate reads back.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, ApplyNameCardWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        xslWebViewEngine = XSLWebViewEngine.create(this);
        // Feature names are passed to the engine as one pipe-separated string.
        xslWebViewEngine.appendFeatureList("mobileVideo|mobileVideoRecorder|uploadV2|writeFile");
        XSLWebView webView = xslWebViewEngine.getXSLWebView();
        setContentView(webView);
        webView.setTitleBarRightTheme(1);
        // initPlugin runs before loadUrl, so the share plugin is already enabled when the page
        // starts loading.
        initPlugin();
        url = getIntent().getStringExtra("url");
        xslWebViewEngine.loadUrl(url);
    }

    private void initPlugin() {
        // Both share entry points report success to the page right after the native call returns,
        // without waiting for any share outcome; doShare also passes no listener (the final null).
        SocialSharePlugin socialSharePlugin = new SocialSharePlugin(xslWebViewEngine) {
            @Override
            public void doShare(String title, String content, String url, String imageUrl, String callback, String shareType,
                                List<String> shareTypes, ShareResult result) {
                Log.e("____share", "分享参数： title:" + title + ", content: " + content + ", url: " + url + ", picUrl: " + imageUrl);

                ShareUtils.doUmengShare(ApplyNameCardWebViewActivity.this, title, content, url, imageUrl, callback, shareType, shareTypes, null);
                if (result != null) {
                    result.onSuccess();
                }
            }

            @Override
            public void shareToPlatform(String title, String content, String url, String imageUrl, String callback, String shareType, String platform, String nativeUrl, ShareResult result) {
                ApplyNameCardWebViewActivity.this.shareToPlat(title, content, url, imageUrl, callback, shareType, platform, nativeUrl);
                if (result != null) {
                    result.onSuccess();
                }
            }
        };

        List<XSLWebViewPlugin> pluginList = new ArrayList<>();
        pluginList.add(socialSharePlugin);
        xslWebViewEngine.enablePlugins(pluginList);
    }

    /**
     * imgPath receives the page's nativeUrl. A non-empty path shares the decoded local bitmap as a
     * picture; an empty path shares a link card built from title, content, url and an optional
     * remote image.
     */
    private void shareToPlat(String title, String content, String url, String imageUrl, String callback,
                             String shareType, String platform, String imgPath) {
        if(!platform.equals("WEIXIN")){
            XToast.makeText(this, "仅支持微信分享").show();
            return;
        }
        if (!TextUtils.isEmpty(imgPath)) {
            final Bitmap bitmap = ImageUtil.getLocalBitmap(this, imgPath);
            // Both checks must pass: the path must exist on disk and must decode to a bitmap.
            if(!FileUtils.isFileExists(imgPath) || bitmap == null){
                XToast.makeText(this, "文件不存在").show();
                return;
            }
            UMImage umImage = new UMImage(this, bitmap);
            // The thumbnail is always scaled to 100x140, so the source aspect ratio is not kept.
            UMImage thumbImage = new UMImage(this, Bitmap.createScaledBitmap(bitmap, 100, 140, true));
            umImage.setThumb(thumbImage);
            ShareUtils.doUmengWeiXinShare(this, umImage, new ShareListener());
        } else {
            // An empty imageUrl gives a null image, so the card is shared without a picture.
            ShareUtils.doUmengWeiXinShare(this, title, content, url, TextUtils.isEmpty(imageUrl) ? null :
                    new UMImage(this, imageUrl), new ShareListener());
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the engine's web view after the activity's own teardown.
        xslWebViewEngine.destroy();
    }

}
