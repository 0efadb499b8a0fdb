package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class GamepadListActivity extends Activity {
    // Debugging
    private static final String TAG = "GamepadListActivity";

    // Return Intent extra
    public static String GAMEPAD_NAME = "gamepad_name";

    /**
     * Type codes are carried in each row's second text view and returned as the GAMEPAD_NAME
     * extra.
     */
    static final String GAMEPAD_DEFAULT_TYPE = "1";
    static final String GAMEPAD_ENHANCED_TYPE = "2";
    static final String GAMEPAD_MINECRAFT_TYPE = "3";
    static final String GAMEPAD_MINECRAFT_TYPE2 = "4";
    public static final String DEFAULT_GAMEPAD_NAME = "Default Gamepad";
    public static final String ENHANCED_GAMEPAD_NAME = "Enhanced Gamepad";
    public static final String MINECRAFT_VR_GAMEPAD_NAME = "Minecraft VR Gamepad";

    // Member fields
    private BTDeviceAdapter mGamepadsArrayAdapter;
    private ListView mGamepadsListView;

    // The on-click listener for all gamepads in the ListView
    private AdapterView.OnItemClickListener mGamepadClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) {
            // Get the gamepad type, shown in the second child of the row
            // The row layout must be a LinearLayout whose second child is a TextView holding the
            // type code.
            TextView gamepadTypeView = ((TextView) ((LinearLayout) v).getChildAt(1));
            String gamepad = gamepadTypeView.getText().toString();

            // An empty type code leaves the result unset and keeps the list open.
            if(!"".equals(gamepad)) {
                // Create the result Intent and include the gamepad type
                Intent myIntent = new Intent();
                myIntent.putExtra(GamepadListActivity.GAMEPAD_NAME, gamepad);
                setResult(Activity.RESULT_OK, myIntent);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_gamepads_list);

        // Backing out without a choice returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        fillInGamepads();
    }

    /**
     * Builds a new adapter on every call, from both onCreate and onResume, so the list is rebuilt
     * rather than appended to.
     */
    private void fillInGamepads()
    {
        // Initialize the array adapter for the gamepads
        mGamepadsArrayAdapter = new BTDeviceAdapter(this, R.layout.device_name);

        // Find and set up the ListView for gamepads
        mGamepadsListView = findViewById(R.id.available_gamepads);
        mGamepadsListView.setAdapter(mGamepadsArrayAdapter);
        mGamepadsListView.setOnItemClickListener(mGamepadClickListener);

        mGamepadsArrayAdapter.clear();

        // Add the available gamepad types to the array
        mGamepadsArrayAdapter.add(new BTDevice(DEFAULT_GAMEPAD_NAME, GAMEPAD_DEFAULT_TYPE));
        mGamepadsArrayAdapter.add(new BTDevice(ENHANCED_GAMEPAD_NAME, GAMEPAD_ENHANCED_TYPE));
        mGamepadsArrayAdapter.add(new BTDevice(MINECRAFT_VR_GAMEPAD_NAME, GAMEPAD_MINECRAFT_TYPE));
        mGamepadsArrayAdapter.notifyDataSetChanged();
        mGamepadsListView.invalidateViews();
        mGamepadsListView.refreshDrawableState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        fillInGamepads();
    }

}
