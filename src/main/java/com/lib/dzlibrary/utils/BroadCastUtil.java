/*
 * Sends broadcasts for a caller-chosen list of actions to a single callback, through one static
 * receiver. Registering stores the listener, then registers that shared receiver. Because both are
 * static, a later registration replaces the listener for every earlier caller. Exceptions from
 * registering or unregistering are printed and swallowed.
 */
package com.lib.dzlibrary.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 广播工具类，一个Activity只能注册一次广播
 */

public class BroadCastUtil {

    /**
     * 接口，实现接收广播
     */
    public static interface OnBroadcastReceiverListener {
        void onReceive(Context context, Intent inte, String action);
    }

    /**
     * Holds only the most recent listener.
     */
    static OnBroadcastReceiverListener listener;

    static BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards against a null listener passed at registration.
            if (listener != null) {
                listener.onReceive(context, intent, intent.getAction());
            }
        }
    };

    /**
     * 已维度列表的形式注册要接受的广播
     *
     * @param context  联系上下文
     * @param actions  监听广播列表
     * @param listener 回调
     */
    public static void registBroadCastListener(Context context, String[] actions,
                                               OnBroadcastReceiverListener listener) {
        BroadCastUtil.listener = listener;
        IntentFilter filter = new IntentFilter();
        // A null actions array throws here, outside the try.
        for (String action : actions) {
            filter.addAction(action);
        }
        try {
            context.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unRrgistBroadCastListener(Context context) {
        try {
            // Unregistering when nothing is registered throws; the exception is caught below.
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
