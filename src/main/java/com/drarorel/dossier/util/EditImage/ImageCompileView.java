package com.drarorel.dossier.util.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The canvas of the image editor: it shows the image fitted and centred, and with the pen on,
 * a finger draws red strokes over it. Strokes are kept in image coordinates, so they can be
 * undone one by one, turned with the image, and burnt into the saved bitmap.
 */
public class ImageCompileView extends View {
    private final List<Path> strokes = new ArrayList<>();
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Matrix imageToView = new Matrix();
    private final Matrix viewToImage = new Matrix();
    private Bitmap mindBitmap;
    private int paintWidth;
    private int paintHeight;
    private boolean penOn;
    private Path currentPath;

    public ImageCompileView(Context context) {
        this(context, null);
    }

    public ImageCompileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    /** The image to show and draw on. */
    public void setMindBitmap(Bitmap bitmap) {
        mindBitmap = bitmap;
        invalidate();
    }

    /** Starts the stroke layer for an image of that size, without strokes. */
    public void initPaint(int width, int height) {
        paintWidth = width;
        paintHeight = height;
        strokes.clear();
        invalidate();
    }

    /** Switches the pen on (or off again). */
    public void setPen() {
        penOn = !penOn;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    public boolean hasEdited() {
        return !strokes.isEmpty();
    }

    /**
     * Turns the strokes a quarter clockwise, as the image was just turned, and fits them to the
     * turned image now shown. proportion is how much the turned image was shrunk (1 or less
     * means it was not).
     */
    public void rotatePaintImage(float proportion) {
        if (paintWidth == 0 || paintHeight == 0) {
            return;
        }
        Matrix turn = new Matrix();
        turn.postRotate(90);
        turn.postTranslate(paintHeight, 0);
        int newWidth = paintHeight;
        int newHeight = paintWidth;
        if (mindBitmap != null) {
            turn.postScale(mindBitmap.getWidth() / (float) newWidth, mindBitmap.getHeight() / (float) newHeight);
            newWidth = mindBitmap.getWidth();
            newHeight = mindBitmap.getHeight();
        } else if (proportion > 1.01f) {
            turn.postScale(1 / proportion, 1 / proportion);
            newWidth = Math.round(newWidth / proportion);
            newHeight = Math.round(newHeight / proportion);
        }
        for (Path path : strokes) {
            path.transform(turn);
        }
        paintWidth = newWidth;
        paintHeight = newHeight;
        invalidate();
    }

    /** The image with the strokes drawn in; null when no image is shown. */
    public Bitmap saveBitmap() {
        if (mindBitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(mindBitmap.getWidth(), mindBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(mindBitmap, 0, 0, bitmapPaint);
        canvas.save();
        if (paintWidth > 0 && paintHeight > 0) {
            canvas.scale(mindBitmap.getWidth() / (float) paintWidth, mindBitmap.getHeight() / (float) paintHeight);
        }
        for (Path path : strokes) {
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
        return result;
    }

    private void updateMatrices() {
        imageToView.reset();
        if (mindBitmap == null || getWidth() == 0 || getHeight() == 0) {
            viewToImage.reset();
            return;
        }
        float scale = Math.min(getWidth() / (float) mindBitmap.getWidth(), getHeight() / (float) mindBitmap.getHeight());
        imageToView.postScale(scale, scale);
        imageToView.postTranslate((getWidth() - mindBitmap.getWidth() * scale) / 2,
                (getHeight() - mindBitmap.getHeight() * scale) / 2);
        imageToView.invert(viewToImage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mindBitmap == null) {
            return;
        }
        updateMatrices();
        canvas.save();
        canvas.concat(imageToView);
        canvas.drawBitmap(mindBitmap, 0, 0, bitmapPaint);
        if (paintWidth > 0 && paintHeight > 0) {
            canvas.scale(mindBitmap.getWidth() / (float) paintWidth, mindBitmap.getHeight() / (float) paintHeight);
        }
        for (Path path : strokes) {
            canvas.drawPath(path, strokePaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!penOn || mindBitmap == null || paintWidth == 0) {
            return super.onTouchEvent(event);
        }
        updateMatrices();
        float[] point = {event.getX(), event.getY()};
        viewToImage.mapPoints(point);
        float x = point[0] * paintWidth / mindBitmap.getWidth();
        float y = point[1] * paintHeight / mindBitmap.getHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                currentPath = new Path();
                currentPath.moveTo(x, y);
                strokes.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentPath != null) {
                    currentPath.lineTo(x, y);
                }
                break;
            default:
                currentPath = null;
                break;
        }
        invalidate();
        return true;
    }
}
