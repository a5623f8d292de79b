/*
 * Draws a fader's tick scale: major ticks, detail ticks, bracket-shaped range markers and minor
 * ticks on both sides of a central gap. Each tick is placed by a ColorTable mapper that
 * measureHeight builds for the current height. setSpec must come first: it reads display density
 * into static dimensions and builds the paints, and without a spec nothing is drawn. onMeasure
 * works out the height (and mapper) before the width, and the width sets the left and right tick
 * x-coordinates. onDraw renders into a bitmap made for that draw and copies it to the canvas. Line
 * widths, spacing thresholds and density are static and shared by every FaderScale.
 */
package com.velrario.android.control.androidextended.views.paramcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrario.android.control.androidextended.views.paramcontroller.spec.FaderScaleSpec;
import com.velrario.android.control.util.mapping.ColorTable;

import java.util.HashSet;
import java.util.Set;

public class FaderScale extends ImageView {


    private static float majorLineWidth;
    private static float minorLineWidth;
    private static float arcWidth;
    private static int tickPadding;
    private static int tickLength;
    private static int arcSize;
    private static Bitmap cacheBitmap = null;
    private static Set cachedScales = new HashSet<>();
    private static float density = 0;
    private static int scaleSpacing = 1;
    private static int tickSpacing = 1;

    private FaderScaleSpec spec;

    private Paint majorPaint;
    private Paint minorPaint;
    private Paint arcPaint;
    private static float minHeight = 1;
    private final RectF arcBounds = new RectF();

    private int scaleHeight = 1;
    private int scaleWidth = 1;
    private int maxWidth = 1;
    private int contentWidth = 1;
    private int leftTickStart = 0;
    private int leftMinorStart = 0;
    private int leftTickEnd = 1;
    private int leftMinorEnd = 1;
    private int rightTickStart = 1;
    private int rightMinorStart = 1;
    private int rightTickEnd = 1;
    private int rightMinorEnd = 1;

    //contains the value mapper used for calculating the positions of the ticks
    private ColorTable valueMapper = null;


    public FaderScale(Context context) {
        super(context);
    }

    public FaderScale(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaderScale(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpec(FaderScaleSpec spec) {
        this.spec = spec;
        updateDensity();
        initPaints();
    }

    public int getMajorLineWidth() {
        return (int) majorLineWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // cacheBitmap is cleared after each draw, so a scaleWidth x scaleHeight ARGB bitmap is
        // allocated on every draw.
        if (spec != null && scaleWidth > 0 && scaleHeight > 0) {
            if(cacheBitmap == null){
                cacheBitmap = Bitmap.createBitmap(scaleWidth, scaleHeight, Bitmap.Config.ARGB_8888);
            }
            drawScale(new Canvas(cacheBitmap));
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
            //clear cache after draw operation
            cacheBitmap = null;

        }
    }

    private void drawScale(Canvas canvas) {
        // valueMapper exists only after measureHeight has run with a spec.
        if (spec != null && valueMapper != null) {
            drawTicks(canvas, spec.majorTicks);
            // Detail ticks and range brackets need at least scaleSpacing px of height, and minor
            // ticks also need tickSpacing px. For example, spec.scaleSpacing 100 at density 2
            // gives a 200 px threshold.
            if (scaleSpacing <= scaleHeight) {
                drawTicks(canvas, spec.detailTicks);
                for (float[] corner : spec.ranges) {
                    // The mapper measures up from the bottom, so its pixel is subtracted from
                    // scaleHeight to get a canvas y. corner[0] gives the bracket's top and
                    // corner[1] its bottom.
                    int top = scaleHeight - valueMapper.toPixel(corner[0]);
                    int bottom = scaleHeight - valueMapper.toPixel(corner[1]);
                    drawCornerLines(canvas, leftTickStart, leftTickEnd, top, bottom);
                    // End is passed before start here, so when leftTickStart < leftTickEnd the
                    // right bracket takes the mirrored branch of drawCornerLines.
                    drawCornerLines(canvas, rightTickEnd, rightTickStart, top, bottom);
                }
                if (tickSpacing <= scaleHeight) {
                    for (float position : spec.minorTicks) {
                        int y = scaleHeight - valueMapper.toPixel(position);
                        y = adjustTickPosition(y, minorLineWidth);
                        canvas.drawLine(leftMinorStart, y, leftMinorEnd, y, minorPaint);
                        canvas.drawLine(rightMinorStart, y, rightMinorEnd, y, minorPaint);
                    }
                }
            }
        }
    }

    private void drawTicks(Canvas canvas, float[] positions) {
        for (float position : positions) {
            int y = scaleHeight - valueMapper.toPixel(position);
            y = adjustTickPosition(y, majorLineWidth);
            canvas.drawLine(leftTickStart, y, leftTickEnd, y, majorPaint);
            canvas.drawLine(rightTickStart, y, rightTickEnd, y, majorPaint);
        }
    }

    /**
     * Moves ticks off the first and last rows so a wide line is not half outside the bitmap. With
     * line width 3, toHalfPixel gives 2, so y 0 becomes 2 and y at scaleHeight-1 moves up by 2.
     */
    private int adjustTickPosition(int y, float lineWidth) {
        if (y == 0) {
            y = toHalfPixel(lineWidth);
        } else if (y >= scaleHeight - 1) {
            y -= toHalfPixel(lineWidth);
        }
        return y;
    }

    /**
     * Half the width, rounded: 3 gives 2 and 2 gives 1.
     */
    private int toHalfPixel(float lineWidth) {
        return (int)(lineWidth / 2f + 0.5f);
    }

    /**
     * Draws one bracket: a vertical line at edge, quarter arcs at both ends, and horizontal lines
     * at top and bottom running to lineEnd. The first branch opens right with arcs at 180° and
     * 90°. The second mirrors it with 270° and 0°. edge stays at least half a stroke inside the
     * view so the stroke is not clipped.
     */
    private void drawCornerLines(Canvas canvas, int lineStart, int lineEnd, int top, int bottom) {
        if (lineStart < lineEnd) {
            int edge = Math.max(lineStart, toHalfPixel(arcWidth));
            drawArcSegment(canvas, edge, top, lineStart + arcSize, top + arcSize, 180);
            drawArcSegment(canvas, edge, bottom - arcSize, lineStart + arcSize, bottom, 90);
            canvas.drawLine(edge, top + arcSize / 2, edge, bottom - arcSize / 2, arcPaint);
            canvas.drawLine(lineStart + arcSize / 2, top, lineEnd, top, arcPaint);
            canvas.drawLine(lineStart + arcSize / 2, bottom, lineEnd, bottom, arcPaint);
        } else {
            int edge = Math.min(lineStart, maxWidth - toHalfPixel(arcWidth));
            drawArcSegment(canvas, edge - arcSize, top, edge, top + arcSize, 270);
            drawArcSegment(canvas, edge - arcSize, bottom - arcSize, edge, bottom, 0);
            canvas.drawLine(edge, top + arcSize / 2, edge, bottom - arcSize / 2, arcPaint);
            canvas.drawLine(lineStart - arcSize / 2, top, lineEnd, top, arcPaint);
            canvas.drawLine(lineStart - arcSize / 2, bottom, lineEnd, bottom, arcPaint);
        }
    }

    /**
     * Sweeps 90° from angle and reuses one RectF instead of allocating one for each arc.
     */
    private void drawArcSegment(Canvas canvas, float left, float top, float right, float bottom, int angle) {
        arcBounds.set(left, top, right, bottom);
        canvas.drawArc(arcBounds, angle, 90, false, arcPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Without a spec the width is 1. Otherwise spec.defaultWidth is used, unless EXACTLY replaces
     * it or AT_MOST caps it and also records maxWidth. contentWidth is copied first because
     * updateLayout reads it.
     */
    private int measureWidth(int measureSpec) {
        int result = 1;
        if (spec == null) {
            result = 1;
        } else {
            result = spec.defaultWidth;
            contentWidth = spec.contentWidth;
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
                // We were told how big to be
                result = MeasureSpec.getSize(measureSpec);
            } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                result = Math.min(result, MeasureSpec.getSize(measureSpec));
                maxWidth = result;
            }
            updateLayout(result);
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = (int) minHeight;
        if (spec != null) {
            int heightDiff = spec.track.getHeight() - spec.paddingTop - spec.paddingBottom;
            // The height is the track height minus the spec padding, but never below minHeight,
            // unless the parent dictates a size or bounds it lower.
            result = heightDiff > result ? heightDiff : result;
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
                // We were told how big to be
                result = MeasureSpec.getSize(measureSpec);
            } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                result = Math.min(result, MeasureSpec.getSize(measureSpec));
            }
            // The mapper is rebuilt only on the first measure or when the height changes, with the
            // new height as its first argument.
            if (valueMapper == null || result != scaleHeight) {
                scaleHeight = result;
                valueMapper = new ColorTable(scaleHeight, 0, new int[]{0});
            }
        }
        return result;
    }

    /**
     * Centres the ticks in maxWidth, and only recomputes when the width changes. Example: maxWidth
     * 60, scaleWidth 40, contentWidth 20, tickLength 4, tickPadding 2 gives leftTickStart 10,
     * leftMinorStart 14, leftTickEnd 20, leftMinorEnd 18, rightTickStart 40, rightMinorStart 42,
     * rightMinorEnd 46 and rightTickEnd 50.
     */
    private void updateLayout(int width) {
        if (scaleWidth != width) {
            scaleWidth = width;
            // Keeping maxWidth at least scaleWidth stops leftTickStart from going negative.
            if (maxWidth < scaleWidth) {
                maxWidth = scaleWidth;
            }
            leftTickStart = (maxWidth - scaleWidth) / 2;
            leftMinorStart = leftTickStart + tickLength;
            rightTickEnd = maxWidth - leftTickStart;
            rightMinorEnd = rightTickEnd - tickLength;
            leftTickEnd = (maxWidth - contentWidth) / 2;
            leftMinorEnd = (maxWidth - contentWidth - tickPadding * 2) / 2;
            rightTickStart = maxWidth - leftTickEnd;
            rightMinorStart = maxWidth - leftMinorEnd;
        }
    }

    /**
     * Tick paints draw without anti-aliasing. The arc paint is an anti-aliased stroke, as drawArc
     * needs for an outline.
     */
    private void initPaints() {
        majorPaint = new Paint();
        majorPaint.setColor(Color.WHITE);
        majorPaint.setStrokeWidth(majorLineWidth);
        majorPaint.setAntiAlias(false);
        minorPaint = new Paint();
        minorPaint.setColor(Color.WHITE);
        minorPaint.setStrokeWidth(minorLineWidth);
        minorPaint.setAntiAlias(false);
        arcPaint = new Paint();
        arcPaint.setColor(Color.WHITE);
        arcPaint.setStrokeWidth(arcWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setAntiAlias(true);
    }

    /**
     * density 0 means not yet read. The shared dimensions are therefore computed once, from the
     * first spec given to any FaderScale, and later specs do not change them.
     */
    private void updateDensity() {
        if (density == 0) {
            density = getResources().getDisplayMetrics().density;
            updateDimensions();
        }
    }

    private void updateDimensions() {
        // Converts dp to pixels with rounding: 1.5 at density 2 gives (int)3.5 = 3.
        majorLineWidth = (int) (spec.majorLineWidth * density + 0.5f);
        minorLineWidth = (int) (spec.minorLineWidth * density + 0.5f);
        arcWidth = (int) (spec.arcWidth * density + 0.5f);
        tickPadding = (int) (spec.tickPadding * density + 0.5f);
        tickLength = (int) (spec.tickLength * density + 0.5f);
        arcSize = (int) (spec.arcSize * density + 0.5f);
        // 1 marks the spacing as not yet set, so it is set only once.
        if (scaleSpacing == 1) {
            scaleSpacing = (int) (spec.scaleSpacing * density + 0.5f);
        }
        if (tickSpacing == 1) {
            tickSpacing = (int) (spec.tickSpacing * density + 0.5f);
        }

    }

    public int getScaleHeight() {
        return scaleHeight;
    }
}
