// Stand-in for DragSortList's adapter (com.jasonhzx.dragsortlist). Working: a RecyclerView adapter over
// mList whose rows are reordered by dragging their sort handle (ItemTouchHelper, reported through
// swapped), deleted in two steps (pre-delete shows the delete button, which removes the item and calls
// onItemRemove), opened by a tap (onItemClick) and edited by a long press (onItemClickEdit).
package com.jasonhzx.dragsortlist.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

public abstract class DragSortListAdapter<T> extends RecyclerView.Adapter<DragSortItemViewHolder> {

    protected Context mContext;
    protected List<T> mList;
    private final ItemTouchHelper touchHelper;

    public DragSortListAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                                  @NonNull RecyclerView.ViewHolder target) {
                int from = source.getAdapterPosition();
                int to = target.getAdapterPosition();
                if (from < 0 || to < 0) {
                    return false;
                }
                Collections.swap(mList, from, to);
                swapped(from, to);
                notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragSortItemViewHolder) {
                    ((DragSortItemViewHolder) viewHolder).onItemSelected();
                }
            }

            @Override
            public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                if (viewHolder instanceof DragSortItemViewHolder) {
                    ((DragSortItemViewHolder) viewHolder).onItemClear();
                }
            }
        });
    }

    public abstract DragSortItemViewHolder onCreateDragSortItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindDragSortItemViewHolder(DragSortItemViewHolder holder, int position);

    public abstract void onItemRemove(T item);

    public abstract void swapped(int pos1, int pos2);

    public abstract void onItemClick(T item);

    public abstract void onItemClickEdit(T item);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    @NonNull
    @Override
    public DragSortItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateDragSortItemViewHolder(parent, viewType);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull DragSortItemViewHolder holder, int position) {
        if (holder.vDelete != null) {
            holder.vDelete.setVisibility(View.GONE);
            holder.vDelete.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < mList.size()) {
                    T item = mList.remove(at);
                    notifyItemRemoved(at);
                    onItemRemove(item);
                }
            });
        }
        if (holder.vPreDelete != null) {
            holder.vPreDelete.setOnClickListener(v -> {
                if (holder.vDelete != null) {
                    holder.vDelete.setVisibility(holder.vDelete.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            });
        }
        if (holder.vContent != null) {
            holder.vContent.setOnClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < mList.size()) {
                    onItemClick(mList.get(at));
                }
            });
            holder.vContent.setOnLongClickListener(v -> {
                int at = holder.getAdapterPosition();
                if (at >= 0 && at < mList.size()) {
                    onItemClickEdit(mList.get(at));
                }
                return true;
            });
        }
        if (holder.vSort != null) {
            holder.vSort.setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchHelper.startDrag(holder);
                }
                return false;
            });
        }
        onBindDragSortItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
}
