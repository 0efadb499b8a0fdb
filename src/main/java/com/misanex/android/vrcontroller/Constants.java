/*
 * Shared message type codes, all distinct from 1 to 7, and the string keys used with them for
 * toast text, device name and state.
 */
package com.misanex.android.vrcontroller;

public interface Constants {

    String TOAST = "toast";

    // Message types
    int MESSAGE_STATE_CHANGE = 1;
    int MESSAGE_READ = 2;
    int MESSAGE_WRITE = 3;
    int MESSAGE_DEVICE_NAME = 4;
    int MESSAGE_TOAST = 5;
    int MESSAGE_LONG_TOAST = 6;
    int MESSAGE_LOST_CONNECTION = 7;

    // Key names
    String DEVICE_NAME = "device_name";
    String STATE = "state";
}
