/*
 * Runs one native p2ptransdk client session and turns the frames it receives into app state and
 * EventBus events. configure must come first: it stores the device id, the password and the
 * Handler that mode and reply messages go to. connect creates the native objects, logs in and
 * starts a thread in run() that polls readFrame until disconnect sets stopRequested. readFrame
 * parses app frames into SettingsStore, ConfigStore or FileListManager and announces them as
 * events. Transport frames update mode and status and are reported through sendPayload. disconnect
 * joins the thread before freeing the native handles.
 */
package com.example.valtalia.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.example.valtalia.event.MyEvent;
import com.example.valtalia.other.AppPreferences;
import com.example.valtalia.other.ConfigStore;
import com.example.valtalia.other.SettingsStore;

import de.greenrobot.event.EventBus;

import renvirex.sdk.p2ptransdk;

public class P2pClient implements Runnable {
    private Context context;
    private com.example.valtalia.model.FileCallback listener;
    /**
     * Native search-session handle. It is 0 until connect creates it, and disconnect deletes it.
     */
    private int searchSessionHandle;
    /**
     * Native reader that readFrame pulls frames from. connect creates it first because the client
     * and the search session are both built on it.
     */
    private int readerHandle;
    /**
     * Nonzero only between connect and disconnect. Most stream, playback, recording and send
     * methods check it and do nothing, or return early, while it is 0.
     */
    private int clientHandle;
    /**
     * Starts at 1. Transport message 4 sets it to 1 for login values 1 and 2, and to 3 for values
     * 3 and 4.
     */
    private int status;
    private AppPreferences settings;
    private VideoDecoder videoDecoder;
    private DataChannel dataChannel;
    private P2PAudioSender audioSender;
    private String sessionKey;
    private String userId;
    private String password;
    private String deviceId;
    private String deviceName;
    private boolean useRelay;
    /**
     * Set to 0 or 1 by transport message 4, and to 2 when message 5 reports state 2. It is also
     * the what code passed to sendPayload.
     */
    private int mode;
    /**
     * Both flags are volatile because the read thread and the thread calling disconnect each read
     * and write them. stopRequested starts true, so run() returns at once if it is called before
     * connect.
     */
    private volatile boolean running;
    private volatile boolean stopRequested;
    private Thread readThread;
    private Handler mainHandler;
    private String hostAddress;
    private String hostPort;
    private Handler eventHandler;
    /**
     * The Handler that receives message 1001 and 1002 codes and the PendingPayload messages. It is
     * set only by configure with a non-empty device id and is used without a null check, so
     * configure must come before connect.
     */
    private Handler messageTarget;
    /**
     * Reusable reader for transport messages 4, 5 and 6. It is created with size 100000 and reset
     * before each parse. It is touched only from readFrame, on the read thread.
     */
    PacketReader data;
    /**
     * Set by disconnect once the native objects are freed, and reported by isClosed.
     */
    private boolean closed;

    public void setListener(com.example.valtalia.model.FileCallback listener) {
        this.listener = listener;
    }

    /**
     * The no-argument Handler, and P2pHandler built the same way, bind to the calling thread's
     * Looper. Construct this client on a thread that has one. Frames received on the read thread
     * are then delivered there.
     */
    public P2pClient(Context context) {
        this.mainHandler = new Handler();
        this.eventHandler = new P2pHandler(this);
        this.hostAddress = null;
        this.hostPort = null;
        this.messageTarget = null;
        this.useRelay = false;
        this.mode = 0;
        this.status = 1;
        this.running = false;
        this.stopRequested = true;
        this.readThread = null;
        this.data = new PacketReader(100000);
        this.closed = false;
        this.context = context;
        this.settings = AppPreferences.getInstance(this.context);
        this.readerHandle = 0;
        this.clientHandle = 0;
        this.searchSessionHandle = 0;
        this.status = 1;
        this.videoDecoder = new VideoDecoder();
        this.dataChannel = new DataChannel();
        this.audioSender = new P2PAudioSender();
    }

    public int getStatus() {
        return this.status;
    }

    public int getMode() {
        return this.mode;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public boolean isUseRelay() {
        return this.useRelay;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public int setUserId(String userId) {
        this.userId = userId;
        return 0;
    }

    public int setPassword(String password) {
        this.password = password;
        return 0;
    }

    public String getUserId() {
        return this.userId;
    }

    public String getPassword() {
        return this.password;
    }

    /**
     * Forwards the offset only while connected. Calls made before connect are dropped, not stored.
     */
    public void setYOffset(int yOffset) {
        if (this.clientHandle != 0) {
            this.videoDecoder.setYOffset(yOffset);
            this.dataChannel.setYOffset(yOffset);
        }
    }

    public void setSessionTimeout(int timeout) {
        if (this.clientHandle != 0) {
            this.videoDecoder.setSessionTimeout(timeout);
        }
    }

    /**
     * Returns 0 when the reader has no frame, so run() sleeps. Returns -1 after an empty file
     * list. Returns 1 after any other frame, including unknown ids and file lists that fail their
     * size check. Frames with nonzero user data are app replies dispatched by message id. The rest
     * are transport messages that update mode and status. Every path that obtained a frame frees
     * it exactly once.
     */
    private int readFrame() {
        int result;
        int frame = p2ptransdk.P2PReaderGetFrame(this.readerHandle);
        if (frame == 0) {
            result = 0;
        } else if (p2ptransdk.P2PFrameGetUserData(frame) != 0) {
            int length = p2ptransdk.P2PFrameGetLength(frame);
            int msg = p2ptransdk.P2PFrameGetMsg(frame);
            // Reader sized to this frame. Each case copies the frame data in before reading; 20017
            // and 20023 skip the copy.
            PacketReader reader = new PacketReader(length);
            switch (msg) {
                case 2001: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    // Layout is three 64-byte strings, two ints, then an optional percent int.
                    // 3*64 + 2*4 = 200, so the percent at offset 200 is read only when the frame
                    // holds at least 204 bytes; otherwise it is 0.
                    String firstText = reader.readStringAt(64);
                    String secondText = reader.readStringAt(64);
                    String thirdText = reader.readStringAt(64);
                    int firstSizeMb = reader.readInt();
                    int secondSizeMb = reader.readInt();
                    int percent = length >= 204 ? reader.readInt() : 0;
                    // Concatenating with "" turns a null string into "null". The sizes become text
                    // like "512 MB" and the percent like "40%".
                    SettingsStore.getInstance().update("" + firstText, "" + secondText, "" + thirdText,
                            firstSizeMb + " MB", secondSizeMb + " MB", percent + "%");
                    // Goes through eventHandler rather than mainHandler. Both are bound to the
                    // constructing thread's Looper.
                    this.eventHandler.post(new Event2000Task(this));
                    break;
                }
                case 2003: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    // The header is state and count shorts plus a 24-byte name, which is 28 bytes;
                    // each record is nine ints, which is 36 bytes. For example, count 3 needs 28 +
                    // 108 = 136 bytes. A frame that fails the check, or a count outside 0 to 1000,
                    // is dropped without any event.
                    short listState = reader.readShort();
                    short count = reader.readShort();
                    if (count >= 0 && count <= 1000 && 28 + count * 36 <= length) {
                        String listName = reader.readStringAt(24);
                        FileListManager.FileItem[] items = new FileListManager.FileItem[count];
                        // An empty list picks the event from listState: -1 schedules
                        // SdcardMissingTask, any other value ReplayMissingTask. FileListManager is
                        // not updated in that case. The frame is freed here because the early
                        // return skips the common free below.
                        if (count == 0) {
                            if (listState == -1) {
                                this.mainHandler.post(new SdcardMissingTask(this));
                            } else {
                                this.mainHandler.post(new ReplayMissingTask(this));
                            }

                            p2ptransdk.P2PReaderFreeFrame(frame);
                            return -1;
                        }

                        // Each record holds four detail ints, two time pairs and the file size.
                        for (int index = 0; index < count; ++index) {
                            items[index] = new FileListManager.FileItem();
                            items[index].details = new int[4];
                            items[index].details[0] = reader.readInt();
                            items[index].details[1] = reader.readInt();
                            items[index].details[2] = reader.readInt();
                            items[index].details[3] = reader.readInt();
                            int beginHigh = reader.readInt();
                            int beginLow = reader.readInt();
                            int endHigh = reader.readInt();
                            int endLow = reader.readInt();
                            int fileSize = reader.readInt();
                            // One seven-slot array is reused for both the begin and end
                            // conversions. HL2Time fills it from each high/low pair.
                            int[] timeParts = new int[7];
                            p2ptransdk.HL2Time(beginHigh, beginLow, timeParts);
                            items[index].beginTime = new FileListManager.TimeStamp(timeParts);
                            p2ptransdk.HL2Time(endHigh, endLow, timeParts);
                            items[index].endTime = new FileListManager.TimeStamp(timeParts);
                            items[index].fileSize = fileSize;
                            // Date parts are not padded, while time parts are padded to two
                            // digits, so hour 9, minute 3, second 0 become "09:03:00" after the
                            // date.
                            items[index].fileName = items[index].beginTime.year + "-" + items[index].beginTime.month + "-"
                                    + items[index].beginTime.day + " "
                                    + String.format("%02d:%02d:%02d", items[index].beginTime.hour,
                                    items[index].beginTime.minute, items[index].beginTime.second);
                        }

                        // The list is stored before ReplaySuccessTask is scheduled, so its
                        // subscribers can read it from FileListManager.
                        FileListManager.getInstance().updateFileList(listName, listState, count, items);
                        this.mainHandler.post(new ReplaySuccessTask(this));
                    }
                    break;
                }
                case 2007: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    // Eight bytes: a skipped short, state, value, and a skipped short. States 0, 1
                    // and 2 map to the matching digit text; any other state leaves the text empty
                    // but is still passed on.
                    reader.readShort();
                    short state = reader.readShort();
                    short value = reader.readShort();
                    reader.readShort();
                    String stateText = "";
                    if (state == 0) {
                        stateText = "0";
                    } else if (state == 1) {
                        stateText = "1";
                    } else if (state == 2) {
                        stateText = "2";
                    }

                    ConfigStore.getInstance().update(stateText, value, state);
                    this.mainHandler.post(new Event2007Task(this));
                    break;
                }
                case 2009: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    MyEvent event = new MyEvent("2009");
                    Bundle bundle = new Bundle();
                    // Only -1 counts as failure. This event is posted straight from the read
                    // thread, not through mainHandler.
                    if (code != -1) {
                        bundle.putBoolean("success", true);
                    } else {
                        bundle.putBoolean("success", false);
                    }

                    event.set_bundle(bundle);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 2019: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    // A code of -1 produces nothing. Otherwise the code goes to messageTarget as
                    // message 1001 before the "2019" event is scheduled.
                    if (code != -1) {
                        this.sendIntMessage(1001, code);
                        this.mainHandler.post(new Event2019Task(this));
                    }
                    break;
                }
                case 2021: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    // Same pattern as 2019, but the code goes out as message 1002 and the "2021"
                    // event follows.
                    if (code != -1) {
                        this.sendIntMessage(1002, code);
                        this.mainHandler.post(new PlaybackPostTask(this));
                    }
                    break;
                }
                case 2023: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    // Unlike 2019 and 2021, the code is forwarded even when it is -1.
                    this.mainHandler.post(new ResultEvent2023Task(this, code));
                    break;
                }
                case 2025: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    // Four bytes: a skipped short, the mode byte, and a skipped byte. Message 1001
                    // is sent with -1 instead of a code, then a "2019" event carrying the mode
                    // follows.
                    reader.readShort();
                    byte modeValue = reader.readByte();
                    reader.readByte();
                    this.sendIntMessage(1001, -1);
                    this.mainHandler.post(new ModeEvent2019Task(this, modeValue));
                    break;
                }
                case 2027: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    if (reader.readInt() != -1) {
                        this.mainHandler.post(new Event1006Task(this));
                    }
                    break;
                }
                case 2047: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    this.mainHandler.post(new ResultEvent2047Task(this, code));
                    break;
                }
                case 2057: {
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    int code = reader.readInt();
                    this.mainHandler.post(new ResultEvent2057Task(this, code));
                    break;
                }
                case 20017: {
                    this.mainHandler.post(new Event20017Task(this));
                    break;
                }
                case 20019: {
                    MyEvent event = new MyEvent("20019");
                    p2ptransdk.P2PFrameGetData(frame, reader.data, length);
                    Bundle bundle = new Bundle();
                    // Only the first payload byte is used, and it goes into the bundle as "state".
                    bundle.putByte("state", reader.data[0]);
                    event.set_bundle(bundle);
                    EventBus.getDefault().post(event);
                    break;
                }
                case 20023: {
                    this.mainHandler.post(new Event20023Task(this));
                    break;
                }
                // Unknown ids are still freed and reported as handled, so the loop reads the next
                // frame immediately.
                default:
                    break;
            }

            p2ptransdk.P2PReaderFreeFrame(frame);
            result = 1;
        } else {
            int length = p2ptransdk.P2PFrameGetLength(frame);
            switch (p2ptransdk.P2PFrameGetMsg(frame)) {
                case 1:
                    // Points the client at a fixed address. No payload is read.
                    p2ptransdk.P2PClientSetAddr(this.clientHandle, "172.16.10.1-6800");
                    break;
                case 4:
                    p2ptransdk.P2PFrameGetData(frame, this.data.data, length);
                    this.data.reset();
                    // Login values 1 to 4 set mode and status: odd values give mode 0, even values
                    // mode 1, values 1 and 2 give status 1, and 3 and 4 give status 3. For
                    // example, 4 gives mode 1 and status 3, then sendPayload(1, deviceId, 1).
                    // Other values change nothing.
                    switch (this.data.readInt()) {
                        case 1:
                            this.mode = 0;
                            this.status = 1;
                            this.sendPayload(0, this.deviceId, 1);
                            break;
                        case 2:
                            this.mode = 1;
                            this.status = 1;
                            this.sendPayload(1, this.deviceId, 1);
                            break;
                        case 3:
                            this.mode = 0;
                            this.status = 3;
                            this.sendPayload(0, this.deviceId, 1);
                            break;
                        case 4:
                            this.mode = 1;
                            this.status = 3;
                            this.sendPayload(1, this.deviceId, 1);
                            break;
                        default:
                            break;
                    }
                    break;
                case 5:
                    p2ptransdk.P2PFrameGetData(frame, this.data.data, length);
                    this.data.reset();
                    int loginState = this.data.readInt();
                    // State 2 sets mode 2 and reports it with value 0. Any other state reads four
                    // shorts and uses the third as the session timeout only when it is between 1
                    // and 1000. For example, 300 is applied, while 0 or 2000 is ignored.
                    if (loginState == 2) {
                        this.mode = 2;
                        this.sendPayload(2, this.deviceId, 0);
                        Log.d("P2PFrameGetData", "密码错误  " + this.status + " === " + this.mode);
                    } else {
                        this.data.readShort();
                        this.data.readShort();
                        short quality = this.data.readShort();
                        this.data.readShort();
                        if (quality > 0 && quality <= 1000) {
                            this.setSessionTimeout(quality);
                        }
                    }
                    break;
                case 6:
                    // The payload is read and discarded. Nothing else changes.
                    p2ptransdk.P2PFrameGetData(frame, this.data.data, length);
                    this.data.reset();
                    this.data.readShort();
                    this.data.readShort();
                    break;
                default:
                    break;
            }

            p2ptransdk.P2PReaderFreeFrame(frame);
            result = 1;
        }

        return result;
    }

    /**
     * value is boxed into an Integer in obj. The message goes to messageTarget's thread.
     */
    private void sendIntMessage(int what, int value) {
        Message message = new Message();
        message.what = what;
        message.obj = value;
        this.messageTarget.sendMessage(message);
    }

    /**
     * Wraps the text and value in a PendingPayload carried as obj. readFrame passes the mode (0, 1
     * or 2) as what and deviceId as text.
     */
    public void sendPayload(int what, String text, int value) {
        P2pClient.PendingPayload payload = new P2pClient.PendingPayload();
        payload.text = text;
        payload.value = value;
        Message message = new Message();
        message.what = what;
        message.obj = payload;
        this.messageTarget.sendMessage(message);
    }

    public void onStatusReport(int code, String first, String second, String third) {
    }

    /**
     * Frames are drained back to back. The 10 ms sleep happens only when readFrame returns 0 or
     * -1. InterruptedException is swallowed, so only stopRequested ends the loop. Clearing running
     * at the end is what disconnect waits for.
     */
    @Override
    public void run() {
        int frameResult = 0;

        while (!this.stopRequested) {
            try {
                frameResult = this.readFrame();
                if (frameResult > 0) {
                    continue;
                }

                Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
        }

        this.running = false;
    }

    /**
     * A null or empty device id leaves every field, including messageTarget, unchanged. The method
     * returns 0 in all cases.
     */
    public int configure(String deviceId, String userId, String password, Handler handler, String sessionKey, boolean useRelay, String deviceName) {
        if (!TextUtils.isEmpty(deviceId)) {
            this.messageTarget = handler;
            this.deviceId = deviceId;
            this.userId = userId;
            this.password = password;
            this.sessionKey = sessionKey;
            this.useRelay = useRelay;
            this.deviceName = deviceName;
        }

        return 0;
    }

    /**
     * Order matters. The reader is created first because the client and the search session are
     * built on it. Login uses deviceId and password from configure. The thread starts only after
     * stopRequested is cleared, otherwise run() would exit immediately.
     */
    public void connect() {
        this.readerHandle = p2ptransdk.P2PCreateReader();
        this.clientHandle = p2ptransdk.P2PCreateClient(this.readerHandle, 100, 100, 15000, 0);
        this.searchSessionHandle = p2ptransdk.P2PCreateSearchSession(this.readerHandle, this.deviceId);
        p2ptransdk.P2PClientLogin(this.clientHandle, "203.0.113.10-6000", this.deviceId, "admin", this.password);
        this.videoDecoder.createReader();
        this.dataChannel.createReader();
        this.running = true;
        this.stopRequested = false;
        this.readThread = new Thread(this);
        this.readThread.start();
    }

    private void broadcastOnlineCount(int onlineCount, int maxCount, String deviceId) {
        MyEvent event = new MyEvent("com.auvilink.online.nums");
        Bundle bundle = new Bundle();
        bundle.putInt("onlineNums", onlineCount);
        bundle.putInt("maxNums", maxCount);
        bundle.putString("deviceId", deviceId);
        event.set_bundle(bundle);
        EventBus.getDefault().post(event);
    }

    public void onClosed() {
    }

    /**
     * Sets stopRequested, then joins the read thread and waits until run() has cleared running, so
     * no frame is still being read when the handles go. Logout happens before the client is
     * deleted, and the reader is deleted last because the other two were built on it. Afterwards
     * clientHandle is 0, so guarded methods become no-ops.
     */
    public int disconnect() {
        if (this.clientHandle != 0) {
            this.stopRequested = true;

            try {
                this.readThread.join();

                while (this.running) {
                    Thread.sleep(1L);
                }
            } catch (InterruptedException e) {
            }

            assert this.clientHandle != 0;

            this.videoDecoder.deleteReader();
            this.dataChannel.deleteReader();
            this.videoDecoder = null;
            this.dataChannel = null;
            p2ptransdk.P2PClientLogout(this.clientHandle);
            p2ptransdk.P2PDeleteObject(this.searchSessionHandle);
            p2ptransdk.P2PDeleteObject(this.clientHandle);
            p2ptransdk.P2PDeleteObject(this.readerHandle);
            this.clientHandle = 0;
            this.closed = true;
        }

        return 0;
    }

    int setHostAddress(String address, String port) {
        this.hostAddress = address;
        this.hostPort = port;
        return 0;
    }

    String getHostAddress() {
        return this.hostAddress;
    }

    String getHostPort() {
        return this.hostPort;
    }

    /**
     * Does nothing before connect. Returns 0 whether or not a reconnect was requested.
     */
    public int reconnect() {
        if (this.clientHandle != 0) {
            p2ptransdk.P2PClientReconnect(this.clientHandle, 10000, 10000);
        }

        return 0;
    }

    /**
     * Returns 0 without a client; otherwise returns whatever VideoDecoder reports.
     */
    public int startDecode(int first, int second, int third, StreamCallback callback) {
        return this.clientHandle == 0 ? 0 : this.videoDecoder.startDecode(this.clientHandle, first, second, third, callback);
    }

    public int stopDecode(int first, int second) {
        return this.clientHandle == 0 ? 0 : this.videoDecoder.stopDecode();
    }

    /**
     * Unlike the stream methods, this has no clientHandle check, so it passes 0 to the sender
     * before connect.
     */
    public int startAudioSend(int first, int second, int third) {
        return this.audioSender.start(this.clientHandle, first, second, third);
    }

    public int stopAudioSend() {
        return this.audioSender.stop();
    }

    public int startPlayback(int first, int second, int third, StreamCallback callback) {
        if (this.clientHandle != 0) {
            this.dataChannel.startPlayback(this.clientHandle, first, second, third, callback);
        }
        return 0;
    }

    public int stopPlayback(int first, int second) {
        if (this.clientHandle != 0) {
            this.dataChannel.stopPlayback();
        }
        return 0;
    }

    public void startRecording(String path, String fileName) {
        if (this.clientHandle != 0) {
            this.videoDecoder.startRecording(path, fileName);
        }
    }

    public void stopRecording() {
        if (this.clientHandle != 0) {
            this.videoDecoder.stopRecording();
        }
    }

    /**
     * Returns 1 when not connected and 0 otherwise. The native send result is only logged, not
     * returned.
     */
    public int sendRaw(int command, int channel, byte[] payload, int length) {
        if (this.clientHandle == 0) {
            return 1;
        } else {
            int sendResult = p2ptransdk.P2PClientSend(this.clientHandle, command, channel, payload, length);
            Log.d("ccc", sendResult + "   " + command);
            return 0;
        }
    }

    public int getModeCode() {
        return this.mode;
    }

    public boolean isClosed() {
        return this.closed;
    }

    /**
     * Packs six ints: four values, or four zeros when values is null, then start and end. A
     * non-null array needs at least four elements. Only the m_nPos bytes actually written are
     * sent, as command 2036 on channel 100.
     */
    int startReplay(int[] values, int startTime, int endTime) {
        BufferOut out = new BufferOut(64);
        if (values == null) {
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
        } else {
            out.SetIntToByteBuffer(values[0]);
            out.SetIntToByteBuffer(values[1]);
            out.SetIntToByteBuffer(values[2]);
            out.SetIntToByteBuffer(values[3]);
        }

        out.SetIntToByteBuffer(startTime);
        out.SetIntToByteBuffer(endTime);
        byte[] buffer = out.m_pBuffer;
        int position = out.m_nPos;
        this.sendRaw(2036, 100, buffer, position);
        return 0;
    }

    /**
     * Builds and sends the same 2036 request as startReplay, but also logs the start and end
     * times.
     */
    int startReplayLogged(int[] values, int startTime, int endTime) {
        BufferOut out = new BufferOut(64);
        if (values == null) {
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
            out.SetIntToByteBuffer(0);
        } else {
            out.SetIntToByteBuffer(values[0]);
            out.SetIntToByteBuffer(values[1]);
            out.SetIntToByteBuffer(values[2]);
            out.SetIntToByteBuffer(values[3]);
        }

        out.SetIntToByteBuffer(startTime);
        out.SetIntToByteBuffer(endTime);
        Log.d("aaaatime", "heighttime--" + startTime + "-----  " + endTime);
        byte[] buffer = out.m_pBuffer;
        int position = out.m_nPos;
        this.sendRaw(2036, 100, buffer, position);
        return 0;
    }

    /**
     * Command 2038 on channel 100 with no payload. It returns 0 whether or not the client is
     * connected.
     */
    int pauseReplay() {
        this.sendRaw(2038, 100, null, 0);
        return 0;
    }

    int pauseReplayLogged() {
        this.sendRaw(2038, 100, null, 0);
        return 0;
    }

    /**
     * Command 2040 on channel 100 with no payload. It returns 0 whether or not the client is
     * connected.
     */
    int stopReplay() {
        this.sendRaw(2040, 100, null, 0);
        return 0;
    }

    int stopReplayLogged() {
        this.sendRaw(2040, 100, null, 0);
        return 0;
    }

    public class DeviceNames {
        public String first = new String();
        public String second = new String();
        public String third = new String();

        public DeviceNames() {
        }
    }

    /**
     * Carried as Message.obj by sendPayload, pairing the device id text with the value (1 or 0).
     */
    public class PendingPayload {
        public String text;
        public int value;

        public PendingPayload() {
        }
    }
}
