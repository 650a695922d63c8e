package com.jaldano.sdrone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on-screen stick. The knob follows the finger inside the view; its place reads as a value
 * between a minimum and a maximum on each axis (the top gives the maximum). Released, the knob
 * springs back to the centre when it may reset; a single-direction stick (the throttle and yaw
 * stick) always brings its horizontal axis back, and keeps its height unless it may reset.
 */
public class JoystickControlView extends View {

    public interface OnMoveChangeListener {
        void onMoveChange(float positionX, float positionY);
    }

    public boolean isTouch;

    /**
     * -1 means not placed yet; the getters then fall back to the centre.
     */
    private float positionX = -1;
    private float positionY = -1;
    private boolean allDirections = true;
    private boolean canReset = true;
    private boolean canTouch = true;
    private int defaultPosition = 1;
    private OnMoveChangeListener listener;
    private final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public JoystickControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint.setColor(Color.argb(90, 255, 255, 255));
        knobPaint.setColor(Color.argb(220, 255, 152, 0));
    }

    /** False: a single-direction stick, see the class comment. */
    public void setDirection(boolean allDirections) {
        this.allDirections = allDirections;
    }

    /** 2 rests the knob at the bottom centre (throttle off), any other value at the centre. */
    public void setDefaultPosition(int position) {
        defaultPosition = position;
        positionX = getCenterX();
        // The bottom rest gives getYValue its minimum. Before layout the height is 0, so
        // onSizeChanged applies this again.
        positionY = position == 2 ? getHeight() : getCenterY();
        invalidate();
    }

    public void setCanReset(boolean canReset) {
        this.canReset = canReset;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    public void setOnMoveChangeListener(OnMoveChangeListener listener) {
        this.listener = listener;
    }

    public float getCenterX() {
        return getWidth() / 2f;
    }

    public float getCenterY() {
        return getHeight() / 2f;
    }

    public float getPositionX() {
        return positionX < 0 ? getCenterX() : positionX;
    }

    private float getPositionY() {
        return positionY < 0 ? getCenterY() : positionY;
    }

    /** The knob moved to (x, y) in view pixels, kept inside the view. */
    public void move(float x, float y) {
        // Clamped to the view, so getXValue and getYValue stay within min..max.
        positionX = Math.max(0, Math.min(getWidth(), x));
        positionY = Math.max(0, Math.min(getHeight(), y));
        invalidate();
        if (listener != null) {
            listener.onMoveChange(positionX, positionY);
        }
    }

    public void reset() {
        move(getCenterX(), getCenterY());
    }

    public int getXValue(int min, int max) {
        // A view not yet laid out gives the midpoint. E.g. width 200, knob at 150, range 0..100
        // gives 75.
        return getWidth() == 0 ? Math.round((min + max) / 2f) : Math.round(min + (max - min) * getPositionX() / getWidth());
    }

    public int getYValue(int min, int max) {
        // The y axis is inverted so the top gives max, e.g. height 200, knob at 50, range 0..100
        // gives 75.
        return getHeight() == 0 ? Math.round((min + max) / 2f)
                : Math.round(min + (max - min) * (getHeight() - getPositionY()) / getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A resize during a touch leaves the knob under the finger.
        if (!isTouch) {
            setDefaultPosition(defaultPosition);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            // Returning false gives up the gesture, so this view gets none of its later events.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                isTouch = true;
                move(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouch = false;
                if (canReset) {
                    reset();
                } else if (!allDirections) {
                    // Keeps the height, such as the throttle, and only centres the horizontal
                    // axis.
                    move(getCenterX(), getPositionY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base fills the shorter side; the knob has a third of its radius.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getCenterX(), getCenterY(), radius, basePaint);
        canvas.drawCircle(getPositionX(), getPositionY(), radius / 3, knobPaint);
    }
}
