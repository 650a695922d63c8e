package com.jaldano.sdrone.testing;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Test side: the drone's TCP file port on 127.0.0.1 for one connection. It sends reply and keeps
 * what the app sent.
 */
public class DroneFilePort extends Thread {

    public final ServerSocket server;
    private final byte[] reply;
    public final ByteArrayOutputStream received = new ByteArrayOutputStream();

    public DroneFilePort(byte[] reply) throws Exception {
        // Port 0 lets the system pick a free port; the backlog is 1 and the socket listens on
        // loopback only.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        this.reply = reply;
        // The socket is bound before the thread starts, so port() is valid as soon as the
        // constructor returns.
        start();
    }

    public int port() {
        return server.getLocalPort();
    }

    @Override
    public void run() {
        try (Socket socket = server.accept()) {
            socket.getOutputStream().write(reply);
            // Ends the reply with a FIN while the socket can still read what the app sends.
            socket.shutdownOutput();
            InputStream in = socket.getInputStream();
            byte[] buf = new byte[4096];
            int read;
            // Reads until the app closes its side.
            while ((read = in.read(buf)) != -1) {
                received.write(buf, 0, read);
            }
            server.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A file as the drone frames it: its length in 4 big-endian bytes, then the bytes. */
    public static byte[] framed(byte[] data, int announced) {
        byte[] out = new byte[4 + data.length];
        out[0] = (byte) (announced >> 24);
        out[1] = (byte) (announced >> 16);
        out[2] = (byte) (announced >> 8);
        out[3] = (byte) announced;
        System.arraycopy(data, 0, out, 4, data.length);
        return out;
    }
}
