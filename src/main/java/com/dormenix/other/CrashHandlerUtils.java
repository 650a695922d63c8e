/*
 * Installs itself through init as the process's default uncaught-exception handler and remembers
 * the handler it replaces. When a thread dies, it writes one timestamped log file into the folder
 * init gave, then passes the same thread and throwable to that earlier handler.
 */
package com.dormenix.other;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes an uncaught exception's stack trace to a file in the log folder, then hands the crash on
 * to the handler that was in place before.
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {

    private static CrashHandlerUtils instance;
    private Thread.UncaughtExceptionHandler previous;
    private String logDir;

    public static synchronized CrashHandlerUtils getInstance() {
        if (instance == null) {
            instance = new CrashHandlerUtils();
        }
        return instance;
    }

    public void init(Context context, String dir) {
        logDir = dir;
        // A second init still updates logDir, but this check keeps the handler from saving itself
        // as its own predecessor, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        File dir = new File(logDir);
        dir.mkdirs();
        String name = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date()) + ".log";
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, name)))) {
            out.println("thread: " + thread.getName());
            ex.printStackTrace(out);
        } catch (Exception e) {
            // A failed write is only printed, so the crash still reaches the earlier handler.
            e.printStackTrace();
        }
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        }
    }
}
