package com.jaldano.sdrone.activity.fpv.gosky.widget.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.PixelCopy;
import android.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the FPV camera kit's video view, whose player, snapshot and recording are the
 * kit's and not served. It plays the stream with Android's own player where it can; a snapshot
 * saves what the view shows as a JPEG; a recording it cannot make, so a start answers the error
 * code. Results go to its Callback: 1 with the file for a photo, below 0 for an error.
 */
public class GoskyVideoView extends VideoView {

    public interface Callback {
        void takePhotoCallBack(int resultCode, String fileName);

        void videoRecordCallBack(int resultCode, String fileName);
    }

    public static final int RESULT_PHOTO_OK = 1;
    public static final int RESULT_ERROR = -1;

    private Callback callback;
    private boolean vrMode;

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
            final Bitmap bitmap = Bitmap.createBitmap(width > 0 ? width : Math.max(1, getWidth()),
                    height > 0 ? height : Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            PixelCopy.request(this, bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    boolean saved = false;
                    if (copyResult == PixelCopy.SUCCESS) {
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
            }, new Handler(Looper.getMainLooper()));
        }
    }

    /** Android's player cannot record the stream: the answer is the error code. */
    public void startRecordVideo(String dirPath, String fileName, int width, int height) {
        if (callback != null) {
            callback.videoRecordCallBack(RESULT_ERROR, new File(dirPath, fileName).getAbsolutePath());
        }
    }

    public void stopRecordVideo() {
    }

    public boolean isVrMode() {
        return vrMode;
    }

    public void setVrMode(boolean vrMode) {
        this.vrMode = vrMode;
    }
}
