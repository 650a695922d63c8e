/*
 * A test screen that opens a TCP or UDP link to a device through UAVNative, then sends one fixed
 * 11-value control frame at a user-set interval. onCreate wires the views and defaults to UDP, and
 * onStart puts the buttons back in the disconnected state. A successful connect must come before
 * Send is accepted; Send saves the IP and starts a Timer, and Stop or onStop cancels it. onStop
 * and a protocol change also disconnect, and the last saved IP fills the address field on the next
 * launch.
 */
package com.dormenix.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.dash.Const;
import com.rt_ufo_together.R;
import com.bravador.UAVNative;

import java.util.Timer;
import java.util.TimerTask;

public class UAVDemoActivity extends AppCompatActivity implements View.OnClickListener {
    Button btn_conn, btn_disConn, btn_send, btn_stop;
    EditText tv_ip, tv_port, et_space, tv_text;
    SharedPreferences preferences;
    UAVNative uavNative;
    /**
     * Set only by a successful connect and cleared by any disconnect path; Send refuses to start
     * while it is false.
     */
    boolean isConn = false;
    Timer timer;
    TimerTask timerTask;
    RadioGroup radioGroup;

    /**
     * 1 selects TCP and 2 UDP; the value is passed to RVSTConnect on the next connect.
     */
    private int conType;
    private int runTime = 0;
    private int[] checks = new int[]{0x01, 2, 3, 4, 5, 6, 7, 8};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_uav);
        preferences = getSharedPreferences("a", Context.MODE_PRIVATE);
        btn_conn = (Button) findViewById(R.id.btn_conn);
        btn_conn.setOnClickListener(this);
        btn_disConn = (Button) findViewById(R.id.btn_disConn);
        btn_disConn.setOnClickListener(this);
        btn_send = (Button) findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        tv_ip = (EditText) findViewById(R.id.tv_ip);
        tv_port = (EditText) findViewById(R.id.tv_port);
        et_space = (EditText) findViewById(R.id.et_space);
        conType=2;
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Changing protocol drops any open link first, so the next connect uses the new
                // conType.
                uavNative.RVSTDisConnect();
                btn_conn.setEnabled(true);
                btn_disConn.setEnabled(false);
                isConn=false;
                if(checkedId==R.id.rb_tcp) {
                    conType = 1;
                }else if(checkedId==R.id.rb_upd){
                    conType=2;
                }
            }
        });

        // The IP saved by the last Send is restored, with Const.sonix_ip used when none has been
        // saved.
        tv_ip.setText(preferences.getString("ip", Const.sonix_ip));
        uavNative = new UAVNative();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each return to the foreground starts from the disconnected state, which matches onStop,
        // where sending is cancelled and the link closed.
        btn_send.setEnabled(true);
        btn_stop.setEnabled(false);
        btn_disConn.setEnabled(false);
        btn_conn.setEnabled(true);
        isConn = false;
    }


    @Override
    public void onClick(View v) {

        int i = v.getId();
        if (i == R.id.btn_conn) {
            // An empty or non-numeric port counts as a failed connection. A return of 0 means
            // connected.
            int ok;
            try {
                ok = uavNative.RVSTConnect(tv_ip.getText().toString(), Integer.parseInt(tv_port.getText().toString()),conType,0);
            } catch (NumberFormatException e) {
                ok = -1;
            }
            if (ok == 0) {
                btn_conn.setEnabled(false);
                btn_disConn.setEnabled(true);
                isConn = true;
                Toast.makeText(this, "连接成功", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "连接失败", Toast.LENGTH_LONG).show();
            }

        } else if (i == R.id.btn_disConn) {
            uavNative.RVSTDisConnect();
            btn_conn.setEnabled(true);
            btn_disConn.setEnabled(false);
            isConn = false;
        } else if (i == R.id.btn_send) {
            if (!isConn) {
                Toast.makeText(this, "没有连接，请先连接", Toast.LENGTH_LONG).show();

            } else {
                btn_send.setEnabled(false);
                btn_stop.setEnabled(true);
                // Any earlier task and timer are cancelled first so only one timer sends frames.
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }

                // commit writes the IP synchronously, before sending starts.
                preferences.edit().putString("ip", tv_ip.getText().toString()).commit();

                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's own thread, so it touches only uavNative and the
                        // log, never views.
                        runTime++;
                        int[] cmd = new int[11];
                        //起始位
                        cmd[0] = 0xCC;
                        //左右轴
                        cmd[1] = 0x80;
                        //上下轴
                        cmd[2] = 0x80;

                        cmd[3] = 0x80;
                        //前后轴
                        cmd[4] = 0x80;
                        //指令类型
                        cmd[5] = 0x02;
                        //微调左右
                        cmd[6] = 0x50;
                        //微调上下
                        cmd[7] = 0x50;
                        //微调前后
                        cmd[8] = 0x50;
                        //校验位：cmd[1] 至 cmd[8] 依次异或
                        cmd[9] = cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8];
                        //结束位
                        cmd[10] = 0x33;

                        // With these fixed values the four 0x80 bytes cancel out, the three 0x50
                        // bytes leave 0x50, and 0x02 ^ 0x50 gives 0x52, so every frame carries 82
                        // as its check value.
                        uavNative.RVSTSendUAVData(11, cmd);
                        // Logs decimals, so each tick prints 128-128-128-128-2-80-80-80-82-51.
                        Log.d("test", cmd[1] + "-" + cmd[2] + "-" + cmd[3] + "-" + cmd[4] + "-" + cmd[5] + "-" + cmd[6] + "-" + cmd[7] + "-" + cmd[8] + "-" + cmd[9] + "-" + cmd[10]);
                    }
                };
                timer = new Timer();

                // The field gives both the initial delay and the period in ms. An empty, zero,
                // negative or non-numeric value sends nothing and gives the buttons back.
                try {
                    timer.schedule(timerTask, Integer.parseInt(et_space.getText().toString()), Integer.parseInt(et_space.getText().toString()));
                } catch (IllegalArgumentException e) {
                    // One catch covers both cases: NumberFormatException extends
                    // IllegalArgumentException, which Timer.schedule also throws for a negative
                    // delay or a non-positive period.
                    timer.cancel();
                    timer = null;
                    btn_send.setEnabled(true);
                    btn_stop.setEnabled(false);
                }
            }
        } else if (i == R.id.btn_stop) {
            // Stop runs the same cancel sequence as Send, then allows a new Send.
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            btn_send.setEnabled(true);
            btn_stop.setEnabled(false);
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Sending is cancelled whenever the screen leaves view, so no frames go out in the
        // background.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Disconnects even when no link was opened, which leaves the state onStart expects.
        uavNative.RVSTDisConnect();
    }


}
