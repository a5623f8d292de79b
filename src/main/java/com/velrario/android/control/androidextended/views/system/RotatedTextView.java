package com.velrario.android.control.androidextended.views.system;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view laid out and drawn turned by a quarter turn; rotateClockwise is always false here, so
 * the text reads bottom to top.
 */
public class RotatedTextView extends TextView {

	final boolean rotateClockwise;

	public RotatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotateClockwise = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width and height specs are swapped, then the measured size is swapped back, so the text
		// is measured as if it ran along the long side.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Keeps the left and top corner and swaps the frame's width and height, e.g. a frame of
		// 100 by 20 is stored as 20 by 100.
		return super.setFrame(l, t, l + (b - t), t + (r - l));
	}

	@Override
	public void draw(Canvas canvas) {
		if (rotateClockwise) {
			canvas.translate(getHeight(), 0);
			canvas.rotate(90);
		} else {
			// Moves the origin to the bottom-left before the anticlockwise rotation so the rotated
			// text lands inside the view's bounds.
			canvas.translate(0, getWidth());
			canvas.rotate(-90);
		}

		// Clips to the view's own size in the rotated coordinates, within the clip set by the parent
		// (targets from API 28 reject Region.Op.REPLACE).
		canvas.clipRect(0, 0, getWidth(), getHeight());

		super.draw(canvas);
	}

}
