/*
 * Feeds a list of strings to CustomPickerDialog: the count is the list size, or 0 for a null list,
 * and each index returns its string.
 */
package com.welveza.patient.patientNote;

import com.obleren.xDesign.datepicker.CustomPickerDialog;

import java.util.ArrayList;
import java.util.List;

public class TypePickerViewAdapter extends CustomPickerDialog.Adapter {

    private List<String> typeList = new ArrayList<>();

    public TypePickerViewAdapter(List<String> typeList) {
        this.typeList = typeList;
    }

    @Override
    public int getCount() {
        return typeList != null ? typeList.size() : 0;
    }

    @Override
    public String getString(int index) {
        // There is no bounds check, so an index outside the list throws IndexOutOfBoundsException.
        return typeList.get(index);
    }
}
