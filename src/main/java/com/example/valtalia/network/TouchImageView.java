/*
 * Shows a bitmap on a SurfaceView with one-finger panning, two-finger pinch zoom and tap
 * detection. srcRect is the image region shown, centred on focusX and focusY in image pixels, and
 * it is scaled into dstRect, a letterboxed area of the view. updateRects derives both rectangles
 * from view size, image size and scale, and clampViewport keeps srcRect inside the image. Geometry
 * changes and drawing all lock TouchImageView.class, so every instance in the process shares one
 * lock.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

public class TouchImageView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    private static final int HALF_ALPHA = 127;
    private static final int MODE_DRAG = 1;
    private static final int MODE_NONE = 0;
    private static final int MODE_ZOOM = 2;
    private static final float MAX_SCALE = 4.0f;
    private static final float MIN_SCALE = 1.0f;
    private static final float DEFAULT_SCALE = 1.0f;
    PointF currentPoint;
    PointF downPoint;
    private int focusX;
    private int focusY;
    int imageHeight;
    int imageWidth;
    private PointF lastPoint;
    private ColorMatrix mMatrix;
    private Context mcontext;
    private Bitmap bitmap = null;
    private float pinchDistance = 0.0f;
    private float pinchOrigin = 0.0f;
    private float scale = DEFAULT_SCALE;
    /**
     * resetView recomputes this whenever the image size or surface changes, which overwrites any
     * value given to setMaxScale.
     */
    private float maxScale = MAX_SCALE;
    private SurfaceHolder holder = null;
    private Rect srcRect = new Rect();
    private Rect dstRect = new Rect();
    /**
     * MODE_DRAG after the first finger, MODE_ZOOM once a second finger lands far enough away,
     * MODE_NONE once an extra finger lifts.
     */
    private int touchMode = MODE_NONE;
    int viewHeight = 0;
    int viewWidth = 0;
    SingleTouchListener singleTouchListener = null;

    public interface SingleTouchListener {
        void onSingleTouch();
    }

    public TouchImageView(Context context) {
        super(context);
        this.downPoint = new PointF();
        this.lastPoint = new PointF();
        this.currentPoint = new PointF();
        System.gc();
        this.holder = getHolder();
        this.holder.addCallback(this);
        setOnTouchListener(this);
        if (this.mMatrix == null) {
            this.mMatrix = new ColorMatrix();
        }
        this.mcontext = context;
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.downPoint = new PointF();
        this.lastPoint = new PointF();
        this.currentPoint = new PointF();
        this.holder = getHolder();
        this.holder.addCallback(this);
        setOnTouchListener(this);
        this.mcontext = context;
    }

    /**
     * Pixels are read row by row with stride w, so the array must hold at least w*h ARGB values.
     */
    public Bitmap createBitmap(int[] pixels, int w, int h) {
        return Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
    }

    void setImagePixels(int[] pixels, int w, int h) {
        if (pixels != null) {
            this.bitmap = createBitmap(pixels, w, h);
            setBitmap(this.bitmap);
        }
    }

    /**
     * maxScale is eight times the smaller of the image-to-view height and width ratios, and never
     * below 1. A 1920x1080 image in a 960x540 view has both ratios at 2, giving 16. Zoom returns
     * to 1 and the focus to the image centre.
     */
    private void resetView() {
        this.maxScale = Math.max(1.0f, 8.0f * Math.min((this.imageHeight * 1.0f) / this.viewHeight, (this.imageWidth * 1.0f) / this.viewWidth));
        this.scale = DEFAULT_SCALE;
        this.focusX = this.imageWidth / 2;
        this.focusY = this.imageHeight / 2;
        updateRects();
    }

    /**
     * Shifts the current srcRect without resizing it so that it lies inside the image on each axis
     * separately, and moves the focus to the clamped centre. Example: a 640-wide viewport with
     * focus 100 in a 1280-wide image gets left 0, and the focus moves to 320.
     */
    private void clampViewport() {
        int viewportWidth = this.srcRect.right - this.srcRect.left;
        int viewportHeight = this.srcRect.bottom - this.srcRect.top;
        if (this.focusX - (viewportWidth / 2) < 0) {
            this.focusX = viewportWidth / 2;
            this.srcRect.left = 0;
            this.srcRect.right = this.srcRect.left + viewportWidth;
        } else if (this.focusX + (viewportWidth / 2) >= this.imageWidth) {
            this.focusX = this.imageWidth - (viewportWidth / 2);
            this.srcRect.right = this.imageWidth;
            this.srcRect.left = this.srcRect.right - viewportWidth;
        } else {
            this.srcRect.left = this.focusX - (viewportWidth / 2);
            this.srcRect.right = this.srcRect.left + viewportWidth;
        }
        if (this.focusY - (viewportHeight / 2) < 0) {
            this.focusY = viewportHeight / 2;
            this.srcRect.top = 0;
            this.srcRect.bottom = this.srcRect.top + viewportHeight;
            return;
        }
        if (this.focusY + (viewportHeight / 2) >= this.imageHeight) {
            this.focusY = this.imageHeight - (viewportHeight / 2);
            this.srcRect.bottom = this.imageHeight;
            this.srcRect.top = this.srcRect.bottom - viewportHeight;
        } else {
            this.srcRect.top = this.focusY - (viewportHeight / 2);
            this.srcRect.bottom = this.srcRect.top + viewportHeight;
        }
    }

    /**
     * Fits the image into the view at its own aspect ratio, grows that area by scale up to the
     * view size, then sizes srcRect to the area's aspect at 1/scale of the image. Example: a
     * 1280x720 image in a 1000x1000 view at scale 2 fits as 1000x562 and zooms to 1000x1000, so
     * srcRect becomes 640x640 around the focus. A scale at or below 1 is forced to 1.
     */
    private void updateRects() {
        float imageAspect = (this.imageWidth * 1.0f) / this.imageHeight;
        int drawHeight;
        int drawWidth;
        if (imageAspect < (this.viewWidth * 1.0f) / this.viewHeight) {
            drawHeight = this.viewHeight;
            drawWidth = (int) (drawHeight * imageAspect);
        } else {
            drawWidth = this.viewWidth;
            drawHeight = (int) (drawWidth / imageAspect);
        }
        if (this.scale > 1.0f) {
            drawWidth = Math.min(this.viewWidth, (int) (drawWidth * this.scale));
            drawHeight = Math.min(this.viewHeight, (int) (drawHeight * this.scale));
        } else {
            this.scale = 1.0f;
        }
        this.dstRect.left = (this.viewWidth - drawWidth) / 2;
        this.dstRect.top = (this.viewHeight - drawHeight) / 2;
        this.dstRect.right = this.dstRect.left + drawWidth;
        this.dstRect.bottom = this.dstRect.top + drawHeight;
        float viewportAspect = (drawWidth * 1.0f) / drawHeight;
        if (viewportAspect > imageAspect) {
            drawHeight = (int) (this.imageHeight / this.scale);
            drawWidth = (int) (drawHeight * viewportAspect);
        } else {
            drawWidth = (int) (this.imageWidth / this.scale);
            drawHeight = (int) (drawWidth / viewportAspect);
        }
        this.srcRect.left = this.focusX - (drawWidth / 2);
        this.srcRect.top = this.focusY - (drawHeight / 2);
        this.srcRect.right = this.srcRect.left + drawWidth;
        this.srcRect.bottom = this.srcRect.top + drawHeight;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * A new size resets zoom and focus, while a frame of the same size keeps the current view, so
     * a stream of frames does not undo the user's zoom.
     */
    public void setBitmap(Bitmap b) {
        if (b != null) {
            synchronized (TouchImageView.class) {
                this.bitmap = b;
                if (this.imageHeight != this.bitmap.getHeight() || this.imageWidth != this.bitmap.getWidth()) {
                    this.imageHeight = this.bitmap.getHeight();
                    this.imageWidth = this.bitmap.getWidth();
                    resetView();
                }
                drawImage();
            }
        }
    }

    /**
     * Skips drawing when lockCanvas returns null. The black fill clears the letterbox bars before
     * the image region is drawn.
     */
    private void drawImage() {
        synchronized (TouchImageView.class) {
            try {
                if (this.bitmap != null) {
                    Canvas canvas = getHolder().lockCanvas();
                    if (canvas != null) {
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(this.bitmap, this.srcRect, this.dstRect, null);
                        getHolder().unlockCanvasAndPost(canvas);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public void setCaption(String s) {
    }

    /**
     * A finger move in view pixels shifts the focus by the same number of image pixels in the
     * opposite direction, so the image follows the finger. lastPoint is replaced each time, so
     * only the change since the previous event is applied.
     */
    private void panImage(MotionEvent event) {
        synchronized (TouchImageView.class) {
            PointF p = new PointF();
            p.set(event.getX(), event.getY());
            int deltaX = ((int) p.x) - ((int) this.lastPoint.x);
            int deltaY = ((int) p.y) - ((int) this.lastPoint.y);
            this.lastPoint = p;
            this.focusX -= deltaX;
            this.focusY -= deltaY;
            clampViewport();
            drawImage();
        }
    }

    /**
     * Multiplies scale by the ratio of the current to the previous finger spacing and clamps it
     * between 1 and maxScale; a spacing change from 200 to 220 pixels zooms by 1.1. updateRects
     * recentres srcRect on the focus before clampViewport pulls it back inside the image.
     */
    private void pinchZoom(MotionEvent event) {
        synchronized (TouchImageView.class) {
            float distance = spacing(event);
            float deltaScale = distance / this.pinchDistance;
            this.pinchDistance = distance;
            this.scale *= deltaScale;
            this.scale = Math.max(MIN_SCALE, Math.min(this.scale, this.maxScale));
            updateRects();
            clampViewport();
            drawImage();
        }
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View v, MotionEvent event) {
        this.currentPoint.x = event.getX();
        this.currentPoint.y = event.getY();
        // Masking drops the pointer index so secondary pointer down/up are matched.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.downPoint.x = event.getX();
                this.downPoint.y = event.getY();
                this.lastPoint.set(event.getX(), event.getY());
                this.touchMode = MODE_DRAG;
                // Stops parent views from intercepting the rest of the gesture, for example to
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only when the finger ends within 50 pixels of where it went down
                // on both axes; longer drags fire nothing.
                if (Math.abs(this.downPoint.x - this.currentPoint.x) < 50.0f && Math.abs(this.downPoint.y - this.currentPoint.y) < 50.0f) {
                    fireSingleTouch();
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode == MODE_DRAG) {
                    panImage(event);
                } else {
                    // A single pointer in zoom or none mode is ignored, so after a pinch the
                    // remaining finger does not pan until it is lifted and pressed again.
                    if (event.getPointerCount() == 1) {
                        break;
                    }
                    pinchZoom(event);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                float distance = spacing(event);
                // Fingers closer than 10 pixels do not start zooming, which keeps the first pinch
                // ratio from dividing by a tiny spacing.
                if (distance > 10.0f) {
                    this.touchMode = MODE_ZOOM;
                    this.pinchDistance = distance;
                    break;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                this.touchMode = MODE_NONE;
                break;
        }
        // Always true, so this view receives the whole gesture stream.
        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1; offsets of 3 and 4 give 5. Callers invoke it
     * only while at least two pointers are down.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The whole surface becomes the destination first, and resetView then recomputes both
        // rectangles for the new size.
        synchronized (TouchImageView.class) {
            this.dstRect.set(0, 0, width, height);
            this.viewHeight = height;
            this.viewWidth = width;
            resetView();
            if (this.bitmap != null) {
                drawImage();
            }
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public void fireSingleTouch() {
        if (this.singleTouchListener != null) {
            this.singleTouchListener.onSingleTouch();
        }
    }

    public void setSingleTouchListener(SingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }
}
