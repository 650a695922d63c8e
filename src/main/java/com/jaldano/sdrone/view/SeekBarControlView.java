/*
 * Draws a horizontal slider that does not respond to touch: a background strip stretched across
 * the full width and a fixed-width thumb bitmap whose left edge moves with progress over max.
 * Every constructor calls init, which decodes both bitmaps once. onDraw recomputes all geometry
 * from the current view size on each frame, so the setters only store a value and request a
 * redraw.
 */
package com.jaldano.sdrone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jaldano.sdrone.R;

public class SeekBarControlView extends View {

    /**
     * Divisor in onDraw for the thumb position; both values are stored as given, with no clamping
     * against each other.
     */
    private int max = 100;
    private int currentProgress = 50;

    private int centerX;
    private int centerY;

    private Paint mainPaint;

    private Bitmap backGroundBitmap;
    private Bitmap thumbBitmap;

    public void setCurrentProgress(int currentProgress){
        // postInvalidate queues a redraw and, unlike invalidate, may be called from a thread other
        // than the UI thread.
        this.currentProgress = currentProgress;
        postInvalidate();
    }

    public int getCurrentProgress(){
        return currentProgress;
    }

    public void setMax(int max){
        this.max = max;
        postInvalidate();
    }

    public int getMax(){
        return max;
    }

    public SeekBarControlView(Context context) {
        super(context);
        init();
    }

    public SeekBarControlView(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }
    public SeekBarControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Nothing is cached on resize; onDraw reads getWidth and getHeight on every frame instead.
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void init()
    {
        mainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainPaint.setColor(Color.WHITE);
        mainPaint.setStyle(Paint.Style.FILL);
        backGroundBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.seekbarbg);
        thumbBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.seekbarth);
    }
    @Override
    protected void onDraw(Canvas canvas)
    {

        centerX = getWidth()/2;
        centerY = getHeight()/2;

        int bgStart;
        int bgLength;

        Rect rectBgSrc = new Rect(0,0,backGroundBitmap.getWidth(),backGroundBitmap.getHeight());
        // Strip thickness is a twentieth of the width, centred on centerY: a 400 px wide view
        // gives a 20 px strip starting 10 px above the centre.
        bgLength=getWidth()/20;
        bgStart=centerY-bgLength/2;
        RectF rectBgDst = new RectF(0,bgStart,getWidth(),bgStart+bgLength);
        canvas.drawBitmap(backGroundBitmap, rectBgSrc, rectBgDst, mainPaint);

        // The thumb is a fixed 10 px wide whatever the view size; the formula below subtracts it,
        // so progress equal to max puts the thumb's right edge at the view's right edge.
        int mThumbWidth = 10;

        // The thumb's left edge. For example, a width of 410, progress 50 and max 100 give
        // (400*50)/100 = 200. Integer division is done before the float conversion, and a
        // max of 0 throws.
        float thumbX = (getWidth() - mThumbWidth) * currentProgress/max;

        Rect rectThumbSrc = new Rect(0,0,thumbBitmap.getWidth(),thumbBitmap.getHeight());
        // Thumb height is a sixth of the width (400 px gives 66), centred vertically like the
        // strip and so usually taller than it.
        int thHeight=getWidth()/6;
        int thStart=centerY-thHeight/2;
        RectF rectThumbDst = new RectF(thumbX,thStart,mThumbWidth+thumbX,thStart+thHeight);
        canvas.drawBitmap(thumbBitmap, rectThumbSrc, rectThumbDst, mainPaint);
    }

}
