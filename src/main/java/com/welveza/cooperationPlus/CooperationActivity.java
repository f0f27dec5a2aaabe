/*
 * Serves as a plain container that inflates activity_cooperation and adds no other behaviour.
 */
package com.welveza.cooperationPlus;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.R;

/**
 * Activity容器
 */

public class CooperationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooperation);
    }
}
