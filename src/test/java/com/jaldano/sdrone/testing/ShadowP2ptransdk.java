package com.jaldano.sdrone.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renvirex.sdk.p2ptransdk;

/**
 * Test side: the drone's P2P library as far as the FH screen's commands go. A client gets a handle,
 * every command sent is kept as {cmd, payload}, and the MP4 recorder's opens and closes as
 * {"MP4Open", path} and {"MP4Close", handle}.
 */
@Implements(p2ptransdk.class)
public class ShadowP2ptransdk {

    /**
     * Static, so it outlives a test unless cleared. Copy-on-write lets tests read it while other
     * threads add.
     */
    public static final List<Object[]> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected static int P2PCreateClient(int maxSession, int maxFrameQueue, int refTime, int reserved1, int reserved2) {
        // The same fixed handle for every client.
        return 7;
    }

    @Implementation
    protected static int P2PClientSend(int client, int cmd, int localRef, byte[] data, int len) {
        // Only the first len bytes are kept, as a copy, so later reuse of the caller's buffer
        // leaves the record as sent.
        sent.add(new Object[]{cmd, Arrays.copyOf(data, len)});
        return 0;
    }

    @Implementation
    protected static int MP4Open(String fileName, int w, int h) {
        sent.add(new Object[]{"MP4Open", fileName});
        // The fixed handle a later MP4Close is recorded with.
        return 9;
    }

    @Implementation
    protected static int MP4Close(int mp4) {
        sent.add(new Object[]{"MP4Close", mp4});
        return 0;
    }

    /** What was sent with that command (or MP4 call), in order. */
    public static List<Object> sentWith(Object cmd) {
        List<Object> found = new java.util.ArrayList<>();
        for (Object[] entry : sent) {
            // cmd is boxed to Integer when kept, so look commands up with an int, not a long or
            // String.
            if (entry[0].equals(cmd)) {
                found.add(entry[1]);
            }
        }
        return found;
    }
}
