/*
 * Draws a solid divider under list rows. getItemOffsets reserves a strip of dividerHeight pixels
 * below each child, and onDraw paints that strip in the divider color. The height comes from a
 * default dimension or from a dimension resource id passed in.
 */
package com.seltetro.patient.patientlist.components;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obleren.R;

public class PatientItemDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int dividerHeight;

    public PatientItemDecoration(Context context) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.divider_color));
        Resources resources = context.getResources();
        dividerHeight = resources.getDimensionPixelSize(com.drarorel.dossier.R.dimen.divider_height);
    }

    public PatientItemDecoration(Context context, int divider_height) {
        dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.divider_color));
        Resources resources = context.getResources();
        // divider_height is a dimension resource id, not a pixel value; it is converted to whole
        // pixels here.
        dividerHeight = resources.getDimensionPixelSize(divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item gets the bottom gap, including the last one on screen, which onDraw leaves
        // unpainted.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Stops one short of the child count, so the last visible child gets no painted divider.
        // For example, with 5 children on screen, rects are drawn under children 0–3. Each rect
        // spans the padded width, from the child's bottom edge down by dividerHeight.
        for (int i = 0; i < childCount - 1; i++) {
            View view = parent.getChildAt(i);
            c.drawRect(left,view.getBottom(),right,view.getBottom() + dividerHeight,dividerPaint);
        }
    }
}
