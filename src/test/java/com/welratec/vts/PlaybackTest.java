/*
 * Logs in as demo, opens Playback from drawer row 2 and compares the markers read through mapText
 * with demo's recorded points. Reopening Playback after Live Tracking must give the same list
 * exactly once, which shows that a new map does not keep the old markers.
 */
package com.welratec.vts;

import static com.welratec.vts.AppHelper.clickDrawerRow;
import static com.welratec.vts.AppHelper.login;
import static com.welratec.vts.AppHelper.mapText;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    // the points of demo's vehicles in time order, in demo's time format (the tests run in UTC)
    private static final String TRACK = "KA01AB1001 09/06/2026 08:00 (12.965, 77.59)\n"
            + "KA01AB1002 09/06/2026 08:05 (12.9352, 77.6245)\nKA01AB1001 09/06/2026 08:10 (12.9716, 77.5946)\n";
    @Rule
    public final AppHelper.Server server = new AppHelper.Server();
    private ActivityMain activity;

    @Before
    public void logIn() {
        activity = login("demo", "demo123");
    }

    @Test
    public void theDrawerRowShowsTheRecordedPointsInTimeOrder() {
        clickDrawerRow(activity, 2);

        assertEquals("Playback", activity.getActionBar().getTitle());
        assertEquals(TRACK, mapText(activity, R.id.playbackmap));
    }

    @Test
    public void playbackOpensAgainAfterLiveTracking() {
        clickDrawerRow(activity, 2);
        clickDrawerRow(activity, 1);
        // Coming back to Playback starts a fresh LoadPlayback against a new map.
        clickDrawerRow(activity, 2);

        assertEquals(TRACK, mapText(activity, R.id.playbackmap));
    }
}
