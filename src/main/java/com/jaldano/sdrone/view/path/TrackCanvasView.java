/*
 * Lets the user draw a single red stroke with a finger. ACTION_DOWN starts a new Path and point
 * list and notifies the listener, each ACTION_MOVE inside the view extends both, and ACTION_UP
 * hands the collected points to the listener. Moving outside the view or receiving ACTION_CANCEL
 * marks the stroke cancelled, which hides it on the next draw and suppresses the completion
 * callback. reset empties the stroke without any callback.
 */
package com.jaldano.sdrone.view.path;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * <p/>
 * 手动实现滑动画轨迹的自定义View
 */
public class TrackCanvasView extends View {
    // 轨迹画笔
    private Paint trackPathPaint;
    // 轨迹路径
    private Path path;
    // 触摸的点
    private ArrayList<TouchPoint> mTouchPoints;
    // 操作是否被取消（滑出画布或收到取消事件）
    private boolean mCancelled;

    public TrackCanvasView(Context context) {
        super(context);
        init(null, 0);
    }

    public TrackCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TrackCanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        trackPathPaint = new Paint();
        trackPathPaint.setAntiAlias(true);
        trackPathPaint.setStyle(Paint.Style.STROKE);
        trackPathPaint.setStrokeWidth(8);
        trackPathPaint.setColor(Color.RED);
        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mTouchPoints stays null until the first ACTION_DOWN or reset, so nothing is drawn before
        // then.
        if (!mCancelled && mTouchPoints != null) {
            canvas.drawPath(path, trackPathPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // 按下
                onCanvasViewWillDraw();
                // A new list is made on every press, so a list handed earlier to
                // trackCanvasViewDrawnPoints is not changed by the next stroke.
                mTouchPoints = new ArrayList<>(600);
                mTouchPoints.add(new TouchPoint(x, y));
                mCancelled = false;
                path.reset();
                path.moveTo(x, y);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 滑动
                if (!mCancelled) {
                    // Bounds are inclusive. Once a move leaves the view the stroke stays cancelled
                    // and later moves are ignored until the next ACTION_DOWN, even if the finger
                    // comes back inside.
                    if(x < 0 || y < 0 || x > getWidth() || y > getHeight()) {
                        mCancelled = true;
                    } else {
                        mTouchPoints.add(new TouchPoint(x, y));
                        path.lineTo(x, y);
                    }
                    // Redraws after each accepted move, and once more on the move that cancels, so
                    // the stroke disappears.
                    postInvalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // 离开
                if (!mCancelled && mTouchPoints.size() > 1) {
                    onCanvasDrawnPoints(mTouchPoints);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                mCancelled = true;
                postInvalidate();
                break;
            default:
                break;
        }
        // Returning true for ACTION_DOWN is what lets this view receive the rest of the gesture.
        return true;
    }

    public void reset() {
        if (mTouchPoints != null) {
            // Clearing in place also empties a list handed to the listener after the last release,
            // because the listener received this same object.
            mTouchPoints.clear();
        }
        mTouchPoints = new ArrayList<>(600);
        path.reset();
        postInvalidate();
    }

    /**
     * View 事件监听器接口
     */
    public interface OnCanvasViewEventListener {
        /**
         * 准备开始绘制
         */
        void trackCanvasViewWillDraw();

        /**
         * 绘制完成
         *
         * @param touchPoints 触摸点
         */
        void trackCanvasViewDrawnPoints(ArrayList<TouchPoint> touchPoints);
    }

    // 绘制事件监听器
    private OnCanvasViewEventListener mOnCanvasViewEventListener;

    /**
     * 设置画布事件监听器
     *
     * @param onCanvasViewEventListener 画布事件监听器
     */
    public void setOnCanvasViewEventListener(OnCanvasViewEventListener onCanvasViewEventListener) {
        // Passing null turns both callbacks off, since the helpers below check for it.
        mOnCanvasViewEventListener = onCanvasViewEventListener;
    }

    // 回调，准备开始绘制事件
    private void onCanvasViewWillDraw() {
        if (mOnCanvasViewEventListener != null) {
            mOnCanvasViewEventListener.trackCanvasViewWillDraw();
        }
    }

    // 回调，绘制完成事件
    private void onCanvasDrawnPoints(ArrayList<TouchPoint> touchPoints) {
        if (mOnCanvasViewEventListener != null) {
            mOnCanvasViewEventListener.trackCanvasViewDrawnPoints(touchPoints);
        }
    }
}
