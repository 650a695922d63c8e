package com.jaldano.sdrone.activity.fpv.gosky.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Stand-in for the FPV camera kit's video view, whose player, snapshot and recording are the
 * kit's and not served. It plays the stream with Android's own player where it can; a snapshot
 * saves what the view shows as a JPEG; a recording saves what the view shows, RECORD_FPS times a
 * second, as Motion-JPEG in an AVI file. Results go to its Callback: 1 with the file for a photo;
 * 0 when a recording starts and RESULT_RECORD_END with the file when it ends; below 0 for an error.
 */
public class GoskyVideoView extends VideoView {

    public interface Callback {
        void takePhotoCallBack(int resultCode, String fileName);

        void videoRecordCallBack(int resultCode, String fileName);
    }

    public static final int RESULT_PHOTO_OK = 1;
    public static final int RESULT_ERROR = -1;
    public static final int RESULT_RECORD_START = 0;
    public static final int RESULT_RECORD_END = 2;
    public static final int RECORD_FPS = 10;

    private Callback callback;
    private boolean vrMode;
    private AviWriter recorder;

    public GoskyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Saves count pictures of what the view shows as dirPath/fileName.jpg (a number added when
     * there are more), width by height pixels (-1: the view's).
     */
    public void takePicture(String dirPath, String fileName, int width, int height, int count) throws IOException {
        File dir = new File(dirPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dirPath);
        }
        for (int i = 0; i < count; i++) {
            final File file = new File(dir, fileName + (count > 1 ? "-" + (i + 1) : "") + ".jpg");
            capture(width, height, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    boolean saved = false;
                    if (bitmap != null) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (callback != null) {
                        callback.takePhotoCallBack(saved ? RESULT_PHOTO_OK : RESULT_ERROR, file.getAbsolutePath());
                    }
                }
            });
        }
    }

    /** Copies what the view shows into a width by height bitmap (-1: the view's) for then; null when the copy fails. */
    private void capture(int width, int height, final Consumer<Bitmap> then) {
        final Bitmap bitmap = Bitmap.createBitmap(size(width, getWidth()), size(height, getHeight()), Bitmap.Config.ARGB_8888);
        PixelCopy.request(this, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                then.accept(copyResult == PixelCopy.SUCCESS ? bitmap : null);
            }
        }, new Handler(Looper.getMainLooper()));
    }

    /** The size asked for, or the view's (at least 1) where none is asked (-1). */
    private static int size(int asked, int shown) {
        return asked > 0 ? asked : Math.max(1, shown);
    }

    private void answerRecord(int resultCode, File file) {
        if (callback != null) {
            callback.videoRecordCallBack(resultCode, file.getAbsolutePath());
        }
    }

    /** Starts recording what the view shows into dirPath/fileName, width by height pixels (-1: the view's). */
    public void startRecordVideo(String dirPath, String fileName, int width, int height) {
        File file = new File(dirPath, fileName);
        try {
            if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs()) {
                throw new IOException("cannot create " + dirPath);
            }
            recorder = new AviWriter(file, size(width, getWidth()), size(height, getHeight()));
        } catch (IOException e) {
            answerRecord(RESULT_ERROR, file);
            return;
        }
        answerRecord(RESULT_RECORD_START, file);
        post(captureFrame);
    }

    /** Ends the recording, if one runs, and closes its file. */
    public void stopRecordVideo() {
        AviWriter writer = recorder;
        if (writer == null) {
            return;
        }
        recorder = null;
        removeCallbacks(captureFrame);
        try {
            writer.finish();
            answerRecord(RESULT_RECORD_END, writer.file);
        } catch (IOException e) {
            answerRecord(RESULT_ERROR, writer.file);
        }
    }

    /** The stream ends, and with it a recording of it. */
    @Override
    public void stopPlayback() {
        stopRecordVideo();
        super.stopPlayback();
    }

    /** Adds what the view shows to the recording as one JPEG frame, then comes again a frame later. */
    private final Runnable captureFrame = new Runnable() {
        @Override
        public void run() {
            final AviWriter writer = recorder;
            if (writer == null) {
                return;
            }
            capture(writer.width, writer.height, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (bitmap == null || writer != recorder) {
                        return;
                    }
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
                    try {
                        writer.addFrame(jpeg.toByteArray());
                    } catch (IOException e) {
                        recorder = null;
                        removeCallbacks(captureFrame);
                        writer.abandon();
                        answerRecord(RESULT_ERROR, writer.file);
                    }
                }
            });
            postDelayed(this, 1000 / RECORD_FPS);
        }
    };

    public boolean isVrMode() {
        return vrMode;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }

    /**
     * An AVI file of Motion-JPEG frames: RIFF 'AVI ' with a header list (one video stream), a
     * 'movi' list of '00dc' chunks and an 'idx1' index. The header is written again with the
     * counts when the file ends.
     */
    private static final class AviWriter {
        private static final int HEADER_SIZE = 224;

        final File file;
        final int width;
        final int height;
        private final RandomAccessFile out;
        private final ByteArrayOutputStream index = new ByteArrayOutputStream();
        private int frames;
        private int largestFrame;
        private int moviSize = 4;

        AviWriter(File file, int width, int height) throws IOException {
            this.file = file;
            this.width = width;
            this.height = height;
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(header(HEADER_SIZE));
        }

        void addFrame(byte[] jpeg) throws IOException {
            ByteBuffer entry = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
            entry.put(fourcc("00dc")).putInt(0x10).putInt(moviSize).putInt(jpeg.length);
            ByteBuffer chunk = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            out.write(chunk.put(fourcc("00dc")).putInt(jpeg.length).array());
            out.write(jpeg);
            if (jpeg.length % 2 == 1) {
                out.write(0);
            }
            index.write(entry.array());
            moviSize += 8 + jpeg.length + jpeg.length % 2;
            largestFrame = Math.max(largestFrame, jpeg.length);
            frames++;
        }

        void finish() throws IOException {
            try {
                ByteBuffer idx1 = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
                out.write(idx1.put(fourcc("idx1")).putInt(index.size()).array());
                out.write(index.toByteArray());
                long length = out.length();
                out.seek(0);
                out.write(header(length));
            } finally {
                out.close();
            }
        }

        void abandon() {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private byte[] header(long fileLength) {
            ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            b.put(fourcc("RIFF")).putInt((int) (fileLength - 8)).put(fourcc("AVI "));
            b.put(fourcc("LIST")).putInt(192).put(fourcc("hdrl"));
            b.put(fourcc("avih")).putInt(56).putInt(1000000 / RECORD_FPS).putInt(largestFrame * RECORD_FPS)
                    .putInt(0).putInt(0x10).putInt(frames).putInt(0).putInt(1).putInt(largestFrame)
                    .putInt(width).putInt(height).putInt(0).putInt(0).putInt(0).putInt(0);
            b.put(fourcc("LIST")).putInt(116).put(fourcc("strl"));
            b.put(fourcc("strh")).putInt(56).put(fourcc("vids")).put(fourcc("MJPG")).putInt(0).putInt(0)
                    .putInt(0).putInt(1).putInt(RECORD_FPS).putInt(0).putInt(frames).putInt(largestFrame)
                    .putInt(-1).putInt(0).putShort((short) 0).putShort((short) 0)
                    .putShort((short) width).putShort((short) height);
            b.put(fourcc("strf")).putInt(40).putInt(40).putInt(width).putInt(height).putShort((short) 1)
                    .putShort((short) 24).put(fourcc("MJPG")).putInt(width * height * 3)
                    .putInt(0).putInt(0).putInt(0).putInt(0);
            b.put(fourcc("LIST")).putInt(moviSize).put(fourcc("movi"));
            return b.array();
        }

        private static byte[] fourcc(String code) {
            return code.getBytes(StandardCharsets.US_ASCII);
        }
    }
}
