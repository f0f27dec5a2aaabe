/*
 * Base for to-do list row holders; each subclass fills its row from a TudoDataEntry, its position
 * and a shared date format.
 */
package com.seltetro.patient.workflow;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;

public  abstract class ToduViewHolderBase extends RecyclerView.ViewHolder{


    public ToduViewHolderBase(View itemView) {
        super(itemView);
    }

    abstract public void setData(TudoDataEntry dataEntry, int position, SimpleDateFormat simpleDateFormat);
}
