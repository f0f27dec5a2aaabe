/*
 * Shows a two-row popup menu, refresh and copy link, as a drop-down under the calling activity's
 * title-bar right image. A row click acts on the given WebView and then dismisses the popup;
 * copying is either handed to the caller's listener or done here with any sessionKey parameter cut
 * off the URL. Touches on the popup's own layout outside its bounds also close it.
 */
package com.drarorel.dossier.webview;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;

import java.util.ArrayList;

public class WebViewMenuHelper {


    /**
     * The window is created and shown by initPopupWindow before the list gets its adapter and
     * click handler, so rows fill in after it appears.
     */
    public static void showPopupWindow(final Activity context, final OnCopyUrlListener listener, final WebView webView) {
        final ArrayList<WebViewMenuItem> operations = initOperationSource();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.more_popup_view, null, true);

        final PopupWindow window = initPopupWindow(context, layout);

        ListView listView = layout.findViewById(R.id.lv_more);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return operations.size();
            }

            @Override
            public Object getItem(int position) {
                return operations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WebViewMenuItemView itemView;
                // Reuses a recycled row when one is offered; the cast assumes every row this
                // adapter makes is a WebViewMenuItemView.
                if (convertView == null) {
                    itemView = new WebViewMenuItemView(parent.getContext());
                } else {
                    itemView = (WebViewMenuItemView) convertView;
                }
                itemView.setValue(operations.get(position));
                return itemView;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Positions match the order built in initOperationSource: 0 is refresh, 1 is copy;
            // reordering that list means changing these cases too.
            switch (position) {
                case 0:
                    String url = webView.getUrl();
                    // Reloads by loading the current URL again, and also passes the same URL to
                    // the analytics SDK's loadUrl hook.
                    webView.loadUrl(url);
                    JSHookAop.loadUrl(webView, url);
                    break;
                case 1:
                    // A caller-supplied listener replaces the built-in copy entirely, so no toast
                    // is shown from here in that case.
                    if (listener != null) {
                        listener.onCopyUrlClick();
                    } else {
                        ClipboardManager cmb = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        String str = webView.getUrl();
                        // With no current URL nothing is copied and no toast shows, but the popup
                        // is still dismissed below.
                        if (str == null) {
                            break;
                        }
                        if (str.contains("&sessionKey=")) {
                            // Keeps only the text before the first sessionKey parameter, so
                            // "host/p?a=1&sessionKey=k&b=2" copies "host/p?a=1"; every parameter
                            // after it is dropped as well.
                            cmb.setText(str.split("&sessionKey=", 2)[0]);
                        } else if (str.contains("?sessionKey=")) {
                            // The question mark is escaped because split takes a regular
                            // expression; "host/p?sessionKey=k" copies "host/p".
                            cmb.setText(str.split("\\?sessionKey=", 2)[0]);
                        } else {
                            cmb.setText(str);
                        }
                        ToastWrapper.success(R.string.webview_copy_successfully);
                    }
                    break;
                default:
                    break;
            }
            window.dismiss();
            SensorsDataAutoTrackHelper.trackListView(parent,view,position);
        });
        layout.setOnTouchListener((v, event) -> {
            int top = layout.getTop();
            int bottom = layout.getBottom();
            int left = layout.getLeft();
            int touchY = (int) event.getY();
            int touchX = (int) event.getX();
            // Only a finger lift counts, and only above the top, below the bottom or left of the
            // left edge; there is no right-edge check.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchY < top || touchY > bottom || touchX < left) {
                    window.dismiss();
                }
            }
            // Returning true consumes every touch that reaches the layout.
            return true;
        });
    window.setOnDismissListener(window::dismiss);
    }

    private static PopupWindow initPopupWindow(Activity context, View layout) {
        // Width comes from a fixed dimension resource; height wraps the list.
        PopupWindow window = new PopupWindow(layout, context.getResources()
                .getDimensionPixelSize(R.dimen.browse_pp_w1), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable lets the window take focus and close on touches outside
        // it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Anchors at zero offset under the activity's title-bar right image view, so a calling
        // activity needs a view with that id.
        window.showAsDropDown(context.findViewById(R.id.back_title_right_img), 0, 0);
        window.update();

        return window;
    }

    private static ArrayList<WebViewMenuItem> initOperationSource() {
        ArrayList<WebViewMenuItem> operations = new ArrayList<>();
        operations.add(new WebViewMenuItem(R.drawable.webview_menu_refresh,
                R.string.webview_menu_refresh));
        operations.add(new WebViewMenuItem(R.drawable.webview_menu_copy_link,
                R.string.webview_menu_copy_address));
        return operations;
    }

    public interface OnCopyUrlListener {
        public void onCopyUrlClick();
    }
}
