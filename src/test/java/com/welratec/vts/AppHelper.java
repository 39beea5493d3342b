/*
 * Static helpers that the Robolectric tests share. The Server rule starts the tracking server from
 * stubs/vts-data.txt before each test and points the app at it. The other helpers drive the login
 * form, start ActivityMain with given data, click drawer rows and read texts back. Because the
 * main looper is paused, every helper that triggers work calls idle() before returning, so the
 * callers can assert at once.
 */
package com.welratec.vts;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import trackingserver.TrackingServer;

/** What the tests share: the tracking-server stand-in, the login form, the drawer and what the screen shows. */
final class AppHelper {
    private AppHelper() {
    }

    /** The stand-in on a free port for each test, vts.url pointed at it; AsyncTasks run at once, their results on idle(). */
    static final class Server extends ExternalResource {
        private HttpServer server;

        @Override
        protected void before() throws IOException {
            // Port 0 lets the system choose a free port, which is read back on the next line, so
            // tests never clash over one.
            server = TrackingServer.start(Path.of("stubs/vts-data.txt"), 0);
            // after() leaves this property set, so a later test without the rule still aims at a
            // server that has stopped (DashboardTest relies on this).
            System.setProperty("vts.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/VTS/jsp/");
            // Runs each AsyncTask's background step on the calling thread inside execute(), so the
            // network answer is there before execute() returns.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }

        @Override
        protected void after() {
            server.stop(0);
        }
    }

    static void idle() {
        // Runs everything posted to the paused main looper, such as onPostExecute calls and
        // fragment transactions, before the caller checks the screen.
        shadowOf(getMainLooper()).idle();
    }

    /** Types the user's name and password into ActivityLogin's form and taps Login; null: no activity started. */
    static ActivityMain login(String user, String password) {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) login.findViewById(R.id.editText_userName)).setText(user);
        ((EditText) login.findViewById(R.id.editText_password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        // Robolectric records the started intent but launches nothing, so the intent is taken here
        // and the activity is built from it by hand.
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // setup() takes the activity to resumed with the form's extras, and the idle then delivers
        // the answer that setup's work produced.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        idle();
        return main;
    }

    /** ActivityMain started with the dashboard's data as the extra "MapObj". */
    static ActivityMain dashboard(HashMap<String, HashMap<String, String>> mapObj) {
        // No login extras are passed, unlike in login(), so the test's map is the only data the
        // dashboard gets.
        return Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("MapObj", mapObj)).setup().get();
    }

    static void clickDrawerRow(ActivityMain activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // performItemClick needs a row view, so a fresh one is built from the adapter; the
        // position is also the id, as getItemId gives.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The lines that the map stand-in shows for its markers; the fragment's view may be a wrapper. */
    static String mapText(FragmentActivity activity, int id) {
        View view = activity.getSupportFragmentManager().findFragmentById(id).getView();
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    /** One vehicle as the server sends it. */
    static HashMap<String, String> vehicle(String speed, String ignitionPort, String ioValue, String idle, String inactive) {
        // VEHICLE_NO, LATITUDE and LONGITUDE are never set, so these vehicles suit the counts but
        // cannot feed LiveTrackingFragment's markers, whose parsing needs them.
        HashMap<String, String> vehicle = new HashMap<>();
        vehicle.put("SPEED", speed);
        vehicle.put("IGNITIONPORT", ignitionPort);
        vehicle.put("IOVALUE", ioValue);
        vehicle.put("IDEL_STATUS", idle);
        vehicle.put("CONT_DATA_RECEIVED_TIME", inactive);
        return vehicle;
    }
}
