/*
 * Lets the user sketch a path on a transparent surface, then animates a plane bitmap along it.
 * Touch events store the stroke as line segments in points, and on release doMove resamples them
 * into evenly spaced movePoints. A render thread started in surfaceCreated redraws about every 30
 * ms. While isMove is set, that thread takes the next sample with getMovePoint and derives the
 * flight direction with updateDirection, which callers read through getSin, getCos or
 * getCurrentTouchPoint. The touch and render threads share the point lists through synchronized
 * methods on the view and the volatile isMove and isDraw flags.
 */
package com.jaldano.sdrone.view.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.jaldano.sdrone.R;

import java.util.ArrayList;
import java.util.List;

public class TrackView extends SurfaceView implements SurfaceHolder.Callback,View.OnTouchListener{
    /**
     * Four floats per segment (start x, start y, end x, end y), the layout Canvas.drawLines
     * expects; consecutive segments repeat their shared point.
     */
    private List<Float> points = new ArrayList<>(800);
    /**
     * Samples spaced movePx apart along the stroke; num indexes the next one to fly to.
     */
    private List<PointF> movePoints = new ArrayList<>(1500);
    /**
     * Static, so every TrackView shares and re-styles this same stroke paint in init.
     */
    static Paint paint = new Paint();
    static Paint paint2 = new Paint();
    private float lastX,lastY;

    private volatile boolean isMove;

    private SurfaceHolder holder;
    private volatile boolean isDraw = true;
    private Canvas canvas;
    private Thread t;
    private PointF location;
    private float width,height;
    private int num = 0;
    int count;
    /**
     * Distance in pixels between samples, derived from speedLevel and the cached width.
     */
    private float movePx = 5;
    /** Steps the plane takes per sample: the speed of a track flight. */
    private int speedLevel = 1;
    private Context context;

    public TrackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TrackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    private Bitmap plane;
    /**
     * Target frame period in milliseconds for the render loop.
     */
    private final long freshTime = 30;

    private float sinX = 0;
    private float cosY = 0;

    /**
     * Last direction computed by updateDirection; it is not reset when a flight ends or on clear.
     */
    public float getSin(){
        return sinX;
    }

    public float getCos(){
        return cosY;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // A new render thread is started each time the surface is created; count only feeds the
        // log.
        count++;
        t = new Thread(new MyLoop());
        Log.d("drawcount",count+"");
        plane = BitmapFactory.decodeResource(getResources(), R.mipmap.plane);
        isDraw = true;
        t.start();
    }

    class MyLoop implements Runnable {
        @Override
        public void run() {
            while (isDraw) {
                // The loop ends only when isDraw turns false. Any exception in an iteration is
                // swallowed and the flag re-checked, including the InterruptedException raised
                // when surfaceDestroyed interrupts the sleep.
                try {
                    //每次循环刷新画布
                    if(isMove){
                        // updateDirection must run after getMovePoint, because it reads the points at
                        // the index that getMovePoint has just advanced to.
                        location = getMovePoint();
                        updateDirection();
                    }
                    long time = System.currentTimeMillis();
                    // lockCanvas returns null while the surface cannot be drawn on.
                    Canvas c = holder.lockCanvas();
                    try {
                        if(c != null) {
                            //在这里边进行画图
                            c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                            //保证该View显示的状态
                            if(getVisibility() == VISIBLE) {
                                doDraw(c);
                            }else{
                                System.out.println("不画");
                            }
                            canvas=c;
                        } else {
                            holder.unlockCanvasAndPost(canvas);
                        }

                        //保持每次循环一定的睡眠时间
                        Thread.sleep(Math.max(0, freshTime - (System.currentTimeMillis() - time)));
                    } finally {
                        //画完之后把锁还回去 (also after a failed frame, so the surface stays usable)
                        holder.unlockCanvasAndPost(c);
                    }
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        isDraw = false;
        Log.d("draw",""+isDraw);
        // Interrupting wakes the thread from its sleep, so it sees isDraw is false without waiting
        // out the frame.
        t.interrupt();

    }

    @Override
    public synchronized boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        float x = event.getX();
        float y = event.getY();
        // Width and height are cached on the first touch, because the view has no size before
        // layout, and movePx follows from them: level 1 on an 800 px view gives 1*2*800/400 = 4.
        if(this.width == 0||this.height == 0){
            this.width = this.getWidth();
            this.height = this.getHeight();
            movePx = speedLevel*2*width/400;
            Log.d("width",""+width);
        }
        PointF touch = new PointF(x,y);
        // Points outside the cached bounds are never recorded. A release outside still starts the
        // flight with the segments gathered so far, while other outside events return true to keep
        // the gesture coming.
        if(!containPoint(touch)){
            if(event.getAction() == MotionEvent.ACTION_UP){
                //超出画布缘的Up指令
                isMove = true;
                doMove();
            } else {
                result = true;
            }
            return result;
        }
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                //按下
                //清除状态
                points.clear();
                lastX = x;
                lastY = y;
                isMove = false;
                result = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                //滑动
                points.add(lastX);
                points.add(lastY);
                points.add(x);
                points.add(y);
                lastX = x;
                lastY = y;
                result = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                //离开
                points.add(lastX);
                points.add(lastY);
                points.add(x);
                points.add(y);
                doMove();
                break;
            }
            default: break;
        }
        return result;
    }

    void init(){
        holder = getHolder();
        holder.addCallback(this);
        this.setOnTouchListener(this);
        if (isInEditMode()) {
        } else {
            // Puts the surface above the window and makes it translucent, so only the track and
            // plane show over the views beneath; skipped in the layout editor.
            setZOrderOnTop(true);
            getHolder().setFormat(PixelFormat.TRANSLUCENT);

            paint.setColor(Color.RED);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
            paint.setAntiAlias(true);  //去除锯齿
            paint.setStrokeJoin(Paint.Join.ROUND); //线条交叉为圆弧
        }
    }

    /**
     * Inclusive bounds check against the size cached on the first touch, not the current view
     * size.
     */
    boolean containPoint(PointF point){
        if(point.x<0){
            return false;
        }else if(point.y<0){
            return false;
        }else if(point.x>width){
            return false;
        }else if(point.y>height){
            return false;
        }
        return true;
    }

    synchronized void doDraw(Canvas c){
        super.draw(c);
        // Copies the boxed floats into an array because drawLines takes a float[].
        float[] f = new float[points.size()];
        for(int i=0;i<points.size();i++){
            f[i] = points.get(i);
        }
        c.drawLines(f,paint);
        if(isMove){
            // The plane is a square scaled with the width (800 px gives 60 px), centred on
            // location.
            float len = 30*width/400;
            c.drawBitmap(plane,null,new RectF(location.x-len/2,location.y-len/2,location.x+len/2,location.y+len/2),paint2);
        }
    }

    /**
     * 将画的线段按movePx的间隔取样，放入movePoints中
     */
    synchronized void doMove(){
        movePoints.clear();
        num = 0;
        float sum = 0;
        for(int i=0;i<points.size();i+=4){
            sum+=getDistance(points.get(i),points.get(i+1),points.get(i+2),points.get(i+3));
        }
        // past carries the length walked since the last sample. With movePx 4, a 10 px segment
        // with past 0 gives count 2, samples 0 and 4 px in, and past 10+0-8 = 2. A following 5 px
        // segment then gives 5+2 = 7, count 1, a sample 2 px into it, and past 3.
        float past = 0;
        for(int i=0;i<points.size();i+=4){
            if(i==0){
                movePoints.add(new PointF(points.get(0),points.get(1)));
            }
            float f = getDistance(points.get(i),points.get(i+1),points.get(i+2),points.get(i+3));
            // A segment too short to reach the next sample only adds its length to past.
            if(f+past<movePx){
                past += f;
            }else{
                //按movePx的间隔取样
                int count = (int)((f+past)/movePx);
                addPoint(past,points.get(i),points.get(i+1),points.get(i+2),points.get(i+3),f,count);
                past = f+past-count*movePx;    //未填充的
            }
        }
        // A stroke with no sample inside the view gives nothing to fly along.
        isMove = !movePoints.isEmpty();
        Log.d("test","size="+points.size());
        Log.d("test","size2="+movePoints.size());
    }

    float getDistance(float x1,float y1,float x2,float y2){
        float x = x1-x2;
        float y = y1-y2;
        double dist = Math.sqrt(x*x+y*y);
        return (float)dist;
    }

    /**
     *
     * @param x 上次掉零散点的长度
     * @param dist 这次线段的长度
     * @param count 这次能掉几个总点
     */
    void addPoint(float x,float x1,float y1,float x2,float y2,float dist,int count){
        // Here sin and cos are the segment's unit direction, dx/dist and dy/dist, so each step of
        // movePx moves exactly movePx along the segment.
        float sin = (x2-x1)/dist;
        float cos = (y2-y1)/dist;
        if(x==0){
            movePoints.add(new PointF(x1,y1));
        }else{
            //掉一个零散点
            x1 = x1+(movePx-x)*sin;
            y1 = y1+(movePx-x)*cos;
            movePoints.add(new PointF(x1,y1));
        }
        for(int i=1;i<count;i++){
            x1 += movePx*sin;
            y1 += movePx*cos;
            movePoints.add(new PointF(x1,y1));
        }
    }

    /**
     * Returns null when no samples remain. After handing out the last sample it ends the flight
     * and clears both lists, so the drawn track disappears.
     */
    synchronized PointF getMovePoint(){
        PointF p=null;
        if(num<movePoints.size()){
            p = movePoints.get(num);
            num++;
            if(num==movePoints.size()){
                num=0;
                isMove = false;
                movePoints.clear();
                points.clear();
            }
        }
        return p;
    }

    synchronized void updateDirection(){
        PointF lastPoint = movePoints.get(num);
        PointF nextPoint = movePoints.get(num+1);
        // Adjacent samples are movePx apart, so dividing by movePx gives direction components in
        // -1..1: a step of (0, 4) with movePx 4 gives sinX 0 and cosY 1.
        sinX = (nextPoint.x-lastPoint.x)/movePx;
        cosY = (nextPoint.y-lastPoint.y)/movePx;
    }

    /**
     * 清除所有点
     * */
    public synchronized void clear(){
        // The render thread sees isMove false and draws neither the track nor the plane on its
        // next frame.
        isMove = false;
        movePoints.clear();
        points.clear();
    }

    public boolean isMove(){
        return isMove;
    }

    public void reset(){
        clear();
    }

    public void setSpeedLevel(int level){
        speedLevel = level;
        // Called before the first touch, width is still 0, so movePx becomes 0 until onTouch
        // recomputes it from speedLevel. A new level does not resample a flight already under way.
        movePx = level*2*width/400;
    }

    /**
     * The direction the plane flies along the path now, each axis in -1..1, y positive upwards
     * (forward), as a stick would give it.
     */
    public PointF getCurrentTouchPoint(){
        // Negates cosY because screen y grows downward: a downward step that gives cosY 1 returns
        // (0, -1).
        return new PointF(sinX, -cosY);
    }
}
