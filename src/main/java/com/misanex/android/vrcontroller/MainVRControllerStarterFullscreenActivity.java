/*
 * Runs the controller-side start screen. The user picks a gamepad type with a radio group, and the
 * connect button starts GamepadActivity carrying the matching type code under
 * GamepadListActivity.GAMEPAD_NAME. Picking the Minecraft option also reveals a link to
 * MinecraftInstructionsActivity. onCreate marks the status label READY without any check, and
 * turns Bluetooth on when the adapter exists and is off.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class MainVRControllerStarterFullscreenActivity extends Activity {

    public static final String TAG = "MainVRControllerStarterFullscreenActivity";

    private TextView mTextViewIsServerReady;
    private BroadcastReceiver mReceiver;
    private RadioButton radioGamepadDefaultButton;
    private RadioButton radioGamepadMinecraftButton;
    private RadioGroup radioGamepadMode;
    private TextView textViewShowMinecraftInstructions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vr_controller_starter_fullscreen);
        radioGamepadMode = findViewById(R.id.radioGamepadMode);
        radioGamepadDefaultButton = findViewById(R.id.radioGamepadDefault);
        radioGamepadMinecraftButton = findViewById(R.id.radioGamepadMinecraft);
        textViewShowMinecraftInstructions = findViewById(R.id.textViewShowMinecraftInstructions);

        Button buttonControllerConnect = findViewById(R.id.buttonControllerConnect);
        // Html.fromHtml turns the br and b tags into a line break and bold text on the button.
        buttonControllerConnect.setText(Html.fromHtml("2. Connect to<br/><b>VR Headset</b> phone"));
        buttonControllerConnect.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Read at click time, so the choice made just before tapping is the one sent.
                int selectedGamepadRadioId = radioGamepadMode.getCheckedRadioButtonId();
                Intent myIntent = new Intent(MainVRControllerStarterFullscreenActivity.this, GamepadActivity.class);
                if(radioGamepadMinecraftButton.getId() == selectedGamepadRadioId) {
                    myIntent.putExtra(GamepadListActivity.GAMEPAD_NAME, GamepadListActivity.GAMEPAD_MINECRAFT_TYPE);
                } else if(radioGamepadDefaultButton.getId() == selectedGamepadRadioId) {
                    myIntent.putExtra(GamepadListActivity.GAMEPAD_NAME, GamepadListActivity.GAMEPAD_DEFAULT_TYPE);
                }
                startActivity(myIntent);
            }
        });

        ImageButton imageButtonBT = findViewById(R.id.imageButtonBT);
        imageButtonBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentOpenBluetoothSettings = new Intent();
                intentOpenBluetoothSettings.setAction(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                // Opens the system Bluetooth settings so the user can pair devices.
                startActivity(intentOpenBluetoothSettings);
            }
        });

        // Unlike the headset screen, readiness here is set to READY directly; textViewConnectMsg
        // may be absent and is null-checked.
        try {
            TextView textViewIsServerReady = findViewById(R.id.textViewIsReady);
            TextView textViewConnectMsg = findViewById(R.id.textViewConnectMsg);
            textViewIsServerReady.setVisibility(View.VISIBLE);
            textViewIsServerReady.setTextColor(Color.parseColor("#17e600"));
            textViewIsServerReady.setText("READY");
            if(textViewConnectMsg != null) textViewConnectMsg.setVisibility(View.VISIBLE);
        } catch (ClassCastException e) {

        }

        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter gives null on devices without Bluetooth, which skips the enable call.
        if(bluetoothAdapter != null && !bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Opens the Minecraft instructions screen; the View parameter fits a layout onClick handler.
     */
    public void onShowMinecraftInstructionsClick(View view){
        // Launch the Minecraft instructions page
        Intent myIntent = new Intent(this, MinecraftInstructionsActivity.class);
        startActivity(myIntent);
    }

    /**
     * The clicked view must be a RadioButton because of the cast. Only a checked Default or
     * Minecraft button changes the instructions link, and other ids fall to the default case.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioGamepadDefault:
                if (checked)
                    textViewShowMinecraftInstructions.setVisibility(View.GONE);
                break;
            case R.id.radioGamepadMinecraft:
                if (checked)
                    textViewShowMinecraftInstructions.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

}
