/*
 * Declares static native entry points for an RTSP session, each returning int; the native library
 * must be loaded before any call, or the JVM throws UnsatisfiedLinkError.
 */
package com.bravador;

import android.view.Surface;

public class RTVideoRtspSD {
	
	public static native int init();
	public static native int DrawInit(Surface videoSurface);
	public static native int runEventLoopLive();
	public static native int setupLive(String rtsp_url);
	public static native int subSessionLive(int i);
	public static native int playLive();
	public static native int stopLive();
	public static native int rtspSeek(double pos1, double pos2);
	public static native int getRtspVideoLength();
	public static native int tearDown();
}
