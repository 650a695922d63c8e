/*
 * Base for presenters bound to a view of type T, shared by the file presenters here. It holds a
 * one-shot timeout, a progress dialog and a device command helper. setTimeOut posts one runnable
 * on a Handler that calls the subclass's onTimeOut after the delay, and cancleTimeout removes it.
 * The dialog is built from the view's context, so it needs mView set, which dettach clears.
 */
package com.dormenix.presenter;

import android.app.ProgressDialog;
import android.os.Handler;

import com.rt_ufo_together.R;
import com.dormenix.other.RTDeviceCmdUtils;
import com.dormenix.presenter.inter.BaseView;

public abstract class BasePresenter<T extends BaseView> {

	public static final int TIMEOUT = 12*1000;
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the presenter, and
	 * throws if that thread has none.
	 */
	final Handler handler = new Handler();  
	/**
	 * One shared runnable: posting it twice schedules two onTimeOut calls, while cancleTimeout
	 * removes every pending one.
	 */
	final TimeRunnable timeRunnable = new TimeRunnable();
	ProgressDialog pDialog;
	
	public T mView;
	
	public RTDeviceCmdUtils rtDeviceCmdUtils;
	

	public void dettach() {
		mView = null;
	}

	public RTDeviceCmdUtils getRtDeviceCmdUtils() {
		return rtDeviceCmdUtils;
	}

	public void setRtDeviceCmdUtils(RTDeviceCmdUtils rtDeviceCmdUtils) {
		this.rtDeviceCmdUtils = rtDeviceCmdUtils;
	}


	public BasePresenter(T mView) {
		this.mView = mView;
	}
	
	public void setTimeOut(){
		handler.postDelayed(timeRunnable, TIMEOUT);
	}
	
	public void setTimeOut(int ms){
		handler.postDelayed(timeRunnable, ms);
	}
	
	public void cancleTimeout(){
		handler.removeCallbacks(timeRunnable);
	}
	
	private class TimeRunnable  implements Runnable {  
	    @Override  
	    public void run() {  
	    	onTimeOut();
	    }  
	}
	
	public abstract void onTimeOut();

	public void openProgressDialog(){
		// Dismisses any dialog still showing before making a new one, so only one is visible.
		closeProgressDialog();
		pDialog = new ProgressDialog(mView.getMyContext());
		pDialog.setMessage(mView.getMyContext().getString(R.string.please_wait));
		pDialog.setIndeterminate(true);
		pDialog.show();
	}
	public void closeProgressDialog(){
		if(pDialog != null
				&& pDialog.isShowing()){
			pDialog.dismiss();
		}
	}

	
}
