/*
 * Draws a pan indicator: ten white boxes on the left and ten red boxes on the right, shorter
 * toward the middle, plus a center line, with box brightness driven by the stored value.
 * setIntValue clamps the value to minValue..maxValue, and drawTicks maps it to newValue = value *
 * 2 - 100, lighting white boxes when that is negative, red ones when positive, and the center line
 * when zero. setScaleModel loads the static density and builds the paints, so it must precede
 * drawing, which also waits for measureWidth to create the color table.
 */
package com.velrario.android.control.androidextended.views.paramcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velrario.android.control.androidextended.views.paramcontroller.model.ScaleModel;
import com.velrario.android.control.common.graphics.ColorTable;

import java.util.HashSet;
import java.util.Set;

public class PanViewScale extends ImageView {

	/**
	 * Shared by all instances; onDraw creates it at scaleWidth by scaleHeight and clears it after
	 * copying, so each frame allocates a new bitmap.
	 */
	private static Bitmap buffer = null;
	private static Set registry = new HashSet();
	private static float majorLineWidth;
	private static float density = 0.0f;
	private static float minWidth = 1.0f;
	/**
	 * Fixed pixel inset on every side, not scaled by density.
	 */
	private static int padding = 6;
	private static int minorTickLength = 1;
	private static int maxWidthLimit = 1;
	private Paint whitePaint;
	private Paint faintWhitePaint;
	private Paint redPaint;
	private Paint faintRedPaint;
	private Paint grayPaint;
	private Paint zeroPaint;
	private Paint blackPaint;
	private Paint shadowPaint;
	private ScaleModel scaleModel;
	private Overlay overlay = null;
	private int horizontalOffset = 1;
	private int minValue = -100;
	private int maxValue = 100;
	private int value = 0;
	private ViewGroup.MarginLayoutParams marginParams;
	private final RectF bounds = new RectF();
	private int scaleHeight = 1;
	private int scaleWidth = 1;
	private int maxHeight = 1;
	private int bottomOffset = 1;
	private int minTop = 0;
	private int zeroOffset = 0;
	private int bottomLimit = 1;
	private int minLimit = 1;
	private ColorTable colorTable = null;

	public PanViewScale(Context context) {
		super(context);
	}

	public PanViewScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanViewScale(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScaleModel(ScaleModel model) {
		this.scaleModel = model;
		
		loadDensity();
		initPaints();
	}

	public int getMajorLineWidth() {
		return (int)majorLineWidth;
	}
	
	protected void onDraw(Canvas canvas) {
		if (this.scaleModel != null && this.colorTable != null) {
			if (buffer == null) {
				buffer = Bitmap.createBitmap(this.scaleWidth, this.scaleHeight, Bitmap.Config.ARGB_8888);
			}

			Canvas scaleCanvas = new Canvas(buffer);

			drawScale(scaleCanvas);

			canvas.drawBitmap(buffer, 0f, 0f, null);
			buffer = null;
		}
	}

	private void drawScale(Canvas canvas) {
		if (this.scaleModel != null && this.colorTable != null) {
			drawTicks(canvas, scaleModel.primaryColors);
			if (maxWidthLimit <= scaleWidth) {
				drawTicks(canvas, scaleModel.secondaryColors);
			}
		}
	}

	private void drawTicks(Canvas canvas, float[] colors) {
		
		// Value 25 gives -50, lighting the left side; value 50 gives 0, lighting only the center
		// line.
		int newValue = (this.value * 2) - 100; 
		// With scaleWidth 100 and padding 6, interval is 88 / 44 = 2, so white box i=0 spans x
		// 6..9 and i=2 spans 11..13.
		float interval = (float)(scaleWidth - padding * 2) / 44;
		int effectiveWidth = (int)interval;
		effectiveWidth = Math.max(effectiveWidth, 1);
		int offx = 0 + padding;
		// At height 20, minTop 6 and bottomLimit 14 give 0.4 per step, so box i=0 rises to y 6 and
		// box i=10 to y 10, both ending at 14.
		float effectiveInterval = (this.bottomLimit - this.minTop) / (float)20;
		// draw white boxes
		for (int i = 0; i < 19; i +=  2) {
			int x0 = (int) (i * interval) + padding + 1;
			// The first box starts right at the padding edge, and the check below keeps each box
			// at least one pixel wide.
			if (i == 0) {
				x0 -= 1;
			}
			int x1 = (int) ((i + 1) * interval) + padding + 1;
			if (x1 - x0 < 1) {
				x1 = x0 + 1;
			}
			int y0 = (int)((20 - i) * effectiveInterval) + padding;
			
			// calculate alpha
			Paint paint;
			if (newValue < 0) {
				// Positions run from -100 at i=0 to -10 at i=18. With newValue -50, boxes at -50
				// or nearer the center get alpha 255, box i=8 (-60, diff 10) gets 230 - 210 = 20,
				// diff 1 would give 209, and boxes further out use the faint paint.
				int valueAtThisPosition = this.minValue + i * 5;
				int diff = newValue - valueAtThisPosition;
				if (diff > 10) {
					paint = this.faintWhitePaint;
				} else if (diff <= 10 && diff > 0) {
					// whitePaint is shared by all boxes, so every branch sets its alpha; the else
					// resets it to 255 so a ramp value does not carry over.
					this.whitePaint.setAlpha(230 - (diff * 21));
					paint = this.whitePaint;
				} else {
					this.whitePaint.setAlpha(255);
					paint = this.whitePaint;
				}
			} else {
				// A zero or positive value leaves every white box faint.
				paint = this.faintWhitePaint;
			}
			
			canvas.drawRect(x0,
							scaleHeight - y0,
							x1,
							scaleHeight - (padding),
							paint);
		}
		
		// draw center line, highlighted when the value is centered
		Paint zeroPaint = (newValue == 0) ? this.zeroPaint : grayPaint;
		canvas.drawLine(scaleWidth / 2, padding + (int)(3 * effectiveInterval)  , scaleWidth / 2, scaleHeight - (padding), zeroPaint);
		
		// draw red boxes 
		for (int i = 0; i < 19; i += 2 ) {
			// Mirrors the white boxes from the right: at width 100, box i=0 gets x0 94 after the
			// adjustment below and x1 91.
			int x0 = (int)(scaleWidth - (i * interval) - padding - 1);
			int x1 = (int)(scaleWidth - ((i + 1) * interval) - padding - 1);
			if (i == 0) {
				x0 += 1;
			}
			if (x0 - x1 < 1) {
				x1 = x0- 1;
			}
			int y0 = (int)((20 - i) * effectiveInterval) + padding;
			
			// calculate alpha
			Paint paint;
			if (newValue > 0) {
				// Positions run from 100 at i=0 down to 10; with newValue 50, box i=10 is full,
				// i=8 (60, diff 10) gets alpha 20, and boxes toward the edge are faint.
				int valueAtThisPosition = this.maxValue - i * 5;
				int diff = valueAtThisPosition - newValue;
				if (diff > 10) {
					paint = this.faintRedPaint;
				} else if (diff <= 10 && diff > 0) {
					this.redPaint.setAlpha(230 -
							(diff * 21)
							);
					paint = this.redPaint;
				} else {
					this.redPaint.setAlpha(255);
					paint = this.redPaint;
				}
			} else {
				paint = this.faintRedPaint;
			}
			
			canvas.drawRect(x0,
							scaleHeight - y0,
							x1,
							scaleHeight - (padding),
							paint);
		}
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(measureWidth(widthMeasureSpec), height);
	}
	
	private int measureHeight(int measureSpec) {
		// Defaults to 20 px; AT_MOST caps it and stores the cap in maxHeight.
		int result = 20;

		bottomOffset = 0;
		
		int specMode = MeasureSpec.getMode(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = MeasureSpec.getSize(measureSpec);
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, MeasureSpec.getSize(measureSpec));
			maxHeight = result;
		}
		updateLayout(result);
		
		return result;
	}
	
	private int measureWidth(int measureSpec) {
		int minVal = (int)PanViewScale.minWidth;

		// Defaults to 100, floored at minWidth; both EXACTLY and AT_MOST take the offered size in
		// full, so only an unspecified mode keeps 100.
		int result = 100;
		if (result <= minVal) {
			result = minVal;
		}	

		int specMode = MeasureSpec.getMode(measureSpec);
		if (specMode == MeasureSpec.EXACTLY) {
			result = MeasureSpec.getSize(measureSpec);
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = MeasureSpec.getSize(measureSpec);
		}
		// Rebuilt on first measure or width change; onDraw draws nothing until it exists.
		if (this.colorTable == null || result != this.scaleWidth) {
			this.scaleWidth = result;
			this.colorTable = new ColorTable(this.scaleWidth, 0, new int[] {0});
		}
		
		return result;
	}
	
	// invoked by onMeasure
	private void updateLayout(int mHeight) {
		if (this.scaleHeight != mHeight) {
			this.scaleHeight = mHeight;
			if (this.maxHeight < mHeight)
				this.maxHeight = mHeight;
			
			this.minTop = padding;
			this.bottomLimit = mHeight - padding;
		}
	}
	
	// called by setScaleModel()
	private void initPaints() {
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(1);
		whitePaint.setAntiAlias(false);
		
		faintWhitePaint = new Paint();
		faintWhitePaint.setColor(Color.WHITE);
		faintWhitePaint.setAlpha(20);
		faintWhitePaint.setStrokeWidth(1);
		faintWhitePaint.setAntiAlias(false);
		
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStrokeWidth(1);
		redPaint.setAntiAlias(false);
		
		faintRedPaint = new Paint();
		faintRedPaint.setColor(Color.RED);
		faintRedPaint.setAlpha(20);
		faintRedPaint.setStrokeWidth(1);
		faintRedPaint.setAntiAlias(false);
		
		grayPaint = new Paint();
		grayPaint.setColor(Color.GRAY);
		grayPaint.setAlpha(127);
		grayPaint.setStrokeWidth(1);
		grayPaint.setAntiAlias(false);
		
		zeroPaint = new Paint();
		zeroPaint.setColor(Color.WHITE);
		zeroPaint.setStrokeWidth(1);
		zeroPaint.setAntiAlias(false);
		
		blackPaint = new Paint();
		blackPaint.setColor(Color.BLACK);
		blackPaint.setStrokeWidth(2);
		blackPaint.setAlpha(127);
		blackPaint.setAntiAlias(false);
		
		shadowPaint = new Paint();
		shadowPaint.setColor(Color.DKGRAY);
		shadowPaint.setAlpha(192);
		shadowPaint.setStrokeWidth(1);
		shadowPaint.setAntiAlias(false);
	}

	// called by setScaleModel()
	private void loadDensity() {
		if (density == 0.0f) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			density = metrics.density;
			loadMajorLineWidth();
		}
	}
	
	// called by loadDensity
	private void loadMajorLineWidth() {
		// At least 1 px: a model width of 0 gives (int)0.5 = 0, raised to 1.
		majorLineWidth = Math.max((int)(scaleModel.majorLineWidth * density + 0.5f), 1);
	}
	
	public int getScaleWidth() {
		return this.scaleWidth;
	}
	
	public void setIntValue(int value) {
		// PanViewScale can not store values greater than [min/maxval]
		int adjusted = adjustValue(value, true);
		if (adjusted < this.minValue) {
			adjusted = this.minValue;
		} else if (adjusted > this.maxValue) {
			adjusted = this.maxValue;
		}
		setValue(adjusted);
	}
	
	protected int adjustValue(int value, boolean fromOSC) {
		return value;
	}
	
	private void setValue(int value) {
		this.value = value;
	}
	
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			// The parent must be a View; the offset is its width minus this view's width.
			this.horizontalOffset = ((View)this.getParent()).getWidth() - this.getWidth();
		}
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The layout params must be MarginLayoutParams or the cast throws.
		this.marginParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
		this.horizontalOffset = ((View)this.getParent()).getWidth() - w;
		this.setValue(this.value);
	}
	

}
