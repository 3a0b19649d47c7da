// Stand-in for the MOGA controller SDK's MotionEvent: the two sticks' axes.
package com.bda.controller;

public class MotionEvent {
	private final float[] mAxes = new float[15];

	public MotionEvent(long eventTime, int controllerId, float x, float y, float z, float rz) {
		mAxes[0] = x;
		mAxes[1] = y;
		mAxes[11] = z;
		mAxes[14] = rz;
	}

	public float getAxisValue(int axis) {
		return mAxes[axis];
	}
}
