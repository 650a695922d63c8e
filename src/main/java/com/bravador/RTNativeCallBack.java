package com.bravador;

import android.content.Context;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;

/**
 * The Java end the RT native library calls back into, once registered with RTDeviceCmd.SetCallBack.
 * Each command-socket message and stream event becomes the EventBus Bundle the presenters
 * subscribe to; video and audio frames go to the two listeners.
 */
public class RTNativeCallBack {

    public interface VideoSteamCallBack {
        void onVideoData(byte[] data, int timeStamp, int len);
    }

    public interface OnAudioStream {
        void AudioStreamBack(byte[] pcm, int timeStamp, int len);
    }

    /**
     * One static listener of each kind for the whole process; while it is null, frames of that
     * kind are dropped.
     */
    public static VideoSteamCallBack videoSteamCallBack;
    public static OnAudioStream onAudioStream;

    private static RTNativeCallBack instance;

    public static synchronized RTNativeCallBack getInstance(Context context) {
        if (instance == null) {
            instance = new RTNativeCallBack();
        }
        return instance;
    }

    /**
     * The command socket: type is socket_connect_success, socket_connect_faile, socket_send_faile
     * or socket_msg_receive, whose message (a JSON reply, or a chunk of a binary list) comes as
     * both text and bytes.
     */
    public void onSocketCallBack(String type, byte[] message) {
        Bundle bundle = new Bundle();
        bundle.putString("socket_msg_type", type);
        // With no message, only the type is posted and the two receive keys are absent.
        if (message != null) {
            // The reply is posted both as text and as bytes, because a binary list chunk need not
            // survive UTF-8 decoding.
            bundle.putString("socket_msg_receive", new String(message, StandardCharsets.UTF_8));
            bundle.putByteArray("socket_msg_receive_byte", message);
        }
        EventBus.getDefault().post(bundle);
    }

    /** A stream event; value and data carry what the event type says. */
    public void onJniCallBack(String type, int value, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putString("jni_msg_type", type);
        // type must not be null, since switching on a null String throws NullPointerException.
        switch (type) {
            case "sdcard_state":
                // Any nonzero value counts as true.
                bundle.putBoolean("isHaveSDCard", value != 0);
                break;
            case "rec_running":
                bundle.putBoolean("isRecordOn", value != 0);
                break;
            case "start_resolution":
                bundle.putInt("resolution", value);
                break;
            case "jni_msg_type_capcity":
                bundle.putInt("capcity", value);
                break;
            case "jni_msg_type_sd_format":
                bundle.putInt("format", value);
                break;
            case "jni_msg_type_rvs":
                bundle.putByteArray("data", data);
                bundle.putInt("port", value);
                break;
            // Unknown event types are still posted, carrying only their type.
            default:
                break;
        }
        EventBus.getDefault().post(bundle);
    }

    /** Playback of a recorded file: type 17 total frames, 18 seek result (1 done), 19 end. */
    public void onVideoInfoCallBack(int type, int data) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putInt("data", data);
        EventBus.getDefault().post(bundle);
    }

    public void onVideoData(byte[] data, int timeStamp, int len) {
        // The listener is read once into a local, so one cleared by another thread between the
        // check and the call cannot be dereferenced as null.
        VideoSteamCallBack listener = videoSteamCallBack;
        if (listener != null) {
            listener.onVideoData(data, timeStamp, len);
        }
    }

    public void onAudioData(byte[] pcm, int timeStamp, int len) {
        OnAudioStream listener = onAudioStream;
        if (listener != null) {
            listener.AudioStreamBack(pcm, timeStamp, len);
        }
    }
}
