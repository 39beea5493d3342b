/*
 * Checks ActivityMain without the server rule. The status tiles are counted from a map passed as
 * "MapObj", and the drawer shows its four rows. Two failed logins are checked: one with no active
 * network, and one with nothing listening at vts.url. Each test builds the activity directly, not
 * through the login form.
 */
package com.welratec.vts;

import static com.welratec.vts.AppHelper.text;
import static com.welratec.vts.AppHelper.vehicle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void mapObjIsCountedByStatus() {
        HashMap<String, HashMap<String, String>> mapObj = new HashMap<>();
        mapObj.put("0", vehicle("42", "1", "1=1,2=0", "false", "false")); // ignition on, not idle: running
        mapObj.put("1", vehicle("0", "1", "1=1,2=0", "true", "false")); // ignition on, idle
        mapObj.put("2", vehicle("3", "1", null, "false", "false")); // no IOVALUE: ignition off, slow: stopped
        // vehicle() always puts IOVALUE, so it is removed here so that the key is absent rather
        // than mapped to null.
        mapObj.get("2").remove("IOVALUE");
        mapObj.put("3", vehicle("0", "2", "1=1,2=0", "false", "true")); // inactive
        mapObj.put("4", vehicle("30", "2", "1=1,2=0", "false", "false")); // ignition off, fast: running
        // The count sits in entry "0" next to that vehicle's own fields, as the server sends it; a
        // count of 5 makes entries "0" to "4" read.
        mapObj.get("0").put("counter", "5");

        ActivityMain activity = AppHelper.dashboard(mapObj);

        // Vehicles 0 and 4 make 2 running, with 1 idle, 2 stopped and 3 inactive, which sums to
        // the total of 5.
        assertEquals("Total (5)", text(activity, R.id.textView_total_value));
        assertEquals("Running (2)", text(activity, R.id.textView_running_value));
        assertEquals("Idle (1)", text(activity, R.id.textView_idle_value));
        assertEquals("Stopped (1)", text(activity, R.id.textView_stopped_value));
        assertEquals("InActive (1)", text(activity, R.id.textView_inactive_value));
        // Once the data is counted, the spinner is hidden and the tiles are enabled for opening
        // Live Tracking.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar_ActivityMain).getVisibility());
        assertTrue(activity.findViewById(R.id.linearLayout_Running).isEnabled());
        assertTrue(activity.findViewById(R.id.tablerow_total).isEnabled());
    }

    @Test
    public void drawerListsTheMenuWithIcons() {
        HashMap<String, HashMap<String, String>> mapObj = new HashMap<>();
        // An entry "0" without "counter" is enough to build the screen; the dashboard then shows
        // zero vehicles, as LoginTest's refresh test sees.
        mapObj.put("0", new HashMap<>());
        ActivityMain activity = AppHelper.dashboard(mapObj);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        String[] names = {"Dashboard", "Live Tracking", "Playback", "Logout"};
        int[] icons = {R.drawable.ic_dashboard, R.drawable.ic_live_tracking, R.drawable.ic_playback, R.drawable.ic_logout};

        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.textView_item_name)).getText().toString());
            ImageView icon = (ImageView) row.findViewById(R.id.imageView_item);
            // Row i shows icon i, so the drawer's items carry image numbers 1 to 4 in this order.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void loginWithoutNetworkShowsTheAlert() {
        Context context = RuntimeEnvironment.getApplication();
        // With a null active network, NetworkUtility.getConnectivityStatus gives 0.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The same extras that ActivityLogin sends lead to the alert during setup; no network
        // request is made.
        Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("userName", "demo").putExtra("userPw", "demo123"))
                .setup();

        // The message is matched in full, spacing included, so any change to its wording fails
        // this test.
        assertEquals("Sorry, login Failed to reach VTS servers.Please check your network connection or try again later.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void loginThatFailsToReachTheServerSaysSo() {
        // Without the Server rule, the test overrides the executor itself, so the failing request
        // runs inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // nothing listens at vts.url here: the pom's address, or a stand-in that a test before has stopped
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class,
                new Intent().putExtra("userName", "demo").putExtra("userPw", "demo123")).setup().get();
        // Delivers the failed result, which hides the spinner and shows the toast.
        AppHelper.idle();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar_ActivityMain).getVisibility());
        assertEquals("Sorry, failed to reach VTS servers. Please check your network connection or try again later.",
                ShadowToast.getTextOfLatestToast());
    }
}
