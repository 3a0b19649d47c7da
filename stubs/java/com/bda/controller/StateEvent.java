// Stand-in for the MOGA controller SDK's StateEvent.
package com.bda.controller;

public class StateEvent {
	private final int mState;
	private final int mAction;

	public StateEvent(long eventTime, int controllerId, int state, int action) {
		mState = state;
		mAction = action;
	}

	public int getState() {
		return mState;
	}

	public int getAction() {
		return mAction;
	}
}
