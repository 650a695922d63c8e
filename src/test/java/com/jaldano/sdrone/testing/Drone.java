package com.jaldano.sdrone.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dormenix.other.RTDeviceCmdService;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.utils.ControlUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test side: what Android does for the app on a phone, where Robolectric does not. */
public class Drone {

    /** Runs the UI thread's due work and waits, up to 10 s, until done holds. */
    public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The limit is wall-clock time. Each turn also moves the paused main looper's clock on by
        // 50 ms, so timed posts come due while the loop waits.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idleFor advances the looper's clock and runs what falls due; the sleep gives
            // background threads time to post their results.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The next screen the activity started (a permission request it may start is passed over). */
    public static Intent nextScreen(android.app.Activity activity) {
        Intent started;
        // Each call takes the intent off Robolectric's queue, so intents passed over here are gone
        // for later checks. An intent with no component is skipped, and null means none with one
        // was left.
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            if (started.getComponent() != null) {
                return started;
            }
        }
        return null;
    }

    /** A finger puts each stick at its top centre and lets go. */
    public static void pushUpAndRelease(android.view.View... sticks) {
        for (android.view.View stick : sticks) {
            float x = stick.getWidth() / 2f;
            // Down and up at the same point, y 0 being the top edge; no move event comes between
            // them.
            stick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 0, 0));
            stick.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, x, 0, 0));
        }
    }

    /**
     * On a flight screen with its video up: headless and flip armed, then stop clears both, so one
     * press turns headless on again; leaving the screen and coming back shows and sends it off.
     */
    public static void stopThenComeBack(org.robolectric.android.controller.ActivityController<? extends android.app.Activity> controller) {
        android.app.Activity screen = controller.get();
        // The order matters. The looper is drained after each click so the work a click posts runs
        // before the next click.
        for (int id : new int[]{R.id.farui_btn_nohead, R.id.farui_btn_flip, R.id.farui_btn_stop}) {
            screen.findViewById(id).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        // Expects the flip button's tag to be a Boolean; any other tag fails the cast.
        org.junit.Assert.assertFalse((Boolean) screen.findViewById(R.id.farui_btn_flip).getTag());
        screen.findViewById(R.id.farui_btn_nohead).performClick();
        org.junit.Assert.assertEquals(0x10, ControlUtil.CONTROL_FLAG & 0x10);

        // The whole path out of the foreground and back into it.
        controller.pause().stop().restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        org.junit.Assert.assertFalse(screen.findViewById(R.id.farui_btn_nohead).isSelected());
        org.junit.Assert.assertEquals(0, ControlUtil.CONTROL_FLAG & 0x10);
    }

    /** Binding the RT command service reaches the real service, as it would on a phone. */
    public static void serveCommandService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, RTDeviceCmdService.class);
        RTDeviceCmdService service = Robolectric.buildService(RTDeviceCmdService.class, intent).create().get();
        // Without this, Robolectric's bindService connects to nothing. Now any bind to that
        // component gets the binder of the service created here.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RTDeviceCmdService.class), service.onBind(intent));
    }
}
