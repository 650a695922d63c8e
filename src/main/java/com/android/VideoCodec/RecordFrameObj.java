/*
 * Holds one queued video frame: its bytes, a timestamp and a key-frame flag. The array is stored
 * by reference, so any edits the recorder makes to its bytes reach the caller's array.
 */
package com.android.VideoCodec;

public class RecordFrameObj {
	int mTimeStamp;
	byte [] framedata;
	boolean isKeyFrame = false;
	
	public RecordFrameObj(byte [] data,int timeStamp,boolean iFrame){
		this.mTimeStamp = timeStamp;
		this.framedata = data;
		this.isKeyFrame = iFrame;
	}
	
	public void setTimeStamp(int timeStamp){
		this.mTimeStamp = timeStamp;
	}
	
	public int getTimeStamp(){
		return this.mTimeStamp;
	}
	
	public void setIFrameTag(boolean iFrame){
		this.isKeyFrame = iFrame;
	}
	
	public boolean getIframeTag(){
		return this.isKeyFrame;
	}
	
	public void setData(byte [] data){
		this.framedata = data;
	}
	
	public byte [] getData(){
		return this.framedata;
	}
	
}
