package com.obleren.xDesign.alert;

/**
 * The choice made in an XAlert list: the position of the chosen item.
 */
public interface InternalListCallback {

    void onItemSelected(int which);
}
