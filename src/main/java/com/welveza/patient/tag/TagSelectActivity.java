/*
 * Shows the tag-selection layout; the activity has no behaviour beyond inflating that layout.
 */
package com.welveza.patient.tag;

import android.os.Bundle;

import com.welveza.patient.R;
import com.welveza.patient.base.BaseActivity;

public class TagSelectActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_activity_tagselect);

    }
}
