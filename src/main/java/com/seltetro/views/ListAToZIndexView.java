/*
 * Vertical letter index strip: draws each key in an equal slot from top to bottom, highlights the
 * touched one and reports the letter under the finger to a listener. onDraw computes singleHeight
 * and dispatchTouchEvent divides the touch y by it, so touches are mapped with the slot size of
 * the last draw. The choose field links the two: touch sets it and the next draw colours that key.
 */
package com.seltetro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ListAToZIndexView extends View {
	
	/**
	 * Default keys are the 26 letters plus "#"; setKeys replaces them and redraws.
	 */
	private String[] keys = { "A", "B", "C", "D", "E", "F", "G","H", "I", "J", "K", "L", "M", "N", "O", "P","Q", "R","S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint paint = new Paint();
	/**
	 * Index of the highlighted key, -1 when none.
	 */
	private int choose = -1;
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	private int height;
	private int width;
	/**
	 * Slot height in pixels, written by onDraw and read by dispatchTouchEvent; it stays 0 until
	 * the first draw.
	 */
	private int singleHeight;

	public ListAToZIndexView(Context context) {
		this(context, null);
	}
	
	public ListAToZIndexView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ListAToZIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setKeys(String[] keys) {
		this.keys = keys;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		width = getWidth(); // 获取对应宽度
		height = getHeight() - getPaddingTop() - getPaddingBottom(); // 获取对应高度
		// Slots are square at most: with 540 px of inner height, 27 keys and width 16, height /
		// keys.length is 20 but singleHeight becomes 16.
		singleHeight = Math.min(height / keys.length, width);

		for (int i = 0; i < keys.length; i++) {
			paint.setColor(Color.parseColor("#505864"));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			// Text size follows the width, e.g. width 30 gives size 20.
			paint.setTextSize(width - 10);
			if (i == choose) {
				paint.setColor(Color.parseColor("#FC9153"));
				paint.setFakeBoldText(true);
			}
			// x坐标
			float xPos = width / 2 - paint.measureText(keys[i]) / 2;
			// The baseline sits at the bottom of slot i: with padding 0 and singleHeight 20, key 2
			// is drawn at y = 60.
			float yPos = getPaddingTop() + singleHeight * i + singleHeight;
			canvas.drawText(keys[i], xPos, yPos, paint);
			// Resetting clears the highlight colour and bold flag so they do not carry into the
			// next key, which is why colour, typeface and anti-aliasing are set again on each
			// pass.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final float y = event.getY() - getPaddingTop();
		// y坐标除以单个字母的高度＝字母数组中的数组脚标位置
		final int c = (int) (y / singleHeight);
		final int oldChoose = choose;
		final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// The listener fires only when the index changes; for example moving from y = 45 to y
			// = 55 with singleHeight 20 stays on index 2 and sends nothing, and an out-of-range
			// index keeps the previous choice.
			if (oldChoose != c) {
				if (c >= 0 && c < keys.length) {
					choose = c;
					if (listener != null) {
						listener.onTouchLetterChanged(keys[c]);
					}
					invalidate();
				}
			}
			break;

		case MotionEvent.ACTION_UP:
			// Lifting the finger clears the highlight without notifying the listener.
			choose = -1;
			invalidate();
			break;
		}
		// Returning true consumes every event, so the strip keeps receiving the rest of a gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}


	@FunctionalInterface
	public interface OnTouchingLetterChangedListener {

		void onTouchLetterChanged(String s);
	}
}
