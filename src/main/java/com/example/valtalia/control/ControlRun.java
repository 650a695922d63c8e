/*
 * Sends the current control packet to the device again and again on the Handler's thread while
 * enabled. start sends state command 1 and posts this runnable. Each run sends the bean's packet
 * and reschedules itself after durationTime milliseconds. stop sends state 0 and clears the flag,
 * so the next pending run returns without rescheduling.
 */
package com.example.valtalia.control;

import android.os.Handler;

import com.example.valtalia.network.BufferOut;
import com.example.valtalia.network.DeviceUtils;
import com.example.valtalia.network.DeviceManager;

public class ControlRun implements Runnable {

    public static final int UCMDPLN_FLYCTRLPARAM_REQ = (0x4e70);
    public static final int UCMDPLN_FLYCTRLPARAM_RSP = (0x4e71);


    public static final int SETUCMDPLN_FLYCTRLMENU_REQ = (0X4E36);
    public static final int SETUCMDPLN_FLYCTRLMENU_RSP = (0X4E37);
    private boolean isSendControl = false;

    private int durationTime = 5; // ms

    /**
     * Handler() with no argument binds to the Looper of the constructing thread, so this object
     * must be created on a Looper thread, and run executes there.
     */
    private Handler mHandler = new Handler();
    private onControlBeanLinster linster;


    public ControlRun(onControlBeanLinster linster) {
        this.linster = linster;
    }

    public void setDurationTime(int time) {
        durationTime = time;
    }

    /**
     * 开始发送控制数据
     */
    public void start() {
        sendState(1);
        isSendControl = true;
        // A run still queued from an earlier start is dropped, so only one loop sends.
        mHandler.removeCallbacks(this);
        mHandler.post(this);
    }

    /**
     * 停止发送控制数据
     */
    public void stop() {
        sendState(0);
        isSendControl = false;
    }


    @Override
    public void run() {
        if (isSendControl) {
            sendControl();
            // Rescheduling only after a send keeps a single pending run, and a call to stop takes
            // effect at the next tick.
            mHandler.postDelayed(this, durationTime);
        }
    }

    private void sendControl() {
        BufferOut out = linster.getBean().getSendByte();
        // Only m_nPos bytes, the written length, are sent rather than the whole buffer capacity.
        DeviceManager.sendDeviceCommand(DeviceUtils.deviceId, UCMDPLN_FLYCTRLPARAM_REQ, 100, out.m_pBuffer, out.m_nPos);
    }

    /**
     * 发送状态
     *
     * @param state 1 start, 0 stop
     */
    private void sendState(int state) {
        BufferOut out = new BufferOut(4);
        out.SetIntToByteBuffer(state);
        DeviceManager.sendDeviceCommand(DeviceUtils.deviceId, SETUCMDPLN_FLYCTRLMENU_REQ, 100, out.m_pBuffer, out.m_nPos);
    }

    public boolean isSendControl() {
        return isSendControl;
    }
}
