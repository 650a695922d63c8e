/*
 * Lists the snapshot folder for the phone picture view. The constructor asks the media scanner to
 * scan the folder and tells the view its path. loadImages collects the folder's plain files on a
 * new thread, reverses the listing and passes them to loadImagesCallBack from that thread, so the
 * view has to move to the main thread before touching widgets.
 */
package com.dormenix.presenter;

import android.content.Intent;
import android.net.Uri;

import com.dash.Const;
import com.dormenix.presenter.inter.FilePhoneImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FilePhoneImagePresenter extends BasePresenter<FilePhoneImageView> {
	
	Thread loadDataThread;
	FilePhoneImageView filePhoneImageView;
	
	public FilePhoneImagePresenter(FilePhoneImageView mView) {
		super(mView);
		filePhoneImageView = mView;
		//创建媒体文件更新的广播，更新相册
		String folderPath = Const.PHONE_SNAPSHOT_PATH;
		filePhoneImageView.getMyContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + folderPath)));
		filePhoneImageView.imageFolder(folderPath);
	}

	/**
	 * 从文件中获取数据
	 */
	public void loadImages() {
		loadDataThread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<File> fileList = new ArrayList<>();
				File file = new File(Const.PHONE_SNAPSHOT_PATH);
				File[] imageFiles = file.listFiles();
				// listFiles gives null when the folder is missing, is not a directory or cannot be
				// read; then no callback is made.
				if (imageFiles != null) {
					for (int i = 0; i < imageFiles.length; i++) {
						File f = imageFiles[i];
						if (f.isFile()){
							fileList.add(f);
						}
					}
					// listFiles promises no order, so this reverses whatever order the file system
					// returned.
					Collections.reverse(fileList);
					filePhoneImageView.loadImagesCallBack(fileList);
				}
			}
		});
		loadDataThread.start();
	}


	@Override
	public void dettach() {
		super.dettach();
		if(loadDataThread != null){
			// Only sets the thread's interrupt flag; the listing loop does not check it.
			loadDataThread.interrupt();
		}
	}


	@Override
	public void onTimeOut() {
		
	}

}
