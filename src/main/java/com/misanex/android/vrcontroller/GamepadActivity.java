/*
 * Turns touches on a pad and on up to six buttons into key events sent over a Bluetooth link that
 * GamepadConnection holds. onCreate wires the touch listeners, then takes the gamepad type from
 * the launching intent or asks GamepadListActivity for it. setGamepadType hides the buttons that
 * type lacks and opens the device chooser, and the chosen device starts GamepadConnection.connect.
 * The connection reports back only through mHandler, which updates the status text, shows toasts
 * and reopens the chooser when a link ends. mJoyStickState holds the pad state last sent, so each
 * touch sends only the directions that changed.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The gamepad of the controller phone: sends presses of its joystick and buttons as key events
 * to the VR headset phone over Bluetooth.
 */
public class GamepadActivity extends Activity {

    /**
     * Request code passed with the request for a type; onActivityResult judges the reply by its
     * result code alone.
     */
    private static final int REQUEST_GAMEPAD_TYPE = 1;

    // Button views and the key codes they send
    private static final int[][] BUTTON_KEYS = {
            {R.id.buttonA, KeyEvent.KEYCODE_BUTTON_A}, {R.id.buttonB, KeyEvent.KEYCODE_BUTTON_B},
            {R.id.buttonX, KeyEvent.KEYCODE_BUTTON_X}, {R.id.buttonY, KeyEvent.KEYCODE_BUTTON_Y},
            {R.id.buttonL1, KeyEvent.KEYCODE_BUTTON_L1}, {R.id.buttonR1, KeyEvent.KEYCODE_BUTTON_R1}};

    /**
     * When this is null, onCreate finishes before any view, listener or connection is created.
     */
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Created only after the adapter check, so onDestroy must test it for null when the activity
     * closed early.
     */
    private GamepadConnection mConnection;
    /**
     * onJoyStickTouch compares each new pad state with this one, sends the differences, then
     * replaces it.
     */
    private JoyStickButtonsState mJoyStickState = new JoyStickButtonsState();
    private TextView mTextViewStatus;
    /**
     * The connection sends the device name before its connected state change, so the name is
     * already set when the connected title is built.
     */
    private String mConnectedDeviceName;

    /**
     * Bound to the main looper, so messages posted by the connection thread change views only on
     * the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constants.MESSAGE_STATE_CHANGE:
                    // arg1 carries one of GamepadConnection's STATE_ constants; STATE_NONE and any
                    // other value show the not-connected title.
                    if (msg.arg1 == GamepadConnection.STATE_CONNECTED) {
                        mTextViewStatus.setText(getString(R.string.title_connected_to, mConnectedDeviceName));
                    } else if (msg.arg1 == GamepadConnection.STATE_CONNECTING) {
                        mTextViewStatus.setText(R.string.title_connecting);
                    } else {
                        mTextViewStatus.setText(R.string.title_not_connected);
                    }
                    break;
                case Constants.MESSAGE_DEVICE_NAME:
                    mConnectedDeviceName = msg.getData().getString(Constants.DEVICE_NAME);
                    break;
                case Constants.MESSAGE_TOAST:
                    // The toast text arrives as a string resource id stored as an int, not as
                    // text.
                    Toast.makeText(GamepadActivity.this, msg.getData().getInt(Constants.TOAST), Toast.LENGTH_SHORT).show();
                    break;
                case Constants.MESSAGE_LOST_CONNECTION:
                    // After a failed or lost link the chooser opens again so another device can be
                    // picked; this is skipped while finishing, so no dialog opens on a closing
                    // window.
                    if (!isFinishing()) showDevicesDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getDefaultAdapter returns null on a device without Bluetooth, and the gamepad cannot
        // work there.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.bt_not_available, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_gamepad);
        mTextViewStatus = findViewById(R.id.textViewGamepadStatus);
        // Created before the listeners below, which write to it on every press.
        mConnection = new GamepadConnection(mHandler);

        // Each entry holds a view id at index 0 and the key code it sends at index 1.
        for (final int[] buttonKey : BUTTON_KEYS) {
            findViewById(buttonKey[0]).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    int action = event.getActionMasked();
                    // Moves are ignored, so holding a button sends one down and one up.
                    if (action == MotionEvent.ACTION_DOWN || isRelease(action)) {
                        // ACTION_CANCEL counts as a release, so a button cannot be left pressed on
                        // the headset when the gesture is taken away.
                        mConnection.write(isRelease(action) ? KeyEvent.ACTION_UP : KeyEvent.ACTION_DOWN, buttonKey[1]);
                    }
                    // Returning false leaves the event to the button's own touch handling.
                    return false;
                }
            });
        }

        findViewById(R.id.joystickPad).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                onJoyStickTouch(view, event);
                // Returning true claims the whole gesture, so moves and the final up also reach
                // onJoyStickTouch.
                return true;
            }
        });

        // A launch without the extra goes to the type list first; its answer arrives in
        // onActivityResult.
        String gamepadType = getIntent().getStringExtra(GamepadListActivity.GAMEPAD_NAME);
        if (gamepadType == null) {
            startActivityForResult(new Intent(this, GamepadListActivity.class), REQUEST_GAMEPAD_TYPE);
        } else {
            setGamepadType(gamepadType);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancel or back on the list gives RESULT_CANCELED, and the gamepad closes without reading
        // data, which may then be null.
        if (resultCode == Activity.RESULT_OK) {
            setGamepadType(data.getStringExtra(GamepadListActivity.GAMEPAD_NAME));
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stop() ends the link without the lost-connection report, so no chooser reopens while
        // closing.
        if (mConnection != null) mConnection.stop();
    }

    /**
     * Default shows A and B, Enhanced also X and Y, Minecraft VR all six buttons.
     */
    private void setGamepadType(String gamepadType) {
        // An unknown or default type leaves both flags false, so only A and B stay visible.
        boolean enhanced = GamepadListActivity.GAMEPAD_ENHANCED_TYPE.equals(gamepadType);
        boolean minecraft = GamepadListActivity.GAMEPAD_MINECRAFT_TYPE.equals(gamepadType);
        int xyVisibility = enhanced || minecraft ? View.VISIBLE : View.GONE;
        findViewById(R.id.buttonX).setVisibility(xyVisibility);
        findViewById(R.id.buttonY).setVisibility(xyVisibility);
        findViewById(R.id.buttonL1).setVisibility(minecraft ? View.VISIBLE : View.GONE);
        findViewById(R.id.buttonR1).setVisibility(minecraft ? View.VISIBLE : View.GONE);
        // The chooser opens only once the buttons match the type.
        showDevicesDialog();
    }

    /**
     * Lists the bonded devices to choose the VR headset phone from; cancelling closes the gamepad.
     */
    private void showDevicesDialog() {
        final BTDeviceAdapter devicesAdapter = new BTDeviceAdapter(this, R.layout.device_name);
        // Only paired devices are listed; with none the dialog has no rows and can only be
        // cancelled.
        for (BluetoothDevice device : mBluetoothAdapter.getBondedDevices()) {
            devicesAdapter.add(new BTDevice(device.getName(), device.getAddress()));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_device)
                .setAdapter(devicesAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position in the adapter, filled in bonded-set
                        // order above.
                        String address = devicesAdapter.getItem(which).macAddress;
                        // connect stops any earlier attempt before starting this one.
                        mConnection.connect(mBluetoothAdapter.getRemoteDevice(address));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * A direction is pressed while the touch is more than a quarter of the pad's size from its
     * centre on that side; lifting the finger releases all. Only changed directions are sent.
     */
    private void onJoyStickTouch(View pad, MotionEvent event) {
        // On up or cancel every direction becomes released, whatever the position.
        boolean touching = !isRelease(event.getActionMasked());
        // Offsets from the pad centre: on a 200-pixel-wide pad a touch at x = 180 gives 80, beyond
        // the 50-pixel quarter, so right is pressed.
        float x = event.getX() - pad.getWidth() / 2f;
        float y = event.getY() - pad.getHeight() / 2f;
        // Arguments are left, up, right, down; a corner touch can press two directions at once,
        // but never left and right together.
        JoyStickButtonsState state = new JoyStickButtonsState(
                touching && x < -pad.getWidth() / 4f, touching && y < -pad.getHeight() / 4f,
                touching && x > pad.getWidth() / 4f, touching && y > pad.getHeight() / 4f);
        // Changes go out in the order left, up, right, down, so lifting from up-right sends up's
        // release before right's.
        sendIfChanged(mJoyStickState.leftKeyPressed, state.leftKeyPressed, KeyEvent.KEYCODE_DPAD_LEFT);
        sendIfChanged(mJoyStickState.upKeyPressed, state.upKeyPressed, KeyEvent.KEYCODE_DPAD_UP);
        sendIfChanged(mJoyStickState.rightKeyPressed, state.rightKeyPressed, KeyEvent.KEYCODE_DPAD_RIGHT);
        sendIfChanged(mJoyStickState.downKeyPressed, state.downKeyPressed, KeyEvent.KEYCODE_DPAD_DOWN);
        mJoyStickState = state;
    }

    private static boolean isRelease(int touchAction) {
        // Both end a gesture, so both must release keys.
        return touchAction == MotionEvent.ACTION_UP || touchAction == MotionEvent.ACTION_CANCEL;
    }

    private void sendIfChanged(boolean wasPressed, boolean pressed, int keyCode) {
        if (wasPressed != pressed) {
            mConnection.write(pressed ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode);
        }
    }
}
