/*
 * Runs the app's start screen: one button opens an instruction video, another opens the app's
 * store listing, and two click handlers launch the headset and controller starter screens. Each
 * onResume counts visits in private preferences and records the first-seen time. Once both
 * thresholds are passed, it reveals the rate button instead.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Date;

public class MainFullscreenActivity extends Activity {

    private View mPlayVideoInstructionButton;
    private TextView mTextViewIsServerReady;
    private BroadcastReceiver mReceiver;
    private Button mRateUsButton;

    private SharedPreferences prefs = null;
    //A number of app launches
    final String PREF_LAUNCHNUMBER_KEY = "launch_cnt";
    //Date of first launch
    final String PREF_INSTALLDATE_KEY = "install_date";
    //Does not exist constant
    final int DOESNT_EXIST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_fullscreen);
        mPlayVideoInstructionButton = findViewById(R.id.playVideoInstructionButton);
        mPlayVideoInstructionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.youtube.com/watch?v=XsWgrYZK8jo")));
            }
        });

        // onResume reads these preferences, so they are opened here, before the first resume.
        prefs = getSharedPreferences("com.misanex.android.vrcontroller", MODE_PRIVATE);

        mRateUsButton = findViewById(R.id.buttonRateUs);
        mRateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    // With no app to handle the market scheme, the exception is swallowed and the
                    // tap does nothing.
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        //Now
        int nowDateSecs = (int) (new Date().getTime() / 1000);
        // Defaulting to now makes a missing install date read as zero elapsed seconds.
        int installDateSecs = prefs.getInt(PREF_INSTALLDATE_KEY, nowDateSecs);
        int savedLaunchNumber = prefs.getInt(PREF_LAUNCHNUMBER_KEY, DOESNT_EXIST);

        // Show the rate button after more than 10 launches and more than a day since install
        if(savedLaunchNumber > 10 && (nowDateSecs - installDateSecs)>86400) {
            mRateUsButton = findViewById(R.id.buttonRateUs);
            mRateUsButton.setVisibility(View.VISIBLE);
        } else {
            savedLaunchNumber ++;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(PREF_LAUNCHNUMBER_KEY, savedLaunchNumber);
            // Equality holds when no install date was stored, so the first resume records it and
            // later ones leave it unchanged.
            if (installDateSecs == nowDateSecs) {
                editor.putInt(PREF_INSTALLDATE_KEY, installDateSecs);
            }
            editor.commit();
        }
    }

    /**
     * The View parameter gives the signature Android requires of a handler named in a layout's
     * onClick attribute.
     */
    public void showVRHeadsetStarterPage(View view){
        // Launch the VR headset starter page
        Intent myIntent = new Intent(this, MainVRHeadsetStarterFullscreenActivity.class);
        startActivity(myIntent);
    }

    public void showVRControllerStarterPage(View view){
        // Launch the VR controller starter page
        Intent myIntent = new Intent(this, MainVRControllerStarterFullscreenActivity.class);
        startActivity(myIntent);
    }
}
