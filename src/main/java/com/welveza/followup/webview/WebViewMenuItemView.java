/*
 * Implements one row of the popup menu: it inflates the row layout into itself and shows a
 * WebViewMenuItem's icon and title resource IDs.
 */
package com.welveza.followup.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welveza.followup.R;

public class WebViewMenuItemView extends LinearLayout {
    private ImageView imageView;
    private TextView textView;

    public WebViewMenuItemView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout its child. The two views are looked up once and
        // reused when the adapter recycles the row.
        View view = inflater.inflate(R.layout.fu_more_popup_view_list_item, this, true);
        imageView = (ImageView) view.findViewById(R.id.iv_list_item_icon);
        textView = (TextView) view.findViewById(R.id.tv_list_item_title);
    }

    /**
     * Called on every bind, including for recycled rows, so it overwrites both the icon and the
     * title.
     */
    public void setValue(WebViewMenuItem item) {
        imageView.setImageResource(item.getImageId());
        textView.setText(item.getTitleId());
    }
}
