package com.obleren.xDesign.customview.swipeListview;

/**
 * Hears taps on the revealed back of a row of a SwipeListView.
 */
public interface BaseSwipeListViewListener {

    void onClickBackView(int position);
}
