/*
 * Presenter for viewing one SD-card image: it fetches the image into the local thumbnail folder
 * unless a file of that name is already there, and reports the outcome to the view. downLoadImage
 * sends the request and arms a timeout. onSocketEvent receives EventBus Bundles on the main
 * thread, opens the transfer on the port named in downloadfile_res, and on the transfer's success
 * or failure event tells the device it has finished and calls the view.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.dash.Const;
import com.dormenix.other.SocketUtils;
import com.dormenix.presenter.inter.FileSDImageShowView;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSDImageShowPresenter  extends BasePresenter<FileSDImageShowView> {

	FileSDImageShowView fileSDImageShowView;
	SocketUtils socketUtils;
	String downLoadFileName;
	public FileSDImageShowPresenter(FileSDImageShowView mView) {
		super(mView);
		this.fileSDImageShowView = mView;
		EventBus.getDefault().register(this);
		socketUtils = new SocketUtils();
	}


	/**
	 * If the local file already exists, nothing is sent and this method gives the view no
	 * callback.
	 */
	public void downLoadImage(String fileName){
		File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH + "/" + localFileName(fileName));
		if(!file.exists()){
			downLoadFileName = fileName;
			setTimeOut();
			// Tag 3 is the same value the list presenter uses for its thumbnail requests.
			rtDeviceCmdUtils.DownloadFile(fileName, 0,2, 3);
		}	
	}
	
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketEvent(Bundle bundle) {
		String callBackType = bundle.getString("socket_msg_type");
		if (callBackType != null && !callBackType.equals("socket_send_faile")
				&& !callBackType.equals("socket_connect_faile")) {
			if (callBackType.equals("socket_download_file_faile")) {
				rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 2, 3);
				fileSDImageShowView.downLoadImageCallBack(false);
			} else if (callBackType.equals("socket_download_file_success")) {
				rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 2, 3);
				fileSDImageShowView.downLoadImageCallBack(true);
			} else if (callBackType.equals("socket_msg_receive")) {
				String receInfo = bundle.getString("socket_msg_receive");
				JSONObject json;
				try {
					json = new JSONObject(receInfo);
					String cmd_type = json.getString("type");
						// Any reply that parses with a type cancels the timeout, even a reply of
						// another type.
						cancleTimeout();
	
					if ("downloadfile_res".equals(cmd_type)) {// 下载文件返回
						int status = json.getInt("status");
						if (status == 0x10F00) {
							int tag = json.getInt("tag");
							int port = json.getInt("port");
								File mFilePath = new File(Const.PHONE_PIC_THUMBNAIL_PATH);
								if (!mFilePath.exists()) {
									mFilePath.mkdirs();
								}
	
								// The image is stored under its device file name, which is the
								// same name downLoadImage checks for.
								socketUtils.downLoadFile(port, Const.PHONE_PIC_THUMBNAIL_PATH + "/" + localFileName(downLoadFileName), 0);

						}else if(status == 0x10F01){//文件已经存在，直接使用本地文件
								
								fileSDImageShowView.downLoadImageCallBack(true);
						}else{
							Toast.makeText(fileSDImageShowView.getMyContext(), "预览失败", Toast.LENGTH_LONG).show();
						}
					}
	
				} catch (JSONException e) {
					e.printStackTrace();
				}
	
			}
		}
	}

	private static String localFileName(String name) {
		return name.substring(name.lastIndexOf("/") + 1);
	}

	@Override
	public void dettach() {
		super.dettach();
		EventBus.getDefault().unregister(this);
	}


	@Override
	public void onTimeOut() {
		// Only a toast is shown; the view gets no callback on a timeout.
		Toast.makeText(fileSDImageShowView.getMyContext(), "超时", Toast.LENGTH_SHORT).show();
		
	}
	


}
