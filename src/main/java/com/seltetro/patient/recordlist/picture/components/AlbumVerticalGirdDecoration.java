/*
 * Spaces and paints dividers between the cells of a RecyclerView grid, using one Drawable's
 * intrinsic width and height as the gap sizes. getItemOffsets reserves room per cell from its row
 * and column, which getSpanCount, isFirstRaw, isLastRaw and isLastColumn work out. onDraw then
 * paints a strip under each visible child and another to its right. On Lollipop and later, every
 * cell gets a left gap and a bottom gap, first-row cells also a top gap and last-column cells a
 * right gap. On earlier releases, only right and bottom gaps are reserved, and they are left off
 * for the last column and the last row.
 */
package com.seltetro.patient.recordlist.picture.components;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AlbumVerticalGirdDecoration extends RecyclerView.ItemDecoration {

  /**
   * Supplies both gap sizes through its intrinsic width and height, and is redrawn with new bounds
   * for every strip.
   */
  private Drawable mDivider;

  public AlbumVerticalGirdDecoration(Drawable divider) {
    this.mDivider = divider;
  }


  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int itemPosition = parent.getChildLayoutPosition(view);
    int spanCount = getSpanCount(parent);
    // Uses the adapter's full item count rather than the visible child count, so last-row
    // detection accounts for items that are off screen.
    int childCount = parent.getAdapter().getItemCount();
    boolean isLastRaw = isLastRaw(itemPosition, spanCount, childCount);
    boolean isLastColum = isLastColumn(itemPosition, spanCount);
    // Example, Lollipop or later with 3 columns: position 2 is in the first row and the last
    // column, so it gets the width on left and right and the height on top and bottom.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      boolean isFirstRaw = isFirstRaw(itemPosition, spanCount);
      if (isFirstRaw && isLastColum) {
        outRect.set(mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight(),
            mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
      } else if (isFirstRaw) {
        outRect.set(mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight(), 0,
            mDivider.getIntrinsicHeight());
      } else if (isLastRaw && isLastColum) {
        outRect.set(mDivider.getIntrinsicWidth(), 0, mDivider.getIntrinsicWidth(),
            mDivider.getIntrinsicHeight());
      } else if (isLastRaw) {
        outRect.set(mDivider.getIntrinsicWidth(), 0, 0, mDivider.getIntrinsicHeight());
      } else if (isLastColum) {
        outRect.set(mDivider.getIntrinsicWidth(), 0, mDivider.getIntrinsicWidth(),
            mDivider.getIntrinsicHeight());
      } else {
        outRect.set(mDivider.getIntrinsicWidth(), 0, 0, mDivider.getIntrinsicHeight());
      }
    } else {
      if (isLastRaw && isLastColum) {
        outRect.set(0, 0, 0, 0);
      } else if (isLastRaw) {
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
      } else if (isLastColum) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
      } else {
        outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
      }
    }
  }


  /**
   * 获取列数
   */
  private int getSpanCount(RecyclerView parent) {
    // Any layout manager other than GridLayoutManager counts as one column, which makes every item
    // a last-column item.
    int spanCount = 1;
    RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
    if (layoutManager instanceof GridLayoutManager) {
      spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
    }
    return spanCount;
  }


  private boolean isFirstRaw(int pos, int spanCount) {
    if (pos < spanCount) {
      return true;
    }
    return false;
  }


  private boolean isLastRaw(int itemPosition, int spanCount, int childCount) {
    if (spanCount == 1) {
      if (itemPosition == childCount - 1) {
        return true;
      }
    } else {
      // Example: 7 items in 3 columns give lastRaw 1 and raw (7-1)/3+1 = 3 rows.
      int lastRaw = childCount % spanCount;
      int raw = (childCount - lastRaw) / spanCount + (lastRaw > 0 ? 1 : 0); // 总的行数
      // Tracing 7 items in 3 columns: position 5 gives 6%3 == 0 and 6/3 = 2, not 3, so it is not
      // in the last row; position 6 gives withoutLastRawCount 6 and 6/3+1 = 3, so it is.
      if ((itemPosition + 1) % spanCount == 0) { // 整除
        if (raw == (itemPosition + 1) / spanCount) {
          return true;
        }

      } else {
        int withoutLastRawCount = itemPosition + 1 - (itemPosition + 1) % spanCount;
        if (raw == withoutLastRawCount / spanCount + 1) {
          return true;
        }

      }
    }
    return false;
  }


  /**
   * A cell ends its row when its 1-based position is a multiple of the span count; per-item span
   * sizes are not considered.
   */
  private boolean isLastColumn(int pos, int spanCount) {
    if (spanCount == 1) {
      return true;
    }
    if ((pos + 1) % spanCount == 0) {
      return true;
    }
    return false;
  }


  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    drawHorizontal(c, parent);
    drawVertical(c, parent);
  }


  /**
   * Paints a strip of the divider's height directly under each visible child, spanning the child's
   * width.
   */
  public void drawHorizontal(Canvas c, RecyclerView parent) {
    int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final int left = child.getLeft();
      final int top = child.getBottom();
      final int right = child.getRight();
      final int bottom = top + mDivider.getIntrinsicHeight();
      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }


  /**
   * Paints a strip of the divider's width directly to the right of each visible child, spanning
   * the child's height.
   */
  public void drawVertical(Canvas c, RecyclerView parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final int top = child.getTop();
      final int bottom = child.getBottom();
      final int left = child.getRight();
      final int right = left + mDivider.getIntrinsicWidth();
      mDivider.setBounds(left, top, right, bottom);
      mDivider.draw(c);
    }
  }
}
