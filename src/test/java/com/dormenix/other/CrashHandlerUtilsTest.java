/*
 * Installs CrashHandlerUtils over a default handler that records what it receives, then feeds it
 * an exception. It checks that exactly one log file holding the message appears in ERROR_LOG_PATH.
 * It also checks that the same exception object is passed on to the handler that was in place
 * before.
 */
package com.dormenix.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dash.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerUtilsTest {

    @Test
    public void aCrashIsLoggedThenHandedToThePreviousHandler() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        // Set before init, so the crash handler takes this one as the handler to pass crashes on
        // to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
        try {
            File dir = new File(Const.ERROR_LOG_PATH);
            CrashHandlerUtils handler = CrashHandlerUtils.getInstance();
            handler.init(RuntimeEnvironment.getApplication(), dir.getPath());
            IllegalStateException crash = new IllegalStateException("stick lost");

            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            File[] logs = dir.listFiles();
            assertEquals(1, logs.length);
            assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("stick lost"));
            assertSame(crash, handedOn.get());
        } finally {
            // The default handler is JVM-wide, so it is restored even when an assertion fails and
            // other tests keep the original.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
