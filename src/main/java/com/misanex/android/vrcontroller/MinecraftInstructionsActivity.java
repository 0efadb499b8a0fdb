/*
 * Shows the Minecraft key setup instructions full-screen without a title bar, and closes when the
 * help layout is tapped, reporting RESULT_CANCELED to any caller.
 */
package com.misanex.android.vrcontroller;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

public class MinecraftInstructionsActivity extends Activity {

    // Debugging
    private static final String TAG = "MinecraftInstructionsActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup the window
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Window features must be requested before setContentView, which is why the title is
        // removed first.
        setContentView(R.layout.activity_minecraft_setup_instructions);

        setResult(Activity.RESULT_CANCELED);

        LinearLayout linearLayout = findViewById(R.id.minecraft_vr_keys_configuration_help);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Close the instructions on tap
                finish();
            }
        });
    }

}
