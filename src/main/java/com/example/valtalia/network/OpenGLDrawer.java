/*
 * Displays decoded YUV video frames through a YuvRenderer and turns touch gestures into pan and
 * pinch-zoom calls on that renderer. DrawYUV hands each frame to the renderer and, on the first
 * call, starts a 60 ms Timer whose task posts message 1 to m_msgHandler. The handler then requests
 * a render and posts a "playing" event on the EventBus. Touch handling acts only once isPlaying is
 * set by a non-null frame. Snapshot, panorama-image and recording calls either forward to the
 * renderer or write files under external storage.
 */
package com.example.valtalia.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.example.valtalia.event.MyEvent;
import com.example.valtalia.other.AppPreferences;
import com.example.valtalia.other.StorageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import renvirex.sdk.p2ptransdk;

public class OpenGLDrawer extends GLSurfaceView implements
		GestureDetector.OnGestureListener, SurfaceHolder.Callback, View.OnTouchListener {
	private Bitmap mBitmap;
	long startTime = 0;
	long nowTime = 0;
	boolean isReconnect = false;
	private boolean m_bCapture = false;
	private boolean isSaveBmp = false;
	private int mWidth, mHeight;
	private int mScreenWidth, mScreenHeight;
	private String mDeviceType;

	// 全景图片名\文件名
	private String imageName;
	private String folderName;
	OnSingleTouchListener onSingleTouchListener;
	Timer m_timer = null;
	TimerTask m_task = null;

	private Context mContext;
	private final int MSG_CHECK_IS_PLAYING = 2;
	AppPreferences spfs;
	String uuid;
	/**
	 * Created without a Looper, so it is bound to the thread that constructs the view; timer ticks
	 * sent from the Timer thread are handled here.
	 */
	Handler m_msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				HandleTimer();
				if (isPlaying) {
					// DrawYUV clears isSendPlayState on every non-null frame, so the event is
					// posted again on the first tick after each new frame, not only once.
					if(!isSendPlayState){
						MyEvent event = new MyEvent("com.auvilink.playing");
						EventBus.getDefault().post(event);
						isSendPlayState=true;
					}
				
				}
				break;
			case MSG_CHECK_IS_PLAYING:
				nowTime = SystemClock.uptimeMillis();

				// Sets isReconnect when more than 3000 ms have passed since startTime while a uuid
				// is set and frames are playing; the case then falls through to default, which
				// only breaks.
				if ((nowTime - startTime) > 3000 && !TextUtils.isEmpty(uuid)&& isPlaying) {
					if (!isReconnect) {
					}
					isReconnect = true;

				}

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	boolean isPlaying = false;

	public OpenGLDrawer(Context context, int nScreenX) {

		super(context);
		System.gc();
		mContext = context;
		m_GestureDetector = new GestureDetector(this);
		setOnTouchListener(this);
		setLongClickable(true);

		// GLSurfaceView needs the ES 2.0 context version set before setRenderer is called.
		setEGLContextClientVersion(2);
		m_render = new YuvRenderer(0, context, nScreenX);
		setRenderer(m_render);

	}

	public int getmScreenWidth() {
		return mScreenWidth;
	}

	public void setmScreenWidth(int mScreenWidth) {
		this.mScreenWidth = mScreenWidth;
	}

	public int getmScreenHeight() {
		return mScreenHeight;
	}

	public void setmScreenHeight(int mScreenHeight) {
		this.mScreenHeight = mScreenHeight;
	}

	public int getmWidth() {
		return mWidth;
	}

	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}

	public int getmHeight() {
		return mHeight;
	}

	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

	public boolean isSendPlayState() {
		return isSendPlayState;
	}

	public void setSendPlayState(boolean isSendPlayState) {
		this.isSendPlayState = isSendPlayState;
	}

	boolean isSendPlayState = false;

	public int Start() {

		// With this mode, frames are drawn only when requestRender is called, which HandleTimer
		// does on each 60 ms tick.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		return 0;
	}

	public int Stop() {

		// Clearing m_timer lets the next DrawYUV create a fresh timer.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
			m_task = null;
		}

		return 0;
	}

	int HandleTimer() {
		// Ticks still queued after Stop() find m_timer null and do not redraw.
		if (m_timer != null)
			requestRender();
		return 0;
	}

	public void setDeviceType(String deviceType) {
		mDeviceType = deviceType;
	}

	public View GetView() {
		return this;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isSaveBmp() {

		return isSaveBmp;
	}

	public void setSaveBmp(boolean isSaveBmp) {
		this.isSaveBmp = isSaveBmp;
		// Acts as a one-shot trigger: true saves the renderer's last bitmap under uuid, and the
		// flag is reset at once, so isSaveBmp() reads false afterwards.
		if (this.isSaveBmp == true) {
			m_render.saveLastBitmap(uuid);
		}
		this.isSaveBmp = false;
	}

	public boolean isM_bCapture() {
		return m_bCapture;
	}

	public void setM_bCapture(boolean openyuv) {
		this.m_bCapture = openyuv;
		// Saves only when both names are non-empty, e.g. folder "pano" and image "a" give the
		// arguments "/pano/", "a" and ".jpg".
		if (openyuv == true
				&& !TextUtils.isEmpty(folderName)&&!TextUtils.isEmpty(imageName)) {
			m_render.saveFrameAsync("/"+folderName+"/", imageName, ".jpg");
		}
	}

	public void captureSnapshot(int count) {
		m_render.captureSnapshot(count);
	}

	public boolean isCapturingSnapshot() {
		// Reads the renderer's saving field directly, so the result follows the renderer's own
		// snapshot state.
		return m_render.saving;
	}



	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int DrawYUV(byte[] yuv, int width, int height, int rotate) {
		if (yuv != null) {
			isPlaying = true;
			setSendPlayState(false);
		}
		// The timer is created once per start (first frame after construction or Stop()), with a
		// 60 ms delay and period, about 16 ticks per second.
		if (m_timer == null) {
			m_timer = new Timer();
			// 创建一个TimerTask
			m_task = new TimerTask() {
				public void run() {
					Message msg = new Message();
					msg.what = 1;
					m_msgHandler.sendMessage(msg);
				}
			};
			m_timer.schedule(m_task, 60, 60);
		}
		m_render.offerFrame(yuv, width, height);
		return 0;
	}

	public int DrawRGB(int[] rgb, int width, int height) {

		return 0;
	}

	private GestureDetector m_GestureDetector = null;
	private YuvRenderer m_render = null;

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	PointF downP = new PointF();
	PointF curP = new PointF();

	private float m_origDist; // 双指开始距离
	private int m_pinchedMode; // 0无操作，1平移模式，2缩放模式
	PointF currentFirstP = new PointF(0, 0);// 放大后的第一个点的位置
	PointF currentCenterP = new PointF(0, 0);// 放大后中心点的位置
	private PointF m_StartPoint = new PointF(); // 单点开始XY

	@Override
	public boolean onTouch(View v, MotionEvent me) {
		boolean ret = true;
		if (!isPlaying) {
			return super.onTouchEvent(me);
		}
		curP.x = me.getX();
		curP.y = me.getY();
		// The gesture detector sees every event before the switch, including those that return
		// early below.
		m_GestureDetector.onTouchEvent(me);
		switch (me.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			downP.x = me.getX();
			downP.y = me.getY();
			// 记录单点触碰，下次LAYOUT可以移动
			m_pinchedMode = 1;
			m_StartPoint.set(me.getX(), me.getY());
			break;
		}
		case MotionEvent.ACTION_UP: {
			// A release within 50 px of the down point on both axes counts as a tap: down at
			// (100,100) and up at (140,120) calls onSingleTouch and skips super.onTouchEvent.
			if (Math.abs(downP.x - curP.x) < 50
					&& Math.abs(downP.y - curP.y) < 50) {

				onSingleTouch();
				return ret;
			}
			break;
		}
		case MotionEvent.ACTION_POINTER_UP: {
			m_pinchedMode = 0;
			break;
		}
		case MotionEvent.ACTION_POINTER_DOWN: {
			// 双指触碰
			float s = Spacing(me);
			// Spacing reads pointers 0 and 1, which exist because a second pointer just went down.
			if (s <= 10f) {
				// 双指距离太近
				break;
			}
			// 记录双指触碰
			m_pinchedMode = 2;
			m_origDist = s;
			return ret;
		}
		case MotionEvent.ACTION_MOVE: {
			if (m_pinchedMode == 1) {

				PointF pf = new PointF();
				pf.set(me.getX(), me.getY());
				int gapx = (int) pf.x - (int) m_StartPoint.x;
				int gapy = (int) pf.y - (int) m_StartPoint.y;
				// The start point moves with each event, so pan receives the step since the last
				// move rather than the total drag.
				m_StartPoint = pf;
				m_render.pan(gapx, gapy);
			} else if (m_pinchedMode == 2 && me.getPointerCount() != 1) {
				float s = Spacing(me);
				PointF center = Center(me);
				// Scale is relative to the previous move: spacing going from 200 to 220 px gives
				// zoom(1.1), and m_origDist becomes 220 for the next step.
				float nScale = s / m_origDist;
				m_origDist = s;
				// 双指缩放
				m_render.zoom(nScale, center);
			}
			// Move events and accepted pointer-downs return here without reaching GLSurfaceView's
			// own handling.
			return ret;
		}
		}
		ret = super.onTouchEvent(me);
		return ret;
	}

	// 获取双指触碰距离
	private float Spacing(MotionEvent me) {
		float x = me.getX(0) - me.getX(1);
		float y = me.getY(0) - me.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	// 获取双指触碰中心点
	private PointF Center(MotionEvent me) {
		PointF pf = new PointF();
		pf.x = (me.getX(0) + me.getX(1)) / 2;
		pf.y = (me.getY(0) + me.getY(1)) / 2;

		return pf;
	}

	@SuppressLint("NewApi")
	private void changeSurfaceSize(int offsetx, int offsety) {
		ViewGroup.LayoutParams lParams = getLayoutParams();
		lParams.width = mWidth;
		lParams.height = mHeight;
		currentFirstP.x = currentFirstP.x + offsetx;
		currentFirstP.y = currentFirstP.y + offsety;
		Log.d("OpenGLDrawer", "offsetY" + offsety);
		Log.d("OpenGLDrawer", "currentFirstP.y:" + (currentFirstP.y));
		Log.d("OpenGLDrawer", "mHeight - mScreenHeight=" + (mHeight - mScreenHeight));
		// Keeps y between mScreenHeight - mHeight and 0; for mScreenHeight 1080 and mHeight 1620,
		// y is held within -540 to 0.
		if (currentFirstP.y <  mScreenHeight-mHeight) {
			currentFirstP.y = mScreenHeight-mHeight;
		}
		if (currentFirstP.y > 0) {
			currentFirstP.y = 0;
		}
		if (currentFirstP.x > 0) {
			currentFirstP.x = 0;
		}
		if (currentFirstP.x < mWidth - mScreenWidth) {
			currentFirstP.x = mWidth - mScreenWidth;
		}
		setX(currentFirstP.x);
		setY(currentFirstP.y);
		setLayoutParams(lParams);
	}

	public void startVideo() {

		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/VideoCam/";
		File file = new File(path);

		if (!file.exists()) {
			file.mkdirs();
		}
		// The file name is the directory plus the current time in whole seconds with no extension,
		// passed unchanged to the SDK's AVIOpen.
		String filename = path + (System.currentTimeMillis() / 1000);
		p2ptransdk.AVIOpen(filename);

	}

	/**
	 * 把View绘制成Bitmap
	 * 
	 * @param imgView
	 */
	public static Bitmap convertViewToBitmap(View imgView) {

		// Measures with no size limits and then lays the view out at a fixed 640 x 480 before
		// building its drawing cache; the returned bitmap is that cache.
		imgView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		imgView.layout(0, 0, 640, 480);
		imgView.buildDrawingCache();
		Bitmap bitmap = imgView.getDrawingCache();
		return bitmap;
	}

	/**
	 * 保存全景图，保存到本地
	 * 
	 * @param fileDir
	 * @param fileName
	 * @param suffix
	 */

	public void imageShort(String fileDir, String fileName, String suffix) {

		// Nothing is written unless StorageUtil reports writable storage. fileDir is concatenated
		// directly, so it needs leading and trailing slashes: "/Pics/" + "a" + ".jpg" gives
		// <external>/Pics/a.jpg.
		if (StorageUtil.isStorageWritable()) {
			String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			dir += fileDir;
			File dirFile = new File(dir);
			String PATH = dir + fileName + suffix;
			File file = new File(PATH);
			FileOutputStream fout;
			try {
				if (!dirFile.exists())
					dirFile.mkdirs();
				if (!file.exists())
					file.createNewFile();
				// the frame on screen, turned as it is shown
				mBitmap = m_render.getRotatedBitmap();
				fout = new FileOutputStream(file);
				// 保存图片
				try {
					// Writes JPEG at quality 100; the finally block closes the stream even if
					// compress throws.
					mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
					fout.flush();
				} finally {
					fout.close();
				}
				// The broadcast is sent only when the write succeeds; any exception skips it and
				// is only printed.
				Intent i = new Intent("com.auvilink.short.success");
				mContext.sendBroadcast(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	public void onSingleTouch() {
		// Does nothing when no listener is set.
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener l) {
		onSingleTouchListener = l;
	}

	public void set3Dmode(boolean is_vr_mode) {
		// Turns the renderer's split-screen drawing on or off for VR viewing.
		m_render.setSplitScreen(is_vr_mode);
	}
}
