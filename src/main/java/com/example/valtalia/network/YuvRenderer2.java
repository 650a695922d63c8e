/*
 * Renders planar YUV420 frames with OpenGL ES 2.0 and supports panning, zooming and saving
 * snapshots. A producer thread calls storeFrame, which copies a frame into a static staging array
 * only when the previous frame has been consumed. On the GL thread, onDrawFrame calls swapFrames
 * to copy the staged frame into the static display array and publish frameWidth and frameHeight,
 * then uploads the three planes as textures and draws them with a shader that converts to RGB. The
 * staging, display and direct buffers exist as a main set and an alt set, both static and so
 * shared by every instance, and renderMode picks the set on each call.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class YuvRenderer2 implements GLSurfaceView.Renderer {
    // Shared YUV420 frame buffers; the "alt" set is used when renderMode == 1
    private static byte[] mainFrameData = null;
    private static byte[] altFrameData = null;
    private static ByteBuffer mainDirectBuffer;
    private static ByteBuffer altDirectBuffer;
    /**
     * In this class it is cleared only on captureBurst's two early exits.
     */
    public boolean snapshotting = false;
    /**
     * Selects the alt buffers when 1 and the main buffers otherwise; every buffer-touching method
     * reads it afresh.
     */
    public int renderMode = 0;
    /**
     * Device id and saved path recorded by saveLastBitmap.
     */
    com.example.valtalia.other.DeviceDetails lastPhoto;
    Context context;

    /**
     * Full-view quad in clip space, with corners ordered bottom-left, bottom-right, top-left,
     * top-right.
     */
    final float[] vertexCoords = new float[]{
            -1.0F, -1.0F,
            1.0F, -1.0F,
            -1.0F, 1.0F,
            1.0F, 1.0F
    };
    /**
     * Pairs the top of the quad with t = 0, the first uploaded row, so the first row of the frame
     * appears at the top.
     */
    final float[] texCoords = new float[]{
            0.0F, 1.0F,
            1.0F, 1.0F,
            0.0F, 0.0F,
            1.0F, 0.0F
    };
    /**
     * Display copy of the latest frame, read for drawing and snapshots; in this class it is
     * written only in swapFrames.
     */
    static byte[] snapshotFrame = null;
    private static byte[] snapshotFrameAlt = null;
    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;
    private int textureY;
    private int textureU;
    private int textureV;
    private int programId = 0;
    /**
     * Size of the frame waiting in staging. 0 means the slot is free, and storeFrame drops frames
     * while it is nonzero.
     */
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    /**
     * Size of the frame in the display array. It stays 0 until the first swap, which blocks
     * drawing, snapshots and pan clamping.
     */
    int frameWidth = 0;
    int frameHeight = 0;
    private int fpsCounter = 0;
    private long fpsTimestamp = 0L;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Pan offset in pixels; fitRect adds panX to x and subtracts panY from y.
     */
    private int panX = 0;
    private int panY = 0;
    private float zoom = 1.0F;
    private float maxZoom = 5.0F;
    /**
     * Chooses the fitRect layout: 0 covers the view, 1 fits inside it, and any other value uses
     * the whole view.
     */
    private int scaleMode = 0;

    /**
     * Allocates only the set named by bufferMode, and only the arrays that no earlier instance
     * created. renderMode is not touched here and starts at 0, the main set.
     */
    public YuvRenderer2(int scaleMode, Context context, int bufferMode) {
        if (bufferMode == 1) {
            if (altDirectBuffer == null) {
                altDirectBuffer = ByteBuffer.allocateDirect(2332800);
            }

            if (altFrameData == null) {
                altFrameData = new byte[2332800];
            }

            if (snapshotFrameAlt == null) {
                snapshotFrameAlt = new byte[2332800];
            }
        } else {
            if (mainDirectBuffer == null) {
                mainDirectBuffer = ByteBuffer.allocateDirect(2332800);
            }

            if (mainFrameData == null) {
                mainFrameData = new byte[2332800];
            }

            if (snapshotFrame == null) {
                snapshotFrame = new byte[2332800];
            }
        }

        this.scaleMode = scaleMode;
        this.context = context;
    }

    /**
     * Holds the same lock as swapFrames, so the copy and the pending size change together. Returns
     * 0 in every case: stored, rejected, or skipped because the slot was busy.
     */
    public int storeFrame(byte[] data, int width, int height) {
        synchronized (this) {
            if (this.pendingWidth <= 0) {
                // YUV420 frame size
                byte[] target = this.renderMode == 1 ? altFrameData : mainFrameData;
                // Computed in long so width times height cannot overflow before the checks; 640 by
                // 480 gives 460800 bytes.
                long frameSize = (long) width * (long) height * 3L / 2L;
                if (data == null || target == null || width <= 0 || height <= 0
                        || frameSize > target.length || frameSize > data.length) {
                    return 0;
                }

                int size = (int) frameSize;
                System.arraycopy(data, 0, target, 0, size);

                this.pendingWidth = width;
                this.pendingHeight = height;
            }

            return 0;
        }
    }

    public int resetView() {
        this.zoom = 1.0F;
        this.panY = 0;
        this.panX = 0;
        return 0;
    }

    /**
     * Applies dx, dy, then trims the step so the image edges do not come inside the view; on an
     * axis where the image is smaller than the view, both trims apply. Example: an image spanning
     * 0 to 1000 in a 1000-wide view with dx = 50 gives left = 50, so dx becomes 0. With no frame
     * yet, the pan is applied without limits.
     */
    public int pan(int dx, int dy) {
        if (this.frameWidth > 0 && this.frameHeight > 0) {
            Rect rect = this.fitRect(new Rect(0, 0, this.viewWidth, this.viewHeight), this.frameWidth, this.frameHeight, this.zoom, this.panX + dx, this.panY + dy);
            if (rect.left > 0) {
                dx -= rect.left;
            }

            if (rect.right < this.viewWidth) {
                dx += this.viewWidth - rect.right;
            }

            // fitRect subtracts the y offset, so the signs are reversed from the x case: a gap at
            // the bottom lowers dy and a gap at the top raises it.
            if (rect.bottom < this.viewHeight) {
                dy -= this.viewHeight - rect.bottom;
            }

            if (rect.top > 0) {
                dy += rect.top;
            }
        }

        this.panX += dx;
        this.panY += dy;
        return 0;
    }

    /**
     * Multiplies the zoom by factor, clamps it to 1 through maxZoom, and shifts the pan so the
     * focus point stays over the same image point. Example: going from zoom 1 to 2 with the focus
     * 100 px right of an unpanned center gives offset 100, scaled offset 200 and panX = -100. If
     * the clamp keeps the old zoom, the ratio is 1 and the pan stays put; dropping below 1 resets
     * the pan.
     */
    public int zoom(float factor, PointF focus) {
        float previousZoom = this.zoom;
        this.zoom *= factor;
        if (this.zoom > this.maxZoom) {
            this.zoom = this.maxZoom;
        }

        if (this.zoom < 1.0F) {
            this.zoom = 1.0F;
            this.panX = 0;
            this.panY = 0;
        } else {
            PointF offset = new PointF();
            offset.x = focus.x - (float)this.panX - (float)(this.viewWidth / 2);
            offset.y = focus.y - (float)this.panY - (float)(this.viewHeight / 2);
            PointF scaledOffset = new PointF();
            scaledOffset.x = offset.x * this.zoom / previousZoom;
            scaledOffset.y = offset.y * this.zoom / previousZoom;
            this.panX = (int)(offset.x - scaledOffset.x + (float)this.panX);
            this.panY = (int)(offset.y - scaledOffset.y + (float)this.panY);
        }

        return 0;
    }

    /**
     * Runs on the GL thread. It moves a pending frame from staging to display and frees the slot
     * by zeroing pendingWidth, so storeFrame accepts the next frame.
     */
    private void swapFrames() {
        synchronized(this) {
            if (this.pendingWidth > 0) {
                int size = this.pendingWidth * this.pendingHeight * 3 / 2;
                if (this.renderMode == 1) {
                    System.arraycopy(altFrameData, 0, snapshotFrameAlt, 0, size);
                } else {
                    System.arraycopy(mainFrameData, 0, snapshotFrame, 0, size);
                }

                this.frameWidth = this.pendingWidth;
                this.frameHeight = this.pendingHeight;
                this.pendingWidth = 0;
                this.pendingHeight = 0;
            }
        }
    }

    public void onDrawFrame(GL10 gl) {
        swapFrames();
        long now;
        if (this.renderMode == 1) {
            if (snapshotFrameAlt == null || this.frameWidth == 0 || this.frameHeight == 0) {
                return;
            }

            now = System.currentTimeMillis();
            if (now - this.fpsTimestamp > 1000L) {
                this.fpsCounter = 0;
                this.fpsTimestamp = now;
            } else {
                ++this.fpsCounter;
            }

            // In both branches, uploadTextures already issues the draw, so the viewport set after
            // it applies to the next frame's draw; the first frame uses the zero viewport set in
            // onSurfaceChanged.
            this.uploadTextures(snapshotFrameAlt, this.frameWidth, this.frameHeight);
            this.setViewport(gl);
        } else {
            if (snapshotFrame == null || this.frameWidth == 0 || this.frameHeight == 0) {
                return;
            }

            now = System.currentTimeMillis();
            if (now - this.fpsTimestamp > 1000L) {
                this.fpsCounter = 0;
                this.fpsTimestamp = now;
            } else {
                ++this.fpsCounter;
            }

            this.uploadTextures(snapshotFrame, this.frameWidth, this.frameHeight);
            this.setViewport(gl);
        }
    }

    /**
     * Starts a FrameSaveTask thread only when storage is writable, the main display array exists
     * and the frame size is known; otherwise it does nothing and reports nothing.
     */
    public void captureFrameAsync(String directory, String fileName, String extra) {
        if (com.example.valtalia.other.StorageUtil.isStorageWritable() && snapshotFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
            new Handler();
            (new Thread(new FrameSaveTask(this, directory, fileName, extra))).start();
        }

    }

    /**
     * The Handler is created on the calling thread, which therefore needs a Looper; the burst task
     * carries it so saving can post back to that thread.
     */
    public void captureBurst(int count) {
        this.snapshotting = true;
        if (!com.example.valtalia.other.StorageUtil.isStorageWritable()) {
            this.snapshotting = false;
        } else if (snapshotFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
            Handler handler = new Handler();
            (new Thread(new SnapshotBurstTask(this, count, handler))).start();
        } else {
            this.snapshotting = false;
        }

    }

    /**
     * Writes each bitmap as a quality-100 JPEG under a drone folder on external storage, named by
     * the matching entry of names, so names must be at least as long as bitmaps. The first failure
     * ends the loop, but the scan notification is still posted to the handler for the folder.
     */
    public void saveBitmaps(Bitmap[] bitmaps, String[] names, Handler handler) {
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/";
        File directory = new File(dirPath);

        for(int index = 0; index < bitmaps.length; ++index) {
            String filePath = dirPath + names[index] + ".jpg";
            File file = new File(filePath);
            try {
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                try (FileOutputStream stream = new FileOutputStream(file)) {
                    bitmaps[index].compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

        handler.post(new MediaScanNotifier(this, directory));
    }

    /**
     * Needs a non-empty id that DeviceManager finds. The bitmap is converted only to check that
     * the display frame converts; the file itself is written by captureFrameAsync under the
     * LastBmp folder, named by the id, and lastPhoto records that id and path before a background
     * thread starts.
     */
    public void saveLastBitmap(String deviceId) {
        if (!TextUtils.isEmpty(deviceId) && DeviceManager.findDeviceNonNull(deviceId) != null) {
            Bitmap bitmap;
            if (this.renderMode == 1) {
                if (snapshotFrameAlt != null && this.frameWidth != 0 && this.frameHeight != 0) {
                    bitmap = com.example.valtalia.other.BitmapConverter.yuvToBitmap(snapshotFrameAlt, this.frameWidth, this.frameHeight);
                    new ByteArrayOutputStream();
                    if (bitmap != null) {
                        this.captureFrameAsync("/AuviLink/LastBmp/", deviceId, "");
                        String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AuviLink/LastBmp/" + deviceId;
                        this.lastPhoto = new com.example.valtalia.other.DeviceDetails();
                        this.lastPhoto.setDeviceId(deviceId);
                        this.lastPhoto.setSerial(photoPath);
                        (new PhotoSyncThread(this)).start();
                    }
                }
            } else if (snapshotFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
                bitmap = com.example.valtalia.other.BitmapConverter.yuvToBitmap(snapshotFrame, this.frameWidth, this.frameHeight);
                new ByteArrayOutputStream();
                if (bitmap != null) {
                    this.captureFrameAsync("/AuviLink/LastBmp/", deviceId, "");
                    String photoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AuviLink/LastBmp/" + deviceId;
                    this.lastPhoto = new com.example.valtalia.other.DeviceDetails();
                    this.lastPhoto.setDeviceId(deviceId);
                    this.lastPhoto.setSerial(photoPath);
                    (new PhotoBackupThread(this)).start();
                }
            }
        }
    }

    void notifyPhotoReady(com.example.valtalia.other.DeviceDetails photo) {
    }

    /**
     * On each surface change, creates three new texture names for the Y, U and V planes and builds
     * the vertex buffers. It sets a zero viewport and stores the view size that fitRect and pan
     * use.
     */
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int[] yIds = new int[1];
        int[] uIds = new int[1];
        int[] vIds = new int[1];
        GLES20.glGenTextures(1, yIds, 0);
        GLES20.glGenTextures(1, uIds, 0);
        GLES20.glGenTextures(1, vIds, 0);
        this.textureY = yIds[0];
        this.textureU = uIds[0];
        this.textureV = vIds[0];
        this.vertexBuffer = this.toFloatBuffer(this.vertexCoords);
        this.texCoordBuffer = this.toFloatBuffer(this.texCoords);
        gl.glViewport(0, 0, 0, 0);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * The fragment shader takes each plane's first channel, centers U and V by subtracting 0.5,
     * and multiplies by a constant matrix to get RGB; the vertex shader passes the quad through
     * unchanged.
     */
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        this.programId = this.createProgram("attribute vec4 position;attribute vec2 TexCoordIn;varying vec2 TexCoordOut;void main(void) {gl_Position = position;TexCoordOut = TexCoordIn;}", "varying lowp vec2 TexCoordOut;uniform sampler2D SamplerY;uniform sampler2D SamplerU;uniform sampler2D SamplerV;void main(void) {mediump vec3 yuv;lowp vec3 rgb;yuv.x = texture2D(SamplerY, TexCoordOut).r;yuv.y = texture2D(SamplerU, TexCoordOut).r - 0.5;yuv.z = texture2D(SamplerV, TexCoordOut).r - 0.5;rgb = mat3( 1,        1,         1,            0,       -0.39465,   2.03211,            1.13983, -0.58060,   0) * yuv;gl_FragColor = vec4(rgb, 1);}");
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(16384);
    }


    /**
     * fitRect divides by the frame size, so callers must ensure it is nonzero, as onDrawFrame
     * does.
     */
    private void setViewport(GL10 gl) {
        Rect rect = this.fitRect(new Rect(0, 0, this.viewWidth, this.viewHeight), this.frameWidth, this.frameHeight, this.zoom, this.panX, this.panY);
        gl.glViewport(rect.left, rect.top, rect.width(), rect.height());
    }

    /**
     * GL reads these floats from native memory, so the buffer is direct, uses native byte order
     * and is rewound to position 0.
     */
    private FloatBuffer toFloatBuffer(float[] values) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(values.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(values);
        floatBuffer.position(0);
        return floatBuffer;
    }

    /**
     * The data is planar: Y is width by height at offset 0, and U and V are each a quarter of that
     * size, at width*height and width*height*5/4. For 640 by 480 that puts Y at 0, U at 307200 and
     * V at 384000. One direct buffer serves all three uploads, which works because glTexImage2D
     * reads the pixels before it returns.
     */
    private void uploadTextures(byte[] data, int width, int height) {
        int program = this.programId;
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.textureY);
        // Each upload copies everything from its offset to the end of the array; the texture reads
        // only the bytes its size needs.
        GLES20.glTexImage2D(3553, 0, 6409, width, height, 0, 6409, 5121, this.toDirectBuffer(data, 0, data.length));
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glActiveTexture(33985);
        GLES20.glBindTexture(3553, this.textureU);
        GLES20.glTexImage2D(3553, 0, 6409, width / 2, height / 2, 0, 6409, 5121, this.toDirectBuffer(data, width * height, data.length - width * height));
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glActiveTexture(33986);
        GLES20.glBindTexture(3553, this.textureV);
        GLES20.glTexImage2D(3553, 0, 6409, width / 2, height / 2, 0, 6409, 5121, this.toDirectBuffer(data, width * height * 5 / 4, data.length - width * height * 5 / 4));
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
        GLES20.glClear(16384);
        // Attribute slots 0 and 1 match the locations bound before linking in createProgram, and
        // the samplers get texture units 0, 1 and 2 in Y, U, V order.
        GLES20.glUseProgram(this.programId);
        int samplerY = GLES20.glGetUniformLocation(program, "SamplerY");
        int samplerU = GLES20.glGetUniformLocation(program, "SamplerU");
        int samplerV = GLES20.glGetUniformLocation(program, "SamplerV");
        GLES20.glVertexAttribPointer(0, 2, 5126, false, 0, this.vertexBuffer);
        GLES20.glEnableVertexAttribArray(0);
        GLES20.glVertexAttribPointer(1, 2, 5126, false, 0, this.texCoordBuffer);
        GLES20.glEnableVertexAttribArray(1);
        GLES20.glUniform1i(samplerY, 0);
        GLES20.glUniform1i(samplerU, 1);
        GLES20.glUniform1i(samplerV, 2);
        GLES20.glDrawArrays(5, 0, 4);
    }

    /**
     * Returns the shader handle, or 0 when creation fails or compilation fails; a failed shader is
     * deleted first.
     */
    private int compileShader(int type, String source) {
        byte failed = 0;
        int shader = GLES20.glCreateShader(type);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] status = new int[1];
            GLES20.glGetShaderiv(shader, 35713, status, 0);
            if (status[0] == 0) {
                GLES20.glDeleteShader(shader);
                shader = failed;
            }

            return shader;
        } else {
            return shader;
        }
    }

    /**
     * Attribute locations are bound before linking so the indices 0 and 1 used in uploadTextures
     * are valid. Returns the program, or 0 if creation or linking fails, deleting a program that
     * failed to link.
     */
    private int createProgram(String vertexSource, String fragmentSource) {
        byte failed = 0;
        int vertexShader = this.compileShader(35633, vertexSource);
        int fragmentShader = this.compileShader(35632, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, fragmentShader);
            GLES20.glBindAttribLocation(program, 0, "position");
            GLES20.glBindAttribLocation(program, 1, "TexCoordIn");
            GLES20.glLinkProgram(program);
            int[] status = new int[1];
            GLES20.glGetProgramiv(program, 35714, status, 0);
            int result;
            if (status[0] == 1) {
                result = program;
            } else {
                GLES20.glDeleteProgram(program);
                result = failed;
            }

            return result;
        } else {
            return program;
        }
    }

    /**
     * Copies length bytes from offset into the direct buffer of the current renderMode set and
     * rewinds it. The buffer holds 2332800 bytes, so length must not exceed that.
     */
    private ByteBuffer toDirectBuffer(byte[] data, int offset, int length) {
        Object buffer;
        if (this.renderMode == 1) {
            altDirectBuffer.clear();
            altDirectBuffer.order();
            altDirectBuffer.put(data, offset, length);
            altDirectBuffer.position(0);
            buffer = altDirectBuffer;
        } else {
            mainDirectBuffer.clear();
            mainDirectBuffer.order();
            mainDirectBuffer.put(data, offset, length);
            mainDirectBuffer.position(0);
            buffer = mainDirectBuffer;
        }

        return (ByteBuffer)buffer;
    }

    /**
     * Computes the image rectangle inside bounds, changing and returning the same Rect. The half
     * sizes are scaled by the zoom around the chosen center; offsetX is added and offsetY
     * subtracted.
     */
    private Rect fitRect(Rect bounds, int frameW, int frameH, float scale, int offsetX, int offsetY) {
        switch(this.scaleMode) {
            // Mode 0 covers the view. With a 1000 by 500 view and a 640 by 480 frame, scaledHeight
            // = 375 is not under 250, so the width fits: halfHeight is 375 and centerY becomes
            // 125, giving top -250 and bottom 500 at zoom 1, with all the overflow on the top
            // side. A relatively wider frame instead fills the height from left = 0 and overflows
            // to the right.
            case 0: {
                int width = bounds.right - bounds.left;
                int height = bounds.bottom - bounds.top;
                int centerX = width / 2;
                int centerY = height / 2;
                int scaledHeight = centerX * frameH / frameW;
                int halfHeight;
                int halfWidth;
                if (scaledHeight < centerY) {
                    centerX = centerY * frameW / frameH;
                    halfHeight = height / 2;
                    halfWidth = halfHeight * frameW / frameH;
                } else {
                    centerY = height - scaledHeight;
                    halfWidth = width / 2;
                    halfHeight = halfWidth * frameH / frameW;
                }

                bounds.left = centerX - (int)((float)halfWidth * scale) + offsetX;
                bounds.right = (int)((float)halfWidth * scale) + centerX + offsetX;
                bounds.top = centerY - (int)((float)halfHeight * scale) - offsetY;
                bounds.bottom = (int)((float)halfHeight * scale) + centerY - offsetY;
                break;
            }
            // Mode 1 fits the whole frame, centered. In the same example, fittedWidth = 666 is
            // under 1000, so halfWidth 333 and halfHeight 250 give left 167, right 833, top 0 and
            // bottom 500.
            case 1: {
                int width = bounds.right - bounds.left;
                int height = bounds.bottom - bounds.top;
                int centerX = width / 2;
                int centerY = height / 2;
                int fittedWidth = height * frameW / frameH;
                int halfWidth;
                int halfHeight;
                if (fittedWidth < width) {
                    halfWidth = fittedWidth / 2;
                    halfHeight = height / 2;
                } else {
                    halfHeight = width * frameH / frameW / 2;
                    halfWidth = width / 2;
                }

                bounds.left = centerX - (int)((float)halfWidth * scale) + offsetX;
                bounds.right = (int)((float)halfWidth * scale) + centerX + offsetX;
                bounds.top = centerY - (int)((float)halfHeight * scale) - offsetY;
                bounds.bottom = (int)((float)halfHeight * scale) + centerY - offsetY;
                break;
            }
            // Other modes leave bounds unchanged, so the image stretches over the whole view.
            default:
                break;
        }
        return bounds;
    }
}
