// Stand-in for SwipeRecyclerView's SwipeMenuRecyclerView (the served 1.1.4 extends the android.support
// RecyclerView). Working: an AndroidX RecyclerView whose long-press drag and swipe-to-dismiss run
// through ItemTouchHelper and are reported to the OnItemMoveListener. It adds no header views.
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.swipe.touch.OnItemMoveListener;

public class SwipeMenuRecyclerView extends RecyclerView {

    private boolean longPressDragEnabled;
    private boolean itemViewSwipeEnabled;
    private OnItemMoveListener onItemMoveListener;

    public SwipeMenuRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                        ItemTouchHelper.START | ItemTouchHelper.END);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull ViewHolder source, @NonNull ViewHolder target) {
                return onItemMoveListener != null && onItemMoveListener.onItemMove(source, target);
            }

            @Override
            public void onSwiped(@NonNull ViewHolder viewHolder, int direction) {
                if (onItemMoveListener != null) {
                    onItemMoveListener.onItemDismiss(viewHolder);
                }
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return longPressDragEnabled;
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return itemViewSwipeEnabled;
            }
        }).attachToRecyclerView(this);
    }

    public void setLongPressDragEnabled(boolean enabled) {
        longPressDragEnabled = enabled;
    }

    public void setItemViewSwipeEnabled(boolean enabled) {
        itemViewSwipeEnabled = enabled;
    }

    public void setOnItemMoveListener(OnItemMoveListener listener) {
        onItemMoveListener = listener;
    }

    public int getHeaderItemCount() {
        return 0;
    }
}
