/*
 * Moves a TextView cap horizontally inside a FrameLayout parent by changing its right margin, and
 * maps between that offset and an integer value in [minValue, maxValue]. A right margin of 0
 * stands for maxValue and trackLength for minValue. Touch input runs through PanTouchListener and
 * a GestureDetector with PanGestureListener, which use clampPosition, positionToValue, updateValue
 * and notifyTouchEnd. setIntValue sets values from code. The track length comes from the parent
 * width in onSizeChanged and onVisibilityChanged, or from setTrackSize, and each of these places
 * the cap again for currentValue. dispatchTouch lets other code pass events into the same touch
 * listener.
 */
package com.velrario.android.control.androidextended.views.paramcontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrario.android.control.androidextended.ControlApplication;

public class PanCapMoveable extends TextView implements ParamCapControl {

    private ValueChangeListener valueListener = null;
    GestureDetector gestureDetector = null;
    float position = 0;
    long lastTouchTime = System.currentTimeMillis();
    private int trackLength = 1;
    ViewGroup.MarginLayoutParams layoutParams;
    /**
     * Static, so all pan caps share one drag flag, separate from the flag in FaderCapMoveable.
     */
    static boolean dragging = false;
    private View.OnTouchListener touchListener;
    boolean movable = true;


    private int minValue = 0;
    private int maxValue = 100;
    private int currentValue = 50;

    public PanCapMoveable(Context context) {
        super(context);
        initGestures();
    }

    public PanCapMoveable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestures();
    }

    public PanCapMoveable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestures();
    }

    private void initGestures() {
        //attach a gesture detector
        gestureDetector = new GestureDetector(ControlApplication.getAppContext(), new PanGestureListener(this));
        //attach an on touch listener to this instance
        touchListener = new PanTouchListener(this);
        setOnTouchListener(touchListener);
    }

    /**
     * Builds new FrameLayout.LayoutParams, copying width, height, top and bottom margins and
     * gravity. The gravity cast needs the cached params to be FrameLayout.LayoutParams, and the
     * left margin is not copied, so it starts at 0.
     */
    private void replaceLayoutParams(ViewGroup.MarginLayoutParams layoutParams, int newMargin) {
        //create new frame layout params carrying the new right margin
        FrameLayout.LayoutParams marginLP = new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height);
        marginLP.rightMargin = newMargin;
        marginLP.topMargin = layoutParams.topMargin;
        marginLP.bottomMargin = layoutParams.bottomMargin;
        marginLP.gravity = ((FrameLayout.LayoutParams) layoutParams).gravity;
        setLayoutParams(marginLP);
    }

    /**
     * The cached params also get the new margin, so the next call compares against the margin just
     * applied.
     */
    private void setRightMargin(int newMargin) {
        //check if we need to apply any changes
        if(layoutParams!=null && layoutParams.rightMargin != newMargin) {
            //apply layout changes (makes control move compared to parent)
            layoutParams.rightMargin = newMargin;
            replaceLayoutParams(layoutParams, newMargin);
        }
    }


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
     * Reverses the right-margin offset, so pos 0 (the right edge) gives maxValue. With trackLength
     * 200 and range 0..100, pos 50 gives round(150/200 * 100) = 75.
     */
    final int positionToValue(int pos) {
        return filterValue((Math.round(((float)(trackLength - pos)/(trackLength)) * (maxValue - minValue)) + minValue), false);
    }


    /**
     * The -42 request becomes the middle of the track. For example, trackLength 200 gives 100,
     * which maps to 50 on the default range, the same as the starting currentValue.
     */
    final int clampPosition(int pos) {

        //-42 requests the neutral cap position
        if(pos == -42){
            pos = (int) (trackLength * 0.5f);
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
        // Value to right margin. Value 50 on 0..100 with trackLength 200 gives a 100 px margin.
        setRightMargin(Math.round((1 - (float)(capPos - minValue)/(maxValue - minValue)) * trackLength));
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Hook for subclasses to remap values. fromUser is true from setIntValue and false from
     * positionToValue. Here the value is returned unchanged.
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
            // The distance the right margin can span: parent width minus the cap's own width.
            trackLength = ((View)getParent()).getWidth() - getWidth();
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //cache layout params
        layoutParams = (ViewGroup.MarginLayoutParams)getLayoutParams();
        trackLength = ((View)getParent()).getWidth() - w;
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

    /**
     * Passes the event to the PanTouchListener installed by initGestures, with target as the view
     * argument.
     */
    public void dispatchTouch(View target, MotionEvent event) {
        if(touchListener != null){
            touchListener.onTouch(target, event);
        }
    }
}
