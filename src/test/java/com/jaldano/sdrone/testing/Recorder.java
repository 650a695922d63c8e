package com.jaldano.sdrone.testing;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test side: a presenter's view interface answered by a proxy that records each call, and the
 * Bundles posted on the RT kit's bus.
 */
public class Recorder {

    public final List<String> calls = new ArrayList<>();
    public final LinkedBlockingQueue<Bundle> bundles = new LinkedBlockingQueue<>();

    /** A view whose getMyContext answers context and whose other calls are recorded as name[args]. */
    @SuppressWarnings("unchecked")
    public <T> T view(Class<T> type, Context context) {
        // One handler serves every method of the interface.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("getMyContext")) {
                return context;
            }
            // A method without arguments gets null args and is recorded as "name[]"; others as,
            // for example, "name[1, abc]".
            calls.add(method.getName() + (args == null ? "[]" : Arrays.deepToString(args)));
            Class<?> r = method.getReturnType();
            // Only boolean and int get a default; other return types get null.
            return r == boolean.class ? false : r == int.class ? 0 : null;
        });
    }

    public Recorder listen() {
        // EventBus finds onBundle by its @Subscribe; a class without one cannot register.
        EventBus.getDefault().register(this);
        return this;
    }

    public void stop() {
        // Unregister before the test ends, or later tests' Bundles land in this queue.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onBundle(Bundle bundle) {
        bundles.add(bundle);
    }

    /** The next Bundle whose socket_msg_type is one of types, waiting up to 10 s. */
    public Bundle next(String... types) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Bundles of other types taken off the queue here are dropped, not kept for a later
            // call.
            Bundle b = bundles.poll(100, TimeUnit.MILLISECONDS);
            if (b != null && Arrays.asList(types).contains(b.getString("socket_msg_type"))) {
                return b;
            }
        }
        throw new AssertionError("no " + Arrays.toString(types));
    }
}
