/*
 * Drives the device settings screen by sending commands through rtDeviceCmdUtils and turning the
 * JSON replies that arrive as EventBus Bundles into view callbacks and toasts. Request methods
 * open a progress dialog and start a timeout; any received message closes both in onSocketEvent,
 * and onTimeOut covers a reply that never comes. Firmware upgrade is a chain: updateFw announces
 * the file size, the sendfwbin_res reply supplies a port for the upload, and a successful upload
 * event schedules the upgrade command. The OSD text flow runs setOSDString, then sendfontfile_res,
 * then either sendFontFile over a raw socket or SetFontString, with the osdString and
 * uploadFilename fields carrying data between the steps.
 */
package com.dormenix.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.dormenix.other.SocketUtils;
import com.dormenix.presenter.inter.SettingDeviceView;
import com.sonix.fonttoollib.FontFileGenerator;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingDevicePresenter extends BasePresenter<SettingDeviceView> {

    /**
     * View given to the constructor; it supplies the Context for every toast and receives all
     * result callbacks.
     */
    SettingDeviceView settingDeviceView;

    //固件文件
    String uploadFilename;

    //socket  上传文件

    SocketUtils socketUtils;

    //外文
    String osdString;

    /**
     * Value last requested in setOSDStatue, reported back to the view only when setosdonoff_res
     * returns status 4402.
     */
    int currentOSDStatue = 0;

    public SettingDevicePresenter(SettingDeviceView mView) {
        super(mView);
        this.settingDeviceView = mView;
        // Pairs with the unregister in dettach; until then onSocketEvent receives every Bundle
        // posted on the default bus.
        EventBus.getDefault().register(this);
        socketUtils = new SocketUtils();
    }

    /**
     * 获取设备参数
     */

    public void getDeviceParmas() {
        // Same three steps as the other request methods: show progress, arm the timeout, then
        // send. The reply closes both in onSocketEvent.
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetDeviceParameter();
    }

    /**
     * 设置电源频率
     */

    public void setPowerFrequency(int frequency) {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.SetPowerFrequency(frequency);
    }

    /**
     * 恢复出厂
     */

    public void resetDevice() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.NvramResetToDefault();
    }

    /**
     * 获取OSD状态，打开或者关闭
     */

    public void getOSDStatus() {
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetOSDStatus();
    }

    /**
     * 设置osd状态
     */

    public void setOSDStatue(int OSDstatue) {
        openProgressDialog();
        setTimeOut();
        // Stored before sending so the success branch of setosdonoff_res can tell the view which
        // state took effect.
        currentOSDStatue = OSDstatue;
        rtDeviceCmdUtils.SetOSDOnOff(OSDstatue);
    }

    /**
     * 升级固件
     */

    public void updateFw() {
        // A null result means no firmware file was found or the folder was just created, and the
        // toast is then the only outcome.
        File file = searchFwFile();

        if (file == null) {
            Toast.makeText(settingDeviceView.getMyContext(), R.string.fw_not_exist, Toast.LENGTH_SHORT).show();
        }else{
            settingDeviceView.uploadingCallBack();
            // Only the size is sent here. The device's sendfwbin_res reply supplies the port, and
            // onSocketEvent then uploads the file at uploadFilename. The int cast keeps only the
            // low 32 bits of the length.
            rtDeviceCmdUtils.SendFWBin((int)file.length());
            // Kept in a field because the upload happens later, in the sendfwbin_res branch of
            // onSocketEvent.
            uploadFilename = file.getAbsolutePath();
        }

    }


    /**
     * Returns the first file in Const.PHONE_FIRMWARE_PATH whose name contains ".bin" or ".ov"
     * anywhere, in the order listFiles gives, so "a.bin.bak" also matches. When the folder is
     * missing it is created and null is returned without searching.
     */
    public File searchFwFile(){
        File mFilePath = new File(Const.PHONE_FIRMWARE_PATH);

        if (!mFilePath.exists()) {
            mFilePath.mkdirs();
        }else{
            if(mFilePath==null) return null;

            // listFiles returns null when the directory cannot be read, and this branch treats
            // that as a storage permission problem.
            File[] files = mFilePath.listFiles();
            if(files!=null) {

                for (int i = 0; i < files.length; i++) {
                    if (files[i].getName().contains(".bin")||files[i].getName().contains(".ov")) {
                        return  files[i];
                    }
                }

            }else{

                //做下权限
                try {
                    // If permission is granted, the failure is reported as a data read error.
                    // Without it, the user is asked for permission with request code 1. The cast
                    // to Activity needs the view's context to be an Activity, and any exception
                    // here is only printed.
                    if (ContextCompat.checkSelfPermission(settingDeviceView.getMyContext(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED){
                        //有这个权限
                        Toast.makeText(settingDeviceView.getMyContext(), R.string.getDataFaile, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(settingDeviceView.getMyContext(), R.string.not_write_permission, Toast.LENGTH_SHORT).show();
                        //没有这个权限，向用户申请
                        ActivityCompat.requestPermissions(
                                (Activity) settingDeviceView.getMyContext(),
                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Generates 16- and 48-size font files for the text on a worker thread. If both succeed, it
     * announces them to the device with the character codes and a total size. The byte upload
     * waits for the sendfontfile_res reply, and if generation fails nothing is sent and the view
     * gets no callback.
     */
    public void setOSDString(String osdString) {
        // Kept so the SetFontString branch in onSocketEvent can resend the same text.
        this.osdString = osdString;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isGen16OK = false;
                boolean isGen48OK = false;
                File mFilePath = new File(Const.FONT_FOLDER);
                if (!mFilePath.exists()) {
                    mFilePath.mkdirs();
                }
                FontFileGenerator gen16 = new FontFileGenerator();
                gen16.setChip("98660");
                gen16.setSize(16);
                gen16.setOutPutFile(Const.font16_path);
                gen16.setText(osdString);
                // Both generateFile results must be true before anything is sent.
                isGen16OK = gen16.generateFile();

                FontFileGenerator gen48 = new FontFileGenerator();
                gen48.setChip("98660");
                gen48.setSize(48);
                gen48.setOutPutFile(Const.font48_path);
                gen48.setText(osdString);
                isGen48OK = gen48.generateFile();

                if (isGen16OK && isGen48OK) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                File file16 = new File(Const.font16_path);
                                File file48 = new File(Const.font48_path);
                                byte[] tmp16 = intToByteArray((int)file16.length());
                                byte[] tmp48 = intToByteArray((int)file48.length());
                                // Each file contributes its length, its 4-byte length prefix and 9
                                // more bytes. For files of 1000 and 5000 bytes this gives
                                // 1000+4+9+5000+4+9 = 6026.
                                int size = (int)file16.length() + tmp16.length + 9 + (int)file48.length() + tmp48.length + 9;
                                String unicode = StrToUnicode(osdString);
                                int[] code = new int[unicode.length()/6];
                                for (int i = 0;i<unicode.length();i+=6){
                                    code[i/6] = UnicodeToInt(unicode.substring(i,i+6));
                                }
                                rtDeviceCmdUtils.SendFontFile(code,size);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }

            }
        }).start();


    }


    /**
     * 发送osd文字
     * @param port
     */
    private void sendFontFile(int port){
        // Streams both font files to the port from the device reply, over a new socket to
        // Const.ip, 16-size file first. Each file is framed as one byte 9, a 9-byte header whose
        // first byte is 0x10 or 0x30, a 4-byte little-endian length, and then the file bytes.
        Thread t =new Thread(){
            @Override
            public void run(){
                try {
                    InetAddress addr=InetAddress.getByName(Const.ip);
                    Socket socket=new Socket(addr,port);
                    OutputStream output=socket.getOutputStream();
                    File mFilePath = new File(Const.FONT_FOLDER);
                    if (!mFilePath.exists()) {
                        mFilePath.mkdirs();
                    }
                    File file16 = new File(Const.font16_path);
                    FileInputStream fin = new FileInputStream(file16);
                    // available() is taken as the whole file size and a single read() fills the
                    // buffer. The length prefix is built from that buffer's length.
                    int length=fin.available();
                    // create buffer
                    byte [] data=new byte[length];

                    // read data on buffer
                    fin.read(data);
                    fin.close();

                    output.write(9);
                    byte[] bytes16 = {0x10,0,0,0,0,0,0,0,0};
                    output.write(bytes16);
                    byte[] tmp16 = intToByteArray(data.length);
                    output.write(tmp16);
                    output.write(data);


                    File file48 = new File(Const.font48_path);
                    FileInputStream fin1 = new FileInputStream(file48);
                    length=fin1.available();
                    // create buffer
                    data=new byte[length];

                    // read data on buffer
                    fin1.read(data);
                    fin1.close();

                    output.write(9);
                    byte[] bytes48 = {0x30,0,0,0,0,0,0,0,0};
                    output.write(bytes48);
                    byte[] tmp48 = intToByteArray(data.length);
                    output.write(tmp48);
                    output.write(data);

                    output.close();
                    socket.close();
                    // Success is reported only after both files are written and the socket is
                    // closed, and any exception reports failure instead. Either callback runs on
                    // this worker thread, not the main thread.
                    settingDeviceView.setOSDStringCallBack(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    settingDeviceView.setOSDStringCallBack(false);
                }
            }
        };
        t.start();
    }


    private int UnicodeToInt(String uni){
        StringTokenizer st = new StringTokenizer(uni, "\\u");
        int code = 0;
        while (st.hasMoreTokens()) {
            code = Integer.parseInt(st.nextToken(), 16);
        }
        return code;
    }

    private String StrToUnicode(String str) throws Exception {
        StringBuffer outHexStrBuf = new StringBuffer();
        for(char c: str.toCharArray()) {
            outHexStrBuf.append("\\u");
            String hexStr = Integer.toHexString(c);
            for(int i=0;i<4-hexStr.length();i++){
                outHexStrBuf.append("0");
            }
            outHexStrBuf.append(hexStr);
        }
        return outHexStrBuf.toString();
    }


    /**
     * Little-endian, lowest byte first: 300 (0x12C) becomes {0x2C, 0x01, 0x00, 0x00}.
     */
    private byte[] intToByteArray(int i){
        byte[] ret = new byte[4];
        ret[0] =(byte) (i & 0xFF);
        ret[1] =(byte) ((i>>8) & 0xff);
        ret[2] =(byte) ((i>>16) & 0xff);
        // The arithmetic shift may fill with sign bits, but the byte cast keeps only the low 8
        // bits, which are the top byte of i.
        ret[3] =(byte) ((i & 0xFF000000)>>24);
        return ret;
    }

    /**
     * socket  监听
     *
     * @param bundle
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {

        // Runs on the main thread. Bundles without a socket_msg_type are ignored, and unknown
        // types fall through with no action.
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) {
            return;
        }
        if (callBackType.equals("socket_send_faile")) {
            Toast.makeText(settingDeviceView.getMyContext(), R.string.connect_not_ready, Toast.LENGTH_SHORT).show();
        } else if (callBackType.equals("socket_connect_faile")) {

        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = bundle.getString("socket_msg_receive");
            // Any received message closes the dialog and cancels the timeout, whatever its type,
            // including replies this presenter does not handle.
            closeProgressDialog();
            cancleTimeout();
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                if ("getdeviceparameter_res".equals(cmd_type)) {

                    int powerfrequency = json.getInt("powerfrequency");
                    String iqversion = json.getString("iqversion");
                    String fwversion = json.getString("fwversion");
                    settingDeviceView.getDeviceParamsCallBack(powerfrequency, iqversion, fwversion);

                } else if ("setpowerfrequency_res".equals(cmd_type)) {

                    int status = json.getInt("status");
                    // Each reply branch compares status with one fixed value per command, and any
                    // other value counts as failure.
                    settingDeviceView.setPowerFrequencyCallBack(74496 == status ? true : false);

                } else if ("sendfwbin_res".equals(cmd_type)) {
                    int status = json.getInt("status");
                    int port = json.getInt("port");
                    if (status == 74752) {
                        // The upload starts only on status 74752. Its result comes back later as
                        // socket_upload_succ or socket_upload_faile.
                        socketUtils.upLoadFile(uploadFilename, port);
                    }

                    settingDeviceView.uploadCallBack(status == 74752 ? true : false);

                } else if("upgradefw_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    settingDeviceView.updateCallBack(status== 75524?true:false);

                } else if("getosdstatus_res".equals(cmd_type)){

                    json.getInt("status");
                    int osd = json.getInt("osd");
                    String txt_osd = "";
                    if(json.has("unicode")){
                        JSONArray unicode = json.getJSONArray("unicode");
                        for (int i = 0;i<unicode.length();i++){
                            // The device may send the text as an array of UTF-16 code units, each
                            // cast to char, or as an osdname string. With neither, the view gets
                            // an empty string.
                            txt_osd += Character.toString((char)unicode.getInt(i));
                        }
                    }else if(json.has("osdname")){
                        txt_osd = json.getString("osdname");
                    }
                    settingDeviceView.getOSDStatusCallBack(osd,txt_osd);
                } else if("setosdonoff_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    if (status== 4402){
                        Toast.makeText(settingDeviceView.getMyContext(), R.string.setting_command_success, Toast.LENGTH_SHORT).show();
                        settingDeviceView.setOSDStatusCallBack(currentOSDStatue);
                    }else{
                        Toast.makeText(settingDeviceView.getMyContext(), R.string.setting_command_fail, Toast.LENGTH_SHORT).show();
                    }

                } else if("sendfontfile_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    // Status 70656 hands over a port for the raw socket transfer. Status 70658
                    // leads to sending the text itself with SetFontString, whose setfontstring_res
                    // reply reports success. Other statuses produce no callback.
                    if (70656 == status){
                        int port = json.getInt("port");
                        sendFontFile(port);
                    }else if (status== 70658){
                        rtDeviceCmdUtils.SetFontString(osdString);
                    }

                } else if ("setfontstring_res".equals(cmd_type)){
                    settingDeviceView.setOSDStringCallBack(true);
                } else if ("nvramresettodefault_res".equals(cmd_type)){
                    int status = json.getInt("status");
                    if (77824 == status) {
                        settingDeviceView.resetToDefauleCallBack(true);
                    } else {
                        settingDeviceView.resetToDefauleCallBack(false);
                    }
                }else if("synctime_res".equals(cmd_type)){
                    Toast.makeText(settingDeviceView.getMyContext(), R.string.synctime, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } else if (callBackType.equals("socket_upload_faile")) {
            settingDeviceView.uploadCallBack(false);
        } else if (callBackType.equals("socket_upload_succ")) {

            // The upgrade command is sent 3000 ms after the upload finishes, on the Timer's own
            // thread rather than the main thread.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    rtDeviceCmdUtils.upgradeFW();
                }
            };
            timer.schedule(timerTask, 3000);
        }
    }


    public void SyncTime(){
        // Calendar.MONTH is zero-based, hence the +1; for 5 March the values sent are month 3 and
        // day 5.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        int day = c.get(Calendar.DATE);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        Calendar cal = Calendar.getInstance(Locale.getDefault());
        SimpleDateFormat sdf = new SimpleDateFormat("Z");
        String str = sdf.format(cal.getTime());

        // The "Z" pattern gives an offset such as "+0800" or "-0530", which is reshaped to
        // "GMT+08:00" or "GMT-05:30".
        String timeZone = "GMT"+str.substring(0,3)+":"+str.substring(3,5);
        rtDeviceCmdUtils.SyncTime(year,month,day,hour,min,sec,timeZone);
    }

    @Override
    public void dettach() {
        super.dettach();
        // Undoes the registration made in the constructor so the bus stops delivering events to
        // this presenter.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        // Closes the dialog opened by a request method whose reply did not arrive, and tells the
        // user the request timed out.
        closeProgressDialog();
        Toast.makeText(settingDeviceView.getMyContext(), R.string.overtime, Toast.LENGTH_SHORT).show();
    }
}
