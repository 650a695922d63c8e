/*
 * Collects compile-time values shared across the app: feature switches, keys and a redirect scope
 * for social login, the server and push host, a default camera address and ID, event action
 * strings, and numeric command codes. Command codes come in request/response pairs where the
 * response is the request plus one. Event senders and listeners must use the same action string
 * for an event to match. Nothing here is computed at run time, so changing a value needs a rebuild
 * of every class that inlines it.
 */
package com.example.valtalia.other;

public class Constants {


    /**
     * Nested holder for a single switch; as a static final boolean, every read of it is folded in
     * at compile time.
     */
    public static class Flags{
        public static final boolean enabled = false;
    }

      public static final boolean isSoftDecode=true;

    public static final String SINAWEIBO_USER_REDIRECTURL = "http://www.sina.com";

    /**
     * The scope is one comma-separated string built by concatenation, so each added entry needs
     * its own trailing comma, as the pieces before the last one show.
     */
    public static final String SINAWEIBO_USER_SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static final String QQ_APPID="YOUR_QQ_APP_ID";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static final String SINAWEIBO_USER_APPKEY = "YOUR_WEIBO_APP_KEY";

    public static final String SERVER_URL = "http://ms.camview.example/ipc";
    public static final String PUSH_ADDRESS = "ps.camview.example";

    public static final boolean ISSUPPORTSEARCH = false;
    public static final String SAVE_IMG = "lastimg";
    public static final String CAMERA_IP = "172.16.10.1";
    public static final String CAMERA_ID = "700C0703B02720207";
    /**
     * Device types are strings, not ints, so compare them with equals.
     */
    public static final String TYPE_CAMERA = "0";
    public static final String TYPE_BELL = "1";
    public static final String EVENT = "event";
    public static final String EVENT_NUM = "eventNum";
    /**
     * Each request code is even and its response is the next odd number, e.g. 20016 and 20017;
     * keep that pairing when adding codes.
     */
    public static final int SETUCMDPLN_FLIPCAMERA_REQ = 20016;
    public static final int SETUCMDPLN_FLIPCAMERA_RSP = 20017;
    public static final int SETUCMDPLN_FLYCTRLMENU_REQ = 20022;
    public static final int SETUCMDPLN_FLYCTRLMENU_RSP = 20023;
    public static final int GETUCMDPLN_FLIPCAMERA_REQ = 20018;
    public static final int GETUCMDPLN_FLIPCAMERA_RSP = 20019;
    public static final int GETUCMDPLN_FLYCTRLMENU_REQ = 20020;
    public static final int GETUCMDPLN_FLYCTRLMENU_RSP = 20021;
    public static final int UCMDPLN_FLYCTRLPARAM_REQ = 20080;
    public static final int UCMDPLN_FLYCTRLPARAM_RSP = 20081;

    /**
     * These action strings name events; ImageSaver, for one, posts ACTION_SAVE_IMG_SUCCESS and
     * ACTION_IMG_SHORT_SUCCESS on the EventBus.
     */
    public static final String ACTION_GET_EVENT = "com.auvilink.get.event";
    public static final String ACTION_USER_LOGIN_SUCCESS = "com.auvilink.login.success";
    public static final String ACTION_USER_LOGINOUT = "com.auvilink.loginout";
    public static final String ACTION_ADD_DEVICE_FINISH = "com.auvilink.add.finish";
    public static final String ACTION_ADD_DEVICE_FAILED = "com.auvilink.add.failed";
    public static final String ACTION_SEARCH_NEARBY_DEVICE = "com.auvilink.nearby.device";
    public static final String ACTION_NONE_SD_CARD = "com.auvilink.none_sdcard";
    public static final String ACTION_NONE_REPLAY_DATA = "com.auvilink.none_replay";
    public static final String ACTION_PLAYING = "com.auvilink.playing";
    public static final String ACTION_SET_WIFI_SUCCESS = "com.auvilink.setwifi.success";
    public static final String ACTION_GET_REPLAY_SUCCESS = "com.auvilink.getreplay.success";
    public static final String ACTION_IMG_SHORT_SUCCESS = "com.auvilink.short.success";
    public static final String ACTION_SAVE_IMG_SUCCESS = "com.auvilink.save.success";
    public static final String ACTION_GET_RESPONSEMSG = "com.auvilink.responsemsg";
    public static final String ACTION_FINISH_ALL_ACTIVITY = "com.auvilink.finishallactivity";

    public static final String MSG_GET_WIFI_SUCCESS = "com.getwifi.success";
    /**
     * Holds the same text as ACTION_GET_REPLAY_SUCCESS, so a string comparison cannot tell the two
     * apart.
     */
    public static final String MSG_GET_REPLAY_DATA = "com.auvilink.getreplay.success";

    public static final int P2PCMDREQ_STARTPLAYBACK = 2036;
    public static final int P2PCMDRSP_STARTPLAYBACK = 2037; //开始回放
    public static final int P2PCMDREQ_PAUSEPLAYBACK = 2038;
    public static final int P2PCMDRSP_PAUSEPLAYBACK = 2039;
    public static final int P2PCMDREQ_STOPPLAYBACK = 2040;
    public static final int P2PCMDRSP_STOPPLAYBACK = 2041;



    public static final String ACTION_SEND_FLOW_RATE="com.auvilink.flow.rate";
    public static final String ACTION_SEND_REPLAY_SEEK = "com.auvilink.replay.seek";
    /**
     * As signed bytes, 102 is 0x66 and -103 is 0x99 (153 unsigned).
     */
    public static final byte CONTROL_HEADER = 102;
    public static final byte CONTROL_TAILOR = -103;

    /**
     * Message codes span 1001 to 1010 with no repeats, though they are not declared in numeric
     * order.
     */
    public static final int MSG_REPSW_RESPONSE = 1003;
    public static final int MSG_TIMEZONE_RESPONSE = 1001;
    public static final int MSG_TIME_RESPONSE = 1002;
    public static final int MSG_FORMAT_SDCARD_RESPONSE = 1004;
    public static final int MSG_SET_VIDEO_DPI = 1005;
    public static final int MSG_SET_RECODE_MODE = 1006;
    public static final int MSG_SET_BODY_SENSITY = 1007;
    public static final int MSG_SET_MOVE_INFO = 1008;
    public static final int MSG_GET_NEARBY_DEVICE = 1009;
    public static final int MSG_GET_FLOW_RATE = 1010;

    public static final String ACTION_UPDATE_STATE = "com.auvilink.updateState";
    public static final String ACTION_SEND_ONLINE_NUMS = "com.auvilink.online.nums";
}
