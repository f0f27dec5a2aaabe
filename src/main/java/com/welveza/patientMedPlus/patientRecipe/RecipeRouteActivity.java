/*
 * Routes a prescription edit to the right editor: goEdit sends a known type straight to
 * RecipeActivity, and any other type opens this chooser so the user picks electronic or paper. The
 * id and the drugsBanEdit flag travel in the intent and go unchanged to RecipeActivity.edit once a
 * choice is made. Cancelling or tapping the content area just closes the screen.
 */
package com.welveza.patientMedPlus.patientRecipe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class RecipeRouteActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv1;
    private TextView tv2;
    private LinearLayout llContent;
    private TextView cancel;

    private String id;
    private boolean drugsBanEdit;

    public static void goEdit(Context context, String id, String type, boolean drugsBanEdit) {
        // Only the exact strings "ELECTRONIC" and "PAPERY" skip the chooser; any other type, null
        // included, lands in the else branch. Calling equals on the literal keeps a null type from
        // throwing.
        if ("ELECTRONIC".equals(type) || "PAPERY".equals(type)) {
            RecipeActivity.edit(context, id, type, drugsBanEdit);
        } else {
            Intent intent = new Intent(context, RecipeRouteActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("drugsBanEdit", drugsBanEdit);
            context.startActivity(intent);
        }
    }

    public static void goPreView(Context context, String id, String type, String unitName) {
        RecipeActivity.preview(context, id, type, unitName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route);
        llContent = findViewById(R.id.ll_content);
        tv1 = findViewById(R.id.tv_1);
        tv2 = findViewById(R.id.tv_2);
        cancel = findViewById(com.obleren.R.id.cancel);

        tv1.setText(com.welveza.followup.R.string.recipe_type_electronic);
        tv2.setText(com.welveza.followup.R.string.recipe_type_paper);

        id = getIntent().getStringExtra("id");
        // A missing extra defaults to false, so editing stays allowed.
        drugsBanEdit = getIntent().getBooleanExtra("drugsBanEdit", false);
        tv1.setOnClickListener(this);
        tv2.setOnClickListener(this);
        cancel.setOnClickListener(this);
        llContent.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_1:
                // Each choice finishes after launching the editor, so going back from the editor
                // returns to the caller rather than to this chooser.
                RecipeActivity.edit(this, id, "ELECTRONIC", drugsBanEdit);
                finish();
                break;
            case R.id.tv_2:
                RecipeActivity.edit(this, id, "PAPERY", drugsBanEdit);
                finish();
                break;
            case com.obleren.R.id.cancel:
            case R.id.ll_content:
                finish();
                break;
        }
        // Every click, whichever view it came from, is reported to the analytics tracker after it
        // is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
