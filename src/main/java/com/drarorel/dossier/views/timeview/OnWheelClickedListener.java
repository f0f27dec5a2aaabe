package com.drarorel.dossier.views.timeview;

/**
 * Listener for clicks on items
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     *
     * @param index
     *            the item index
     */
    void onItemClicked(int index);
}
