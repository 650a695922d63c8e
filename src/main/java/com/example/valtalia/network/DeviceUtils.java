/*
 * Wraps a device session manager and a shared drawing and audio manager behind static calls that
 * act on the one device id held in deviceId. init must run first. It starts DeviceManager with a
 * Handler that turns numeric message codes into app broadcasts, and passes the ImageDrawerManager
 * singleton along so decoded video and audio reach its drawers and players. Live view and playback
 * share slot 0 of that manager: the start methods create drawers and attach drawer 0 to a layout,
 * and the stop methods stop it and delete all drawers. Most other methods pack a small binary
 * payload into a BufferOut and send it with DeviceManager.sendFrame, handing the caller's
 * FileCallback along.
 */
package com.example.valtalia.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.widget.LinearLayout;

import com.example.valtalia.model.FileCallback;
import com.example.valtalia.other.HostInfo;

import java.util.TimeZone;

import renvirex.sdk.p2ptransdk;

public class DeviceUtils {
    private final static int MSG_SEARCH_NEARBY_DEVICE = 0;
    public final static String TAG = "DeviceUtils";
    /**
     * Every call without its own id argument uses this value. The delete, record and play methods
     * do nothing while it is empty, but the sendFrame callers do not check it.
     */
    public static String deviceId = "700C0703B02720207";
    /**
     * Reassigned from slot 0 of ImageDrawerManager on each startAudio and stopAudio call.
     */
    public static AudioPlayer audioPlayer;
    /**
     * Handler() without a Looper binds to the calling thread's Looper, so init must run on a
     * thread that has one, such as the main thread; every broadcast is sent through the given
     * Context.
     */
    public static void init(Context con){
        DeviceManager.start(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Codes below 1000 are client state changes whose obj is a PendingPayload; its
                // value and text are broadcast with the code as clientType and clientStrId.
                if(msg.what<1000){
                    P2pClient.PendingPayload payload = (P2pClient.PendingPayload) msg.obj;
                    Intent intent = new Intent("com.auvilink.updateState");
                    intent.putExtra("clientState",msg.what);
                    intent.putExtra("clientType",payload.value);
                    intent.putExtra("clientStrId",payload.text);
                    con.sendBroadcast(intent);
                }else {
                    // Code 1010 carries an Integer flow rate in obj, which is unboxed by the cast.
                    if(msg.what==1010){
                        int flowRate = (int) msg.obj;
                        Intent intent = new Intent("com.auvilink.flow.rate");
                        intent.putExtra("flowRate",flowRate);
                        con.sendBroadcast(intent);
                    }else if(msg.what==1009){
                        HostInfo host = (HostInfo) msg.obj;
                        if(!TextUtils.isEmpty(host.getToken())){
                            Intent intent = new Intent("com.auvilink.nearby.device");
                            intent.putExtra("msgType",msg.what);
                            intent.putExtra("nearbyUid",host.getToken());
                            intent.putExtra("nearbyIp",host.getHost());
                            con.sendBroadcast(intent);
                        }
                    }else {
                        // Every other code of 1000 or more is treated as a response; obj must
                        // print as an integer, otherwise parseInt throws NumberFormatException
                        // inside the handler.
                        Intent intent = new Intent("com.auvilink.responsemsg");
                        intent.putExtra("msgType",msg.what);
                        intent.putExtra("msgResponse",Integer.parseInt(String.valueOf(msg.obj)));
                        con.sendBroadcast(intent);
                    }
                    // Drops further queued messages with the same code, so a burst of identical
                    // codes queued together is broadcast once; state messages below 1000 are never
                    // dropped.
                    removeMessages(msg.what);
                }
            }
        },ImageDrawerManager.Instant(),con);

    }

    /**
     * Registers the device under the stored deviceId, not under the host or userId passed in.
     */
    public static void connectDevice(String host, String userId, String password, boolean isNearby, String name){
        DeviceManager.addDevice(deviceId,host, userId, password, isNearby, name);
    }
    public static void startDoorBell(String fuid){
        DeviceManager.startDevice(fuid);
    }
    /**
     * Ids are copied into an array before any removal, so the index loop over
     * DeviceManager.devices has finished before removeDevice is called.
     */
    public static void deleteAllDevice(){
        int deviceCount = DeviceManager.getDeviceCount();
        String[] uidArr = new String[deviceCount];
        for(int i=0;i<deviceCount;i++){
            uidArr[i] = DeviceManager.devices.get(i).getDeviceId();
        }
        for(int i=0;i<uidArr.length;i++){
            DeviceManager.removeDevice(uidArr[i]);
        }
    }
    public static void deleteSingleDevice(){
        if(!TextUtils.isEmpty(deviceId)){
            DeviceManager.removeDevice(deviceId);
        }
    }
    public static void startRecord(){
        if(!TextUtils.isEmpty(deviceId)){
            Log.d(TAG,"startRecord");
            DeviceManager.startAudioSend(deviceId,0,0,0);
        }
    }
    public static void stopRecord(){
        if(!TextUtils.isEmpty(deviceId)){
            Log.d(TAG,"stopRecode");
            DeviceManager.stopAudioSend(deviceId);
        }
    }
    /**
     * Puts deviceId in camera slot 0, rebuilds all drawers and audio players, and makes drawer 0
     * the only child of layout. Decoding starts only after that, so frames from startDecode have a
     * drawer to reach.
     */
    public static void startPlay(LinearLayout layout, Context context){
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imgDrawer = null;
            if(imgDrawer==null){
                ImageDrawerManager.Instant().AddCameraID(0,deviceId);
                ImageDrawerManager.Instant().CreateAllDrawer(context);
                imgDrawer =  ImageDrawerManager.Instant().m_ImageDrawer[0];
            }
            imgDrawer.requestFocus();
            imgDrawer.Start();
            imgDrawer.setUuid(deviceId);
            Log.d(TAG,deviceId);
            layout.removeAllViews();
            layout.addView(imgDrawer);
            DeviceManager.startDecode(deviceId,0,0,0);
        }

    }
    /**
     * Stops drawer 0 if it exists, stops decoding, then DeleteAllDrawer releases the drawers;
     * startPlay must run again before another live view.
     */
    public static void stopPlay(){
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imgDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
            if(imgDrawer!=null){
                imgDrawer.Stop();
                imgDrawer.setUuid(deviceId);
            }
            DeviceManager.stopDecode(deviceId,0,0);
            ImageDrawerManager.Instant().DeleteAllDrawer();
        }

    }
    /**
     * Same sequence as startPlay, with startPlayback instead of startDecode as the stream source;
     * stopReplay undoes it.
     */
    public static void startReplay(LinearLayout layout, Context context){
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imgDrawer = null;
            if(imgDrawer==null){
                ImageDrawerManager.Instant().AddCameraID(0,deviceId);
                ImageDrawerManager.Instant().CreateAllDrawer(context);
                imgDrawer =  ImageDrawerManager.Instant().m_ImageDrawer[0];
            }
            imgDrawer.requestFocus();
            imgDrawer.Start();
            imgDrawer.setUuid(deviceId);
            Log.d(TAG,deviceId);
            layout.removeAllViews();
            layout.addView(imgDrawer);
            DeviceManager.startPlayback(deviceId,0,0,0);
        }
    }
    /**
     * Mirrors stopPlay but ends playback with stopPlayback.
     */
    public static void stopReplay(){
        if(!TextUtils.isEmpty(deviceId)){
            OpenGLDrawer imgDrawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
            if(imgDrawer!=null){
                imgDrawer.Stop();
                imgDrawer.setUuid(deviceId);
            }
            DeviceManager.stopPlayback(deviceId,0,0);
            ImageDrawerManager.Instant().DeleteAllDrawer();
        }

    }
    /**
     * Audio players exist only after CreateAllDrawer, so before startPlay or startReplay slot 0 is
     * null and this does nothing.
     */
    public static void startAudio(){
        audioPlayer = ImageDrawerManager.Instant().m_audioPlayer[0];
        if(audioPlayer!=null){
            Log.d(TAG,"startAudio");
            audioPlayer.start();
        }
    }
    public static void stopAudio(){
        audioPlayer = ImageDrawerManager.Instant().m_audioPlayer[0];
        if(audioPlayer!=null){
            Log.d(TAG,"stopAudio");
            audioPlayer.stop();
        }
    }
    /**
     * Sends whatever the caller already wrote into out, m_pBuffer with m_nPos as the length, as a
     * frame of the given type.
     */
    public static void setDeviceParam(int type, BufferOut out,FileCallback callback){
        DeviceManager.sendFrame(deviceId,type,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * Only arms a capture on drawer 0 by setting the folder, the name and the capture flag;
     * nothing happens when no drawer exists.
     */
    public static void saveImg(String path,String name){
        OpenGLDrawer drawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        if(drawer!=null){
            drawer.setFolderName(path);
            drawer.setImageName(name);
            drawer.setM_bCapture(true);
        }

    }
    public static void set3Dmode(boolean is3Dmode){
        OpenGLDrawer drawer = ImageDrawerManager.Instant().m_ImageDrawer[0];
        if(drawer!=null){
            drawer.set3Dmode(is3Dmode);
        }
    }

    public static void setLightOffSet(int offSet){
        // Maps the offset linearly from a base of 98 in steps of -14: offSet 0 gives 98, offSet 2
        // gives 98 - 28 = 70, and offSet -1 gives 112.
        DeviceManager.setYOffset(deviceId,98+offSet*-14);
    }

    /**
     * Encrypt writes into a fixed 1024-byte buffer, which PacketReader copies whole; the result is
     * the string read from offset 0 of that copy.
     */
    public static String enCrypt(String text){
        byte[] outPwd = new byte[1024];
        p2ptransdk.Encrypt(text,outPwd);
        PacketReader pr = new PacketReader(outPwd.length);
        pr.copyFrom(outPwd,outPwd.length);
        String encryptText = pr.readStringAt(0);
        return encryptText;
    }

    public static void startSaveMp4Video(String path, String name){
        DeviceManager.startMp4Save(deviceId,path,name);
    }
    public static void stopSaveMp4Video(){
        DeviceManager.stopMp4Save(deviceId);
    }

    // scans the local network for devices five times, half a second apart
    public static void searchDevice(){
        // Runs on its own thread because five scans with a 500 ms sleep after each block for about
        // two and a half seconds; the caller returns at once and gets no result from here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<5;i++){
                    p2ptransdk.P2PClientScan();
                    Log.d(TAG,"searchCount:"+i);
                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Payload: ssid and password, each written with a width argument of 32, then two zero bytes
     * and ten zero bytes, sent as frame type 0x07d4.
     */
    public static void setDeviceWifi(String ssid, String pwd, FileCallback callback){
        BufferOut bufferOut = new BufferOut(100);
        bufferOut.SetStringToByteBuffer(ssid,32);
        bufferOut.SetStringToByteBuffer(pwd,32);
        bufferOut.SetbyteToByteBuffer((byte) 0);
        bufferOut.SetbyteToByteBuffer((byte) 0);
        byte[] bytes = new byte[10];
        bufferOut.SetByteArrayToByteBuffer(bytes);
        DeviceManager.sendFrame(deviceId,0x07d4,100,bufferOut.m_pBuffer,bufferOut.m_nPos,callback);
    }
    /**
     * Both passwords go through enCrypt first, so the frame carries the encrypted strings, each
     * written with a width argument of 32.
     */
    public static void setDevicePsw(String oldPsw,String newPsw,FileCallback callback){
        String encryptOldPwd = enCrypt(oldPsw);
        String encryptNewPwd = enCrypt(newPsw);
        BufferOut out = new BufferOut(100);
        out.SetStringToByteBuffer(encryptOldPwd,32);
        out.SetStringToByteBuffer(encryptNewPwd,32);
        DeviceManager.sendFrame(deviceId,0x07de,100,out.m_pBuffer,out.m_nPos,callback);

    }
    /**
     * Unlike most methods here, the frame goes to the fuid argument rather than to deviceId. The
     * payload is four shorts: 0, dpi, 25, 0.
     */
    public static void setVideoDPI(String fuid, short dpi, FileCallback callback){
        BufferOut out = new BufferOut(100);
        out.SetShortToByteBuffer((short)0);
        out.SetShortToByteBuffer(dpi);
        out.SetShortToByteBuffer((short) 25);
        out.SetShortToByteBuffer((short)0);
        DeviceManager.sendFrame(fuid,0x07d8,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * Query frames in this class send two zero shorts; the reply reaches the caller through
     * callback.
     */
    public static void searchVideoDpi(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short)0);
        out.SetShortToByteBuffer((short)0);
        DeviceManager.sendFrame(deviceId,0x07d6,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * mode is cast to a byte, so only its low 8 bits are sent (258 becomes 2). It sits between a
     * zero short and a zero byte.
     */
    public static void setRecordMode(int mode,FileCallback callback){
        BufferOut out = new BufferOut(100);
        out.SetShortToByteBuffer((short) 0);
        out.SetbyteToByteBuffer((byte) mode);
        out.SetbyteToByteBuffer((byte) 0);
        DeviceManager.sendFrame(deviceId,0x07ea,100,out.m_pBuffer,out.m_nPos,callback);
    }
    public static void searchRecodeMode(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short) 0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07e8,100,out.m_pBuffer,out.m_nPos,callback);
    }

    /**
     * Same layout as setRecordMode: a zero short, the value as one byte, then a zero byte.
     */
    public static void setBodySensity(int sensity,FileCallback callback){
        BufferOut out = new BufferOut(100);
        out.SetShortToByteBuffer((short) 0);
        out.SetbyteToByteBuffer((byte) sensity);
        out.SetbyteToByteBuffer((byte) 0);
        DeviceManager.sendFrame(deviceId,0x07f2,100,out.m_pBuffer,out.m_nPos,callback);
    }

    public static void searchBodySensity(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short) 0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07f0,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * isOpen is sent as one byte in the same layout: a zero short, the value, a zero byte.
     */
    public static void setMoveInfo(int isOpen,FileCallback callback){
        BufferOut out = new BufferOut(100);
        out.SetShortToByteBuffer((short) 0);
        out.SetbyteToByteBuffer((byte) isOpen);
        out.SetbyteToByteBuffer((byte) 0);
        DeviceManager.sendFrame(deviceId,0x07ee,100,out.m_pBuffer,out.m_nPos,callback);
    }
    public static void searchMoveInfo(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short) 0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07ec,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * Carries no settings, only the two zero shorts that the query frames also use.
     */
    public static void setFormatSDcard(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short) 0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07e6,100,out.m_pBuffer,out.m_nPos,callback);
    }
    @TargetApi(3)
    public static void setTime(FileCallback callback){
        TimeZone tz = TimeZone.getTimeZone("Etc/GMT+0");
        final Time mTime = new Time(tz.toString());
        mTime.setToNow();
        int[] result = new int[2];
        int nYear = mTime.year;
        // Time.month is zero-based, so one is added before packing; milliseconds are fixed at 0.
        int nMon = mTime.month+1;
        int nDay = mTime.monthDay;
        int nHour = mTime.hour;
        int nMin = mTime.minute;
        int nSec = mTime.second;
        int nMSec = 0;
        // Time2HL packs the date into two ints in result; result[1] is written to the frame before
        // result[0].
        p2ptransdk.Time2HL(nYear,nMon,nDay,nHour,nMin,nSec,nMSec,result);
        BufferOut out = new BufferOut(100);
        int nh = result[1];
        int nl = result[0];
        out.SetIntToByteBuffer(nh);
        out.SetIntToByteBuffer(nl);
        DeviceManager.sendFrame(deviceId,0x07e4,100,out.m_pBuffer,out.m_nPos,callback);

    }
    public static void setTimeZone(FileCallback callback){
        TimeZone tz = TimeZone.getDefault();
        BufferOut out = new BufferOut(300);
        // getRawOffset is in milliseconds and ignores daylight saving, so dividing by 1000 and by
        // 60 gives minutes; UTC+8 yields 28800000 / 60000 = 480. The zone id follows with a width
        // argument of 256, then ten zero bytes.
        int timeZoneOffset = tz.getRawOffset()/1000/60;
        String timeZoneStr = tz.getID();
        out.SetIntToByteBuffer(timeZoneOffset);
        out.SetStringToByteBuffer(timeZoneStr,256);
        byte[] reserved = new byte[10];
        out.SetByteArrayToByteBuffer(reserved);
        DeviceManager.sendFrame(deviceId,0x07e2,100,out.m_pBuffer,out.m_nPos,callback);

    }
    public static void searchDeviceInfo(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short)0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07d0,100,out.m_pBuffer,out.m_nPos,callback);
    }
    public static void searchDeviceWifi(FileCallback callback){
        BufferOut out = new BufferOut(64);
        out.SetShortToByteBuffer((short) 0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07fa,100,out.m_pBuffer,out.m_nPos,callback);
    }
    public static void searchTimeZone(FileCallback callback){
        BufferOut out = new BufferOut(4);
        out.SetShortToByteBuffer((short)0);
        out.SetShortToByteBuffer((short) 0);
        DeviceManager.sendFrame(deviceId,0x07e0,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * Each char of deviceId is cast into a 24-byte array, so the id may hold at most 24
     * characters; a shorter id leaves trailing zero bytes.
     */
    public static void searchReplayData(int year,int month, int day,FileCallback callback){
        byte[] idByte = new byte[24];
        for(int i=0;i<deviceId.length();i++){
            idByte[i] = (byte)deviceId.charAt(i);
        }
        int[] start = new int[2];
        int[] end = new int[2];
        int startHour,startMoth,startSec;
        startHour=startMoth=startSec=0;
        int endHour,endMuth,endSec;
        endHour=23;
        endMuth=59;
        endSec=59;
        // The range covers the whole given day, from 00:00:00.000 to 23:59:59.999, and each end is
        // packed by Time2HL.
        p2ptransdk.Time2HL(year,month,day,startHour,startMoth,startSec,0,start);
        p2ptransdk.Time2HL(year,month,day,endHour,endMuth,endSec,999,end);
        BufferOut out = new BufferOut(100);
        // Frame layout: the 24 id bytes, a zero int, then start and end, each written as its index
        // 1 int before its index 0 int.
        out.SetByteArrayToByteBuffer(idByte);
        out.SetIntToByteBuffer(0);
        out.SetIntToByteBuffer(start[1]);
        out.SetIntToByteBuffer(start[0]);
        out.SetIntToByteBuffer(end[1]);
        out.SetIntToByteBuffer(end[0]);
        DeviceManager.sendFrame(deviceId,0x07d2,100,out.m_pBuffer,out.m_nPos,callback);
    }
    /**
     * Sends the single byte through sendDeviceCommand with code 0x4e30 and length 1, rather than
     * through sendFrame.
     */
    public static void sendRev(byte data){
        DeviceManager.sendDeviceCommand(deviceId,0x4e30,100,new byte[]{data,},1);
    }
    //开始回放
    public static int replayPlay(String fuid,int[] fileDetails,int year,int month,int day,int hour,int minute,int second){
        // Returns DeviceManager's status value unchanged; this call takes its id as fuid, while
        // replayStop and replayPause use deviceId.
        return DeviceManager.startReplay(fuid,fileDetails,year,month,day,hour,minute,second);
    }
    //结束回放
    public static int replayStop(){
        return DeviceManager.stopReplay(deviceId);
    }
    //暂停回放
    public static int replayPause(){
        return DeviceManager.pauseReplay(deviceId);
    }
    /**
     * Passes the two packed ints to HL2Time, which fills the caller's timeArray.
     */
    public static void hl2TimeArray(int startTime,int endTime,int[] timeArray){
        p2ptransdk.HL2Time(startTime,endTime,timeArray);
    }




}
