/*
 * Keeps the stick ranges for each flight axis and one shared flag byte whose bits carry switch
 * commands. Bit edits go through byte2Binary and binary2Byte, which turn the byte into an
 * eight-slot 0/1 array with the high bit first and back again; bit2Byte combines them to set a
 * single bit. Latched switches (headless, roll, return, light) set or clear their bit directly.
 * Momentary ones go through setBitAutoChange, which raises a bit and has a ControlThread lower it
 * about a second later. Every write to CONTROL_FLAG in this class happens under the class lock.
 */
package com.jaldano.sdrone.utils;

import android.util.Log;

import com.jaldano.sdrone.entity.Control;

import java.math.BigInteger;

public class ControlUtil {
	
	/*----------------------------飞控指令变量----------------------------*/
	
	//左右范围0-255，中位为128
	public static Control CONTROL_LEFT_RIGHT = new Control(0,128,255);
	//左右微调范围-24至24，中位为0
	public static Control FINE_TUNING_LEFT_RIGHT = new Control(-24,0,24);
	
	
	//前后范围0-255，中位为128
	public static Control CONTROL_BEFORE_AFTER = new Control(0,128,255);
	//前后微调范围-24至24，中位为0
	public static Control FINE_TUNING_BEFORE_AFTER = new Control(-24,0,24);
	
	
	//左右转向范围0-255，中位为128
	public static Control CONTROL_LEFT_RIGHT_TURN = new Control(0,128,255);
	//左右转向微调范围-48至48，中位为0
	public static Control FINE_TUNING_LEFT_RIGHT_TURN = new Control(-48,0,48);
	
	
	//油门范围0-255，中位为128
	public static Control CONTROL_ACCELERATOR = new Control(0,128,255);

	
	//飞机标记位格式
	public static byte CONTROL_FLAG = Long.valueOf("00000000",2).byteValue();


	
	/*----------------------------飞控指令变量----------------------------*/
	
	/**
	 * 2进制数组转换byte字节
	 * 
	 * @param byte7 最高位，byte0 为最低位
	 * @return
	 */
	public static byte binary2Byte(int byte7, int byte6, int byte5, int byte4,
			int byte3, int byte2, int byte1, int byte0) {
		// Joins the eight digits into a base-2 string; any argument other than 0 or 1 makes it
		// unparsable, so a 2 throws NumberFormatException.
		String tempStr = "" + byte7 + byte6 + byte5 + byte4 + byte3 + byte2
				+ byte1 + byte0;
		BigInteger bigInteger = new BigInteger(tempStr, 2);
		// byteValue keeps only the low eight bits, so "10000000" (128) comes back as -128.
		return bigInteger.byteValue();
	}

	/**
	 * byte字节转换2进制数组
	 * 
	 * @param byte1
	 * @return 下标0为最高位
	 */
	public static int[] byte2Binary(byte byte1) {
		int[] byte8 = new int[8];
		// Fills from the last slot, taking the lowest bit on each pass, so 5 gives
		// [0,0,0,0,0,1,0,1]. The sign-extending shift on negative bytes is harmless because only
		// eight bits are read.
		for (int index = byte8.length - 1; index >= 0; index--) {
			byte8[index] = (byte1 & 1);
			byte1 = (byte) (byte1 >> 1);
		}
		return byte8;
	}

	/**
	 * 设置某一位byte
	 * 
	 * @param src 源byte
	 * @param index 设置哪一位
	 * @param value 设置成什么
	 */
	public static byte bit2Byte( byte src, int index, int value) {
		int[] binary = byte2Binary(src);
		// Bits count from the low end, so bit 0 lands in slot 7 and bit 7 in slot 0.
		binary[binary.length - 1 - index] = value;
		return binary2Byte(binary[0], binary[1], binary[2], binary[3], binary[4],binary[5], binary[6], binary[7]);
	}
	
	/**
	 * 第3位静止
	 */
	public static void setFlyStop(){
		setBitAutoChange(2);
	}
	/**
	 * 第1位上升
	 */
	public static void setFlyUp(){
		setBitAutoChange(0);
	}
	/**
	 * 第2位下降
	 */
	public static void setFlyDown(){
		setBitAutoChange(1);
	}
	
	/**
	 * 第6位返航
	 */
	public static synchronized void setFlyBack(boolean isOpen){
		CONTROL_FLAG  = bit2Byte(CONTROL_FLAG, 5, isOpen?1:0);
	}
	
	
	/**
	 * 第6位，旋转视频
	 */
	public static void setRotateVideo(){
		setBitAutoChange(5);
	}
	
	/**
	 * 第8位校准
	 */
	public static void setFlyCalibration(){
		setBitAutoChange(7);
	}
	
	/**
	 * 切换无头模式，返回切换后的状态
	 */
	public static synchronized boolean setFlyNoHead(){
		byte tempFlag = CONTROL_FLAG;
		// Slot 3 of the array holds bit 4, the same bit written below, so the call flips it and
		// returns the new state.
		boolean isOpen = byte2Binary(tempFlag)[3]==1?true:false;
		CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 4, isOpen?0:1);
		return isOpen?false:true;
	}
	
	//设置无头模式
	public static synchronized void setFlyNoHead(boolean isNohead){
		CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 4, isNohead?1:0);
	}
	
	/**
	 * 设置360度横滚
	 */
	public static synchronized void setFly360Roll(boolean isOpen){
		CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 3, isOpen?1:0);
	}
	
	
	private static synchronized void setBitAutoChange(int bit){
		// If the previous pulse is still pending, its bit is lowered now, so only the newest
		// pulse's bit stays raised.
		if(controlThread!=null&&!controlThread.isThreadDone()){
			System.out.println("刚才的线程未完成延时");
			CONTROL_FLAG = bit2Byte(CONTROL_FLAG, controlThread.getBit(), 0);
		}
		CONTROL_FLAG = bit2Byte(CONTROL_FLAG, bit, 1);
		controlThread = new ControlThread(bit);
		controlThread.start();
	}
	
	static ControlThread controlThread;
	
	static class ControlThread extends Thread implements Runnable{
		
		private int bit;
		private boolean isThreadDone;
		
		public int getBit() {
			return bit;
		}

		public ControlThread(int bit){
			this.bit = bit;
			isThreadDone = false;
		}
		
		public boolean isThreadDone(){
			return isThreadDone;
		}
		
		/**
		 * Waits about one second before lowering its bit; an interrupt only cuts the wait short.
		 */
		public void run() {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			// A pulse that a newer one has replaced leaves the flag alone: its bit was cleared when
			// the newer pulse began.
			synchronized (ControlUtil.class) {
				if (controlThread == this) CONTROL_FLAG = bit2Byte(CONTROL_FLAG, bit, 0);
			}
			isThreadDone = true;
		}
		
	};
	
	/**
	 * Latched like the other on/off switches: bit 6 stays as set until the next call.
	 */
	public static synchronized void setLight(boolean isOpen){
		CONTROL_FLAG = bit2Byte(CONTROL_FLAG, 6, isOpen?1:0);
		Log.d("isOpen",""+(isOpen?1:0));
	}
	
}
