/*
 * Runs the login flow end to end against the tracking server from AppHelper.Server. A good login
 * fills the tiles and stores demo's time format. An empty password stops at the form, and a wrong
 * one leaves the dashboard loading. The test also drives RefreshDashboard by hand after changing
 * the stored userId, and takes the logout row's confirm dialog through both of its buttons.
 */
package com.welratec.vts;

import static com.welratec.vts.AppHelper.clickDrawerRow;
import static com.welratec.vts.AppHelper.idle;
import static com.welratec.vts.AppHelper.login;
import static com.welratec.vts.AppHelper.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import java.util.HashMap;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final AppHelper.Server server = new AppHelper.Server();

    private static SharedPreferences preferences() {
        // The file name must match the literal string that ActivityLogin and PlaybackFragment use,
        // or this would read a different, empty file.
        return RuntimeEnvironment.getApplication().getSharedPreferences("R.strings.storeIdPw", Context.MODE_PRIVATE);
    }

    @Test
    public void loginFromTheFormLoadsTheUsersDashboard() {
        ActivityMain activity = login("demo", "demo123");

        assertEquals("Total (5)", text(activity, R.id.textView_total_value));
        assertEquals("Running (2)", text(activity, R.id.textView_running_value));
        assertEquals("Idle (1)", text(activity, R.id.textView_idle_value));
        assertEquals("Stopped (1)", text(activity, R.id.textView_stopped_value));
        assertEquals("InActive (1)", text(activity, R.id.textView_inactive_value));
        // The pattern stored at login is what PlaybackFragment later formats its marker times
        // with.
        assertEquals("dd/MM/yyyy HH:mm", preferences().getString("sTimeFormat", null));
    }

    @Test
    public void anEmptyPasswordShowsTheMessageAndGoesNoFurther() {
        // The empty password is caught on the form, so no ActivityMain starts and login() returns
        // null.
        assertNull(login("demo", ""));
        assertEquals("Please enter user name and password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWrongPasswordLeavesTheDashboardUnloaded() {
        ActivityMain activity = login("demo", "wrong");

        // A rejected password leaves the spinner up and the tiles blank; no error text is checked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar_ActivityMain).getVisibility());
        assertEquals("", text(activity, R.id.textView_total_value));
    }

    @Test
    public void refreshPostsTheStoredUserIdAndShowsItsCounts() {
        HashMap<String, HashMap<String, String>> mapObj = new HashMap<>();
        mapObj.put("0", new HashMap<>());
        ActivityMain activity = AppHelper.dashboard(mapObj);
        // Built without a login, the dashboard starts at zero; the userId is switched afterwards
        // so the refresh can be seen to post the new one.
        assertEquals("Total (0)", text(activity, R.id.textView_total_value));
        preferences().edit().putString("userId", "fleet2").commit();

        // as the dashboard timer runs it
        Hashtable<String, String> htData = new Hashtable<String, String>();
        // As in the timer, a missing id would turn into the text "null".
        htData.put("userId", "" + activity.spf.getString("userId", null));
        ActivityMain.RefreshDashboard refresh = activity.new RefreshDashboard(activity);
        // With the Server rule's executor, execute() runs the background step before it returns,
        // so httpResponse is already set.
        refresh.execute(htData);
        // the answer is read in the background: the UI thread finds it in memory, not on the network
        assertFalse(refresh.httpResponse.getEntity().isStreaming());
        // onPostExecute runs here and shows fleet2's one vehicle, which is running.
        idle();

        assertEquals("Total (1)", text(activity, R.id.textView_total_value));
        assertEquals("Running (1)", text(activity, R.id.textView_running_value));
    }

    @Test
    public void logoutAsksThenClearsThePreferencesAndOpensTheLogin() {
        ActivityMain activity = login("demo", "demo123");

        clickDrawerRow(activity, 3);
        // The negative button changes nothing: the activity stays open and nothing starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        clickDrawerRow(activity, 3);
        // The positive button clears every preference, starts ActivityLogin and finishes the
        // dashboard.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(preferences().getAll().isEmpty());
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
