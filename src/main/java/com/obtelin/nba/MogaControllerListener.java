/*
 * Forwards MOGA controller events to native code. Key events are translated through mKeyMaps from
 * Android key codes to button indices, motion events pass the X and Y axis values, and state
 * events pass the event's state and action. The native library is loaded statically so the three
 * native methods can bind.
 */
package com.obtelin.nba;

import static android.view.KeyEvent.*;
import static android.view.MotionEvent.AXIS_X;
import static android.view.MotionEvent.AXIS_Y;

import android.util.Log;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

import java.util.TreeMap;

public class MogaControllerListener implements ControllerListener {
    public native void nativeOnKeyEvent(int keyCode, int action);
    /**
     * Receives the stick position as read from AXIS_X and AXIS_Y.
     */
    public native void nativeOnMotionEvent(float x, float y);
    public native void nativeOnStateEvent(int state, int power);
    
    // Moga key code -> native button index
    final TreeMap<Integer, Integer> mKeyMaps = new TreeMap<Integer, Integer>();
    static{
    	System.loadLibrary("nba2k14");
    }
    public MogaControllerListener(){
    	// Maps the sixteen listed key codes onto consecutive native button indices 0 to 15, in
    	// insertion order.
    	mKeyMaps.put(KEYCODE_DPAD_UP, 0);
    	mKeyMaps.put(KEYCODE_DPAD_DOWN, 1);
    	mKeyMaps.put(KEYCODE_DPAD_LEFT, 2);
    	mKeyMaps.put(KEYCODE_DPAD_RIGHT, 3);
    	mKeyMaps.put(KEYCODE_BUTTON_A, 4);
    	mKeyMaps.put(KEYCODE_BUTTON_B, 5);
    	mKeyMaps.put(KEYCODE_BUTTON_X, 6);
    	mKeyMaps.put(KEYCODE_BUTTON_Y, 7);
    	mKeyMaps.put(KEYCODE_BUTTON_L1, 8);
    	mKeyMaps.put(KEYCODE_BUTTON_R1, 9);
    	mKeyMaps.put(KEYCODE_BUTTON_L2, 10);
    	mKeyMaps.put(KEYCODE_BUTTON_R2, 11);
    	mKeyMaps.put(KEYCODE_BUTTON_THUMBL, 12);
    	mKeyMaps.put(KEYCODE_BUTTON_THUMBR, 13);
    	mKeyMaps.put(KEYCODE_BUTTON_START, 14);
    	mKeyMaps.put(KEYCODE_BUTTON_SELECT, 15);
    }
    @Override
    public void onKeyEvent(KeyEvent event) {
    	// Logs each raw key code at error level before translating it.
    	Log.e("MOGA_CONTROLLER", String.valueOf(event.getKeyCode()));
        // Example: KEYCODE_BUTTON_A maps to 4, so pressing A sends index 4 along with the key's
        // action.
        nativeOnKeyEvent(mKeyMaps.get(event.getKeyCode()), event.getAction());
    }
 
    @Override
    public void onMotionEvent(MotionEvent event) {
        nativeOnMotionEvent(event.getAxisValue(AXIS_X), event.getAxisValue(AXIS_Y));
    }
 
    @Override
    public void onStateEvent(StateEvent event) {
        // The event's action is passed as the native power argument.
        nativeOnStateEvent(event.getState(), event.getAction());
    }
}
