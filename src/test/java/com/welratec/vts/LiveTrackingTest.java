/*
 * Before each test, logs in as demo against the tracking server from AppHelper.Server. Each test
 * then opens Live Tracking from a status tile or the drawer and reads the markers back through
 * mapText. It checks that a tile filters by status while the drawer shows all five vehicles. It
 * checks that back, the up button and the Dashboard row each restore the dashboard with a refresh
 * timer. It also checks ActivityMain.getVehicleType on single vehicles.
 */
package com.welratec.vts;

import static com.welratec.vts.AppHelper.clickDrawerRow;
import static com.welratec.vts.AppHelper.idle;
import static com.welratec.vts.AppHelper.login;
import static com.welratec.vts.AppHelper.mapText;
import static com.welratec.vts.AppHelper.text;
import static com.welratec.vts.AppHelper.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveTrackingTest {
    /**
     * Demo's five vehicles in entry order, each line in the form mapText reads for a marker:
     * title, then latitude and longitude.
     */
    private static final String ALL = "KA01AB1001 (12.9716, 77.5946)\nKA01AB1002 (12.9352, 77.6245)\n"
            + "KA01AB1003 (13.0358, 77.597)\nKA01AB1004 (12.9141, 77.6101)\nKA01AB1005 (12.9591, 77.6974)\n";
    @Rule
    public final AppHelper.Server server = new AppHelper.Server();
    private ActivityMain activity;

    @Before
    public void logIn() {
        activity = login("demo", "demo123");
    }

    private void openRunning() {
        activity.findViewById(R.id.linearLayout_Running).performClick();
        idle();
    }

    private void assertDashboardIsBack() {
        // The map fragment must be gone once the dashboard has replaced Live Tracking.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.map));
        assertEquals("Dashboard", activity.getActionBar().getTitle());
        assertEquals("Total (5)", text(activity, R.id.textView_total_value));
        // A refresh timer must be present again after each return.
        assertNotNull(activity.timer);
    }

    @Test
    public void aTileShowsTheVehiclesOfItsStatus() {
        openRunning();

        assertEquals("Live Tracking", activity.getActionBar().getTitle());
        // Of demo's five, only 1001 and 1005 are classed "Runn", so the Running tile shows just
        // their markers.
        assertEquals("KA01AB1001 (12.9716, 77.5946)\nKA01AB1005 (12.9591, 77.6974)\n", mapText(activity, R.id.map));
    }

    @Test
    public void theDrawerRowShowsEveryVehicle() {
        // Row 1 shows every vehicle, which is the same result as Type "Total".
        clickDrawerRow(activity, 1);

        assertEquals("Live Tracking", activity.getActionBar().getTitle());
        assertEquals(ALL, mapText(activity, R.id.map));
    }

    @Test
    public void backUpAndTheDashboardRowReturnToTheDashboard() {
        openRunning();
        activity.onBackPressed();
        // The idle runs the posted fragment transaction, so the dashboard is in place before it is
        // checked.
        idle();
        assertDashboardIsBack();

        openRunning();
        // android.R.id.home is the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertDashboardIsBack();

        // the dashboard's running refresh timer is stopped, not left polling beside the new one
        Timer running = activity.timer;
        clickDrawerRow(activity, 0);
        assertDashboardIsBack();
        // Scheduling on a cancelled java.util.Timer throws IllegalStateException, so the throw
        // shows that the earlier timer was cancelled.
        assertThrows(IllegalStateException.class, () -> running.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));

        clickDrawerRow(activity, 1);
        // A round trip made only through drawer rows must also leave the dashboard complete.
        clickDrawerRow(activity, 0);
        assertDashboardIsBack();

        clickDrawerRow(activity, 1);
        // Reopening shows the five markers exactly once, so no markers carry over from the earlier
        // map.
        assertEquals(ALL, mapText(activity, R.id.map));
    }

    @Test
    public void statusRule() {
        // Speed 0 still counts as running when the ignition bit is on and the vehicle is not idle.
        assertEquals("Runn", ActivityMain.getVehicleType(vehicle("0", "1", "1=1,2=0", "false", "false")));
        assertEquals("Idle", ActivityMain.getVehicleType(vehicle("0", "1", "1=1,2=0", "true", "false")));
        // Inactive outranks both speed 40 and ignition on.
        assertEquals("InAct", ActivityMain.getVehicleType(vehicle("40", "1", "1=1,2=0", "false", "true")));
        // ignition off, read at IGNITIONPORT
        assertEquals("Runn", ActivityMain.getVehicleType(vehicle("6", "2", "1=1,2=0", "true", "false")));
        // With the ignition off, speed decides: 6 is running and 5 is stopped.
        assertEquals("Stop", ActivityMain.getVehicleType(vehicle("5", "2", "1=1,2=0", "true", "false")));
        // Inactive also outranks an ignition bit that reads off.
        assertEquals("InAct", ActivityMain.getVehicleType(vehicle("40", "1", "1=0", "false", "true")));
    }
}
