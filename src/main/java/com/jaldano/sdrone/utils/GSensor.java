/*
 * Turns device tilt into two stick values in 0-255. initSensor picks the sensor, and onResume and
 * onPause register and remove the listener. Each reading is stored and passed to outXY, which
 * centers it on the offsets taken by calibrate and reports it through the two abstract callbacks
 * that subclasses supply. calibrate needs a registered listener, because it waits for the first
 * reading to arrive. The readings, offsets and scale are shared between the sensor callback and
 * calibrate.
 */
package com.jaldano.sdrone.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public abstract class GSensor {

    private Context context;
    private SensorManager sensorManager;
    private Sensor sensor;
    private float
            sensor_y,
            oy = 0,   //左右校准数据
            sensor_x,
            ox = 0,   //前后校准数据
            sensor_max = 20;
    // Written by the sensor callback and awaited by calibrate on another thread.
    private volatile float sensor_z;

    private int kx, ky; //x,y值

    public abstract void onAcceleration(float x, float y, float z);

    public abstract void onOrientation(int x, int y);

    private volatile boolean isOpen;

    private SensorEventListener listener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            sensor_x = event.values[0];
            sensor_y = event.values[1];
            sensor_z = event.values[2];
            outXY(event.values[0], event.values[1]);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void initSensor(Context context) {
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Uses the raw accelerometer for one manufacturer and the gravity sensor on every other
        // device.
        if (Build.MANUFACTURER.equalsIgnoreCase("Meizu")) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
        //把当前加速度最大值四分之一数值为限值.
        max = sensor_max * 0.25f;
    }

    /**
     * 以当前姿态校准，返回是否校准成功.
     */
    public boolean calibrate() {
        //等待加速度计成功获取数据后,即恢复,否则会校正出错.
        while (sensor_z==0) {
            // With no listener registered no reading can come.
            if (!isOpen) return false;
        }
        //向上倾斜过大,校正后是负角度,不合理.
        if (sensor_z < 7.35f) {
            System.out.println("calibrate err");
            return false;
        }
        // The current tilt becomes the zero point, and later readings are measured from ox and oy.
        oy = sensor_y;
        ox = sensor_x;
        System.out.println("sensor_y="+sensor_y+",sensor_x="+sensor_x);
        // sensor_max is the tilt span spread over 0-255. It starts at 20 until calibration; an
        // exactly level y reading then picks a fixed 9.8.
        if(oy==0){
            sensor_max = 9.8f;
        }else {
            System.out.println("校准角度nei"+",sensor_max="+sensor_max);
            //以当前z轴数值作为最大值.
            sensor_max = sensor_z;
        }
        System.out.println("oy="+oy+",ox="+ox+",sensor_max="+sensor_max);
        return true;
    }

    public boolean isOpen(){
        return isOpen;
    }

    private float max;

    //注销监听
    public void onPause() {
        // Clearing isOpen first also makes a calibrate call still waiting for its first reading
        // return false.
        isOpen = false;
        sensorManager.unregisterListener(listener);
    }

    //开启监听
    public void onResume() {
        isOpen = true;
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
    }

    /**
     * Reports the raw x and y first, with z passed as 0; orientations other than portrait and
     * landscape stop there.
     */
    protected void outXY(float x, float y) {
        onAcceleration(x, y, 0);

        // 以校准值为中心，将加速度换算为0-255的控制量.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            // With sensor_max 9.8 and y equal to oy, yy is 4.9 and kx is 255 - 127.5, rounded to
            // 128. Tilting 4.9 further one way or the other reaches 0 or 255, and clamp holds the
            // ends beyond that.
            final float yy = y - oy + sensor_max / 2;
            final float xx = x - ox + sensor_max / 2;
            kx = clamp(Math.round(255 - (255 * (yy) / sensor_max)));
            ky = clamp(Math.round(255 - (255 * (xx) / sensor_max)));
            //竖屏x为y
            onOrientation(kx, ky);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            // In landscape, kx comes from x and ky from y, and ky is not inverted, so a larger y
            // gives a larger ky.
            final float xx = x - ox + sensor_max / 2;
            final float yy = y - oy + sensor_max / 2;
            kx = clamp(Math.round(255 - (255 * (xx) / sensor_max)));
            ky = clamp(Math.round((255 * (yy) / sensor_max)));
            onOrientation(kx, ky);
        }
    }

    int clamp(int k) {
        if (k > 255) {
            k = 255;
        } else if (k < 0) {
            k = 0;
        }
        return k;
    }

    /**
     * After this, onPause and onResume would dereference a null sensorManager, so this must be the
     * last call.
     */
    public void onDestory() {
        isOpen = false;
        sensorManager = null;
        sensor = null;
    }
}
