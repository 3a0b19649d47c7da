// Stand-in for the MOGA controller SDK's KeyEvent.
package com.bda.controller;

public class KeyEvent {
	private final int mKeyCode;
	private final int mAction;

	public KeyEvent(long eventTime, int controllerId, int keyCode, int action) {
		mKeyCode = keyCode;
		mAction = action;
	}

	public int getKeyCode() {
		return mKeyCode;
	}

	public int getAction() {
		return mAction;
	}
}
