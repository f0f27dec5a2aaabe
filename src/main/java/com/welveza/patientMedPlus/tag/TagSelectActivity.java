/*
 * Shows the activity_tagselect layout and adds no behaviour of its own.
 */
package com.welveza.patientMedPlus.tag;

import android.os.Bundle;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;

public class TagSelectActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tagselect);
    }
}
