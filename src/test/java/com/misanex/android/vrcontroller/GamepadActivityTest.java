/*
 * Runs GamepadActivity end to end under Robolectric against a shadow Bluetooth socket for one
 * bonded device. The setup pairs a named device and creates its socket with the service UUID
 * GamepadConnection uses; tests read the gamepad's bytes from its output sink and break the link
 * through it. The connection works on its own thread, so idleUntil polls while running the main
 * looper's messages. The tests cover the bytes of buttons and pad, the type choice, and the
 * chooser reopening after a failed or a lost link.
 */
package com.misanex.android.vrcontroller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.misanex.android.keyboard.VRKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GamepadActivityTest {

    /**
     * Tests read the gamepad's writes from this socket's output sink and end links by closing it
     * or its input feeder.
     */
    private BluetoothSocket socket;

    @Before
    public void pairHeadsetPhone() throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:55");
        // This name makes the connected status read "Connected to Headset phone".
        shadowOf(headset).setName("Headset phone");
        // A single bonded device, so chooser row 0 is always this headset.
        shadowOf(adapter).setBondedDevices(Collections.singleton(headset));
        socket = headset.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /**
     * Up to 500 rounds of 10 ms, about five seconds; each round runs pending main-looper messages
     * so handler posts from the connection thread take effect, and the final assert fails on
     * timeout.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void touch(View view, int action, float x, float y) {
        // Coordinates are relative to the view; down and event times are both zero.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static void pressAndRelease(View button) {
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    private static GamepadActivity chooseHeadsetOnDefaultGamepad() {
        // Giving the type in the intent skips the type list, so setup ends with the device chooser
        // open.
        Intent intent = new Intent().putExtra(GamepadListActivity.GAMEPAD_NAME, GamepadListActivity.GAMEPAD_DEFAULT_TYPE);
        GamepadActivity gamepad = Robolectric.buildActivity(GamepadActivity.class, intent).setup().get();
        // Picking row 0 starts the connection to the only bonded device.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        return gamepad;
    }

    private static GamepadActivity connectedDefaultGamepad() throws InterruptedException {
        GamepadActivity gamepad = chooseHeadsetOnDefaultGamepad();
        // The text needs both the device-name and the connected-state messages handled.
        idleUntil(() -> StarterPagesTest.text(gamepad, R.id.textViewGamepadStatus).equals("Connected to Headset phone"));
        return gamepad;
    }

    private static void idleUntilDevicesShownAgain(String toast) throws InterruptedException {
        // The chooser opened at launch; a newer one proves the lost-connection message reached the
        // handler.
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gamepadSendsButtonsAndJoystickToTheChosenHeadsetPhone() throws Exception {
        GamepadActivity gamepad = connectedDefaultGamepad();
        assertEquals(View.VISIBLE, gamepad.findViewById(R.id.buttonB).getVisibility());
        assertEquals(View.GONE, gamepad.findViewById(R.id.buttonX).getVisibility());

        pressAndRelease(gamepad.findViewById(R.id.buttonA));
        View pad = gamepad.findViewById(R.id.joystickPad);
        float w = pad.getWidth(), h = pad.getHeight();
        // The centre is within a quarter of the size on both axes, so nothing is sent.
        touch(pad, MotionEvent.ACTION_DOWN, w * 0.5f, h * 0.5f);
        // x is 0.4 of the width right of centre, past the quarter, so right goes down.
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.9f, h * 0.5f);
        // y is 0.4 of the height above centre, so up goes down while right stays held.
        touch(pad, MotionEvent.ACTION_MOVE, w * 0.9f, h * 0.1f);
        // Lifting releases both, up before right, by the fixed send order.
        touch(pad, MotionEvent.ACTION_UP, w * 0.9f, h * 0.1f);

        InputStream headsetEnd = shadowOf(socket).getOutputStreamSink();
        // Everything written so far: six events at two bytes each, twelve bytes.
        byte[] received = new byte[headsetEnd.available()];
        headsetEnd.read(received);
        assertArrayEquals(new byte[]{
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A,
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP,
                KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT}, received);
    }

    @Test
    public void headsetPageShowsConnectedWhenTheGamepadPressesAButton() throws Exception {
        // With this input method the headset page starts out READY.
        StarterPagesTest.setDefaultInputMethod(StarterPagesTest.VR_KEYBOARD);
        Activity headsetPage = Robolectric.setupActivity(MainVRHeadsetStarterFullscreenActivity.class);
        assertEquals("READY", StarterPagesTest.text(headsetPage, R.id.textViewIsReady));

        pressAndRelease(connectedDefaultGamepad().findViewById(R.id.buttonA));
        // The bytes the gamepad wrote go to VRKeyboard with the headset page, which must then
        // switch to CONNECTED.
        VRKeyboard.handOn(shadowOf(socket).getOutputStreamSink(), headsetPage);
        assertEquals("CONNECTED", StarterPagesTest.text(headsetPage, R.id.textViewIsReady));
    }

    @Test
    public void gamepadListReturnsTheTappedTypeOrCancels() {
        Activity list = Robolectric.setupActivity(GamepadListActivity.class);
        ListView gamepads = list.findViewById(R.id.available_gamepads);
        assertEquals(3, gamepads.getCount());
        // The third row must return the type string "3".
        shadowOf(gamepads).performItemClick(2);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("3", shadowOf(list).getResultIntent().getStringExtra(GamepadListActivity.GAMEPAD_NAME));

        Activity backedOut = Robolectric.setupActivity(GamepadListActivity.class);
        // Backing out must finish the list with RESULT_CANCELED.
        backedOut.onBackPressed();
        assertTrue(backedOut.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(backedOut).getResultCode());
    }

    @Test
    public void withoutATypeTheGamepadAsksTheListAndClosesWhenItIsBackedOut() {
        GamepadActivity gamepad = Robolectric.setupActivity(GamepadActivity.class);
        Intent asked = shadowOf(gamepad).getNextStartedActivityForResult().intent;
        assertEquals(GamepadListActivity.class.getName(), asked.getComponent().getClassName());
        // The reply is the type that shows all six buttons, checked just below.
        shadowOf(gamepad).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(GamepadListActivity.GAMEPAD_NAME, GamepadListActivity.GAMEPAD_MINECRAFT_TYPE));
        for (int id : new int[]{R.id.buttonA, R.id.buttonB, R.id.buttonX, R.id.buttonY, R.id.buttonL1, R.id.buttonR1}) {
            assertEquals(View.VISIBLE, gamepad.findViewById(id).getVisibility());
        }

        GamepadActivity backedOut = Robolectric.setupActivity(GamepadActivity.class);
        // The earlier request intent is reused; a cancelled answer alone must close the gamepad.
        shadowOf(backedOut).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertTrue(backedOut.isFinishing());
    }

    @Test
    public void aFailedConnectionShowsAToastAndTheDevicesAgainAndSendsNothing() throws Exception {
        socket.close(); // connect() then throws
        GamepadActivity gamepad = chooseHeadsetOnDefaultGamepad();
        // The failure path reports unable_to_connect and reopens the chooser.
        idleUntilDevicesShownAgain(gamepad.getString(R.string.unable_to_connect));
        pressAndRelease(gamepad.findViewById(R.id.buttonA));
        // The link never reached the connected state, so writes are dropped and no byte reaches
        // the socket.
        assertEquals(0, shadowOf(socket).getOutputStreamSink().available());
    }

    @Test
    public void aLostConnectionShowsAToastAndTheDevicesAgain() throws Exception {
        GamepadActivity gamepad = connectedDefaultGamepad();
        // Ending the input stream makes the connection's read loop see -1 and report the loss.
        shadowOf(socket).getInputStreamFeeder().close();
        idleUntilDevicesShownAgain(gamepad.getString(R.string.connection_lost));
        // The lost link also resets the state to none, which the handler shows as the
        // not-connected title.
        assertEquals(gamepad.getString(R.string.title_not_connected), StarterPagesTest.text(gamepad, R.id.textViewGamepadStatus));
    }
}
