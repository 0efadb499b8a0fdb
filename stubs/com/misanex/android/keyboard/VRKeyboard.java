/*
 * Stand-in for the VR keyboard, the input method on the VR headset phone, which is outside this
 * project: it hands the key events that the gamepad sent over Bluetooth to the page in front.
 */
package com.misanex.android.keyboard;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.IOException;
import java.io.InputStream;

public class VRKeyboard {

    /**
     * Hands each complete two-byte key event (action, then key code) that has arrived on the
     * headset end of the link to the activity.
     */
    public static void handOn(InputStream headsetEnd, Activity activity) throws IOException {
        while (headsetEnd.available() >= 2) {
            int action = headsetEnd.read();
            int keyCode = headsetEnd.read();
            activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
        }
    }
}
