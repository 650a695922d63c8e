/*
 * Declares the static native recording and decoding calls of the library loaded as "Recorder",
 * with no instance state.
 */
package com.android.VideoCodec;

public class H264Decoder {
	static 
	{
		// A load failure is only printed, so any later native call here throws
		// UnsatisfiedLinkError.
		try{
			 System.loadLibrary("Recorder");
		}catch (UnsatisfiedLinkError ule){
			  System.out.println("loadLibrary(Recorder)," + ule.getMessage());
		}
	}
	
	  public  static   native boolean initRecoder(String path,int width,int height,int framerate) ;
	  public  static   native void    recordAudio(byte[] data,int length) ;	
	  public  static   native void    recordVideo(byte[] data,int length,int iFrame) ;
	  public  static   native boolean closeVideoRecorder() ;
	  public  static   native boolean closeRecoder() ;
	  public  static   native void    codecInit2();
	  public  static   native int     frameDecodeFast(byte[] src,int srcLen,byte[] dst);
	
}
