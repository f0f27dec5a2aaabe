package com.welveza.xslwebview.plugins;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page's hold on the screen around it: close it, open another web screen, and set the title
 * bar's buttons:
 * setLeftButton {click, imageTag: "back"|"close"}, setRightButtons [{text, click}],
 * setTitle {title}. A button's click calls the page's function named by "click".
 */
public abstract class XSLNavigationPlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLNavigationPlugin";

    /** The container's view, holding the title bar. */
    protected View coreWebView;

    public XSLNavigationPlugin(XSLWebViewInterface engine) {
        super(engine);
        coreWebView = engine.getXSLWebView();
    }

    /**
     * Functions other than these are left to subclasses.
     */
    @Override
    public void exec(String callbackId, String function, String params) {
        switch (function) {
            case "closeCurrentWebView":
                closeCurrentWebView();
                break;
            case "openNewWebView":
                openNewWebView(callbackId, params);
                break;
            case "setLeftButton":
                setLeftButton(callbackId, params);
                break;
            case "setRightButtons":
                setRightButtons(params);
                break;
            case "setTitle":
                try {
                    TextView title = coreWebView.findViewById(R.id.back_title_title);
                    title.setText(new JSONObject(params).getString("title"));
                } catch (JSONException e) {
                    reportParamsError(callbackId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    public abstract void closeCurrentWebView();

    public abstract void openNewWebView(String callbackId, String params);

    public void setLeftButton(String callbackId, String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (JSONException e) {
            reportParamsError(callbackId);
            return;
        }
        String click = object.optString("click");
        boolean close = "close".equals(object.optString("imageTag"));
        ImageView image = coreWebView.findViewById(R.id.back_title_left_img);
        image.setImageResource(close ? R.drawable.common_cancel : R.drawable.common_back_icon);
        LinearLayout back = coreWebView.findViewById(R.id.back_title_back);
        back.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(click)) {
                engine.callJsMethod(click, "");
            } else if (!close && engine.canGoBack()) {
                engine.goBack();
            } else {
                closeCurrentWebView();
            }
        });
    }

    /**
     * Shows the first button of the list as the title bar's right text; an empty list hides it.
     */
    public void setRightButtons(String params) {
        TextView right = coreWebView.findViewById(R.id.back_title_right_text);
        try {
            JSONArray buttons = new JSONArray(params);
            if (buttons.length() == 0) {
                right.setVisibility(View.GONE);
                return;
            }
            JSONObject button = buttons.getJSONObject(0);
            String click = button.optString("click");
            right.setText(button.optString("text"));
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(v -> engine.callJsMethod(click, ""));
        } catch (JSONException e) {
            right.setVisibility(View.GONE);
        }
    }
}
