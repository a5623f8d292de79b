/*
 * Moves a TextView cap vertically inside its parent by rewriting its top margin, and maps between
 * that pixel offset and an integer value in [minValue, maxValue]. A top margin of 0 stands for
 * maxValue and trackLength for minValue. Touch input goes through FaderTouchListener and a
 * GestureDetector with FaderGestureListener, which use the package-private clampPosition,
 * positionToValue, updateValue and notifyTouchEnd. Code sets a value through setIntValue instead.
 * The track length comes from the parent height in onSizeChanged and onVisibilityChanged, or from
 * setTrackSize, and each of these places the cap again for currentValue.
 */
package com.velrario.android.control.androidextended.views.paramcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrario.android.control.androidextended.ControlApplication;

public class FaderCapMoveable extends TextView implements ParamCapControl {

    private ValueChangeListener valueListener = null;
    private GestureDetector gestureDetector = null;
    float position = 0;
    boolean movable = true;
    /**
     * Starts at 1 so the value/position maths has a non-zero divisor before the first layout.
     */
    private int trackLength = 1;
    ViewGroup.MarginLayoutParams layoutParams;
    /**
     * Static, so every FaderCapMoveable shares one drag flag and isDragging reports it for all of
     * them.
     */
    static boolean dragging = false;


    private int minValue = 0;
    private int maxValue = 160;
    private int currentValue = minValue;

    public FaderCapMoveable(Context context) {
        super(context);
        initGestures();
    }

    public FaderCapMoveable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public FaderCapMoveable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures();
    }

    private void initGestures() {

        //attach a gesture detector
        gestureDetector = new GestureDetector(ControlApplication.getAppContext(), new FaderGestureListener(this));

        //attach an on touch listener to this instance
        setOnTouchListener(new FaderTouchListener(this));
    }



    /**
     * Layout params are only touched once cached by onSizeChanged or setTrackSize, and only when
     * the margin differs, so an unchanged value does not request a new layout.
     */
    private void setTopMargin(int newMargin) {
        //check if we need to apply any changes
        if(FaderCapMoveable.this.layoutParams!=null && FaderCapMoveable.this.layoutParams.topMargin != newMargin) {
            //apply layout changes (makes control move compared to parent)
            FaderCapMoveable.this.layoutParams.topMargin = newMargin;
            setLayoutParams(FaderCapMoveable.this.layoutParams);
        }
    }


    /**
     * The listener gets the old and the new value before currentValue is overwritten.
     */
    final void updateValue(int newValue) {
        if(valueListener != null) {
            valueListener.onValueChanged(this, currentValue, newValue);
        }
        currentValue = newValue;
    }

    final void notifyTouchEnd() {
        if(valueListener != null) {
            valueListener.onTouchEnd(currentValue);
        }
    }



    /**
     * Reverses the top-margin offset. With trackLength 100 and range 0..160, pos 25 gives
     * round(75/100*160)+0 = 120. The result then passes through filterValue with fromUser false.
     */
    final int positionToValue(int pos) {
        return filterValue((Math.round(((float)(trackLength - pos)/(trackLength)) * (maxValue - minValue)) + minValue), false);
    }


    /**
     * The -42 request becomes a quarter of the track from the top. For example, trackLength 200
     * gives 50, which positionToValue turns into 120 on the default 0..160 range. Any other value
     * is clamped into [0, trackLength].
     */
    final int clampPosition(int pos) {
        //-42 requests the neutral cap position
        if(pos==-42){
            pos = (int) (trackLength * 0.25f);
        }
        else if (pos < 0) {
            pos = 0;
        } else if (pos > trackLength) {
            pos = trackLength;
        }
        return pos;
    }

    /**
     * Filters with fromUser true, clamps to the range, moves the cap, and stores the value without
     * calling the listener.
     */
    public void setIntValue(int newValue) {
        int capPos = filterValue(newValue, true);
        if (capPos < minValue) {
            capPos = minValue;
        } else if (capPos > maxValue) {
            capPos = maxValue;
        }
        applyValueToPosition(capPos);
        this.currentValue = capPos;
    }


    private void applyValueToPosition(int capPos) {
        // Value to top margin. With range 0..160 and trackLength 200, value 40 gives round((1 -
        // 40/160) * 200) = 150 px.
        setTopMargin(Math.round((1 - (float)(capPos - minValue)/(maxValue - minValue)) * trackLength));
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Hook for subclasses to remap values. fromUser is true when called from setIntValue and false
     * when called from positionToValue. Here the value is returned unchanged.
     */
    protected int filterValue(int value, boolean fromUser) {
        return value;
    }

    public void setOnValueChangeListener(ValueChangeListener listener) {
        this.valueListener = listener;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setRange(int min, int max){
        // After the range is stored, the cap is placed again for the existing currentValue, which
        // is not clamped to the new range.
        if(min > max || max == 0) throw new IllegalArgumentException("configured min/max values are invalid, min:" + min + " max:" + max);
        this.minValue = min;
        this.maxValue = max;
        applyValueToPosition(currentValue);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        //when the view becomes visible, update the track length
        if( visibility == TextView.VISIBLE ){
            // The distance the top margin can span: parent height minus the cap's own height.
            trackLength = ((View)getParent()).getHeight() - getHeight();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //cache layout params
        layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
        trackLength = ((View)getParent()).getHeight() - h;
        applyValueToPosition(currentValue);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

    }

    public void setTrackSize(int measuredLength, int paddingStart, int paddingEnd) {
        layoutParams = (ViewGroup.MarginLayoutParams) getLayoutParams();
        // Lets a caller give the measured length and padding directly. This holds until the next
        // size or visibility change derives the length from the parent again.
        trackLength = measuredLength - paddingStart - paddingEnd;
        applyValueToPosition(currentValue);
    }
}
