/*
 * Draws the text labels beside a fader scale, placing them at heights from a ColorTable mapper
 * that measureHeight sizes. Major labels are always drawn; minor labels only when there is room.
 * setSpec must come first to set the shared density and labelSize and to build the bold white text
 * paint. Measuring the width fits the text size to that width, using the widest minor label.
 * onDraw asks the spec for a bitmap cached at the measured size and draws labels only into a newly
 * created one.
 */
package com.velrario.android.control.androidextended.views.paramcontroller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velrario.android.control.androidextended.views.paramcontroller.spec.FaderScaleLabelSpec;
import com.velrario.android.control.util.mapping.ColorTable;

import java.util.HashSet;
import java.util.Set;

public class FaderScaleLabel extends ImageView {

    private static Set cachedLabels = new HashSet<>();
    private static float density = 0;
    private static int labelSize = 1;

    private FaderScaleLabelSpec spec;

    private Paint textPaint;

    private int measuredHeight = 1;
    private int tickRange = 1;
    private int measuredWidth = 1;

    private float textSize = 1;

    /**
     * -1 means the widest label has not been searched for yet, so fitTextSize looks it up once.
     */
    private int longestLabelIndex = -1;

    //contains the value mapper used for calculating the positions of the ticks
    private ColorTable valueMapper = null;


    public FaderScaleLabel(Context context) {
        super(context);
    }

    public FaderScaleLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaderScaleLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSpec(FaderScaleLabelSpec spec) {

        this.spec = spec;
        updateDensity();
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (spec != null) {
            // When the spec has no bitmap for this size, a new one from the spec is filled with
            // labels. A bitmap the spec already holds is drawn as it is.
            Bitmap scale = spec.getCachedBitmap(measuredWidth, measuredHeight);
            if (scale == null) {
                scale = spec.createBitmap(measuredWidth, measuredHeight);
                drawLabels(new Canvas(scale));
            }
            canvas.drawBitmap(scale, 0, 0, null);
        }
    }

    private void drawLabels(Canvas canvas) {
        if (spec != null && valueMapper != null) {
            int labelX = 0;
            // initPaint gives the paint spec.textAlign, so labelX is the anchor: column 0, the
            // centre, or the last column for any other alignment.
            switch (spec.textAlign) {
                case LEFT:
                    labelX = 0;
                    break;
                case CENTER:
                    labelX = measuredWidth / 2;
                    break;
                default:
                    labelX = measuredWidth - 1;
                    break;
            }
            //pixel span between the scale values 10 and -144
            tickRange = valueMapper.toPixel(10.0f) - valueMapper.toPixel(-144.0f);
            drawLabelSet(canvas, labelX, spec.majorLabels, spec.majorPositions);
            // Minor labels are drawn only when the span between the values 10 and -144 is at least
            // labelSize pixels.
            if (labelSize <= tickRange) {
                drawLabelSet(canvas, labelX, spec.minorLabels, spec.minorPositions);
            }
        }
    }

    private void drawLabelSet(Canvas canvas, int labelX, String[] labels, float[] positions) {
        for (int i = 0; i < labels.length; i++) {
            Rect textBounds = new Rect();
            textPaint.getTextBounds(labels[i], 0, labels[i].length(), textBounds);
            // Half the text height is added so the text centres on the tick. Example:
            // measuredHeight 300, mapper pixel 100, labelOffset 4, lineWidth 2 and text height 10
            // give y = 198 and a baseline at 198 + 5 - 1 = 202.
            int offset = (int) (textBounds.height() / 2 + 0.5f);
            int y = measuredHeight - valueMapper.toPixel(positions[i]) - (int) (spec.labelOffset / 2 + 0.5f);
            canvas.drawText(labels[i], labelX, y + offset - (int) (spec.lineWidth / 2 + 0.5f), textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = measureHeight(heightMeasureSpec);
        int width = measureWidth(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Starts from the suggested minimum. EXACTLY replaces it, and AT_MOST takes the whole offered
     * size. The text size is refitted to the result every time.
     */
    private int measureWidth(int measureSpec) {
        int result = getSuggestedMinimumWidth();
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = MeasureSpec.getSize(measureSpec);
        } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
            // The text size is fitted to the width, so the label takes the width it is offered.
            result = MeasureSpec.getSize(measureSpec);
            measuredWidth = result;
        }
        updateWidth(result);
        fitTextSize();
        return result;
    }

    /**
     * Uses the track height, but at least 1. EXACTLY replaces it, and AT_MOST takes the larger of
     * the two. The mapper spans measuredHeight - lineWidth + 1 px, for example 299 for height 300
     * and lineWidth 2.
     */
    private int measureHeight(int measureSpec) {
        int result = 1;
        if (spec != null) {
            result = spec.track.getHeight();
            if (result <= 1) {
                result = 1;
            }
            if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
                // We were told how big to be
                result = MeasureSpec.getSize(measureSpec);
            } else if (MeasureSpec.getMode(measureSpec) == MeasureSpec.AT_MOST) {
                result = Math.max(result, MeasureSpec.getSize(measureSpec));
            }
            if (valueMapper == null || result != measuredHeight) {
                measuredHeight = result;
                valueMapper = new ColorTable(measuredHeight - spec.lineWidth + 1, 0, new int[]{0});
            }
        }
        return result;
    }

    private void updateWidth(int width) {
        if (measuredWidth != width) {
            measuredWidth = width;
        }
    }

    /**
     * Compares only the minor labels, measured at size 100, and then restores the paint's size. If
     * no label has a positive width, the index stays -1.
     */
    private void findLongestLabel() {
        if (spec == null) {
            longestLabelIndex = -1;
        } else {
            float currentSize = textPaint.getTextSize();
            textPaint.setTextSize(100);
            int longestWidth = 0;
            int labelIndex = -1;
            for (int i = 0; i < spec.minorLabels.length; i++) {
                Rect textBounds = new Rect();
                textPaint.getTextBounds(spec.minorLabels[i], 0, spec.minorLabels[i].length(), textBounds);
                if (textBounds.width() > longestWidth) {
                    longestWidth = textBounds.width();
                    labelIndex = i;
                }
            }
            textPaint.setTextSize(currentSize);
            longestLabelIndex = labelIndex;
        }
    }

    /**
     * Tries sizes 1 to 99 and stops at the first where the widest label is wider than
     * measuredWidth. The paint then gets t-1 and textSize keeps t. If no size is too wide, the
     * paint is left at 99.
     */
    private void fitTextSize() {
        if (spec != null) {
            if (longestLabelIndex < 0) {
                findLongestLabel();
            }
            for (int t = 1; t < 100; t++) {
                textPaint.setTextSize(t);
                Rect textBounds = new Rect();
                textPaint.getTextBounds(spec.minorLabels[longestLabelIndex], 0, spec.minorLabels[longestLabelIndex].length(), textBounds);
                if (textBounds.width() > measuredWidth) {
                    textSize = t;
                    textPaint.setTextSize(t - 1);
                    break;
                }
            }
        }
    }

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(spec.textAlign);
        // Bold is derived from the paint's current typeface.
        Typeface tf = Typeface.create(textPaint.getTypeface(), Typeface.BOLD);
        textPaint.setTypeface(tf);
        textPaint.setTextSize(textSize);
    }

    /**
     * density and labelSize are static. labelSize is taken from the first spec seen while it still
     * holds its initial 1.
     */
    private void updateDensity() {
        if (density == 0) {
            density = getResources().getDisplayMetrics().density;
        }
        if (labelSize == 1) {
            labelSize = (int) (spec.labelSize * density + 0.5f);
        }
    }
}
