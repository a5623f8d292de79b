/*
 * Draws a horizontal pan scale: ten white boxes on the left and ten red boxes on the right, each
 * shorter toward the middle, around a gray center line. setScaleModel must come first; it converts
 * the model's dp sizes to pixels once per process into static fields shared by every instance, and
 * builds the paints. Measuring takes width from the model frame and height from its preferred
 * height, and updateLayout derives the topLine and bottomLine that drawTicks reads. onDraw renders
 * into a new off-screen bitmap and copies it onto the view canvas.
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
import android.widget.ImageView;

import com.velrario.android.control.androidextended.views.paramcontroller.model.ScaleModel;
import com.velrario.android.control.common.graphics.ColorTable;

import java.util.HashSet;
import java.util.Set;

public class PanScale extends ImageView {
	private final RectF bounds = new RectF();

	/**
	 * Shared by all instances; onDraw creates it at the current size and clears it after each
	 * frame.
	 */
	private static Bitmap buffer = null;
	private static Set registry = new HashSet();
	/**
	 * Zero until loadDensity runs, so the pixel dimensions are loaded only for the first instance
	 * given a model.
	 */
	private static float density = 0.0f;
	private static float minWidth = 1.0f;
	private static int padding;
	private static int majorTickLength = 1;
	private static int minorTickLength = 1;
	private  static int scaleMargin;

	private ScaleModel scaleModel;

	private static float minorLineWidth;
	private static float majorLineWidth;

	private int lastHeight = 1;
	private int scaleWidth = 1;
	private int maxHeight = 1;
	private int itemHeight = 1;

	private int topOffset = 0;
	private int topLine = 0;
	private int innerOffset = 1;

	private int bottomLine = 1;
	private int innerBottom = 1;

	private int innerTop = 1;
	private int bottomOffset = 1;
	private int innerTopLine = 1;

	private ColorTable scaleTable = null;
	private Paint whitePaint;
	private Paint redPaint;
	private Paint grayPaint;

	public PanScale(Context context) {
		super(context);
	}

	public PanScale(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PanScale(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setScaleModel(ScaleModel model) {
		this.scaleModel = model;
		
		loadDensity();
		initPaints();
	}
	
	public void bindMoveable(PanCapMoveable moveable) {
		setOnTouchListener(new MoveableTouchListener(this, moveable, this));
	}

	public int getMajorLineWidth() {
		return (int)majorLineWidth;
	}

	protected void onDraw(Canvas canvas) {
		if (scaleModel != null) {
			// Bitmap.createBitmap rejects zero or negative sizes, so nothing is drawn until both
			// are positive.
			if ((scaleWidth > 0) && (lastHeight > 0)) {
				if (buffer == null) {
					buffer = Bitmap.createBitmap(scaleWidth, lastHeight, Bitmap.Config.ARGB_8888);
				}

				Canvas scaleCanvas = new Canvas(buffer);

				drawScale(scaleCanvas);

				canvas.drawBitmap(buffer, 0f, 0f, null);
				buffer = null;
			}
		}
	}

	private void drawScale (Canvas canvas) {
		if (scaleModel != null) {
			// scaleTable is created only in measureWidth, so nothing is drawn before the first
			// measure.
			if (scaleTable != null) {
				drawTicks(canvas, scaleModel.primaryColors);
				if (minorTickLength <= scaleWidth) {
					drawTicks(canvas, scaleModel.secondaryColors);
				}
			}
		}
	}

	private void drawTicks(final Canvas canvas, float[] rgba) {
		
		// Width is split into 40 slots, one per box and one per gap. With scaleWidth 400 and
		// majorLineWidth 2, white box i=0 spans x 0..10 and i=18 spans 180..190, and red box i=18
		// spans 210..220, around the center line at 200.
		float w = (float)scaleWidth / 40;
		int wx = (int)w;
		// Integer division runs before the float conversion: topLine 6 and bottomLine 60 give 5,
		// so box k (i = 2k) starts at y = 5 * (k + 1) and ends at bottomLine.
		float ls = (bottomLine - topLine) / 10;
		int offx = 0 + (int)(majorLineWidth / 2f);
		int offy = 0 + (int)(majorLineWidth / 2f);
		// draw white boxes
		for (int i = 0; i < 19; i +=  2) {
			int x0 = (int)(majorLineWidth / 2F + i * w -1);
			int x1 = (int)(majorLineWidth / 2F + i * w + wx -1);
			int y0 = (int)((i / 2 +1) * ls);
			int y1 = bottomLine ;
			canvas.drawRect(x0,
							y0,
							x1,
							y1,
							whitePaint);
		}
		int xt = (scaleWidth / 2)  ;
		int yt = (int)(ls) ;
		canvas.drawLine(xt , yt, xt , bottomLine, grayPaint);
		// draw red boxes
		for (int i = 0; i < 19; i += 2 ) {
			int y0 = (int)((i / 2 +1) * ls);
			int x0 = scaleWidth - (int)(i * w) ;
			int y1 = bottomLine;
			int x1 = scaleWidth - (int)(i * w + wx) ;
			canvas.drawRect(x1, y0, x0, y1, redPaint);
		}
	}
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		int height = measureHeight(heightMeasureSpec);

		setMeasuredDimension(measureWidth(widthMeasureSpec), height);
	}
	
	private int measureHeight(int measureSpec) {
		int result;
		
		if (scaleModel == null) {
			result = 1;
		} else {
			result = scaleModel.preferredHeight;
			itemHeight = scaleModel.itemHeight;

			int specMode = MeasureSpec.getMode(measureSpec);
			// EXACTLY takes the offered size, AT_MOST caps the preferred height and records it as
			// maxHeight, and an unspecified mode keeps the preferred height.
			if (specMode == MeasureSpec.EXACTLY) {
				result = MeasureSpec.getSize(measureSpec);
			} else if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, MeasureSpec.getSize(measureSpec));
				maxHeight = result;
			}
			updateLayout(result);
		}
		
		return result;
	}
	
	private int measureWidth(int measureSpec) {
		int result = (int)minWidth;

		if (scaleModel != null) {
			
			int minVal = result;
			// A 420 px frame with margins 10 and 10 gives 400; the result is floored at minWidth.
			result = scaleModel.frame.getWidth() - scaleModel.leftMargin - scaleModel.rightMargin;
			if (result <= minVal) {
				result = minVal;
			}	

			int specMode = MeasureSpec.getMode(measureSpec);
			if (specMode == MeasureSpec.EXACTLY) {
				result = MeasureSpec.getSize(measureSpec);
			} else if (specMode == MeasureSpec.AT_MOST) {
				// AT_MOST takes the smaller of the offered size and the model width.
				result = Math.min(result, MeasureSpec.getSize(measureSpec));
			}
			// Rebuilt on first measure or width change; its existence is what lets drawScale run.
			if (scaleTable == null || result != scaleWidth) {
				scaleWidth = result;
				scaleTable = new ColorTable(scaleWidth, 0, new int[] {0});
			}
		}
		
		return result;
	}
	
	// invoked by onMeasure
	private void updateLayout(int mHeight) {
		if (lastHeight != mHeight) {
			lastHeight = mHeight;
			if (maxHeight < mHeight)
				maxHeight = mHeight;
			
			// Centers the height within maxHeight: with EXACTLY 100, itemHeight 20 and padding 6,
			// maxHeight rises to 100, so topOffset is 0, topLine 6 and bottomLine 60.
			topOffset = (maxHeight - mHeight) / 2;
			topLine = topOffset + padding;
	
			bottomOffset = maxHeight - topOffset;
			innerTopLine = bottomOffset - padding;
	
			innerOffset = (maxHeight - itemHeight) / 2;
			bottomLine = maxHeight - (itemHeight * 2);
	
			innerBottom = maxHeight - innerOffset;
			innerTop = maxHeight - bottomLine;		
		}
	}
	
	// called by setScaleModel()
	private void initPaints() {
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setStrokeWidth(majorLineWidth);
		whitePaint.setAntiAlias(false);
		
		redPaint = new Paint();
		redPaint.setColor(Color.RED);
		redPaint.setStrokeWidth(majorLineWidth);
		redPaint.setAntiAlias(false);
		
		grayPaint = new Paint();
		grayPaint.setColor(Color.GRAY);
		grayPaint.setStrokeWidth(minorLineWidth);
		grayPaint.setAntiAlias(false);
	}

	// called by setScaleModel()
	private void loadDensity() {
		if (density == 0.0f) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			density = metrics.density;
			loadDimensions();
		}
	}
	
	// called by loadDensity
	private void loadDimensions() {
		// dp to pixels, rounded: width 2 at density 1.5 gives (int)3.5 = 3; the tick lengths below
		// are set only while still at their initial 1.
		majorLineWidth = (int)(scaleModel.majorLineWidth * density + 0.5f);
		minorLineWidth = (int)(scaleModel.minorLineWidth * density + 0.5f);
		scaleMargin = (int)(scaleModel.scaleMargin * density + 0.5f);
		padding = (int)(scaleModel.padding * density + 0.5f);

		if (minorTickLength == 1)
			minorTickLength = (int)(scaleModel.minorTickLength * density + 0.5f);
		
		if (majorTickLength == 1)
			majorTickLength = (int)(scaleModel.majorTickLength * density + 0.5f);
	}
	public int getScaleWidth() {
		return this.scaleWidth;
	}
}
