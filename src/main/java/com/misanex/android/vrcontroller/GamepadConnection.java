package com.misanex.android.vrcontroller;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bluetooth connection of the gamepad to the VR headset phone.
 * Connects off the main thread, writes key events and reports to the Handler with the Constants codes.
 */
public class GamepadConnection {

    // Serial Port Profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Connection states, sent as arg1 of MESSAGE_STATE_CHANGE
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private final Handler mHandler;
    private int mState = STATE_NONE;
    private ConnectThread mThread;

    public GamepadConnection(Handler handler) {
        mHandler = handler;
    }

    public synchronized void connect(BluetoothDevice device) {
        stop();
        mThread = new ConnectThread(device);
        setState(STATE_CONNECTING);
        mThread.start();
    }

    /**
     * Ends the connection without reporting it as lost.
     */
    public synchronized void stop() {
        if (mThread != null) {
            mThread.cancel();
            mThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Sends one key event as two bytes, the KeyEvent action then the key code; only while connected.
     */
    public synchronized void write(int action, int keyCode) {
        if (mState != STATE_CONNECTED) return;
        try {
            mThread.mOutStream.write(new byte[]{(byte) action, (byte) keyCode});
        } catch (IOException e) {
            // The reading thread reports the lost connection
        }
    }

    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    private synchronized void connectionEnded(ConnectThread thread, int toastText) {
        // A connection that stop() ended is not reported
        if (mThread != thread) return;
        mThread = null;
        setState(STATE_NONE);
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putInt(Constants.TOAST, toastText);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        mHandler.obtainMessage(Constants.MESSAGE_LOST_CONNECTION).sendToTarget();
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mDevice;
        private BluetoothSocket mSocket;
        private OutputStream mOutStream;

        ConnectThread(BluetoothDevice device) {
            mDevice = device;
        }

        public void run() {
            InputStream inStream;
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                inStream = mSocket.getInputStream();
                mOutStream = mSocket.getOutputStream();
            } catch (IOException e) {
                cancel();
                connectionEnded(this, R.string.unable_to_connect);
                return;
            }
            synchronized (GamepadConnection.this) {
                if (mThread != this) {
                    cancel();
                    return;
                }
                Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
                Bundle bundle = new Bundle();
                bundle.putString(Constants.DEVICE_NAME, mDevice.getName());
                msg.setData(bundle);
                mHandler.sendMessage(msg);
                setState(STATE_CONNECTED);
            }
            try {
                // The headset phone sends nothing; the end of the stream means the link is gone
                while (inStream.read() != -1) {
                }
            } catch (IOException e) {
            }
            cancel();
            connectionEnded(this, R.string.connection_lost);
        }

        void cancel() {
            try {
                if (mSocket != null) mSocket.close();
            } catch (IOException e) {
            }
        }
    }
}
