package com.dormenix.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.dormenix.other.RTDeviceCmdService;
import com.dormenix.other.RTDeviceCmdUtils;

/**
 * A screen that talks to the drone through the RT command service: doBund binds it, and once it is
 * bound rtDeviceCmdUtils is set and OnServiceConnected runs.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * This is null until the service binds; use it only from OnServiceConnected on.
     */
    public RTDeviceCmdUtils rtDeviceCmdUtils;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Any other binder is ignored, leaving rtDeviceCmdUtils null and OnServiceConnected
            // uncalled.
            if (service instanceof RTDeviceCmdService.CmdBinder) {
                rtDeviceCmdUtils = ((RTDeviceCmdService.CmdBinder) service).getRtDeviceCmdUtils();
                OnServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public void doBund() {
        // The bindService result is kept so unBund unbinds only a binding that was made.
        bound = bindService(new Intent(this, RTDeviceCmdService.class), connection, BIND_AUTO_CREATE);
    }

    public void unBund() {
        if (bound) {
            // The flag is cleared first, so a second unBund does nothing.
            bound = false;
            unbindService(connection);
        }
    }

    public abstract void OnServiceConnected();
}
