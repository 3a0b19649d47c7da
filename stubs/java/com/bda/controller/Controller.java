// Stand-in for the MOGA controller SDK's Controller: keeps the listener, delivers events on its Handler.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
	private static Controller mInstance = null;
	private ControllerListener mListener = null;
	private Handler mHandler = null;

	public static Controller getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new Controller();
		}
		return mInstance;
	}

	public boolean init() {
		return true;
	}

	public void setListener(ControllerListener listener, Handler handler) {
		mListener = listener;
		mHandler = handler;
	}

	public void exit() {
		mListener = null;
	}

	// Input from the device: the event reaches the listener on its Handler.
	public void deliver(final Object event) {
		mHandler.post(new Runnable() {
			public void run() {
				if (event instanceof KeyEvent) {
					mListener.onKeyEvent((KeyEvent) event);
				} else if (event instanceof MotionEvent) {
					mListener.onMotionEvent((MotionEvent) event);
				} else {
					mListener.onStateEvent((StateEvent) event);
				}
			}
		});
	}
}
