/*
 * Plays one video file through the native RTVideoSD calls and reports progress to the view.
 * setSurfaceView hooks drawing to the surface, onStart initialises the decoder, and getStreamVideo
 * opens fileUrl, so setFileUrl must come first. Native results come back as EventBus Bundles on
 * the main thread. "start_showlive" starts a one-second timer that pushes the current pts to the
 * view, and type 17, 18 and 19 messages carry the total pts, the seek result and the end of
 * playback. onStop stops receiving and drawing, and dettach unregisters and cancels the timer.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.bravador.RTVideoSD;
import com.dormenix.presenter.inter.FilePhoneVideoPlayView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilePhoneVideoPlayPresenter extends BasePresenter<FilePhoneVideoPlayView> {
	

	FilePhoneVideoPlayView filePhoneVideoPlayView;

	String fileUrl;

	/**
	 * Stays at this value until a type 17 message gives the real total.
	 */
	int totalFramePts = 100000000;

	/**
	 * Volatile because it is written on the main thread and read on the Timer thread.
	 */
	volatile boolean isSeeking = false;

	/**
	 * Becomes true when a seek reports status 1, and false again once the view's progress runs
	 * ahead of the native pts.
	 */
	volatile boolean seekState = false;

	Timer timer;
	TimerTask timerTask;
	
	public FilePhoneVideoPlayPresenter(FilePhoneVideoPlayView mView) {
		super(mView);
		this.filePhoneVideoPlayView = mView;

		// Registered here and unregistered only in dettach, so dettach must be called to stop
		// receiving events.
		EventBus.getDefault().register(this);
	}
	
	public void setFileUrl(String url){
		fileUrl = url;
		
		if(RTDeviceCmd.getCmdLineType() == 2){
			
		}
	}
	
	/**调用jni
	 * 初始化surfaceView
	 * @param surfaceView surfaceView实例
	 */
	public void setSurfaceView(SurfaceView surfaceView){
		surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Runs each time the surface is created, so drawing is set up again after the
				// surface is recreated.
				RTVideoSD.DrawInit(holder.getSurface());
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

			}
		});
	}
	
	
	
	/***
	 * 初始化显示参数等
	 */
	public void onStart(){
		filePhoneVideoPlayView.onLoading();
		
		RTVideoSD.init();	
        RTVideoSD.setCacheFrameNum(10);
        RTVideoSD.setLiveState(0);
	}
	
	/*****
	 * 打开文件并开始接收视频流
	 */
	public void getStreamVideo(){
		if(fileUrl == null){
			Toast.makeText(filePhoneVideoPlayView.getMyContext(), R.string.fileError, Toast.LENGTH_SHORT).show();
		}else{
			Log.d("test", "fileUrl="+fileUrl);
			// Each step runs only if the previous one returned 0; a non-zero result ends the call
			// without notice here.
			if(RTVideoSD.openWithPath(fileUrl)==0){
				if(RTVideoSD.setup() == 0){
					RTVideoSD.setNetworkOption(0);
					RTVideoSD.startReceive();	
				}
			}
		}
		
	}
	
	
	/****
	 * 销毁资源
	 */
	public void onStop(){
		// Blocks the calling thread for about 800 ms in all: 500 ms after stopping reception and
		// 300 ms after destroying drawing.
		RTVideoSD.stopRecv();	
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		RTVideoSD.DrawDestroy();
		try {
			Thread.sleep(300);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 每一秒获取当前pts，并更新进度
	 */
	public void getPtsTimer(){
		// Cancels any earlier timer first, so a repeated "start_showlive" still leaves only one
		// timer running.
		if(timer != null){
			timer.cancel();
		}
		if(timerTask != null){
			timerTask.cancel();
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				int progress = filePhoneVideoPlayView.getProgressPts();
				if(progress == totalFramePts){

				}
				// While a seek is pending no pts is pushed, so the dragged position is not
				// overwritten; the type 18 reply clears the flag.
				if(isSeeking){
					//正在拖动时不更新
				}else{
					if(seekState){
						// Matches "mp4" or "avi" anywhere in the path.
						if((fileUrl.contains("mp4") || fileUrl.contains("avi")) && (filePhoneVideoPlayView.getProgressPts() > RTVideoSD.getCurPts())){
							seekState = false;
						}
					}
					// Called on the Timer's own thread, not the main thread.
					filePhoneVideoPlayView.getCurrentPtsCallBack(RTVideoSD.getCurPts());
				}
			}
		};
		// First run after one second, then once a second.
		timer.schedule(timerTask, 1000,1000);
	}
	
	/**
	 * 调用jni后接收回调:播放视频
	 * @param bundle
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJniEvent(Bundle bundle) {
		String callBackType = bundle.getString("jni_msg_type");
		if (callBackType != null) {
			if (callBackType.equals("start_resolution")) {
				int resolution;
				filePhoneVideoPlayView.onLoadEnd();
				resolution = bundle.getInt("resolution");
				if(resolution == 2){

				}
			}else if (callBackType.equals("rtsp_open_faile")) {// 打开失败
				Toast.makeText(filePhoneVideoPlayView.getMyContext(), R.string.rtsp_open_faile, Toast.LENGTH_SHORT).show();
				filePhoneVideoPlayView.onLoadEnd();
			}else if(callBackType.equals("start_showlive")){
				filePhoneVideoPlayView.onLoadEnd();
				getPtsTimer();
			}
		}

	}

	/**
	 * 接收总帧数、跳转结果及播放结束消息
	 * @param bundle
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onJniVideoInfoEvent(Bundle bundle) {
		try {
			int type = bundle.getInt("type");
			// Bundle.getInt gives 0 for a missing key, so a Bundle that only has "jni_msg_type"
			// matches none of these types.
			if (type == 17) {
				totalFramePts = bundle.getInt("data");
				Log.d("test", "totalFramePts=" + totalFramePts);
				filePhoneVideoPlayView.totalFramePtsCallBack(totalFramePts);
			}else if(type == 18){
				isSeeking = false;
				int statue = bundle.getInt("data");
				// Only status 1 sets seekState; any other value clears it.
				seekState = statue == 1;
				filePhoneVideoPlayView.seekToPtsStatusCallBack(statue);
			}else if(type == 19){
				filePhoneVideoPlayView.playEnd();
				// Stops the progress timer once playback ends.
				if(timerTask != null){
					timerTask.cancel();
				}
				if(timer != null) {
					timer.cancel();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	

	@Override
	public void onTimeOut() {
		
	}



	@Override
	public void dettach() {
		super.dettach();
		
		EventBus.getDefault().unregister(this);
		if(timerTask != null){
			timerTask.cancel();
		}
		if(timer != null) {
			timer.cancel();
		}
	}

	/**
	 * 调用jni函数:跳转到这一帧，并接收调到这一帧数据的消息
	 * @param pts 拖动进度
	 */
	public void playSeekTo(int pts) {
		// Set before the native seek and cleared only by the type 18 reply; until that reply
		// arrives, the timer pushes no progress.
		isSeeking = true;
		filePhoneVideoPlayView.seetToPtsStart();
		RTVideoSD.SeekTo(pts);
	}
}
