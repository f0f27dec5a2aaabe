/*
 * Callback that hands over a view's current list of image objects when it changes.
 */
package com.drarorel.dossier.medicalrecord.activity.listener;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.ArrayList;

public interface ViewChangeValueListener {
    public void viewChanged(ArrayList<ImageObjectVO> images);
}
