package com.dormenix.other;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.bravador.RTDeviceCmd;
import com.bravador.RTNativeCallBack;

/**
 * The RT kit's command service, bound by BaseActivity.doBund. It registers RTNativeCallBack with
 * the native side, connects the command socket to the IP setting and hands its RTDeviceCmdUtils
 * to the screens through its Binder.
 */
public class RTDeviceCmdService extends Service {

    private final RTDeviceCmdUtils rtDeviceCmdUtils = new RTDeviceCmdUtils();

    public class CmdBinder extends Binder {
        public RTDeviceCmdUtils getRtDeviceCmdUtils() {
            return rtDeviceCmdUtils;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The callback is registered first, so events from the connect below have a receiver.
        RTDeviceCmd.SetCallBack(RTNativeCallBack.getInstance(this));
        rtDeviceCmdUtils.connectSocket(SharedPreferenceUtils.getIP(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new Binder, but every one hands out the same RTDeviceCmdUtils.
        return new CmdBinder();
    }

    @Override
    public void onDestroy() {
        // The socket is closed before the service itself goes down.
        rtDeviceCmdUtils.disConnectSocket();
        super.onDestroy();
    }
}
