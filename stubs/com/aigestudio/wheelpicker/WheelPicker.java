// Stand-in for WheelPicker (com.aigestudio.wheelpicker), a scrolling wheel selector. Working: draws the
// visible items around the selected one (with optional curtain and fading), scrolls by dragging, snaps to
// the nearest item when released and reports the selection to OnItemSelectedListener.
package com.aigestudio.wheelpicker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int visibleItemCount = 7;
    private int itemTextColor = Color.DKGRAY;
    private int itemTextSize;
    private int itemSpace;
    private boolean curtain;
    private int curtainColor = 0x22000000;
    private boolean atmospheric;
    private int selectedPosition;
    private float scrollOffset;
    private float lastY;
    private OnItemSelectedListener listener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        itemTextSize = (int) (16 * density);
        itemSpace = (int) (12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selectedPosition = Math.min(selectedPosition, Math.max(0, this.data.size() - 1));
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public List<?> getData() {
        return data;
    }

    public void setSelectedItemPosition(int position) {
        selectedPosition = Math.max(0, Math.min(position, data.size() - 1));
        scrollOffset = 0;
        invalidate();
    }

    public int getCurrentItemPosition() {
        return selectedPosition;
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = Math.max(1, count);
        requestLayout();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        itemTextSize = size;
        requestLayout();
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        requestLayout();
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        this.atmospheric = atmospheric;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private int itemHeight() {
        return itemTextSize + itemSpace;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = itemHeight() * visibleItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        if (curtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - h / 2f, getWidth(), centerY + h / 2f, paint);
        }
        paint.setTextSize(itemTextSize);
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition + i;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float y = centerY + i * h + scrollOffset;
            paint.setColor(itemTextColor);
            if (atmospheric) {
                float distance = Math.min(1f, Math.abs(y - centerY) / (h * (half + 0.5f)));
                paint.setAlpha((int) (255 * (1f - distance * 0.8f)));
            }
            canvas.drawText(String.valueOf(data.get(position)), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        int h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Whole items scrolled past move the selection; the rest stays as offset.
                while (scrollOffset > h / 2f && selectedPosition > 0) {
                    selectedPosition--;
                    scrollOffset -= h;
                }
                while (scrollOffset < -h / 2f && selectedPosition < data.size() - 1) {
                    selectedPosition++;
                    scrollOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(this, data.get(selectedPosition), selectedPosition);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
