/*
 * Launch screen with start, settings and help buttons plus the app version. Start and settings
 * read the current Wi-Fi IPv4 address through intToIp and use its text to choose the next
 * activity, or the FH flag passed to settings. The ring preference is reloaded in onStart, so a
 * change made in settings applies on return, and playVoice only sounds when it is set.
 */
package com.jaldano.sdrone.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormenix.ui.BaseActivity;
import com.jaldano.sdrone.R;
import com.jaldano.sdrone.activity.fpv.MainFPVActivity;
import com.jaldano.sdrone.utils.SaveData;
import com.jaldano.sdrone.utils.SoundPlayUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView farui_btn_start;
    private ImageView farui_btn_set;
    private ImageView farui_btn_help;
    TextView farui_tv_version;
    private WifiManager wifiManager;

    boolean isRing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        IntView();
        bindEvent();
        wifiManager = (WifiManager)getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);

       farui_tv_version.setText("v"+ getVersion());

        // Sound setup here is unconditional, so playVoice can play as soon as isRing is true.
        SoundPlayUtils.init(HomeActivity.this);
    }
    /**
     * The looked-up package is this app's own, so a missing package is treated as impossible and
     * raises AssertionError instead of returning null.
     */
    private String getVersion() {
        PackageManager m = getApplicationContext().getPackageManager();
        try {
            return m.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError();
        }
    }

    @Override
    public void OnServiceConnected() {

    }

    public void IntView() {
        farui_btn_start = (ImageView) findViewById(R.id.farui_btn_start);
        farui_btn_set = (ImageView) findViewById(R.id.farui_btn_set);
        farui_btn_help = (ImageView) findViewById(R.id.farui_btn_help);
       farui_tv_version = (TextView) findViewById(R.id.farui_tv_version);
    }

    public void bindEvent() {
        farui_btn_start.setOnClickListener(this);
        farui_btn_set.setOnClickListener(this);
        farui_btn_help.setOnClickListener(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start rather than in onCreate, so toggling ring in SettingActivity takes
        // effect when the user comes back.
        isRing = SaveData.getRing();
    }

    @Override
    public void onClick(View v) {
        Log.d("test", "onClick");
        switch (v.getId()) {

            case R.id.farui_btn_start: {        //打开
                playVoice();
                // MainActivity is the default target; it is replaced only when Wi-Fi is on and the
                // address text matches one of the two prefixes, tested in order.
                int time = 500; //延时500ms启动
                final Intent finalIntent = new Intent(HomeActivity.this, MainActivity.class);
                if (wifiManager.isWifiEnabled()) {
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    int ipAddress=wifiInfo.getIpAddress();
                    String ip = intToIp(ipAddress);
                    Log.d("test", "ip = " + ip);
                    if(ip!=null&&ip.contains("172.16.")){
                        finalIntent.setClass(HomeActivity.this, MainFHActivity.class);
                        finalIntent.putExtra("FH",true);
                    }else if(ip!=null&&ip.contains("192.168.1")){
                        finalIntent.setClass(HomeActivity.this, MainFPVActivity.class);
                        finalIntent.putExtra("FPV",true);
                    }
                }

                // The launch waits 500 ms on the button's message queue after the ding has
                // started, so finalIntent must be fully set before posting.
                farui_btn_start.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(finalIntent);
                    }
                }, time);
            }
            break;
            case R.id.farui_btn_help: {     //帮助
                Intent intent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.farui_btn_set: {   //设置
                Intent intent = new Intent(HomeActivity.this, SettingActivity.class);

                // FH flag: an SSID containing FH gives true; otherwise, with Wi-Fi on, true unless
                // the address contains 192.168.99; with Wi-Fi off it stays false.
                if (wifiManager.getConnectionInfo().getSSID().contains("FH")) {
                    intent.putExtra("FH", true);
                } else {
                    intent.putExtra("FH", false);
                    if (wifiManager.isWifiEnabled()) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        int ipAddress=wifiInfo.getIpAddress();
                        String ip = intToIp(ipAddress);
                        Log.d("test", "ip = " + ip);
                        if(ip!=null&&ip.contains("192.168.99")){
                            intent.putExtra("FH", false);
                        }else {
                            intent.putExtra("FH", true);
                        }
                    }

                }
                startActivity(intent);
            }
            break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 将int类型的IP转换成正常显示的IP
     *
     * @return
     */
    public String intToIp(int ipAddress) {
        if (ipAddress != 0) {
            return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "."
                    + ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
        } else { //当ipAddress为0时，获取本地地址
            return getLocalIpAddress();
        }
    }

    /**
     * 获取本地ip地址
     *
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
                    .hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first address, over all interfaces in enumeration order, that is
                    // neither loopback nor link-local, which may be IPv6 or from a non-Wi-Fi
                    // interface; no match or a SocketException yields null.
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }
    /**
     * Plays the ding only when the ring preference loaded in onStart is on.
     */
    private void playVoice(){
        if (isRing){
            SoundPlayUtils.play(SoundPlayUtils.SOUND_DING);
        }
    }
}
