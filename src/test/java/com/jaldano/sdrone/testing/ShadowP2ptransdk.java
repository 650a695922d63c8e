package com.jaldano.sdrone.testing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import renvirex.sdk.p2ptransdk;

/**
 * Test side: the drone's P2P library as far as the FH screen's commands go. A client gets a handle,
 * and every command sent is kept as {cmd, payload}.
 */
@Implements(p2ptransdk.class)
public class ShadowP2ptransdk {

    public static final List<Object[]> sent = new CopyOnWriteArrayList<>();

    @Implementation
    protected static int P2PCreateClient(int maxSession, int maxFrameQueue, int refTime, int reserved1, int reserved2) {
        return 7;
    }

    @Implementation
    protected static int P2PClientSend(int client, int cmd, int localRef, byte[] data, int len) {
        sent.add(new Object[]{cmd, Arrays.copyOf(data, len)});
        return 0;
    }
}
