package com.obtelin.nba;

import android.util.Log;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.TreeMap;

/**
 * Forwards MOGA controller input to native code as button indices, stick axes and state.
 */
public class MogaControllerListener implements ControllerListener {
    public native void nativeOnKeyEvent(int keyCode, int action);
    public native void nativeOnMotionEvent(float x, float y);
    public native void nativeOnStateEvent(int state, int power);
    
    // Moga key code -> native button index
    final TreeMap<Integer, Integer> mKeyMaps = new TreeMap<Integer, Integer>();
    static{
    	System.loadLibrary("nba2k14");
    }
    public MogaControllerListener(){
    	// Maps the sixteen listed key codes onto consecutive native button indices 0 to 15, in
    	// insertion order. For example, 19 maps to 0 and 109 maps to 15.
    	mKeyMaps.put(19, 0);
    	mKeyMaps.put(20, 1);
    	mKeyMaps.put(21, 2);
    	mKeyMaps.put(22, 3);
    	mKeyMaps.put(96, 4);
    	mKeyMaps.put(97, 5);
    	mKeyMaps.put(99, 6);
    	mKeyMaps.put(100, 7);
    	mKeyMaps.put(102, 8);
    	mKeyMaps.put(103, 9);
    	mKeyMaps.put(104, 10);
    	mKeyMaps.put(105, 11);
    	mKeyMaps.put(106, 12);
    	mKeyMaps.put(107, 13);
    	mKeyMaps.put(108, 14);
    	mKeyMaps.put(109, 15);
    }
    @Override
    public void onKeyEvent(KeyEvent event) {
    	Log.e("MOGA_CONTROLLER", String.valueOf(event.getKeyCode()));
        nativeOnKeyEvent(mKeyMaps.get(event.getKeyCode()), event.getAction());
    }
 
    @Override
    public void onMotionEvent(MotionEvent event) {
        // Axis 0 is passed as x and axis 1 as y.
        nativeOnMotionEvent(event.getAxisValue(0), event.getAxisValue(1));
    }
 
    @Override
    public void onStateEvent(StateEvent event) {
        // The state event's action value goes to the native power argument.
        nativeOnStateEvent(event.getState(), event.getAction());
    }
}
