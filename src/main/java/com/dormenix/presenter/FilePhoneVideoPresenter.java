/*
 * Lists the recording folder for the phone video view. The constructor tells the view the folder
 * path and asks the media scanner to rescan it. loadVideos gathers the folder's plain files on a
 * new thread, reverses the listing and passes them to loadVideosCallBack from that thread, not the
 * main thread. dettach clears the view and interrupts that thread.
 */
package com.dormenix.presenter;

import android.content.Intent;
import android.net.Uri;

import com.dash.Const;
import com.dormenix.presenter.inter.FilePhoneVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePhoneVideoPresenter extends BasePresenter<FilePhoneVideoView> {

	FilePhoneVideoView filePhoneVideoView;
	Thread loadDataThread;
	
	public FilePhoneVideoPresenter(FilePhoneVideoView mView) {
		super(mView);
		filePhoneVideoView = mView;
		String folderPath = Const.PHONE_RECORD_PATH;
		filePhoneVideoView.videoFolder(folderPath);
		//创建媒体文件更新的广播，更新视频预览
		filePhoneVideoView.getMyContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + folderPath)));

	}

	/**
	 * 读取视频数据
	 */
	public void loadVideos() {
		loadDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<File> fileList = new ArrayList<>();
				File file = new File(Const.PHONE_RECORD_PATH);
				// listFiles gives null when the folder is missing or unreadable; then the view
				// gets no callback.
				File[] videoFiles = file.listFiles();
				if (videoFiles != null) {
					for (int i = 0; i < videoFiles.length; i++) {
						File f = videoFiles[i];
						if (f.isFile()){
							fileList.add(f);
						}
					}
					// Reverses the order listFiles returned, which the file system does not
					// guarantee.
					Collections.reverse(fileList);
					filePhoneVideoView.loadVideosCallBack(fileList);
				}
			}
		});
		loadDataThread.start();
	}

	@Override
	public void dettach() {
		super.dettach();
		if(loadDataThread != null){
			// Only flags the thread; the loop does not test the flag, so the callback may still
			// run.
			loadDataThread.interrupt();
		}
	}

	@Override
	public void onTimeOut() {
		
	}

}
