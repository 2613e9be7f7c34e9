/*
 * Robolectric test of the dashboard activity. It starts and stops the library once, then launches
 * the activity from the intent that DashboardActivity.start records. It runs the main looper until
 * idle and lays out the RecyclerViews by hand at fixed sizes, so their rows exist as child views
 * for a recursive text search. It checks the general info rows, then switches tabs and checks that
 * only the ad networks list is left visible.
 */
package com.mibefen.sdk.configuration.dashboard.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibefen.sdk.R;
import com.mibefen.sdk.engine.AdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.SdkRun;

/**
 * The dashboard opened through DashboardActivity.start: the general info list shows rows, and a
 * tab click shows its list only.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void generalInfoShowsRowsAndATabClickShowsItsListOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The app has started the library first, against the backend stand-in.
        SdkRun.start(SdkRun.DATA).stop();

        DashboardActivity.Companion.start(app, AdSdk.MAX);
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the shadow application and the activity is built from it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
        // Runs the collection that onStart launched on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView generalInfo = activity.findViewById(R.id.rv_general_info_section);
        // A RecyclerView creates rows only during layout, so the list is measured and laid out at
        // 1080 by 4000 pixels. Rows below that height would not be created and could not match.
        generalInfo.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        generalInfo.layout(0, 0, 1080, 4000);
        assertTrue(hasText(generalInfo, activity.getString(R.string.ah_device_model)));
        assertTrue(hasText(generalInfo, AdSdk.MAX.getDisplayName()));

        // performClick calls the tab's click listener directly, so the visibility checks below see
        // the switch at once.
        activity.findViewById(R.id.tab_ad_networks).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_ad_networks_section).getVisibility());
        // Each network's version as its SDK reports it, and the versions the served config supports.
        RecyclerView networks = activity.findViewById(R.id.rv_ad_networks_section);
        // The taller 20000-pixel layout lets rows for the whole network list be created.
        networks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        networks.layout(0, 0, 1080, 20000);
        assertTrue(hasText(networks, AdSdk.IRONSOURCE.getDisplayName()));
        // The version rows are compared as fully formatted resource strings, so changing either
        // format string changes the expected text as well.
        assertTrue(hasText(networks, activity.getString(R.string.ah_network_version_arg, "7.9.0")));
        assertTrue(hasText(networks, activity.getString(R.string.ah_supported_versions_arg, "7.9.0")));
        // Switching tabs must hide every other list and the disclaimer, not just show the chosen
        // list.
        assertEquals(View.GONE, activity.findViewById(R.id.rv_general_info_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_mediations_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_features_test_section).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_features_test_disclaimer).getVisibility());
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares by characters against any CharSequence, so styled text also
        // matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            // Depth-first search through all children that stops at the first match, so duplicate
            // texts do no harm.
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
