package com.obleren.xDesign.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The focus mark of a camera screen: a square drawn around the touched point.
 */
public class MyDrawRectView extends View {

    private final float x;
    private final float y;
    private final float halfSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyDrawRectView(Context context, float x, float y) {
        super(context);
        this.x = x;
        this.y = y;
        float density = context.getResources().getDisplayMetrics().density;
        this.halfSize = 35 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF4CD964);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(x - halfSize, y - halfSize, x + halfSize, y + halfSize, paint);
    }
}
