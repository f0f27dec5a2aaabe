/*
 * Shows a drop-down menu anchored under back_title_right_img with two entries, refresh and copy
 * link, and acts on the tapped entry. showPopupWindow builds the item list and the popup, binds
 * them through a ListView adapter that uses WebViewMenuItemView rows, and wires the click, touch
 * and dismiss listeners. The order of the list built in initOperationSource must match the switch
 * positions in the click listener: position 0 reloads the web view's current URL and position 1
 * copies it.
 */
package com.welveza.followup.webview;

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

import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.jsbridge.JSHookAop;
import com.welveza.followup.R;
import com.welveza.followup.views.ToastWrapper;

import java.util.ArrayList;

public class WebViewMenuHelper {
    /**
     * The popup is already showing, from initPopupWindow, before the adapter and listeners are
     * attached.
     */
    public static void showPopupWindow(final Activity activity, final OnCopyUrlListener onCopyUrlListener, final WebView webView) {
        final ArrayList<WebViewMenuItem> operationSource = initOperationSource();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View contentView = inflater.inflate(R.layout.fu_more_popup_view, null, true);
        final PopupWindow window = initPopupWindow(activity, contentView);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_more);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return operationSource.size();
            }

            @Override
            public Object getItem(int position) {
                return operationSource.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WebViewMenuItemView menuItemView;
                // Recycled rows are cast back to WebViewMenuItemView, which holds because this
                // adapter only ever creates that type.
                if (convertView == null) {
                    menuItemView = new WebViewMenuItemView(parent.getContext());
                } else {
                    menuItemView = (WebViewMenuItemView) convertView;
                }
                WebViewMenuItem menuItem = (WebViewMenuItem) getItem(position);
                menuItemView.setValue(menuItem);
                return menuItemView;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    // Refreshes by loading the current URL again.
                    String url = webView.getUrl();
                    webView.loadUrl(url);
                    JSHookAop.loadUrl(webView, url);
                    break;
                case 1:
                    // A supplied listener replaces the built-in copy completely. This branch
                    // dismisses and tracks itself, then returns early so the shared tail below
                    // does not run a second time.
                    if (null != onCopyUrlListener) {
                        onCopyUrlListener.onCopyUrlClick();
                        window.dismiss();
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    ClipboardManager clip =
                            (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    String nowUrl = webView.getUrl();
                    // With no current URL nothing is copied and no toast shows, but the popup is
                    // still dismissed below.
                    if (nowUrl == null) {
                        break;
                    }
                    if (nowUrl.contains("&sessionKey=")) {
                        clip.setText(nowUrl.split("&sessionKey=", 2)[0]);
                    } else if (nowUrl.contains("?sessionKey=")) {
                        clip.setText(nowUrl.split("\\?sessionKey=", 2)[0]);
                    } else {
                        clip.setText(nowUrl);
                    }
                    ToastWrapper.success(R.string.webview_copy_successfully);
                    break;
                default:
                    break;
            }
            window.dismiss();
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        // Compares each touch with the content view's top, bottom and left edges and dismisses the
        // popup on an ACTION_UP outside them. Returning true consumes every touch on the content
        // view.
        contentView.setOnTouchListener((v, event) -> {
            int height = contentView.getTop();
            int bottom = contentView.getBottom();
            int left = contentView.getLeft();
            int y = (int) event.getY();
            int x = (int) event.getX();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (y < height || y > bottom || x < left) {
                    window.dismiss();
                }
            }
            return true;
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.dismiss();
            }
        });
    }

    /**
     * The width comes from a dimension resource and the height wraps the content. Making the popup
     * focusable and outside-touchable lets outside taps and the Back key close it.
     */
    private static PopupWindow initPopupWindow(Activity activity, final View contentView) {
        int w = activity.getResources().getDimensionPixelSize(R.dimen.browse_pp_w1);
        int h = ViewGroup.LayoutParams.WRAP_CONTENT;
        PopupWindow menuWindow = new PopupWindow(contentView, w, h);
        menuWindow.setFocusable(true);
        menuWindow.setOutsideTouchable(true);
        menuWindow.showAsDropDown(activity.findViewById(R.id.back_title_right_img), 0, 0);
        menuWindow.update();
        return menuWindow;
    }

    /**
     * The entries are refresh then copy, matching cases 0 and 1 of the click switch.
     */
    private static ArrayList<WebViewMenuItem> initOperationSource() {
        ArrayList<WebViewMenuItem> operationSource = new ArrayList<>();
        operationSource
                .add(new WebViewMenuItem(R.drawable.webview_menu_refresh, R.string.webview_menu_refresh));
        operationSource
                .add(new WebViewMenuItem(R.drawable.webview_menu_copy_link, R.string.webview_menu_copy_address));

        return operationSource;
    }

    /**
     * Lets the caller replace the default clipboard copy.
     */
    public interface OnCopyUrlListener {
        void onCopyUrlClick();
    }
}
