/*
 * Drives the recording settings screen: each public method sends one device command through the
 * inherited rtDeviceCmdUtils, and the reply comes back as a Bundle on the default EventBus, where
 * onSocketEvent branches on the JSON "type" and calls the matching SettingRecordView method.
 * previewModeParseUtils links the two directions: the status reply fills it and setRecordModel
 * reads from it.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.PreviewModeParseUtils;
import com.dormenix.presenter.inter.SettingRecordView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingRecordPresenter extends BasePresenter<SettingRecordView> {
    SettingRecordView settingRecordView;
    /**
     * Filled by parseCapability on each getrecordstatus_res; the index sent to the view and any
     * position later passed to setRecordModel refer to its list.
     */
    PreviewModeParseUtils previewModeParseUtils;

    public SettingRecordPresenter(SettingRecordView mView) {
        super(mView);
        this.settingRecordView = mView;
        // From here until dettach, every Bundle posted to the default bus reaches onSocketEvent,
        // including replies meant for other screens.
        EventBus.getDefault().register(this);
        previewModeParseUtils=new PreviewModeParseUtils();
    }

    public void getRecordCapability() {
        openProgressDialog();
        //超时处理
        setTimeOut();
        rtDeviceCmdUtils.GetRecordStatus();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType != null) {
            if (callBackType.equals("socket_send_faile")) {
                Toast.makeText(settingRecordView.getMyContext(), R.string.connect_not_ready, Toast.LENGTH_SHORT).show();
            } else if (callBackType.equals("socket_connect_faile")) {
            } else if (callBackType.equals("socket_msg_receive")) {
                String receInfo = bundle.getString("socket_msg_receive");
                // Done for every received message before its type is read, so an unrelated reply
                // also ends the wait.
                closeProgressDialog();
                cancleTimeout();
                // Bad JSON or a missing field throws JSONException, which is printed; no view
                // method runs for that message.
                try {
                    JSONObject json = new JSONObject(receInfo);
                    String cmd_type = json.getString("type");
                    if ("getrecordstatus_res".equals(cmd_type)) {
                        int capability = json.getInt("capability");
                        int length = json.getInt("length");
                        double recstatus = json.getDouble("recstatus");
                        int loop = json.getInt("loop");
                        int resolution = json.getInt("resolution");
                        int fps = json.getInt("fps");
                        int bitrate = json.getInt("bitrate");

                        // Builds the record mode list, then looks up the current mode; arguments
                        // go in as resolution, fps, bitrate.
                        previewModeParseUtils.parseCapability(capability,PreviewModeParseUtils.KIND_RECORD);
                        int index = previewModeParseUtils.getShowArrayPosition(resolution,fps,bitrate);
                       settingRecordView.getRecordCapabilityCallBack(previewModeParseUtils.getShowArray(),index);
                       settingRecordView.getRecordStateCallBack(recstatus,loop,length);
                    } else if ("setrecordstatus_res".equals(cmd_type)) {
                        // Each set reply compares status with its own fixed code: here 67072 gives
                        // true and any other value, such as 0, gives false.
                        int status = json.getInt("status");
                        settingRecordView.setRecordStateCallBack(67072 == status);
                    } else if ("setlooprecordstatus_res".equals(cmd_type)) {
                        int status = json.getInt("status");
                       settingRecordView.setLoopRecordStateCallBack(74240 == status);
                    } else if ("setrecordlength_res".equals(cmd_type)) {
                        int status = json.getInt("status");
                       settingRecordView.setLoopRecordLengthCallBack(72960 == status);
                    } else if ("setrecordparameters_res".equals(cmd_type)) {
                        int status = json.getInt("status");
                        settingRecordView.setRecordModelCallBack(73216 == status);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The setters arm no timeout; the progress dialog closes when the next message is received.
     */
    public void setRecordState(int state) {
        openProgressDialog();
        rtDeviceCmdUtils.SetRecordStatus(state);
    }
    public void setLoopRecordState(int state) {
        openProgressDialog();
        rtDeviceCmdUtils.SetLoopRecordStatus(state);
    }
    public void setLoopRecordLength(int length) {
        openProgressDialog();
        rtDeviceCmdUtils.SetRecordLength(length);
    }
    /**
     * Turns a list position back into its three values, which the device call takes in the order
     * bitrate, fps, resolution.
     */
    public void setRecordModel(int modelPosition) {
        int bitrate=previewModeParseUtils.getBitrate(modelPosition);
        int fps=previewModeParseUtils.getFPS(modelPosition);
        int resolution=previewModeParseUtils.getResolution(modelPosition);
        rtDeviceCmdUtils.SetRecordParameters(bitrate, fps, resolution);
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        closeProgressDialog();
        Toast.makeText(settingRecordView.getMyContext(), R.string.overtime, Toast.LENGTH_SHORT).show();

    }
}
