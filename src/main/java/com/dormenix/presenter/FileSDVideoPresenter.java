/*
 * Lists recorded videos on the device's SD card, downloads chosen videos and their thumbnails, and
 * deletes files. Requests go out through the inherited rtDeviceCmdUtils, and replies come back as
 * EventBus Bundles handled in onSocketEvent. A list reply is either JSON items or, when it cannot
 * be parsed as JSON, raw bytes. The bytes are written to a local file until their length prefix is
 * met, and readFileGetVideoList then parses that file. Thumbnails are fetched one at a time from a
 * stack of list indices: startToGetVideoThumbnail posts GetVideoThumbnailRunnable, which requests
 * one missing jpg, and "downloadfilefinish_res" schedules the next. isGetVideoThumbnail and
 * isDownVideoThumbnail gate that cycle, and downLoadFileName names whichever transfer is current
 * when the device answers.
 */
package com.dormenix.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.other.DownLoadUtils;
import com.dormenix.other.LogUtils;
import com.dormenix.other.SocketUtils;
import com.dormenix.other.SystemUtils;
import com.dormenix.presenter.inter.FileSDVideoView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Stack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * rtDeviceCmdUtils, the progress dialog and the timeout hooks used below are inherited from
 * BasePresenter.
 */
public class FileSDVideoPresenter extends BasePresenter<FileSDVideoView> {
    FileSDVideoView fileSDVideoView; //与对应界面的接口
    SocketUtils socketUtils;
    /**
     * Sent with each download request and echoed back in replies and events, so handlers can tell
     * a video transfer from a thumbnail transfer.
     */
    static final int VIDEO_TAG = 3;
    static final int VIDEO_THUMBNAIL_TAG = 4;
    /**
     * fileSize is the length read from the binary list's 4-byte prefix. returnVideoListTimes
     * counts received chunks, and 0 means the next chunk starts a new list.
     */
    int fileSize = 0, returnVideoListTimes = 0;
    int recvSize = 0;
    /**
     * Stays open across chunks of a binary list until recvSize reaches fileSize.
     */
    FileOutputStream output = null;
    /**
     * Volatile because the download thread in downLoadVideo polls it while main-thread handlers
     * change it.
     */
    volatile boolean isDownVideoThumbnail = false; //是否正在下载文件
    /**
     * Device path of the current transfer, shared by video and thumbnail downloads and read again
     * when the device's reply arrives.
     */
    String downLoadFileName = "";//下载文件的名字
    /**
     * Local path of the last video download, used for the media scan after it succeeds.
     */
    String downLoadFileNamePath = ""; //下载文件名字路径
    /**
     * Device paths of the listed videos; the stack's indices point into this list.
     */
    ArrayList<String> list;

    boolean isGetVideoThumbnail = true;//目前是否在获取视频缩略图
    /**
     * Holds indices into list; the top index is fetched first.
     */
    Stack<Integer> stack = new Stack<Integer>();
    GetVideoThumbnailRunnable getVideoThumbnailRunnable; //获取缩略图任务
    Handler getVideoThumbnailHandler;
    boolean isDeleteingFile = false; //是否正在删除文件的标识

    boolean isStop = false;

    public FileSDVideoPresenter(FileSDVideoView mView) {
        super(mView);
        fileSDVideoView = mView;
        EventBus.getDefault().register(this);
        this.getVideoThumbnailHandler = new Handler();
        this.getVideoThumbnailRunnable = new GetVideoThumbnailRunnable();
        socketUtils = new SocketUtils();
        isStop = false;
        // The view's context is cast to Activity, so the view must supply an Activity context.
        SystemUtils.verifyStoragePermissions((Activity) this.fileSDVideoView.getMyContext());
        // Thumbnails are fetched automatically only when the command line type is 1.
        if (RTDeviceCmd.getCmdLineType() == 1) {
            isGetVideoThumbnail = true;
        }else{
            isGetVideoThumbnail = false;
        }
    }

    /**
     * Refills the stack with the visible rows, pushed last to first so the first visible row ends
     * on top. For example, first=3 and count=4 pushes 6, 5, 4, 3, so 3 is popped first.
     */
    public void setResetStack(int firstVisibleItem, int visibleItemCount, int totalItemCount) { //开始获取缩略图
        synchronized (stack){
            stack.clear();

            for (int i = firstVisibleItem + visibleItemCount - 1; i >= firstVisibleItem; i--) {
                stack.push(i);
            }
            LogUtils.getInstall().printD("栈中的元素是:" + stack);
            startToGetVideoThumbnail();
        }
    }


    /**
     * Returns false and sends nothing when there is no connection. Otherwise it resets the chunk
     * counters so the reply is read as a new list, then asks for today's list. Calendar.MONTH
     * starts at 0, so 1 is added.
     */
    public boolean getSDVideoList() { //获取SD卡里面的录像列表
        if (RTDeviceCmd.checkConnectState()) {
            setTimeOut();
            fileSDVideoView.getVideoListBegin();
            returnVideoListTimes = 0;
            fileSize = 0;
            recvSize = 0;
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            rtDeviceCmdUtils.GetVideoList(year, month, day);
            return true;
        }
        return false;
    }

    /**
     * Only one delete runs at a time; the flag is cleared by "deletefile_res" or by onTimeOut.
     */
    public void deleteFile(String filename) {
        if (isDeleteingFile) { //目前正在删除文件
            fileSDVideoView.deleteingFileCallback();
        } else {
            openProgressDialog();
            rtDeviceCmdUtils.DeleteFile(filename, 0);
            isDeleteingFile = true;
            setTimeOut();
        }

    }

    /**
     * Stops the thumbnail cycle and empties the stack so it does not resume mid-download. The
     * request goes out from a background thread because it may first have to wait for a thumbnail
     * transfer to end.
     */
    public void downLoadVideo(final String filename) { //下载文件
        //停止正在获取视频缩略图
        isGetVideoThumbnail = false;
        stack.clear();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fileSDVideoView.downLoadReadyBegin();

                // Spins until the thumbnail transfer in flight reports finished or failed; it
                // waits only when the command line type is 1.
                while (isDownVideoThumbnail && RTDeviceCmd.getCmdLineType() == 1) {
                    if (isDownVideoThumbnail != true) {
                        break;
                    }
                }
                // Named only now, so the thumbnail transfer that ran until here kept its own name.
                downLoadFileName = filename;
                fileSDVideoView.downLoadReadyEnd(filename);
                rtDeviceCmdUtils.DownloadFile(filename, 0, 0, VIDEO_TAG);
            }
        }).start();
    }

    /**
     * Runs on the main thread, so the Toasts and view callbacks below are made from the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) return; //防空处理

        // Send and connect failures are ignored here; a request that set a timeout is ended by
        // onTimeOut instead.
        if (callBackType.equals("socket_send_faile") ||
                callBackType.equals("socket_connect_faile")) {
            return;
        }
        if (callBackType.equals("socket_download_file_faile")) { //下载文件失败
            // The kind of transfer is told apart by the event's tag: a thumbnail's, or a video's.
            if (bundle.getInt("tag") != VIDEO_THUMBNAIL_TAG) {//不是图片格式
                // Tells the device the video transfer is over and lets thumbnails be fetched
                // again.
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_TAG);
                fileSDVideoView.downLoadVideoCallBack(false);
                isGetVideoThumbnail = true;
                if (bundle.getInt("isLarge") == 1) { //文件超大
                    Toast.makeText(fileSDVideoView.getMyContext(), R.string.file_toLarge, Toast.LENGTH_SHORT).show();
                }
            } else {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_THUMBNAIL_TAG);
                fileSDVideoView.downLoadVideoThumbnail(false);
            }

        } else if (callBackType.equals("socket_download_file_success")) {//下载文件成功
            if (bundle.getInt("tag") != VIDEO_THUMBNAIL_TAG) {//不是图片格式
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_TAG);
                fileSDVideoView.downLoadVideoCallBack(true);
                isGetVideoThumbnail = true;

                // downLoadFileNamePath was set when this video's socket transfer started.
                SystemUtils.mediaFrush(fileSDVideoView.getMyContext(), downLoadFileNamePath);
            } else {
                rtDeviceCmdUtils.DownloadFileFinish(downLoadFileName, 0, VIDEO_THUMBNAIL_TAG);
                fileSDVideoView.downLoadVideoThumbnail(true);
            }

        } else if (callBackType.equals("socket_download_file_percent")) {//下载文件进度
            int percent = bundle.getInt("percent");
            if (bundle.getInt("tag") != VIDEO_THUMBNAIL_TAG) {//不是图片格式
                // Progress is shown only for videos; thumbnail progress is dropped.
                fileSDVideoView.downLoadPercent(percent);

            }
        } else if (callBackType.equals("socket_msg_receive")) {//信息返回
            String receInfo = bundle.getString("socket_msg_receive");
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                int status = json.getInt("status");
                // Any reply that parses as JSON closes the dialog and cancels the timeout,
                // whatever its type.
                closeProgressDialog(); //关闭进度条
                cancleTimeout();
                if ("deletefile_res".equals(cmd_type)) {
                    isDeleteingFile = false;
                    // Only status 69888 counts as a successful delete; any other status shows the
                    // failure toast.
                    if (status == 69888) {
                        Toast.makeText(fileSDVideoView.getMyContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        try {
                            // Waits one second on the main thread before asking for the list
                            // again.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        getSDVideoList();//重新获取一次
                    }else{
                        Toast.makeText(fileSDVideoView.getMyContext(), R.string.delete_fail, Toast.LENGTH_SHORT).show();
                    }
                } else if ("downloadfile_res".equals(cmd_type)) {
                    int tag = json.getInt("tag");
                    // With status 69376 the reply carries a port, and the file is pulled through
                    // SocketUtils.
                    if (status == 69376) {
                        int port = json.getInt("port");
                        if (tag == VIDEO_TAG) {
                            File mFilePath = new File(Const.PHONE_RECORD_PATH);
                            if (!mFilePath.exists()) {
                                mFilePath.mkdirs();
                            }
                            //从给定位置获取文件
                            String filePath = getFileSaveName(Const.PHONE_RECORD_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
                            String[] tmpFilePath = filePath.split("/");
                            // Keeps only the last path segment, so the saved path is always
                            // directly under PHONE_RECORD_PATH.
                            String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
                            downLoadFileNamePath = Const.PHONE_RECORD_PATH + "/" + fileSaveName;

                            socketUtils.downLoadFile(port, downLoadFileNamePath, VIDEO_TAG);

                        } else if (tag == VIDEO_THUMBNAIL_TAG) {
                            File mFilePath = new File(Const.PHONE_RECORD_THUMBNAIL_PATH);
                            if (!mFilePath.exists()) {
                                mFilePath.mkdirs();
                            }
                            //从给定位置获取文件
                            socketUtils.downLoadFile(port, Const.PHONE_RECORD_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), VIDEO_THUMBNAIL_TAG);
                        }
                    } else if (status == 69377) {
                        File mFilePath = new File(Const.PHONE_RECORD_PATH);
                        if (!mFilePath.exists()) {
                            mFilePath.mkdirs();
                        }
                        String filePath = getFileSaveName(Const.PHONE_RECORD_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1), downLoadFileName.substring(downLoadFileName.lastIndexOf(".")));
                        String[] tmpFilePath = filePath.split("/");
                        String fileSaveName = tmpFilePath[tmpFilePath.length - 1];
                        DownLoadUtils.startDownLoad(downLoadFileName, fileSaveName, Const.PHONE_RECORD_PATH+"/");

                    } else {
                        // A refused thumbnail request clears the busy flag, and its toast is
                        // skipped once thumbnails have been stopped, for example by downLoadVideo.
                        if(tag == VIDEO_THUMBNAIL_TAG){
                            isDownVideoThumbnail = false;
                            if(isGetVideoThumbnail == false){ //不是在获取缩略图
                                return;
                            }
                        }
                        Toast.makeText(fileSDVideoView.getMyContext(), R.string.download_fail, Toast.LENGTH_LONG).show();
                    }
                } else if ("downloadfilefinish_res".equals(cmd_type)) {
                    int tag = json.getInt("tag");
                    if (tag == VIDEO_THUMBNAIL_TAG) { //文件为视频缩略图
                        // The transfer has ended even when a video download has stopped thumbnails.
                        isDownVideoThumbnail = false;
                        // Schedules the next thumbnail only while thumbnail fetching is still
                        // allowed.
                        if (isGetVideoThumbnail) {
                            startToGetVideoThumbnail();
                        }
                    } else if (tag == VIDEO_TAG) {
                        // Re-enables thumbnails and clears the busy flag but does not post the
                        // runnable itself; the next startToGetVideoThumbnail call does.
                        isGetVideoThumbnail = true;
                        isDownVideoThumbnail = false;
                    }

                } else if ("getvideolist_res".equals(cmd_type)) {
                    // Replaces the list field with the JSON items; the stack is not refilled here.
                    if (json.has("items")) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        list = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.getVideoListCallBack(list);
                    }
                } else if ("loadvideomore_res".equals(cmd_type)) {
                    if (json.has("items")) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        // This local list is given to the view only; the list field, and thus the
                        // thumbnail indices, do not include these entries.
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.loadVideoMoreCallBack(list);
                    }
                } else if ("loadmorevideolist_res".equals(cmd_type)) {
                    // Items count only with status 1; otherwise the view receives null.
                    if (json.has("items") && status == 1) {
                        JSONArray jsonArray = json.getJSONArray("items");
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            list.add(jsonObject.getString("recpath"));
                        }
                        fileSDVideoView.loadMoreVideoListCallBack(list);
                    } else {
                        fileSDVideoView.loadMoreVideoListCallBack(null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON is taken as one chunk of the binary video list.
                startReceiveVideoInfo(bundle.getByteArray("socket_msg_receive_byte"));
            }
        }
    }

    // 文件已存在时生成不重复的保存名
    private String getFileSaveName(String name, String type) {
        // Tries suffixes (1) to (4) and returns the first free one. If all are taken it returns
        // the "(4)" name anyway. replace changes every occurrence of type in the path, not only
        // the ending.
        String strFileName = name;
        File file = new File(strFileName);
        if (file.exists()) {
            for (int i = 1; i < 5; i++) {
                strFileName = name.replace(type, "(" + i + ")" + type);
                File tmpFile = new File(strFileName);
                if (!tmpFile.exists()) {
                    return strFileName;
                }
            }
            return strFileName;
        } else {
            return strFileName;
        }
    }

    /**
     * The first chunk must hold at least 4 bytes: a big-endian length followed by list data. Later
     * chunks are all data. Only an exact match of recvSize to fileSize ends the list.
     */
    private void startReceiveVideoInfo(byte[] resp) { //接收文件信息并写入本地文件
        int i;
        try {
            if (returnVideoListTimes == 0) {
                returnVideoListTimes++;
                // Drops a stream left open by an earlier list that never completed.
                if (output != null) {
                    output.close();
                    output = null;
                }
                fileSize = 0;
                recvSize = 0;
                File mFilePath = new File(Const.FILE_FOLDER);
                if (!mFilePath.exists()) {
                    mFilePath.mkdirs();
                }
                output = new FileOutputStream(Const.file_list_path);
                //前4个字节为大端序的文件长度
                for (i = 0; i < 4; i++) {
                    // Bytes are signed, so negatives get 256 added: -56 becomes 200. For example,
                    // prefix 0, 0, 1, 44 gives 1*256 + 44 = 300.
                    int value = resp[i];
                    if (value < 0) {
                        value += 256;
                    }
                    fileSize = (int) (fileSize + value * Math.pow(256, 3 - i));
                }
                Log.d("test", "fileSize=" + fileSize);
                recvSize += (resp.length - 4);
                byte[] data = new byte[resp.length - 4];
                System.arraycopy(resp, 4, data, 0, (resp.length - 4));
                output.write(data);
                if (fileSize == recvSize) {
                    output.close();
                    returnVideoListTimes = 0;
                    output = null;
                    readFileGetVideoList();
                }
            } else {
                returnVideoListTimes++;
                recvSize += resp.length;
                // output was opened by the first chunk; this branch needs that chunk to have come
                // first.
                output.write(resp);
                if (fileSize == recvSize) {
                    output.close();
                    output = null;
                    returnVideoListTimes = 0;
                    readFileGetVideoList();
                }
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    private void readFileGetVideoList() {
        int i;
        // The whole binary list is here: the drone answered in time.
        cancleTimeout();
        // Tells the device the list file transfer is done, using the fixed values 7 and 7.
        rtDeviceCmdUtils.DownloadFileFinish("filelist.txt", 7, 7);
        File file = new File(Const.file_list_path);
        if (!file.exists()) {
            LogUtils.getInstall().printE("文件列表不存在");
            return;
        }
        try {
            FileInputStream is = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is));
            String line = "";
            if (list != null) {
                list.clear();
                list = null;
            }
            list = new ArrayList<String>();
            while (line != null) {
                try {
                    line = reader.readLine();
                    if (line != null) {
                        // Only the first comma field of each line is used. Lines containing "txt"
                        // are skipped, "error" lines report the SD card state, and other lines are
                        // kept only if they name an .avi or .mp4.
                        String[] result = line.split(",");
                        if (result[0].contains("txt")) {

                        } else if (result[0].contains("error")) {
                            // An error line with "exist" means no SD card, and one with "reading"
                            // means the card is busy; either ends parsing before the list
                            // callback.
                            if (result[0].contains("exist")) {
                                Toast.makeText(fileSDVideoView.getMyContext(), R.string.please_input_sdcard,
                                        Toast.LENGTH_SHORT).show();
                                fileSDVideoView.getVideoListCallBackNoSDCard();
                                return;

                            } else if (result[0].contains("reading")) {
                                Toast.makeText(fileSDVideoView.getMyContext(), R.string.sdcard_is_reading,
                                        Toast.LENGTH_SHORT).show();
                                fileSDVideoView.getVideoListCallBackReadSDCard();
                                return;
                            }

                        } else {
                            if (result[0].contains(".avi") || result[0].contains(".mp4")) {
                                list.add(result[0]);
                            }
                        }
                    } else {
                        break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            fileSDVideoView.getVideoListCallBack(list);

            if (reader != null) {
                reader.close();
            }
            if (is != null) {
                is.close();
            }
            if (list.size() > 0) { //有数据
                // Pushes list.size() down to 0, so 0 is on top. For size 3 it pushes 3, 2, 1, 0;
                // index 3 is past the end and fails the range check in the runnable.
                for (i = list.size(); i >= 0; i--) {
                    stack.push(i);
                }
                // 开始获取缩略图
                startToGetVideoThumbnail();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Closes the output stream in case it was not already closed.
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    //开始获取缩略图
    public synchronized void startToGetVideoThumbnail() {
        // Posts the runnable with a 500 ms delay only while fetching is allowed, no thumbnail
        // transfer is running and indices remain. A second post queued meanwhile finds the busy
        // flag set and does nothing.
        if (isGetVideoThumbnail) {

            if (isDownVideoThumbnail) { //正在下载文件
                LogUtils.getInstall().printD("--------isDownVideoThumbnail-------");
            } else { //没有下载文件，空闲
                if (stack.size() > 0) {
                    synchronized (getVideoThumbnailHandler) {
                        this.getVideoThumbnailHandler.postDelayed(getVideoThumbnailRunnable, 500);
                    }
                }
            }
        }

    }

    /**
     * Runs on the Handler's thread, which is the thread that built the presenter. It makes at most
     * one request per run. Indices whose thumbnail already exists locally are popped and skipped;
     * the first missing one is requested, and the run then stops.
     */
    private final class GetVideoThumbnailRunnable implements Runnable {
        @Override
        public void run() {
            if (isDownVideoThumbnail) { //正在下载文件
                LogUtils.getInstall().printD("--------isDownVideoThumbnail-----2--");
            } else { //没有下载文件，空闲
                try {
                    int size = stack.size();
                    for (int i = 0; i < size && list != null; i++) {
                        // The top index is read against list.size() before use and is popped only
                        // when in range.
                        if (stack.peek() < list.size()) {
                            downLoadFileName = list.get(stack.peek());
                            stack.pop();
                            // The thumbnail is asked for by the same path with "avi" or ".mp4"
                            // turned into "jpg"; names holding "avi" elsewhere in the path are
                            // changed too.
                            downLoadFileName = downLoadFileName.replace("avi", "jpg").replace(".mp4", ".jpg");

                            // Checks the same local path that the thumbnail socket download writes
                            // to, so a thumbnail already saved is not fetched again.
                            File file = new File(Const.PHONE_RECORD_THUMBNAIL_PATH + "/" + downLoadFileName.substring(downLoadFileName.lastIndexOf("/") + 1));
                            if (file == null || !file.exists()) { //缩略图文件夹下没有
                                isDownVideoThumbnail = true;
                                // The flag is set before the request, so further runs wait until
                                // the finish or failure reply clears it.
                                rtDeviceCmdUtils.DownloadFile(downLoadFileName, 0, VIDEO_THUMBNAIL_TAG, VIDEO_THUMBNAIL_TAG);
                                break;

                            }
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Clears the busy flag after any error, such as peeking an empty stack, so a
                    // later call can schedule a thumbnail again.
                    isDownVideoThumbnail = false;
                }
            }
        }
    }

    public void loadVideoMore() {
        Log.d("test", "---loadVideoMore----");
        // The reply arrives as "loadmorevideolist_res"; no timeout is set for it.
        rtDeviceCmdUtils.LoadMoreVideoList();
    }

    @Override
    public void dettach() {
        super.dettach();
        // Unregistering stops replies from reaching a view that is gone. Removing the pending
        // runnable keeps a thumbnail request from being sent after detach.
        EventBus.getDefault().unregister(this);
        isStop = true;
        isDownVideoThumbnail = false;
        cancleTimeout();
        this.getVideoThumbnailHandler.removeCallbacks(this.getVideoThumbnailRunnable);
    }

    @Override
    public void onTimeOut() {
        // Clears the delete flag so a new delete can be sent after a lost reply.
        isDeleteingFile = false;
        fileSDVideoView.getDataTimeOut();
    }

    public int getCmdLine(){
        // Lets the view check the command line type; value 1 is the one that enables automatic
        // thumbnails here.
        return RTDeviceCmd.getCmdLineType();
    }
}
