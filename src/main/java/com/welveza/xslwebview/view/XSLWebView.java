package com.welveza.xslwebview.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarorel.dossier.R;

/**
 * The web container's view: a title bar (back button, page title, right buttons, load progress)
 * over the WebView. The title bar's parts carry the back_title_* ids that the pages' plugins look
 * up.
 */
public class XSLWebView extends LinearLayout {

    /** Right side of the title bar: the "more" menu (refresh, copy link). */
    public static final int RIGHT_THEME_MORE = 1;
    /** Right side of the title bar: nothing. */
    public static final int RIGHT_THEME_NONE = 3;

    private final LinearLayout titleBar;
    private final LinearLayout backButton;
    private final TextView titleView;
    private final TextView rightText;
    private final ImageView rightImage;
    private final ProgressBar progressBar;
    private final WebView webView;
    private UrlOverrideHandler urlOverrideHandler;

    /**
     * Hands a URL of a non-web scheme to the engine's plugins; true when one took it.
     */
    public interface UrlOverrideHandler {
        boolean overrideUrl(String url);
    }

    public XSLWebView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int barHeight = dp(48);
        int padding = dp(12);

        titleBar = new LinearLayout(context);
        titleBar.setOrientation(HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);

        backButton = new LinearLayout(context);
        backButton.setId(R.id.back_title_back);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setPadding(padding, 0, padding, 0);
        ImageView backImage = new ImageView(context);
        backImage.setId(R.id.back_title_left_img);
        backImage.setImageResource(R.drawable.common_back_icon);
        backButton.addView(backImage);
        titleBar.addView(backButton, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        titleView = new TextView(context);
        titleView.setId(R.id.back_title_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(17);
        titleBar.addView(titleView, new LayoutParams(0, barHeight, 1f));

        rightText = new TextView(context);
        rightText.setId(R.id.back_title_right_text);
        rightText.setGravity(Gravity.CENTER);
        rightText.setPadding(padding, 0, padding, 0);
        rightText.setVisibility(GONE);
        titleBar.addView(rightText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));

        rightImage = new ImageView(context);
        rightImage.setId(R.id.back_title_right_img);
        rightImage.setPadding(padding, 0, padding, 0);
        rightImage.setImageResource(R.drawable.xsl_titlebar_more);
        rightImage.setOnClickListener(this::showMoreMenu);
        titleBar.addView(rightImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, barHeight));
        addView(titleBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(GONE);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(2)));

        webView = new WebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public WebView getWebView() {
        return webView;
    }

    public void setUrlOverrideHandler(UrlOverrideHandler handler) {
        this.urlOverrideHandler = handler;
    }

    public boolean overrideUrl(String url) {
        return urlOverrideHandler != null && urlOverrideHandler.overrideUrl(url);
    }

    /**
     * RIGHT_THEME_MORE shows the "more" menu button; any other theme hides it.
     */
    public void setTitleBarRightTheme(int theme) {
        rightImage.setVisibility(theme == RIGHT_THEME_MORE ? VISIBLE : GONE);
    }

    public void setTitleBarHidden(boolean hidden) {
        titleBar.setVisibility(hidden ? GONE : VISIBLE);
    }

    public void setLeftButtonHidden(boolean hidden) {
        backButton.setVisibility(hidden ? INVISIBLE : VISIBLE);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        progressBar.setVisibility(progress >= 100 ? GONE : VISIBLE);
    }

    /**
     * Runs a JavaScript expression in the page, e.g. "routePush('/a')".
     */
    public void callJSMethod(String script) {
        webView.evaluateJavascript(script, null);
    }

    private void showMoreMenu(View anchor) {
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, 1, 0, "刷新");
        menu.getMenu().add(0, 2, 1, "复制链接");
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 1) {
                webView.reload();
            } else {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null && webView.getUrl() != null) {
                    clipboard.setPrimaryClip(ClipData.newPlainText("url", webView.getUrl()));
                }
            }
            return true;
        });
        menu.show();
    }
}
