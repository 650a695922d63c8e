/*
 * Holds a control channel's minimum, center and maximum values.
 */
package com.jaldano.sdrone.entity;

/**
* 控制数据
*/
public class Control{

	public int MIN;
	public int MID;
	public int MAX;
	
	public Control(int min,int mid,int max){
		this.MIN = min;
		this.MID = mid;
		this.MAX = max;
	}
}
