/*
 * Drives the image settings screen. getVideoState requests the camera's video status, and the
 * reply supplies the WDR, mirror and flip states plus the list of selectable video modes with the
 * current one's index. Replies arrive as EventBus Bundles on the main thread, and each set*_res
 * reply becomes a boolean callback. setVideoModel relies on the mode list parsed from the last
 * status reply, so getVideoState must have completed first.
 */
package com.dormenix.presenter;

import android.os.Bundle;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.dormenix.other.PreviewModeParseUtils;
import com.dormenix.presenter.inter.SettingImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * usage:  图像设置
 */
public class SettingImagePresenter extends BasePresenter<SettingImageView> {

    SettingImageView settingImageView;

    /**
     * Holds the mode list built from the last capability value. setVideoModel reads bitrate, fps
     * and resolution from it by position.
     */
    PreviewModeParseUtils previewModeParseUtils;

    public SettingImagePresenter(SettingImageView mView) {
        super(mView);
        settingImageView = mView;
        // Pairs with the unregister in dettach.
        EventBus.getDefault().register(this);
        previewModeParseUtils = new PreviewModeParseUtils();
    }

    /**
     *  视频状态信息   属于socket 服务
     */

    public void getVideoState(){
        openProgressDialog();
        setTimeOut();
        rtDeviceCmdUtils.GetVideoStatus();
    }

    /**
     * socket  监听
     *
     * @param bundle
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSocketEvent(Bundle bundle) {
        String callBackType = bundle.getString("socket_msg_type");
        if (callBackType == null) {
            return;
        }
        if (callBackType.equals("socket_send_faile")) {
            Toast.makeText(settingImageView.getMyContext(), R.string.connect_not_ready, Toast.LENGTH_SHORT).show();
        } else if (callBackType.equals("socket_connect_faile")) {

        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = bundle.getString("socket_msg_receive");
            // Any received message closes the dialog and cancels the timeout, even replies to
            // setters that never opened them.
            closeProgressDialog();
            cancleTimeout();
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");
                if ("getvideostatus_res".equals(cmd_type)) {
                    int wdr = json.getInt("wdr");
                    int mirror = json.getInt("mirror");
                    int flip = json.getInt("flip");
                    int capability = json.getInt("capability");
                    int resolution = json.getInt("resolution");
                    int fps = json.getInt("fps");
                    int bitrate = json.getInt("bitrate");

                    // A parse failure is only printed, so the mode list callback is skipped while
                    // the WDR, mirror and flip callback below still runs.
                    try {
                        previewModeParseUtils.parseCapability(capability, PreviewModeParseUtils.KIND_PREVIEW);
                        // Finds where the device's current resolution, fps and bitrate sit in the
                        // list shown to the user.
                        int index = previewModeParseUtils.getShowArrayPosition(resolution, fps, bitrate);
                        settingImageView.getVideoModelCallBack(previewModeParseUtils.getShowArray(),index);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    settingImageView.getVideoStatusCallBack(wdr, mirror, flip);
                }else if("setwdr_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    // Each setter reply counts as success only for its one fixed status value.
                    settingImageView.setWDRCallback(status==66048?true:false);

                }else if("setflip_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    settingImageView.setFlipCallback(status==71168?true:false);

                }else if("setmirror_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    settingImageView.setMirrorCallback(status==70912?true:false);

                }else if("setvideoparameters_res".equals(cmd_type)){

                    int status = json.getInt("status");
                    settingImageView.setVideoParamesCaqllBack(status==71680?true:false);

                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }

    @Override
    public void dettach() {
        super.dettach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        closeProgressDialog();
        Toast.makeText(settingImageView.getMyContext(), R.string.overtime, Toast.LENGTH_SHORT).show();
    }


    /**
     * 设置视频格式
     */


    public void setVideoModel(int _position){

        // _position must index the list from the last parseCapability call. The three values are
        // passed in bitrate, fps, resolution order.
        int bitrate = previewModeParseUtils.getBitrate(_position);
        int fps = previewModeParseUtils.getFPS(_position);
        int resolution = previewModeParseUtils.getResolution(_position);
        rtDeviceCmdUtils.SetVideoParameters(bitrate,fps,resolution);
    }

    /**
     * 宽动态范围
     */
    public void setWdrState(int _state) {
        // Unlike getVideoState, the setters send without a progress dialog or timeout, and the
        // result arrives only through the reply callback.
        rtDeviceCmdUtils.SetWDR(_state);
    }

    /**
     * 镜像
     */
    public void setMirrorState(int _state) {
        rtDeviceCmdUtils.SetMIRROR(_state);
    }


    /**
     * 翻转
     */
    public void setFilpState(int _state) {
        rtDeviceCmdUtils.SetFLIP(_state);
    }

}
