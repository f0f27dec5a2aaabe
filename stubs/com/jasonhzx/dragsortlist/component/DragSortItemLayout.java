// Stand-in for DragSortList's row container (com.jasonhzx.dragsortlist), used in the app's item layout.
// Working: a horizontal LinearLayout holding the row's content, delete and sort parts.
package com.jasonhzx.dragsortlist.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class DragSortItemLayout extends LinearLayout {
    public DragSortItemLayout(Context context) {
        this(context, null);
    }

    public DragSortItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
