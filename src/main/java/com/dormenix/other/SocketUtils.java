package com.dormenix.other;

import android.os.Bundle;

import com.dash.Const;

import org.greenrobot.eventbus.EventBus;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * File transfers over the drone's file ports (Const.ip). A download reads a 4-byte big-endian
 * length, then that many bytes; an upload writes the file's bytes. Both run on their own thread and
 * post their progress and end as Bundles: socket_download_file_percent / _success / _faile
 * (each with the caller's tag), socket_upload_succ / _faile.
 */
public class SocketUtils {

    public void downLoadFile(final int port, final String localPath, final int tag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                boolean tooLarge = false;
                try (Socket socket = new Socket(Const.ip, port)) {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // The mask reads the length as unsigned. For example, bytes FF FF FF FE give
                    // 4294967294, not -2.
                    long size = in.readInt() & 0xFFFFFFFFL;
                    File file = new File(localPath);
                    // The folder must exist: for a missing one, usable space reads 0, so any
                    // non-empty file counts as too large. A file that is too large is never
                    // opened.
                    tooLarge = size > file.getParentFile().getUsableSpace();
                    ok = !tooLarge && save(in, size, file, tag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Bundle bundle = downloadEnd(ok, tag);
                // Only this path adds isLarge; HTTP downloads and copies post without it.
                bundle.putInt("isLarge", tooLarge ? 1 : 0);
                EventBus.getDefault().post(bundle);
            }
        }).start();
    }

    public void upLoadFile(final String localPath, final int port) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String type = "socket_upload_succ";
                // The upload has no length prefix; its end is the socket closing when this block
                // exits.
                try (Socket socket = new Socket(Const.ip, port);
                     InputStream in = new FileInputStream(localPath)) {
                    OutputStream out = socket.getOutputStream();
                    byte[] buf = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buf)) != -1) {
                        out.write(buf, 0, read);
                    }
                    out.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, including a missing local file, reports failure.
                    type = "socket_upload_faile";
                }
                Bundle bundle = new Bundle();
                bundle.putString("socket_msg_type", type);
                EventBus.getDefault().post(bundle);
            }
        }).start();
    }

    /**
     * Writes size bytes of in to file, posting the percent done (with the transfer's tag) as it
     * goes; false when the stream ends first. A size below 0 means unknown: everything up to the
     * end is written.
     */
    static boolean save(InputStream in, long size, File file, int tag) throws Exception {
        long done = 0;
        int lastPercent = -1;
        // The file is created or emptied even if no byte arrives.
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            while (size < 0 || done < size) {
                // Each read is capped at what remains, so bytes past the announced size are left
                // unread. The cast is safe because the minimum is at most 65536.
                int read = in.read(buf, 0, size < 0 ? buf.length : (int) Math.min(buf.length, size - done));
                if (read == -1) {
                    break;
                }
                out.write(buf, 0, read);
                done += read;
                // For example, a size of 200000 with 65536 done gives 32. An unknown size stays at
                // 0, so percent is posted once. A size of 0 skips the loop, writes an empty file
                // and returns true.
                int percent = size > 0 ? (int) (done * 100 / size) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    Bundle bundle = new Bundle();
                    bundle.putString("socket_msg_type", "socket_download_file_percent");
                    bundle.putInt("percent", percent);
                    bundle.putInt("tag", tag);
                    EventBus.getDefault().post(bundle);
                }
            }
        }
        // A short stream returns false, leaving the partial file on disk.
        return size < 0 || done == size;
    }

    static Bundle downloadEnd(boolean ok, int tag) {
        Bundle bundle = new Bundle();
        bundle.putString("socket_msg_type", ok ? "socket_download_file_success" : "socket_download_file_faile");
        bundle.putInt("tag", tag);
        return bundle;
    }
}
