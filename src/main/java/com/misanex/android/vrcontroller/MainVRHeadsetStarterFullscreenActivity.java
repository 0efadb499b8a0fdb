/*
 * Runs the headset-side start screen, which guides the user to enable the VR keyboard and make it
 * the default input method. Both setup buttons open the system input method picker. An
 * InputMethodChangeReceiver registered in onCreate and unregistered in onDestroy, plus calls from
 * onCreate, onResume, onPause and focus changes, keep the status label in step with the current
 * default. A gamepad or D-pad key release switches the label to CONNECTED until the next refresh,
 * and onCreate turns Bluetooth on when the adapter exists and is off.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

public class MainVRHeadsetStarterFullscreenActivity extends Activity {

    private View mPlayVideoInstructionButton;
    private TextView mTextViewIsServerReady;
    private BroadcastReceiver mReceiver;
    private TextView textViewIsServerReady;
    private TextView textViewConnectMsg;
    private TextView textViewIsReadyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vr_headset_starter_fullscreen);

        IntentFilter filter = new IntentFilter(Intent.ACTION_INPUT_METHOD_CHANGED);
        mReceiver = new InputMethodChangeReceiver();

        // Registered with this activity, so it must be unregistered in onDestroy to avoid leaking
        // the receiver.
        this.registerReceiver(mReceiver, filter);

        Button buttonKeyboardEnable = findViewById(R.id.buttonKeyboardEnable);
        Button buttonKeyboardSetDefault = findViewById(R.id.buttonKeyboardSetDefault);

        textViewIsServerReady = findViewById(R.id.textViewIsReady);
        textViewConnectMsg = findViewById(R.id.textViewConnectMsg);
        textViewIsReadyInfo = findViewById(R.id.textViewIsReadyInfo);

        // On Android 7.0 and later the button shows a settings path as plain text; earlier
        // versions get tagged text with line breaks and bold.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            buttonKeyboardEnable.setText(Html.fromHtml("1. Enable VR Gamepad at Android Settings -> General Management -> Language and input -> Virtual keyboard -> Manage keyboards -> Enable VR Gamepad"));
        } else {
            buttonKeyboardEnable.setText(Html.fromHtml("1. Add and Enable <br/><b>VR Controller Keypad</b>:<br/><small>use 'SET UP INPUT METHODS' <br/>or 'ADD KEYBOARDS' link<small>"));
        }
        buttonKeyboardSetDefault.setText(Html.fromHtml("2. Set <b>VR Controller Keypad</b> as Default Input Method"));

        // Both setup buttons run the same picker call.
        buttonKeyboardEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Let the user pick the input method
                showInputMethodPicker();
            }
        });
        buttonKeyboardSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Let the user pick the input method
                showInputMethodPicker();
            }
        });

        // Sets the initial label state before any broadcast arrives; this relies on
        // textViewIsReady being in the layout just set.
        InputMethodChangeReceiver.showServerReadyState(this);

        ImageButton imageButtonBT = findViewById(R.id.imageButtonBT);
        imageButtonBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivity(intentOpenBluetoothSettings);
            }
        });

        // getDefaultAdapter gives null on devices without Bluetooth, which skips the enable call.
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; unregistering a receiver that was never
        // registered would throw.
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        InputMethodChangeReceiver.showServerReadyState(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodChangeReceiver.showServerReadyState(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The input method picker is a dialog, so choosing from it changes focus without pausing;
        // this refresh catches that case.
        InputMethodChangeReceiver.showServerReadyState(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Any gamepad or D-pad key shows CONNECTED. It stays until the next showServerReadyState call
     * overwrites it, for example on a focus change.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        // Listen for specific key presses
        if(isGamepadKeyPressed(keyCode)){
            // Show the connected state
            textViewIsServerReady.setVisibility(View.VISIBLE);
            textViewIsServerReady.setTextColor(Color.parseColor("#47ACFF"));
            textViewIsServerReady.setText("CONNECTED");
            if(textViewIsReadyInfo != null) textViewIsReadyInfo.setVisibility(View.GONE);
            if(textViewConnectMsg != null) {
                textViewConnectMsg.setText(R.string.vrheadsetConnectMsgConnected);
                textViewConnectMsg.setVisibility(View.VISIBLE);
            }
        }
        // Returning false reports the key as not handled, whatever the superclass returned.
        return false;
    }

    private boolean isGamepadKeyPressed(int keyCode) {
        boolean isGamepad = KeyEvent.isGamepadButton(keyCode);
        boolean isDPadUp = keyCode == KeyEvent.KEYCODE_DPAD_UP;
        boolean isDPadRight = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
        boolean isDPadDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
        boolean isDPadLeft = keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
        boolean isDPadCenter = keyCode == KeyEvent.KEYCODE_DPAD_CENTER;

        // Example: KEYCODE_BUTTON_A passes through isGamepadButton, KEYCODE_DPAD_LEFT passes
        // through its own test, and a letter key gives false.
        return isGamepad || isDPadUp || isDPadRight || isDPadDown || isDPadLeft || isDPadCenter;
    }

    private void showInputMethodPicker() {
        InputMethodManager imeManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service is unavailable, the user gets a short toast instead of the picker.
        if (imeManager != null) {
            imeManager.showInputMethodPicker();
        } else {
            Toast.makeText(this, R.string.not_possible_im_picker, Toast.LENGTH_SHORT).show();
        }
    }
}
