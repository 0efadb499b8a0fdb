/*
 * Checks the launcher page under Robolectric: its two role buttons, its video button, and the
 * rate-us button, whose visibility depends on a launch count and an install time kept in shared
 * preferences. launchAfter writes both preferences before starting the page, so each test sets up
 * the stored history it needs and then reads back what the page wrote.
 */
package com.misanex.android.vrcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainFullscreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The page reads and updates the keys launch_cnt and install_date in this preferences file.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences("com.misanex.android.vrcontroller", Context.MODE_PRIVATE);

    private static void clickText(MainFullscreenActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches views by their shown text; the first match is clicked, so the label must be
        // unique on the page.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    private MainFullscreenActivity launchAfter(int launches, long installSecsAgo) {
        prefs.edit().putInt("launch_cnt", launches)
                .putInt("install_date", (int) (System.currentTimeMillis() / 1000 - installSecsAgo)).commit();
        return Robolectric.setupActivity(MainFullscreenActivity.class);
    }

    @Test
    public void launcherOpensMainPageWhoseButtonsOpenBothRolePages() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The package's launch intent must name this activity.
        assertEquals(MainFullscreenActivity.class.getName(), launch.getComponent().getClassName());
        MainFullscreenActivity activity = Robolectric.buildActivity(MainFullscreenActivity.class, launch).setup().get();

        clickText(activity, "VR Headset");
        assertEquals(MainVRHeadsetStarterFullscreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        clickText(activity, "VR Controller");
        assertEquals(MainVRControllerStarterFullscreenActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void videoInstructionButtonOpensTheVideo() {
        MainFullscreenActivity activity = Robolectric.setupActivity(MainFullscreenActivity.class);
        activity.findViewById(R.id.playVideoInstructionButton).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://www.youtube.com/watch?v=XsWgrYZK8jo", started.getDataString());
    }

    @Test
    public void rateUsShowsAfterTenLaunchesAndADayAndOpensTheStore() {
        // Eleven stored launches and an install two days old pass both thresholds.
        MainFullscreenActivity activity = launchAfter(11, 2 * 86400);
        View rateUs = activity.findViewById(R.id.buttonRateUs);
        assertEquals(View.VISIBLE, rateUs.getVisibility());
        rateUs.performClick();
        assertEquals("market://details?id=com.misanex.android.vrcontroller",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With no store app the click must not crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        rateUs.performClick();
    }

    @Test
    public void rateUsStaysHiddenBeforeItsThresholdsWhileLaunchesAreCounted() {
        // With empty preferences the first start keeps the button hidden, stores a count of 2 and
        // records an install time.
        MainFullscreenActivity first = Robolectric.setupActivity(MainFullscreenActivity.class);
        assertEquals(View.GONE, first.findViewById(R.id.buttonRateUs).getVisibility());
        assertEquals(2, prefs.getInt("launch_cnt", 0));
        assertTrue(prefs.contains("install_date"));

        // Eleven launches but an install only an hour old keeps it hidden; the count goes from 11
        // to 12.
        MainFullscreenActivity recent = launchAfter(11, 3600);
        assertEquals(View.GONE, recent.findViewById(R.id.buttonRateUs).getVisibility());
        assertEquals(12, prefs.getInt("launch_cnt", 0));
    }
}
