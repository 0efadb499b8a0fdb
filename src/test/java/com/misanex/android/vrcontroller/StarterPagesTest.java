/*
 * Tests the two starter pages, the gamepad-type choice on the controller page and the instructions
 * page under Robolectric. The headset page's readiness follows the secure default-input-method
 * setting, which setDefaultInputMethod writes before a page starts or before its change broadcast.
 * PickerShadow turns the system input method picker into a counter so the keyboard buttons can be
 * checked. text and setDefaultInputMethod are package-visible because GamepadActivityTest uses
 * them too.
 */
package com.misanex.android.vrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StarterPagesTest.PickerShadow.class)
public class StarterPagesTest {

    /**
     * Input method id as stored in the setting: package, a slash, then the service class.
     */
    static final String VR_KEYBOARD = "com.misanex.android.vrcontroller/com.misanex.android.keyboard.VRKeyboard";
    /**
     * Any other keyboard makes the headset page report NOT READY.
     */
    private static final String STOCK_KEYBOARD = "com.android.inputmethod.latin/.LatinIME";

    /** Counts the requests for the system input method picker. */
    @Implements(InputMethodManager.class)
    public static class PickerShadow extends ShadowInputMethodManager {
        /**
         * Static, so the count carries across tests; a test resets it before counting.
         */
        static int pickerShown;

        @Implementation
        protected void showInputMethodPicker() {
            pickerShown++;
        }
    }

    static void setDefaultInputMethod(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD, id);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void headsetPageShowsReadinessAndFollowsInputMethodChanges() {
        setDefaultInputMethod(STOCK_KEYBOARD);
        ActivityController<MainVRHeadsetStarterFullscreenActivity> controller =
                Robolectric.buildActivity(MainVRHeadsetStarterFullscreenActivity.class).setup();
        Activity activity = controller.get();
        TextView isReady = activity.findViewById(R.id.textViewIsReady);
        assertEquals("NOT READY", isReady.getText().toString());
        assertEquals(0xFFE60008, isReady.getCurrentTextColor());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewIsReadyInfo).getVisibility());

        // Delivered as Android does, with the context that registered the receiver: Robolectric
        // would hand it the sender's ContextImpl instead.
        setDefaultInputMethod(VR_KEYBOARD);
        Intent changed = new Intent(Intent.ACTION_INPUT_METHOD_CHANGED);
        // Only receivers that this activity's own context registered for the input-method change
        // are called.
        for (ShadowApplication.Wrapper registered : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            if (registered.context == activity.getBaseContext() && registered.intentFilter.matchAction(changed.getAction())) {
                registered.broadcastReceiver.onReceive(activity, changed);
            }
        }
        assertEquals("READY", isReady.getText().toString());
        assertEquals(0xFF17E600, isReady.getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewIsReadyInfo).getVisibility());

        setDefaultInputMethod(STOCK_KEYBOARD);
        // Pausing and resuming makes the page read the setting again without a broadcast.
        controller.pause().resume();
        assertEquals("NOT READY", isReady.getText().toString());
        controller.pause().stop().destroy();
        // An empty list shows that destroying the page unregistered its receiver.
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().isEmpty());
    }

    @Test
    public void headsetPageKeyboardButtonsOpenThePickerAndAGamepadKeyShowsConnected() {
        setDefaultInputMethod(VR_KEYBOARD);
        Activity activity = Robolectric.setupActivity(MainVRHeadsetStarterFullscreenActivity.class);
        PickerShadow.pickerShown = 0;
        activity.findViewById(R.id.buttonKeyboardEnable).performClick();
        activity.findViewById(R.id.buttonKeyboardSetDefault).performClick();
        assertEquals(2, PickerShadow.pickerShown);

        // A letter key leaves READY in place; the D-pad key that follows must switch the page to
        // CONNECTED.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        assertEquals("READY", text(activity, R.id.textViewIsReady));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals("CONNECTED", text(activity, R.id.textViewIsReady));
        assertEquals(activity.getString(R.string.vrheadsetConnectMsgConnected), text(activity, R.id.textViewConnectMsg));
    }

    @Test
    public void bothStarterPagesSwitchBluetoothOnAndOpenItsSettings() {
        setDefaultInputMethod(STOCK_KEYBOARD);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        for (Class<? extends Activity> page : Arrays.asList(
                MainVRHeadsetStarterFullscreenActivity.class, MainVRControllerStarterFullscreenActivity.class)) {
            // Bluetooth is switched off before each page, so the assert below shows that starting
            // the page turned it on.
            shadowOf(adapter).setEnabled(false);
            Activity activity = Robolectric.setupActivity(page);
            assertTrue(adapter.isEnabled());
            activity.findViewById(R.id.imageButtonBT).performClick();
            assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void controllerPageChoosesTheGamepadMode() {
        Activity activity = Robolectric.setupActivity(MainVRControllerStarterFullscreenActivity.class);
        assertEquals("READY", text(activity, R.id.textViewIsReady));
        View instructions = activity.findViewById(R.id.textViewShowMinecraftInstructions);
        View connect = activity.findViewById(R.id.buttonControllerConnect);
        connect.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamepadActivity.class.getName(), started.getComponent().getClassName());
        // The first press starts the gamepad without a type extra, so the gamepad will ask the
        // type list.
        assertFalse(started.hasExtra(GamepadListActivity.GAMEPAD_NAME));

        activity.findViewById(R.id.radioGamepadMinecraft).performClick();
        assertEquals(View.VISIBLE, instructions.getVisibility());
        instructions.performClick();
        assertEquals(MinecraftInstructionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        connect.performClick();
        // With the third radio chosen the extra is "3"; after the default radio below it is "1".
        assertEquals("3", shadowOf(activity).getNextStartedActivity().getStringExtra(GamepadListActivity.GAMEPAD_NAME));

        activity.findViewById(R.id.radioGamepadDefault).performClick();
        assertEquals(View.GONE, instructions.getVisibility());
        connect.performClick();
        assertEquals("1", shadowOf(activity).getNextStartedActivity().getStringExtra(GamepadListActivity.GAMEPAD_NAME));
    }

    @Test
    public void minecraftInstructionsShowTheHelpAndCloseOnATap() {
        Activity activity = Robolectric.setupActivity(MinecraftInstructionsActivity.class);
        View help = activity.findViewById(R.id.minecraft_vr_keys_configuration_help);
        assertEquals(activity.getString(R.string.minecraft_vr_keys_configuration_help),
                ((TextView) ((ViewGroup) help).getChildAt(0)).getText().toString());
        help.performClick();
        // Tapping the help closes the page.
        assertTrue(activity.isFinishing());
    }
}
