/*
 * Keeps an activity's readiness labels in step with the device's default input method. The
 * receiver reacts to input-method-change broadcasts by calling showServerReadyState, which screens
 * also call directly. That method asks isVRKeyboardReady whether the default input method setting
 * names the VR keyboard, then sets the label text and colour and the visibility of two optional
 * views to match.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

public class InputMethodChangeReceiver extends BroadcastReceiver {

    public InputMethodChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Other actions delivered to this receiver are ignored.
        if (action.equals(Intent.ACTION_INPUT_METHOD_CHANGED)) {
            showServerReadyState(context);
        }
    }

    public static boolean isVRKeyboardReady(ContentResolver contentResolver){
        String defaultInputMethod = Settings.Secure.getString(contentResolver,Settings.Secure.DEFAULT_INPUT_METHOD);
        String id = "com.misanex.android.keyboard.VRKeyboard";
        // The setting holds a flattened component name, so a substring test is enough; a value of
        // the form id/ServiceClass returns true.
        return defaultInputMethod.contains(id);
    }

    public static void showServerReadyState(Context context) {
        try {
            // The context must be an Activity; any other context raises ClassCastException, which
            // is caught below, and the call then changes nothing. The layout must contain
            // textViewIsReady, while the other two views may be absent and are null-checked.
            TextView textViewIsServerReady = ((Activity) context).findViewById(R.id.textViewIsReady);
            TextView textViewConnectMsg = ((Activity) context).findViewById(R.id.textViewConnectMsg);
            TextView textViewIsReadyInfo = ((Activity) context).findViewById(R.id.textViewIsReadyInfo);
            if (isVRKeyboardReady(context.getContentResolver())) {
                textViewIsServerReady.setVisibility(View.VISIBLE);
                textViewIsServerReady.setTextColor(Color.parseColor("#17e600"));
                textViewIsServerReady.setText("READY");
                if(textViewIsReadyInfo != null) textViewIsReadyInfo.setVisibility(View.GONE);
                if(textViewConnectMsg != null) {
                    textViewConnectMsg.setText(R.string.vrheadsetConnectMsg);
                    textViewConnectMsg.setVisibility(View.VISIBLE);
                }
            } else {
                textViewIsServerReady.setVisibility(View.VISIBLE);
                textViewIsServerReady.setTextColor(Color.parseColor("#e60008"));
                textViewIsServerReady.setText("NOT READY");
                if(textViewIsReadyInfo != null) textViewIsReadyInfo.setVisibility(View.VISIBLE);
                if(textViewConnectMsg != null) textViewConnectMsg.setVisibility(View.INVISIBLE);
            }
        } catch (ClassCastException e) {

        }
    }

}
