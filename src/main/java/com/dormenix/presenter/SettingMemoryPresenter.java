/*
 * Drives the storage screen: it asks the device for free and total SD card space and offers an SD
 * format after confirmation. Replies arrive as EventBus Bundles on the main thread, and a
 * socket_connect_success event also triggers a space query. isGetSDSpace keeps at most one space
 * query in flight, and a successful format clears it and queries again so the view shows the new
 * figures.
 */
package com.dormenix.presenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.rt_ufo_together.R;
import com.bravador.RTDeviceCmd;
import com.dormenix.presenter.inter.SettingMemoryView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * usage:   存储
 */
public class SettingMemoryPresenter extends BasePresenter<SettingMemoryView> {

    SettingMemoryView settingMemoryView;

    /**
     * Guards against sending a second space query while one is pending. It is reset by the reply,
     * after a format and in dettach(), so a query whose reply is lost blocks later queries.
     */
    boolean isGetSDSpace = false;

    public SettingMemoryPresenter(SettingMemoryView mView) {
        super(mView);
        settingMemoryView = mView;
        EventBus.getDefault().register(this);
        isGetSDSpace = false;
    }

    /**
     *  获取 存储空间
     */
    public void getSDSpace(){

        // The dialog and timeout start even when nothing is sent, so a skipped query ends through
        // onTimeOut unless another message arrives first.
        openProgressDialog();
        setTimeOut();
        // Sends only when RTDeviceCmd reports a connection and no earlier query is pending.
        if(RTDeviceCmd.checkConnectState()&&!isGetSDSpace) {
            isGetSDSpace = true;
            rtDeviceCmdUtils.GetSDSpace();
        }else{
            Log.d("test"," socket not connect ");
        }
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
            Toast.makeText(settingMemoryView.getMyContext(), R.string.connect_not_ready, Toast.LENGTH_SHORT).show();
        }else if(callBackType.equals("socket_connect_success")){
            Log.d("test"," socket connect success ");
            // Querying on connect fills the screen as soon as the socket is up.
            getSDSpace();

        }else if(callBackType.equals("socket_connect_faile")){

        } else if (callBackType.equals("socket_msg_receive")) {
            String receInfo = bundle.getString("socket_msg_receive");
            closeProgressDialog();
            cancleTimeout();
            try {
                JSONObject json = new JSONObject(receInfo);
                String cmd_type = json.getString("type");

                if("getsdspace_res".equals(cmd_type)){
                    // Cleared on the reply so the next getSDSpace call can send again.
                    isGetSDSpace = false;
                    int errorcode = json.getInt("errorcode");
                    //剩余
                    double sdspace = (int) json.getDouble("sdspace");

                    // sdspace is first cut to its integer part, then the optional sdspace_decimals
                    // field is added: 12.7 with decimals 0.5 gives 12.5.
                    if(json.has("sdspace_decimals")){
                        double sdspace_decimals = json.getDouble("sdspace_decimals");
                        sdspace += sdspace_decimals;
                    }

                    //总大小
                    double totalspace = json.getDouble("totalspace");

                    // Unlike sdspace, totalspace is not truncated before its optional decimals are
                    // added.
                    if(json.has("totalspace_decimals")){
                        double totalspace_decimals = json.getDouble("totalspace_decimals");
                        totalspace += totalspace_decimals;
                    }

                    settingMemoryView.getSDSpaceCallBack(errorcode, sdspace, totalspace);

                }else if("setsdformat_res".equals(cmd_type)){
                    int status = json.getInt("status");
                    // Only status 66816 counts as a successful format.
                    if (66816==status){
                        //获取sd space
                        isGetSDSpace = false;
                        getSDSpace();
                        Toast.makeText(settingMemoryView.getMyContext(), R.string.format_success, Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(settingMemoryView.getMyContext(), R.string.format_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        }
    }


    /**
     * Asks the user to confirm, and only the OK button sends the format command. Cancel just
     * dismisses the dialog.
     */
    public void formatSD(){

        AlertDialog.Builder builder = new AlertDialog.Builder(settingMemoryView.getMyContext());
        builder.setTitle(R.string.warning_title);
        builder.setMessage(R.string.format_device_sd_scard_message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openProgressDialog();
                // Allows 60*1000 ms, one minute, for the format reply before onTimeOut fires.
                setTimeOut(60*1000);
                rtDeviceCmdUtils.SetSDFormat();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // 创建
        final AlertDialog dialog = builder.create();
        // 显示
        dialog.show();
    }

    @Override
    public void dettach() {
        super.dettach();
        // Clears the pending flag and stops the event delivery started in the constructor.
        isGetSDSpace = false;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTimeOut() {
        // A timeout here is reported to the user as a failure to find the SD card.
        closeProgressDialog();
        Toast.makeText(settingMemoryView.getMyContext(), R.string.sd_find_faile, Toast.LENGTH_SHORT).show();

    }
}
