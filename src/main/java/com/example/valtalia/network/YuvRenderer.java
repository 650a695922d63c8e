/*
 * Draws planar YUV 4:2:0 video frames on a GLSurfaceView and saves frames to external storage. A
 * producer thread hands a frame to offerFrame, which copies it into a static pending array; at the
 * start of onDrawFrame, swapFrames moves it into a static current array under the instance lock,
 * and uploadFrame pushes the Y, U and V planes through a direct ByteBuffer into three luminance
 * textures that a shader turns into RGB. The static arrays are per stream, not per instance, so
 * every renderer on the same stream index shares them. onSurfaceCreated builds the shader program
 * and onSurfaceChanged creates the textures and vertex buffers, both before any draw; the save
 * methods read the current frame and hand the disk work to other threads.
 */
package com.example.valtalia.network;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.example.valtalia.other.BitmapConverter;
import com.example.valtalia.other.DeviceDetails;
import com.example.valtalia.other.StorageUtil;

/**
 * Implements the GLSurfaceView callbacks, so onSurfaceCreated, onSurfaceChanged and onDrawFrame
 * run on the GL thread, while offerFrame and the save methods may be called from other threads.
 */
public class YuvRenderer implements GLSurfaceView.Renderer {
    // Static ByteBuffer instances for main and alternate streams
    private static ByteBuffer mainUploadBuffer;
    /**
     * Direct buffers are used because glTexImage2D reads pixel data from native memory; one buffer
     * per stream is reused for all three planes of each upload.
     */
    private static ByteBuffer altUploadBuffer;
    private static byte[] mainPendingFrame = null;  // pending frame for main stream
    private static byte[] altPendingFrame = null;  // pending frame for alternate stream
    static byte[] mainFrame = null; // current frame buffer for main stream
    private static byte[] altFrame = null; // current frame buffer for alternate stream
    Context context;
    public boolean saving = false;
    public int streamIndex = 0; // stream index: 0 = main, 1 = alternate
    private FloatBuffer fullVertexBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer leftVertexBuffer;
    private FloatBuffer rightVertexBuffer;
    /**
     * Identity until onSurfaceChanged replaces it with projection times view.
     */
    private float[] mvpMatrix = { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F };
    /**
     * The matrix actually sent to the shader; onSurfaceChanged copies mvpMatrix into it.
     */
    private float[] drawMatrix = { 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F };
    float mAngle = 0.0F;
    private float targetScale = 1.0F;
    private float[] projectionMatrix = new float[16];
    private float[] viewMatrix = new float[16];
    private float currentScale = 1.0F;
    private float angleDelta;
    private float scaleDelta;
    private float animatedAngle;
    private float animatedScale;
    private float targetAngle;
    private ValueAnimator animator;
    private int program = 0; // shader program ID
    private int textureY;
    private int textureU;
    private int textureV;
    private int matrixHandle;
    private int positionHandle;
    private int texCoordHandle;
    /**
     * A nonzero pendingWidth marks the pending slot as full: offerFrame only fills it while this
     * is zero, and swapFrames empties it.
     */
    private int pendingWidth = 0;      // pending frame width
    private int pendingHeight = 0;      // pending frame height
    /**
     * Size of the frame in the current array; zero until the first swap, and a zero here stops
     * drawing and saving.
     */
    int frameWidth = 0;
    int frameHeight = 0;
    private Rect surfaceRect = new Rect();
    private int scaleMode = 0;
    private int frameCount = 0;
    private long lastFpsTime = 0L;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private int panX = 0;
    private int panY = 0;
    private float zoomScale = 1.0F;
    /**
     * Upper bound that zoom clamps zoomScale to; the lower bound is 1.
     */
    private float maxZoom = 5.0F;
    private int index = 0;
    private int viewportWidth;
    private int viewportHeight;
    DeviceDetails lastImage;
    /**
     * Full-surface quad as a triangle strip in clip space, ordered bottom-left, bottom-right,
     * top-left, top-right.
     */
    final float[] fullRectangle = new float[] { -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F };
    /**
     * Texture coordinates paired with the quads; t is 1 at the bottom vertices, so the first
     * uploaded row of the image appears at the top of the screen.
     */
    final float[] textureRectangle = new float[] { 0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F };
    /**
     * Left half of the split view spans x from -1 to just left of centre and y from -0.5 to 0.5;
     * with rightHalfRectangle this leaves a 0.005-wide gap in the middle.
     */
    final float[] leftHalfRectangle = new float[] { -1.0F, -0.5F, -0.0025F, -0.5F, -1.0F, 0.5F, -0.0025F, 0.5F };
    final float[] rightHalfRectangle = new float[] { 0.0025F, -0.5F, 1.0F, -0.5F, 0.0025F, 0.5F, 1.0F, 0.5F };
    private boolean surfaceReady = false;
    private boolean splitScreen = false;

    /**
     * Copies one I420 frame into the pending array for this renderer's stream, or drops it when
     * the previous frame has not been swapped in yet. Size needed is width*height*3/2; a 640x480
     * frame needs 460800 bytes, and the frame is dropped if either the input or the pending array
     * is shorter.
     */
    public int offerFrame(byte[] frameData, int width, int height) {
        synchronized(this) {
            // Only one frame can wait; later frames are discarded until the GL thread consumes
            // this one.
            if (this.pendingWidth <= 0) {
                byte[] target = this.streamIndex == 1 ? altPendingFrame : mainPendingFrame;
                if (frameData == null || target == null || width <= 0 || height <= 0) {
                    return 0;
                }
                // Computed as long so a large width*height cannot overflow int before the size
                // check.
                long requiredSize = (long) width * (long) height * 3L / 2L;
                if (requiredSize > target.length || requiredSize > frameData.length) {
                    return 0;
                }
                int frameSize = (int) requiredSize;
                System.arraycopy(frameData, 0, target, 0, frameSize);
                // Setting the size last, inside the lock, publishes the copied frame to
                // swapFrames.
                this.pendingWidth = width;
                this.pendingHeight = height;
            }
            return 0;
        }
    }

    public int resetZoom() {
        zoomScale = 1.0F;
        panX = 0;
        panY = 0;
        return 0;
    }

    /**
     * Adds a drag offset in pixels to the pan position.
     */
    public int pan(int dx, int dy) {
        int adjustedDx = dx;
        int adjustedDy = dy;
        if (this.frameWidth > 0 && this.frameHeight > 0) {
            Rect bounds = new Rect(0, 0, surfaceWidth, surfaceHeight);

            if (bounds.left > 0) {
                adjustedDx = dx - bounds.left;
            }

            if (bounds.right < surfaceWidth) {
                adjustedDx += surfaceWidth - bounds.right;
            }

            if (bounds.bottom < surfaceHeight) {
                adjustedDy -= surfaceHeight - bounds.bottom;
            }

            if (bounds.top > 0) {
                adjustedDy += bounds.top;
            }
        }

        // Offsets accumulate with no bound here; resetZoom, or zoom falling below 1, returns them
        // to zero.
        panX += adjustedDx;
        panY += adjustedDy;
        return 0;
    }

    /**
     * Multiplies the zoom by scale, clamped to the range 1 to maxZoom, and moves the pan so the
     * focal point in surface pixels stays under the finger.
     */
    public int zoom(float scale, PointF focalPoint) {
        float previousZoom = zoomScale;
        zoomScale *= scale;
        if (zoomScale > maxZoom) {
            zoomScale = maxZoom;
        }

        // Zooming out past 1 snaps back to the unzoomed, centred view.
        if (zoomScale < 1.0F) {
            zoomScale = 1.0F;
            panX = 0;
            panY = 0;
        } else {
            // shift the pan offset so the focal point stays in place
            PointF distance = new PointF();
            // Distance of the focal point from the current zoom centre. Example: surface 1000x800,
            // pan 0,0, focal point 700,400 and zoom 1 to 2: distance is 200,0, scaled distance
            // 400,0, so panX becomes -200 and panY stays 0.
            distance.x = focalPoint.x - panX - surfaceWidth / 2;
            distance.y = focalPoint.y - panY - surfaceHeight / 2;

            PointF scaledDistance = new PointF();
            scaledDistance.x = distance.x * zoomScale / previousZoom;
            scaledDistance.y = distance.y * zoomScale / previousZoom;

            panX = (int)(distance.x - scaledDistance.x + panX);
            panY = (int)(distance.y - scaledDistance.y + panY);
        }

        return 0;
    }

    /**
     * Allocates the static buffers for the stream chosen by stream only when they are still null,
     * so later instances reuse the arrays made by the first one.
     */
    public YuvRenderer(int index, Context context, int stream) {
        if (stream == 1) {
            if (altUploadBuffer == null) {
                altUploadBuffer = ByteBuffer.allocateDirect(2332800);
            }

            if (altPendingFrame == null) {
                altPendingFrame = new byte[2332800];
            }

            if (altFrame == null) {
                altFrame = new byte[2332800];
            }
        } else {
            if (mainUploadBuffer == null) {
                mainUploadBuffer = ByteBuffer.allocateDirect(2332800);
            }

            if (mainPendingFrame == null) {
                mainPendingFrame = new byte[2332800];
            }

            if (mainFrame == null) {
                mainFrame = new byte[2332800];
            }
        }

        this.index = index;
        this.context = context;
    }

    /**
     * Runs on the GL thread before each draw; holding the same lock as offerFrame keeps a frame
     * from being swapped while it is half copied.
     */
    private void swapFrames() {
        synchronized(this) {
            if (this.pendingWidth > 0) {
                // Copies only the bytes of the pending frame, width*height*3/2, not the whole
                // array.
                int frameSize = this.pendingWidth * this.pendingHeight * 3 / 2;
                if (this.streamIndex == 1) {
                    System.arraycopy(altPendingFrame, 0, altFrame, 0, frameSize);
                } else {
                    System.arraycopy(mainPendingFrame, 0, mainFrame, 0, frameSize);
                }

                this.frameWidth = this.pendingWidth;
                this.frameHeight = this.pendingHeight;
                // Zeroing the pending size lets offerFrame accept the next frame.
                this.pendingWidth = 0;
                this.pendingHeight = 0;
            }

        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Swap first so the draw uses the newest complete frame; with no new frame the previous
        // one is drawn again.
        this.swapFrames();
        if (this.streamIndex == 1) {
            if (altFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
                long currentTime = System.currentTimeMillis();
                // Counts draws within a one-second window, restarting the count when more than
                // 1000 ms have passed since the window began.
                if (currentTime - this.lastFpsTime > 1000L) {
                    this.frameCount = 0;
                    this.lastFpsTime = currentTime;
                } else {
                    ++this.frameCount;
                }

                this.uploadFrame(altFrame, this.frameWidth, this.frameHeight);
            }
        } else if (mainFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - this.lastFpsTime > 1000L) {
                this.frameCount = 0;
                this.lastFpsTime = currentTime;
            } else {
                ++this.frameCount;
            }

            this.uploadFrame(mainFrame, this.frameWidth, this.frameHeight);
        }

    }

    /**
     * Starts a FrameSaveTask on a new thread when storage is writable and a main-stream frame
     * exists; otherwise does nothing.
     */
    public void saveFrameAsync(String directory, String filename, String extension) {
        if (StorageUtil.isStorageWritable()) {
            if (mainFrame == null || this.frameWidth == 0 || this.frameHeight == 0) {
                return;
            }

            new Handler();
            (new Thread(new FrameSaveTask(this, directory, filename, extension))).start();
        }

    }

    /**
     * Sets saving before any checks and clears it on each early exit; when the task starts, saving
     * is left set.
     */
    public void captureSnapshot(int numStreams) {
        this.saving = true;
        if (StorageUtil.isStorageWritable()) {
            if (mainFrame == null || this.frameWidth == 0 || this.frameHeight == 0) {
                this.saving = false;
                return;
            }

            // A no-argument Handler binds to the calling thread's Looper, so this must be called
            // from a thread that has one.
            Handler handler = new Handler();
            (new Thread(new SnapshotBurstTask(this, numStreams, handler))).start();
        } else {
            this.saving = false;
        }

    }

    /**
     * Writes each bitmap as a quality-100 JPEG named filenames[i] plus .jpg in a folder under
     * external storage; filenames must be at least as long as bitmaps.
     */
    public void saveBitmaps(Bitmap[] bitmaps, String[] filenames, Handler handler) {
        String baseDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/drone/";
        File directory = new File(baseDirPath);

        try {
            for(int i = 0; i < bitmaps.length; ++i) {
                String path = baseDirPath + filenames[i] + ".jpg";
                File file = new File(path);

                // The folder is created on demand before the first file is written.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                // try-with-resources closes each stream even if compress throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    bitmaps[i].compress(format, 100, fos);
                    fos.flush();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs MediaScanNotifier on the handler's thread after the writes finish.
        handler.post(new MediaScanNotifier(this, directory));
    }

    /**
     * Returns null unless storage is writable and a main-stream frame exists; otherwise converts
     * the frame to a Bitmap and returns a copy rotated by mAngle, so a 90-degree angle swaps its
     * width and height.
     */
    public Bitmap getRotatedBitmap() {
        Bitmap bitmap = null;
        if (StorageUtil.isStorageWritable() && mainFrame != null && this.frameWidth != 0 && this.frameHeight != 0) {
            Bitmap frame = BitmapConverter.toBitmap(mainFrame, this.frameWidth, this.frameHeight);
            Matrix matrix = new Matrix();
            matrix.postRotate(this.mAngle);
            bitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
        }

        return bitmap;
    }

    /**
     * Does nothing for an empty path, when DeviceManager finds no device for it, or when there is
     * no frame for the current stream.
     */
    public void saveLastBitmap(String relativePath) {
        if (!TextUtils.isEmpty(relativePath) && DeviceManager.findDeviceNonNull(relativePath) != null) {
            String imagePath;
            Bitmap bitmap;
            if (this.streamIndex == 1) {
                if (altFrame == null || this.frameWidth == 0 || this.frameHeight == 0) {
                    return;
                }

                // The bitmap is built only to check that conversion succeeds; the save itself goes
                // through saveFrameAsync.
                bitmap = BitmapConverter.toBitmap(altFrame, this.frameWidth, this.frameHeight);

                if (bitmap != null) {
                    this.saveFrameAsync("/AuviLink/LastBmp/", relativePath, "");

                    // Full path of the saved image, kept in lastImage with the relative path so
                    // the worker thread started below can read both.
                    imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AuviLink/LastBmp/" + relativePath;

                    this.lastImage = new DeviceDetails();
                    this.lastImage.setMac(relativePath);
                    this.lastImage.setSerial(imagePath);

                    (new PhotoSyncThread(this)).start();
                }
            } else {
                if (mainFrame == null || this.frameWidth == 0 || this.frameHeight == 0) {
                    return;
                }

                bitmap = BitmapConverter.toBitmap(mainFrame, this.frameWidth, this.frameHeight);

                if (bitmap != null) {
                    this.saveFrameAsync("/AuviLink/LastBmp/", relativePath, "");
                    imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AuviLink/LastBmp/" + relativePath;
                    this.lastImage = new DeviceDetails();
                    this.lastImage.setMac(relativePath);
                    this.lastImage.setSerial(imagePath);

                    (new PhotoBackupThread(this)).start();
                }
            }

        }
    }

    void recordSnapshot(DeviceDetails lastImage) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        int[] textureIds1 = new int[1];
        int[] textureIds2 = new int[1];
        int[] textureIds3 = new int[1];

        GLES20.glGenTextures(1, textureIds1, 0);
        GLES20.glGenTextures(1, textureIds2, 0);
        GLES20.glGenTextures(1, textureIds3, 0);

        this.textureY = textureIds1[0];
        this.textureU = textureIds2[0];
        this.textureV = textureIds3[0];

        this.fullVertexBuffer = this.createFloatBuffer(this.fullRectangle);
        this.texCoordBuffer = this.createFloatBuffer(this.textureRectangle);
        this.leftVertexBuffer = this.createFloatBuffer(this.leftHalfRectangle);
        this.rightVertexBuffer = this.createFloatBuffer(this.rightHalfRectangle);

        // Viewport starts as the whole surface; applyViewport may later shrink it to keep an
        // aspect ratio.
        GLES20.glViewport(0, 0, width, height);
        this.surfaceWidth = width;
        this.surfaceHeight = height;
        this.surfaceRect.set(0, 0, width, height);

        // With the eye at z=3 looking at the origin and the near plane at 3 spanning -1 to 1, the
        // quad at z=0 lies exactly on the near plane and fills the screen.
        android.opengl.Matrix.frustumM(this.projectionMatrix, 0, -1.0F, 1.0F, -1.0F, 1.0F, 3.0F, 20.0F);
        android.opengl.Matrix.setLookAtM(this.viewMatrix, 0, 0.0F, 0.0F, 3.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F);
        android.opengl.Matrix.multiplyMM(this.mvpMatrix, 0, this.projectionMatrix, 0, this.viewMatrix, 0);

        System.arraycopy(this.mvpMatrix, 0, this.drawMatrix, 0, 16);

        // A new surface also resets rotation, so rotateTo can start again from 0.
        this.surfaceReady = true;
        this.mAngle = 0.0F;
        this.targetAngle = 0.0F;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Passes the quad through the matrix and hands the texture coordinate to the fragment
        // stage unchanged.
        String vertexShaderCode = "attribute vec4 position;" +
                "attribute vec2 TexCoordIn;" +
                "varying vec2 TexCoordOut;" +
                "uniform mat4 vMatrix;" +
                "void main(void) {" +
                "gl_Position = position * vMatrix;" +
                "TexCoordOut = TexCoordIn;}";

        // Reads one byte per plane, centres U and V on 0, and converts with a fixed matrix: R = Y
        // + 1.13983 V, G = Y - 0.39465 U - 0.58060 V, B = Y + 2.03211 U.
        String fragmentShaderCode = "varying lowp vec2 TexCoordOut;" +
                "uniform sampler2D SamplerY;" +
                "uniform sampler2D SamplerU;" +
                "uniform sampler2D SamplerV;" +
                "void main(void) {" +
                "mediump vec3 yuv;lowp vec3 rgb;" +
                "yuv.x = texture2D(SamplerY, TexCoordOut).r;" +
                "yuv.y = texture2D(SamplerU, TexCoordOut).r - 0.5;" +
                "yuv.z = texture2D(SamplerV, TexCoordOut).r - 0.5;" +
                "rgb = mat3( 1,        1,         1," +
                "            0,       -0.39465,   2.03211," +
                "            1.13983, -0.58060,   0) * yuv;" +
                "gl_FragColor = vec4(rgb, 1);}";

        // A program of 0 means compile or link failed; the handles below are then looked up on
        // program 0.
        this.program = this.linkProgram(vertexShaderCode, fragmentShaderCode);
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);

        this.matrixHandle = GLES20.glGetUniformLocation(this.program, "vMatrix");
        this.positionHandle = GLES20.glGetAttribLocation(this.program, "position");
        this.texCoordHandle = GLES20.glGetAttribLocation(this.program, "TexCoordIn");
    }

    /**
     * Packs floats into a direct, native-order buffer, 4 bytes each, as glVertexAttribPointer
     * needs; position is reset so GL reads from the first vertex.
     */
    private FloatBuffer createFloatBuffer(float[] vertices) {
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());

        FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
        floatBuffer.put(vertices);
        floatBuffer.position(0);

        return floatBuffer;
    }

    @TargetApi(8)
    private void uploadFrame(byte[] frameData, int width, int height) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // Texture units 0, 1 and 2 hold Y, U and V, matching the sampler values set below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureY);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, fillUploadBuffer(frameData, 0, frameData.length));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Clamp to edge with no mipmaps keeps non-power-of-two textures usable under OpenGL ES
        // 2.0.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureU);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, fillUploadBuffer(frameData, width * height, frameData.length - width * height));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureV);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width / 2, height / 2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, fillUploadBuffer(frameData, width * height * 5 / 4, frameData.length - width * height * 5 / 4));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        GLES20.glUseProgram(this.program);
        // Sends drawMatrix, not mvpMatrix, so any change to drawMatrix alters what is drawn.
        GLES20.glUniformMatrix4fv(this.matrixHandle, 1, false, this.drawMatrix, 0);

        int samplerYLocation = GLES20.glGetUniformLocation(this.program, "SamplerY");
        int samplerULocation = GLES20.glGetUniformLocation(this.program, "SamplerU");
        int samplerVLocation = GLES20.glGetUniformLocation(this.program, "SamplerV");

        // Split screen draws the same frame twice, once in each half, using the same texture
        // coordinates for both quads.
        if (this.splitScreen) {
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.leftVertexBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordHandle);
            GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);

            GLES20.glUniform1i(samplerYLocation, 0);
            GLES20.glUniform1i(samplerULocation, 1);
            GLES20.glUniform1i(samplerVLocation, 2);

            // Four vertices make the quad as a triangle strip.
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionHandle);

            // Only the position attribute is re-pointed; the texture coordinates and samplers set
            // for the left quad are reused for the right one.
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.rightVertexBuffer);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionHandle);
        } else {
            GLES20.glEnableVertexAttribArray(this.positionHandle);
            GLES20.glVertexAttribPointer(this.positionHandle, 2, GLES20.GL_FLOAT, false, 0, this.fullVertexBuffer);
            GLES20.glEnableVertexAttribArray(this.texCoordHandle);
            GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);

            GLES20.glUniform1i(samplerYLocation, 0);
            GLES20.glUniform1i(samplerULocation, 1);
            GLES20.glUniform1i(samplerVLocation, 2);

            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(this.positionHandle);
        }
    }

    /**
     * Returns 0 when the shader cannot be created or fails to compile.
     */
    private int compileShader(int shaderType, String shaderCode) {
        // A created shader that fails to compile is deleted before 0 is returned, so no shader
        // object is left behind.
        int shaderId = GLES20.glCreateShader(shaderType);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, shaderCode);
            GLES20.glCompileShader(shaderId);

            int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderId);
                shaderId = 0;
            }
        }
        return shaderId;
    }

    /**
     * Returns 0 when the program cannot be created or fails to link.
     */
    private int linkProgram(String vertexShader, String fragmentShader) {
        int vertexShaderId = this.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragmentShaderId = this.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        int programId = GLES20.glCreateProgram();
        if (programId != 0) {
            GLES20.glAttachShader(programId, vertexShaderId);
            GLES20.glAttachShader(programId, fragmentShaderId);

            // Binding before the link fixes position at attribute 0 and TexCoordIn at 1, which the
            // handles read in onSurfaceCreated then match.
            GLES20.glBindAttribLocation(programId, 0, "position");
            GLES20.glBindAttribLocation(programId, 1, "TexCoordIn");

            GLES20.glLinkProgram(programId);

            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link deletes the program, so callers see 0 rather than an unusable id.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                GLES20.glDeleteProgram(programId);
                programId = 0;
            }
        }
        return programId;
    }

    /**
     * Copies length bytes from offset into the stream's shared direct buffer and rewinds it, so GL
     * reads the plane from its first byte. clear resets limit to capacity; the copy fits because
     * uploadFrame passes only the current frame arrays, which have the same capacity as these
     * buffers.
     */
    private ByteBuffer fillUploadBuffer(byte[] buffer, int offset, int length) {
        if (this.streamIndex == 1) {
            altUploadBuffer.clear();
            altUploadBuffer.order();
            altUploadBuffer.put(buffer, offset, length);
            altUploadBuffer.position(0);
            return altUploadBuffer;
        } else {
            mainUploadBuffer.clear();
            mainUploadBuffer.order();
            mainUploadBuffer.put(buffer, offset, length);
            mainUploadBuffer.position(0);
            return mainUploadBuffer;
        }
    }

    /**
     * Starts a turn by angle degrees only when no turn is in progress, that is when targetAngle
     * equals mAngle; calls made during a turn are ignored.
     */
    public void rotateTo(float angle, int direction) {
        if (this.targetAngle == this.mAngle) {
            // Keeps the start angle within one turn before adding, so the target is relative to a
            // normalized angle.
            this.mAngle %= 360.0F;
            this.targetAngle = this.mAngle + angle;
            this.angleDelta = this.targetAngle - this.mAngle;
            this.scaleMode = direction;

            // scale that fits the frame into the surface once turned sideways
            float scale;
            // direction 0 uses the larger side over the smaller, squared; on a 1920x1080 surface
            // that is 1920²/1080², about 3.16, and direction 1 uses the inverse, about 0.32.
            if (direction == 0) {
                if (this.surfaceWidth > this.surfaceHeight) {
                    scale = (float)(this.surfaceWidth * this.surfaceWidth) / (float)this.surfaceHeight / (float)this.surfaceHeight;
                } else {
                    scale = (float)(this.surfaceHeight * this.surfaceHeight) / (float)this.surfaceWidth / (float)this.surfaceWidth;
                }
            } else if (this.surfaceWidth > this.surfaceHeight) {
                scale = (float)(this.surfaceHeight * this.surfaceHeight) / (float)this.surfaceWidth / (float)this.surfaceWidth;
            } else {
                scale = (float)(this.surfaceWidth * this.surfaceWidth) / (float)this.surfaceHeight / (float)this.surfaceHeight;
            }

            // Only a target of exactly 90 or 270 keeps the computed scale; a turn from 270 by 90
            // targets 360 and gets 1, and a turn from 0 by -90 targets -90 and also gets 1.
            if (this.targetAngle != 90.0F && this.targetAngle != 270.0F) {
                scale = 1.0F;
            }

            this.targetScale = scale;
            this.scaleDelta = this.targetScale - this.currentScale;
        }
    }

    /**
     * Sets the GL viewport for a frame of width by height: mode 0 fills the surface, mode 1 fits
     * the longer surface side, mode 2 fits the shorter one, centring the result. width and height
     * must be nonzero or the integer division throws.
     */
    public void applyViewport(int mode, int rotated, int width, int height) {
        // A rotated frame swaps its sides and uses the mode saved by rotateTo instead of the one
        // passed in.
        if (rotated != 0) {
            mode = this.scaleMode;
            int x = width;
            width = height;
            height = x;
        }

        if (mode == 0) {
            GLES20.glViewport(0, 0, this.surfaceWidth, this.surfaceHeight);
        } else if (mode == 1) {
            if (this.surfaceWidth > this.surfaceHeight) {
                this.viewportWidth = this.surfaceWidth;
                // Example, 1920x1080 surface and a 640x480 frame: height becomes 1440 and the y
                // offset 540-720 = -180, so the picture overflows top and bottom.
                this.viewportHeight = this.surfaceWidth * height / width;
                GLES20.glViewport((int)((float)this.surfaceWidth / 2.0F - (float)this.viewportWidth / 2.0F), (int)((float)this.surfaceHeight / 2.0F - (float)this.viewportHeight / 2.0F), this.viewportWidth, this.viewportHeight);
            } else {
                this.viewportWidth = this.surfaceHeight * width / height;
                this.viewportHeight = this.surfaceHeight;
                GLES20.glViewport((int)((float)this.surfaceWidth / 2.0F - (float)this.viewportWidth / 2.0F), (int)((float)this.surfaceHeight / 2.0F - (float)this.viewportHeight / 2.0F), this.viewportWidth, this.viewportHeight);
            }
        } else if (mode == 2) {
            if (this.surfaceWidth > this.surfaceHeight) {
                // Example, 1920x1080 surface and a 640x480 frame: width becomes 1440 and the x
                // offset 960-720 = 240, leaving bars at the sides.
                this.viewportWidth = this.surfaceHeight * width / height;
                this.viewportHeight = this.surfaceHeight;
                GLES20.glViewport((int)((float)this.surfaceWidth / 2.0F - (float)this.viewportWidth / 2.0F), (int)((float)this.surfaceHeight / 2.0F - (float)this.viewportHeight / 2.0F), this.viewportWidth, this.viewportHeight);
            } else {
                this.viewportWidth = this.surfaceWidth;
                this.viewportHeight = this.surfaceWidth * height / width;
                GLES20.glViewport((int)((float)this.surfaceWidth / 2.0F - (float)this.viewportWidth / 2.0F), (int)((float)this.surfaceHeight / 2.0F - (float)this.viewportHeight / 2.0F), this.viewportWidth, this.viewportHeight);
            }
        }
    }

    /**
     * Read by uploadFrame on the next draw to choose between one full quad and two half quads.
     */
    public void setSplitScreen(boolean splitScreen) {
        this.splitScreen = splitScreen;
    }
}
