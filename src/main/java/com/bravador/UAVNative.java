package com.bravador;

public class UAVNative {

    static {
        // Loads the same four native libraries as RTVideoLive before any call.
        System.loadLibrary("SDL2");
        System.loadLibrary("mp4v2");
        System.loadLibrary("RtSDK");
        System.loadLibrary("RtMain");
    }

    /**
     * PORT_IO and PORT_UART are the values accepted by RVSTSwitchIoArUart.
     */
    public static final int PORT_IO = 0;

    public static final int PORT_UART = 1;

    /**
     * Values for the SendType argument of RVSTConnect.
     */
    public static final class SEND_TYPE{
        /** TCP发送*/
        public static final int TCP = 1;

        /** UDP发送 */
        public static final int UDP = 2;
    }

    /**  连接UAV
     * @param ip  飞控IP地址
     * @param port 飞控端口号
     * @param timeout 连接超时时间
     * @param SendType  发送类型 TCP,UDP
     */
    public static native int RVSTConnect(String ip, int port, int timeout, int SendType);

    /**
     *  创建 SubscribeDataThread
     */
    public static native void RVSTCreatSubscribeDataThread();

    /**
     * 摧毁 SubscribeDataThread
     */
    public static native void RVSTDestoryRecvSubscribeDataThread();

    /**
     * 断开UAV
     */
    public static native void RVSTDisConnect();

    /**
     * 发送UAV数据
     * @param sendSize 发送UAV数据包数量
     * @param uavdatas 发送UAV数据包
     */
    public static native int RVSTSendUAVData(int sendSize, int[] uavdatas);

    /**
     * 订阅UAV数据
     * @param subscribeFrequence 设置接收UAV频率
     */
    public static native void RVSTSubscribe(int subscribeFrequence);

    /**
     * 设置主口
     * @param ioArUart PORT_IO 或 PORT_UART
     */
    public static native void RVSTSwitchIoArUart(int ioArUart);

}
