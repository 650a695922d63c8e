/*
 * Presenter for an SD-card image browser. It asks the connected device for its file index and
 * receives the index over a separate socket into a local file. It then parses the image paths and
 * fetches thumbnails one at a time, in the order held by a stack of list positions, and it
 * downloads full images on request. Device replies arrive as EventBus Bundles on the main thread
 * in onSocketEvent, which dispatches on the socket message type and, for received messages, on the
 * JSON "type" field. The isDownImageThumbnail flag keeps to one transfer at a time: a thumbnail
 * request sets it, and a downloadfilefinish_res with the thumbnail tag clears it and schedules the
 * next thumbnail.
 */
package com.dormenix.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dash.Const;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.FileUtils;
import com.dormenix.other.LogUtils;
import com.dormenix.other.SocketUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.inter.FileSDImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileSDImagePresenter  extends BasePresenter<FileSDImageView> {


	
    /**
     * Display settings for image loading: the launcher icon is shown while loading, for an empty
     * URI and on failure, images are cached in memory only, EXIF orientation is honoured and
     * bitmaps use RGB_565.
     */
    public DisplayImageOptions options;
	
	FileSDImageView fileSDImageView;
	/**
	 * downLoadFileName is the device path of the current transfer and is shared by thumbnail and
	 * full-image downloads, so the finish and save steps in onSocketEvent use whichever path was
	 * set last; downLoadFilePath is the local target of a full image and is passed to the media
	 * scan on success.
	 */
	String downLoadFileName,downLoadFilePath;
	SocketUtils socketUtils;
	/**
	 * Device paths of the images from the last index; stack entries are positions in this list.
	 */
	ArrayList<String> list;
	int fileSize = 0;
	int returnImagesListTimes = 0;
	int recvSize = 0;
	/**
	 * Held as a field so that dettach can close the index file if the list thread is still writing
	 * it.
	 */
	FileOutputStream output = null;
	/**
	 * Tags are sent with download requests and echoed back in replies and socket events, which is
	 * how a full image (IMAGE_TAG) is told apart from a thumbnail (IMAGE_THUMBNAIL_TAG).
	 */
	private static final int IMAGE_TAG = 2;
	private static final int IMAGE_THUMBNAIL_TAG = 3;
	Handler getImageThumbnailHandler;
	GetImageThumbnailRunnable getImageThumbnailRunnable;
	/**
	 * True while a thumbnail transfer is in flight, and also while stopped; volatile because the
	 * worker thread in downLoadImageFile polls it.
	 */
	volatile boolean isDownImageThumbnail = false ;
	boolean isGetImageThumbnail = true;
	/**
	 * Pending list positions, with the next thumbnail to fetch on top.
	 */
	Stack<Integer> stack = new Stack<Integer>();
	boolean isStop = false;
	/**
	 * Set while a delete request is outstanding and cleared by deletefile_res or by onTimeOut; a
	 * second delete in the meantime only notifies the view.
	 */
	boolean isDeleteingFile = false;

	public FileSDImagePresenter(FileSDImageView mView) {
		super(mView);
		this.fileSDImageView = mView;
		// Undone in dettach; without this registration, onSocketEvent never receives device
		// replies.
		EventBus.getDefault().register(this);
		socketUtils = new SocketUtils();
		// Bound to the constructing thread's looper; the list thread posts its result through it,
		// and thumbnail fetches are scheduled on it.
		getImageThumbnailHandler = new Handler();
		getImageThumbnailRunnable = new GetImageThumbnailRunnable();
	    options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.mipmap.ic_launcher)
	    .showImageForEmptyUri(R.mipmap.ic_launcher)
	    .showImageOnFail(R.mipmap.ic_launcher)
	    .cacheInMemory(true)//设置下载的图片是否缓存在内存中  
        .cacheOnDisk(false)//设置下载的图片是否缓存在SD卡中  
        .considerExifParams(true)  
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}
	
	/**
	 * Replaces the pending queue with the visible rows, pushed last to first so that the first
	 * visible row is popped first. For first=10 and count=3 the stack becomes 12, 11, 10, with 10
	 * on top. totalItemCount is not read. Fetching then starts unless the presenter is stopped.
	 */
	public void setResetStack(int firstVisibleItem, int visibleItemCount, int totalItemCount){
		
		synchronized (stack) {			
			stack.clear();
			for(int i = firstVisibleItem+visibleItemCount-1 ;i >= firstVisibleItem ;i --){
				stack.push(i);
			}
			LogUtils.getInstall().printD("栈中的元素是:" + stack);
			if(!isStop){
				startToGetImageThumbnail();
			}
		}
		
	}
	
	/**
	 * 获取sd卡文件列表
	 */
	public boolean getSDImageList() {
		// Returns false without sending anything when the device is not connected; otherwise it
		// requests the index with today's date, adding 1 to Calendar's zero-based month, and the
		// reply is handled later as getindexfile_res.
		boolean flag = true;
		if (!RTDeviceCmd.checkConnectState()) {
			flag = false;
		} else {
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH)+1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			rtDeviceCmdUtils.GetIndexFile(1, year, month, day);
		}
		return flag;
	}
	
	public void deleteFile(String filename) {
		if (isDeleteingFile) {
			fileSDImageView.deleteingFileCallback();
		} else {
			// The reply closes the dialog, and the flag blocks repeated deletes until
			// deletefile_res or onTimeOut clears it.
			openProgressDialog();
			isDeleteingFile = true;
			rtDeviceCmdUtils.DeleteFile(filename, IMAGE_TAG);
		}
	}
	
	/**
	 * If a thumbnail with the same file name is already stored, it is copied into the snapshot
	 * folder instead of fetching from the device; otherwise the full image is requested once no
	 * thumbnail transfer is in flight.
	 */
	public void downLoadImageFile(String fileName){
		downLoadFileName = fileName;
		openProgressDialog();
		String localName = localFileName(downLoadFileName);
		File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH + "/" + localName);
 		if(file != null && file.exists()){
 			downLoadFilePath = Const.PHONE_SNAPSHOT_PATH + "/" + localName;
 			FileUtils.fileChannelCopy(file, new File(Const.PHONE_SNAPSHOT_PATH + "/" + localName), IMAGE_TAG);
 		}else{				
 			// Clearing the queue keeps new thumbnail requests from competing with the full
 			// download; the download's success or failure event refills it with every position.
 			stack.clear();			
			// wait, off the UI thread, until the running thumbnail download has finished
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(isDownImageThumbnail){
					}
					rtDeviceCmdUtils.DownloadFile(fileName, 0,2, IMAGE_TAG);
				}
			}).start();
 		}
 		
	}
	
	public void onStart(){
		isStop = false;
		isDownImageThumbnail = false;
	}
	
	/**
	 * Setting the busy flag as well keeps startToGetImageThumbnail and the runnable from issuing
	 * requests while stopped; onStart clears both.
	 */
	public void onStop(){
		isStop = true;
		isDownImageThumbnail = true;
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSocketEvent(Bundle bundle) {
		// While stopped, every event is ignored, including replies to requests already sent.
		if(!isStop){
			String callBackType = bundle.getString("socket_msg_type");
			if (callBackType != null && !callBackType.equals("socket_send_faile")
					&& !callBackType.equals("socket_connect_faile")) {
				if (callBackType.equals("socket_download_file_faile")) {
					closeProgressDialog();
					int tag = bundle.getInt("tag");
					// Both outcomes tell the device the transfer has finished, under the
					// transfer's tag; for a thumbnail, the device's downloadfilefinish_res reply
					// is what resumes fetching.
					rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName,2,tag);
					if(tag ==IMAGE_TAG){
						fileSDImageView.downLoadImageCallBack(false);
						isDownImageThumbnail = false;
							// After a full-image transfer, every position is queued again last to
							// first, so thumbnails resume from position 0.
							for (int i = list.size()-1 ; i >= 0; i--) {					
								stack.push(i);
							}
					}else if(tag ==IMAGE_THUMBNAIL_TAG){
						fileSDImageView.downLoadImageThumbnailCallBack();
					}
				} else if (callBackType.equals("socket_download_file_success")) {
					closeProgressDialog();
					int tag = bundle.getInt("tag");
					rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName,2,tag);
					if(tag ==IMAGE_TAG){
						fileSDImageView.downLoadImageCallBack(true);
						isDownImageThumbnail = false;
						Log.d("test", "downLoadFilePath=" + downLoadFilePath);
						SystemUtils.mediaFrush(fileSDImageView.getMyContext(), downLoadFilePath);
						for (int i = list.size()-1; i >= 0; i--) {
							stack.push(i);
						}
					}else if(tag ==IMAGE_THUMBNAIL_TAG){
						fileSDImageView.downLoadImageThumbnailCallBack();
					}
				} else if (callBackType.equals("socket_download_file_percent")) {
	
				} else if (callBackType.equals("socket_msg_receive")) {
					String receInfo = bundle.getString("socket_msg_receive");
					JSONObject json;
					try {
						json = new JSONObject(receInfo);
						String cmd_type = json.getString("type");
						int status = json.getInt("status");
						// The dialog is closed for every reply that parses with a type and a
						// status, before dispatching.
						closeProgressDialog();
						if ("deletefile_res".equals(cmd_type)) {// 删除文件
							isDeleteingFile = false;
							// On this status, the list is requested again after a one-second pause
							// so that the deleted file drops out.
							if (status == 0x11100) {
								Toast.makeText(fileSDImageView.getMyContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
								
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								getSDImageList();
								
							} else {
								Toast.makeText(fileSDImageView.getMyContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
							}
						}else if ("getindexfile_res".equals(cmd_type)) {// 请求获取sd卡文件列表
							// A reply with inline items carries the paths directly; otherwise the
							// index has to be fetched over the port named in the reply.
							if(json.has("items")){
								JSONArray jsonArray = json.getJSONArray("items");
								list = new ArrayList<String>();
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray.getJSONObject(i);
									list.add(jsonObject.getString("recpath"));
								}				
								fileSDImageView.getImageListCallBack(list);
							}else{
								// A full card only warns, and handling goes on to the port check;
								// the no-card status ends handling and hands the view a null list.
								int isSDfull = json.getInt("sdisfull");
								if(isSDfull == 1){
									Toast.makeText(fileSDImageView.getMyContext(), R.string.sd_full, Toast.LENGTH_LONG).show();
								}else{
									if(status == 0x10E02){
										Toast.makeText(fileSDImageView.getMyContext(), R.string.please_input_sdcard, Toast.LENGTH_LONG).show();
										fileSDImageView.getImageListCallBack(null);
										return;
									}
								}
								int port = json.getInt("port");
								// Port 0 means there is no index to fetch, and the view gets an
								// empty list.
								if(port == 0){
									Toast.makeText(fileSDImageView.getMyContext(), R.string.nodata, Toast.LENGTH_LONG).show();
									fileSDImageView.getImageListCallBack(new ArrayList<String>());
								}else{
									int seed = json.getInt("seed");
									if (status == 0x10E00) {// 获取文件列表成功
										openGetListSocket(port);
									}else{
										fileSDImageView.getImageListCallBack(new ArrayList<String>());
									}
								}
								
							}
		
						}else if ("downloadfile_res".equals(cmd_type)) {// 下载文件返回
							if (status == 0x10F00) {
								int tag = json.getInt("tag");
								int port = json.getInt("port");
								if(tag ==IMAGE_THUMBNAIL_TAG){
									File mFilePath = new File(Const.PHONE_PIC_THUMBNAIL_PATH);
									if (!mFilePath.exists()) {
										mFilePath.mkdirs();
									}
	
									// Thumbnails are stored under their device file name, which is
									// also how GetImageThumbnailRunnable and downLoadImageFile
									// find ones already present.
									socketUtils.downLoadFile(port, Const.PHONE_PIC_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName
											.lastIndexOf("/") + 1),IMAGE_THUMBNAIL_TAG);
								}else {
									openProgressDialog();
									File mFilePath = new File(Const.PHONE_SNAPSHOT_PATH);
									if (!mFilePath.exists()) {
										mFilePath.mkdirs();
									}	
									// Full images get a name that does not clash with an existing
									// file: getFileSaveName inserts " (n)" before the extension,
									// and only the final path segment is kept and rejoined to the
									// snapshot folder.
									String filePath = getFileSaveName(Const.PHONE_SNAPSHOT_PATH + "/" + downLoadFileName.substring(downLoadFileName
											.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
									String[] tmpFilePath = filePath.split("/");
									String fileSaveName = tmpFilePath[tmpFilePath.length-1];
									downLoadFilePath = Const.PHONE_SNAPSHOT_PATH + "/" + fileSaveName;
									socketUtils.downLoadFile(port, downLoadFilePath, IMAGE_TAG);
								}
							}else if(status == 0x10F01){//文件已经存在无需下载
								closeProgressDialog();
									Toast.makeText(fileSDImageView.getMyContext(), "downLoadFileName"+downLoadFileName, Toast.LENGTH_SHORT).show();
									// On a worker thread, ImageLoader decodes downLoadFileName and
									// the result is saved as a JPEG at quality 100, named after
									// the current time in the pattern yyyy-MM-dd-HH-mm-ss.jpg.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											Bitmap bitmap = ImageLoader.getInstance().loadImageSync(downLoadFileName);
												
									        File filePath = new File(Const.PHONE_SNAPSHOT_PATH);
											if (!filePath.exists()) {
												filePath.mkdirs();
											}
											Date curDate = new Date(System.currentTimeMillis());//获取当前时间		       
									        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");       
									        String tmpName = formatter.format(curDate);
											File snapshotFile = new File(filePath, tmpName + ".jpg");
								        	FileOutputStream out;								        	
						        			try {
						        				out = new FileOutputStream(snapshotFile);
						        				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
						        				out.flush();
						        				out.close();
						        			} catch (Exception e) {
						        				e.printStackTrace();
						        			}
										}
									}).start();
									
							}else{
								Toast.makeText(fileSDImageView.getMyContext(), R.string.download_fail, Toast.LENGTH_LONG).show();
							}
						}else if ("downloadfilefinish_res".equals(cmd_type)){
							// Only thumbnail finishes clear the busy flag and schedule the next
							// thumbnail, so the chain of thumbnail requests is driven by these
							// replies.
							int tag = json.getInt("tag");
							if(tag ==IMAGE_THUMBNAIL_TAG){			
								isDownImageThumbnail = false;
								startToGetImageThumbnail();
							}
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
			}
		}
		
	}
	
	/**
	 * Returns the last path segment: "a/b.jpg" gives "b.jpg", and a name without "/" is returned
	 * whole, because lastIndexOf gives -1.
	 */
	private static String localFileName(String name) {
		return name.substring(name.lastIndexOf("/") + 1);
	}
	
	/**
	 * Returns name unchanged if no file exists there; otherwise it tries numbered names until one
	 * is free. For example, with photo.jpg and photo (1).jpg present, it returns photo (2).jpg.
	 */
	private String getFileSaveName(final String name,final String type) {
		String strFileName = name;
		File file = new File(name);
		int i = 1;
		if (file.exists()) {
			while (true) {
				strFileName = name.replace(type, " (" + i + ")" + type);
				File tmpFile = new File(strFileName);
				if (!tmpFile.exists()) {
					return strFileName;
				}
				i++;
			}
		}
		return strFileName;
	}
	
	/**
	 * On a new thread, connects to the device IP at the given port. The first chunk begins with a
	 * 4-byte size header, and the bytes after it are written to the index file until the received
	 * count reaches the size or the stream ends. The outcome is then handed to the main thread
	 * through the handler.
	 */
	private void openGetListSocket(final int port) {
		 Thread thread = new Thread(new Runnable() {

             @Override

             public void run() {
            	 
            	 
                 try {
                	 
                	 Socket mSocket = new Socket(Const.ip,port);
                	 // The read timeout is 1,000,000 ms, about 16.7 minutes.
                	 mSocket.setSoTimeout(1000000);
                     mSocket.setTcpNoDelay(true);
                     InputStream mInput = mSocket.getInputStream();
                     
                     byte[] recvBuf = new byte[64 * 1000];

                     int recv_size = 0;

                     int read;

                     int file_size = 0;

                     boolean first = true;
     				File mFilePath = new File(Const.FILE_FOLDER);
    				if (!mFilePath.exists()) {
    					mFilePath.mkdirs();
    				}
    				
                     output = new FileOutputStream(Const.pic_file_index_path);
                     while ((read = mInput.read(recvBuf)) != -1) {
                         int offset = 0;
                            if (first) {
                                // the first 4 bytes carry the big-endian file size
                                first = false;
                                for (int i = 0; i < read; i++) {
                                    int value = recvBuf[i];

                                    if (value < 0)
                                        value += 256;
                                    file_size += (value * Math.pow(256, 3 - i));
                                }
                                
                                // A zero size ends reading with nothing written, and complete is
                                // then true, since 0 >= 0.
                                if(file_size == 0){
                                	break;
                                }
                                // A first chunk that holds only the header has no payload;
                                // otherwise the payload starts at offset 4.
                                if (read == 4)
                                    continue;
                                offset = 4;
                            }

                            byte[] data = new byte[read - offset];

                            System.arraycopy(recvBuf, offset, data, 0, read - offset);
                            recv_size = recv_size + read - offset;

                            output.write(data);

                        // Stops as soon as the declared size has arrived, so there is no wait for
                        // the device to close the stream.
                        if (recv_size == file_size) {
                             break;
                         }

                     }						

                     mSocket.close();
                     if(mInput != null){
                    	 mInput.close();
                     }

                     if (output != null) {
                         output.close();
                         output = null;
                     }
                     
                 	// The list is read and shown on the UI thread.
                 	final boolean complete = recv_size >= file_size;
                 	// A short stream leaves complete false, and an error is shown instead of
                 	// parsing a partial file.
                 	getImageThumbnailHandler.post(new Runnable() {
                 		@Override
                 		public void run() {
                 			if(complete){
                 				readFileGetImageList();
                 			}else{
                 				Toast.makeText(fileSDImageView.getMyContext(), R.string.get_data_fail, Toast.LENGTH_SHORT).show();
                 			}
                 		}
                 	});
 					
                 } catch (Exception e) {

                   e.printStackTrace();

                 }

             }

         });

         thread.start();

	}
	  /**
	   * Tells the device the index transfer is finished, then reads the index file line by line
	   * and keeps the first comma-separated field of lines naming .jpg or .jpeg. It hands the list
	   * to the view and queues every position for thumbnails.
	   */
	  private void readFileGetImageList(){
		  rtDeviceCmdUtils.DownloadFileFinish("filelist.txt", 7,0);
		  File file = new File(Const.pic_file_index_path);
		  if(!file.exists()){
	     		Log.e("test", "文件列表不存在");
			  return;
			}
			if(list != null){
				list.clear();
				list = null;
			}
				list = new ArrayList<String>();
			try
			{ 
			  FileInputStream is = new FileInputStream(file); 
			  BufferedReader reader = new BufferedReader(new InputStreamReader(is));

			  String line = ""; 
			  list = new ArrayList<String>();
			  while (line != null)
			  {
				try { 
				  line = reader.readLine();
				  if(line != null){
					 String[] result = line.split(",");
					 // Fields containing "txt" are skipped. Fields containing "error" are status
					 // lines: "exist" warns about the card and parsing continues, while "reading"
					 // warns and abandons parsing without calling the view.
					 if(!result[0].contains("txt") ){//过滤掉其他文件
						  if(result[0].contains("error")){
							  if(result[0].contains("exist")){
								  Toast.makeText(fileSDImageView.getMyContext(), R.string.please_input_sdcard, Toast.LENGTH_SHORT).show();
							  }else if(result[0].contains("reading")){
								  Toast.makeText(fileSDImageView.getMyContext(), R.string.sdcard_is_reading, Toast.LENGTH_SHORT).show();
								  return;
							  }
							  continue;
						  }
						  if(result[0].contains(".jpg")||result[0].contains(".jpeg")){
							  list.add(result[0]);
							  Log.d("test", result[0]);
						  }
					 }
				  }else{
					  break;
				  }
				} catch (Exception e) {
					e.printStackTrace();
				} 
			  }
			  fileSDImageView.getImageListCallBack(list);
			  if (reader != null)
				  reader.close();
			  if (is != null)
				  is.close();
			  // Positions are queued last to first, so position 0 is fetched first.
			  if(list.size()>0){
					for (int i = list.size()-1; i >= 0; i--) {
						stack.push(i);
					}
					startToGetImageThumbnail();
			  }
			  
			}
			catch (FileNotFoundException e)
			{ 			
				e.printStackTrace();
			}
			catch (IOException e)
			{ 
				e.printStackTrace();
			}  
		  
	  }
	  /**
	   * Schedules one run of GetImageThumbnailRunnable 500 ms later, but only when positions are
	   * queued and no transfer is in flight.
	   */
	  public synchronized void startToGetImageThumbnail(){
			if(!isGetImageThumbnail){
				LogUtils.getInstall().printD("--------isGetImageThumbnail-------");
				return;
			}
			
			if(isDownImageThumbnail){
				LogUtils.getInstall().printD("--------isDownImageThumbnail-------");
				return;
			}
			if(stack.size()>0&&isGetImageThumbnail){
				synchronized (getImageThumbnailHandler) {
					getImageThumbnailHandler.postDelayed(getImageThumbnailRunnable, 500);
				}
				
			}
		}
	  
	  
	  /**
	   * Pops positions until it finds an image whose thumbnail is not stored locally, requests
	   * that one with the thumbnail tag and stops. It also stops if the list is missing or the top
	   * position lies outside it, leaving that position queued. Trace: with 0 on top, 1 next, then
	   * 2, where 0 is present and 1 is missing, 0 is popped and skipped, 1 is popped and
	   * requested, and 2 waits for the next finish reply.
	   */
	  private final class GetImageThumbnailRunnable implements Runnable{

			@Override
			public void run() {				
					
					if(isDownImageThumbnail){
						LogUtils.getInstall().printD("--------isDownImageThumbnail-----2--");
						return;
					}
				try {
					int size = stack.size();
					for(int i=0;i<size;i++){
						if( list == null||stack.peek()>=list.size()){
							break;
						}
						downLoadFileName = list.get(stack.peek());
						stack.pop();
						File file = new File(Const.PHONE_PIC_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName
								.lastIndexOf("/") + 1));
						
						 if(file == null||!file.exists()){			
								// Set before the request, so no other run starts a second transfer
								// until downloadfilefinish_res clears the flag.
								isDownImageThumbnail = true;
							 rtDeviceCmdUtils.DownloadFile(downLoadFileName, 0,2, IMAGE_THUMBNAIL_TAG);
						 }else{
							 continue;
						 }
						return;
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					isDownImageThumbnail = false;
				}				
			}
			  
		  }
	


		@Override
		public void dettach() {
			// Undoes the constructor's registration, cancels pending thumbnail runs and the
			// timeout, and closes an index file still being written.
			super.dettach();
			EventBus.getDefault().unregister(this);
			getImageThumbnailHandler.removeCallbacks(getImageThumbnailRunnable);
			cancleTimeout();

        	if(output != null){
				try {
					output.close();
					output = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
		}

		@Override
		public void onTimeOut() {
			// A timeout also releases the delete guard, so that another delete can be sent.
			isDeleteingFile = false;
			fileSDImageView.getDataTimeOut();
			
		}


}
