package com.dormenix.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jaldano.sdrone.testing.DroneFilePort;
import com.jaldano.sdrone.testing.Recorder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File transfers with the drone's file ports, served on 127.0.0.1 after pointing the IP setting
 * there: the command socket connects to the setting, and the file sockets follow it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocketUtilsTest {

    private final Recorder bus = new Recorder();
    private File dir;

    @Before
    public void pointAtThisMachine() throws Exception {
        SharedPreferenceUtils.setIP(RuntimeEnvironment.getApplication(), "127.0.0.1");
        new RTDeviceCmdUtils().connectSocket(SharedPreferenceUtils.getIP(RuntimeEnvironment.getApplication()));
        dir = Files.createTempDirectory("drone").toFile();
        // Listening starts before any transfer, so no early message is missed.
        bus.listen();
    }

    @After
    public void stop() {
        bus.stop();
    }

    @Test
    public void downloadSavesTheFramedFileAndEndsWithItsTag() throws Exception {
        byte[] data = "thumbnail bytes".getBytes(StandardCharsets.UTF_8);
        // framed puts the stated length before the data; here that length equals the data's 15
        // bytes.
        DroneFilePort port = new DroneFilePort(DroneFilePort.framed(data, data.length));
        File file = new File(dir, "a.jpg");

        new SocketUtils().downLoadFile(port.port(), file.getPath(), 4);

        Bundle percent = bus.next("socket_download_file_percent");
        // next returns the first message of either type, so a failure ends the wait as well as a
        // success.
        Bundle end = bus.next("socket_download_file_success", "socket_download_file_faile");
        assertEquals(100, percent.getInt("percent"));
        assertEquals("socket_download_file_success", end.getString("socket_msg_type"));
        assertEquals(4, end.getInt("tag"));
        assertArrayEquals(data, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadCutShortEndsInFailure() throws Exception {
        // The frame promises 10 bytes but holds only 3, so the stream ends early and the download
        // must report failure.
        DroneFilePort port = new DroneFilePort(DroneFilePort.framed(new byte[3], 10));

        new SocketUtils().downLoadFile(port.port(), new File(dir, "b.avi").getPath(), 3);

        Bundle end = bus.next("socket_download_file_success", "socket_download_file_faile");
        assertEquals("socket_download_file_faile", end.getString("socket_msg_type"));
        assertEquals(3, end.getInt("tag"));
        // The failure message carries the tag handed to downLoadFile, along with an isLarge of 0.
        assertEquals(0, end.getInt("isLarge"));
    }

    @Test
    public void uploadSendsTheWholeFile() throws Exception {
        // 200000 bytes, each the low byte of its index, so a dropped or reordered chunk changes
        // the content.
        byte[] firmware = new byte[200000];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File file = new File(dir, "fw.bin");
        Files.write(file.toPath(), firmware);
        DroneFilePort port = new DroneFilePort(new byte[0]);

        new SocketUtils().upLoadFile(file.getPath(), port.port());

        assertEquals("socket_upload_succ", bus.next("socket_upload_succ", "socket_upload_faile").getString("socket_msg_type"));
        // The success message can come before the server has read everything, so the test waits up
        // to 10000 ms for the port to finish.
        port.join(10000);
        assertArrayEquals(firmware, port.received.toByteArray());
    }

    @Test
    public void httpDownloadSavesTheServedFile() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/sd/rec.mp4", exchange -> {
            byte[] body = "video".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/sd/rec.mp4";
            // The HTTP download reports its end on the same bus as the socket downloads.
            DownLoadUtils.startDownLoad(url, "rec.mp4", dir.getPath() + "/");

            Bundle end = bus.next("socket_download_file_success", "socket_download_file_faile");
            assertEquals("socket_download_file_success", end.getString("socket_msg_type"));
            assertEquals("video", new String(Files.readAllBytes(new File(dir, "rec.mp4").toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop(0);
        }
    }
}
