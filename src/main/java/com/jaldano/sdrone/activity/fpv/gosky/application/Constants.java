/*
 * Fixed connection and app settings: video server host and port, the RTSP URL built from them,
 * preferences file name and command send interval.
 */
package com.jaldano.sdrone.activity.fpv.gosky.application;

public class Constants {   
	
	public static final String SERVER_ADDRESS = "192.168.1.1"; 
	public static final int SERVER_PORT = 7070; 
	public static final String RTSP_ADDRESS = "rtsp://" + SERVER_ADDRESS + ":" + SERVER_PORT + "/webcam"; 
	  
	public static final String PREFS_NAME = "Prefs";  
	
	public static final int SEND_COMMAND_INTERVAL = 40;
}
