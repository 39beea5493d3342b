/*
 * Builds the launcher activity from the package manager's launch intent. It fills and submits the
 * form only when vts.user is set. open() resolves any explicit intent to its activity class, so
 * the same path builds the login screen and the dashboard it starts. Whatever screen it ends on is
 * printed text by text, then drawn into a bitmap and saved as a PNG.
 */
package com.welratec.vts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in Robolectric, its host here (README): opens the manifest's launcher activity as Android
 * would; given -Dvts.user and -Dvts.password, logs in through its form, waits for the dashboard, prints the
 * texts on the screen and writes target/screen.png. Not one of the tests: its name is none that they run under.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        // The manifest's launcher entry is resolved at run time, so changing the launcher activity
        // needs no edit here.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.welratec.vts");
        Activity screen = open(intent);
        if (System.getProperty("vts.user") != null) {
            ((EditText) screen.findViewById(R.id.editText_userName)).setText(System.getProperty("vts.user"));
            ((EditText) screen.findViewById(R.id.editText_password)).setText(System.getProperty("vts.password", ""));
            screen.findViewById(R.id.button_login).performClick();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = open(next);
                // Polls for up to 10 seconds, idling the main looper every 10 ms so the answer can
                // reach the UI. It stops once the progress bar is no longer VISIBLE; a wrong
                // password leaves the bar visible and so uses the full wait.
                for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                        && screen.findViewById(R.id.progressBar_ActivityMain).getVisibility() == View.VISIBLE; ) {
                    Thread.sleep(10);
                    AppHelper.idle();
                }
            }
        }
        // A last idle flushes anything posted after the loop, and is the only idle when no login
        // was made.
        AppHelper.idle();
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // NATIVE graphics mode makes draw() render real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so target/ must exist under the working
        // directory.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /** Starts the activity that the intent names, as Android would. */
    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class name comes from the intent's component, so only explicit intents work; the
        // intent is passed along so that extras such as userName reach the activity.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    private static void printTexts(View view) {
        // Walks depth first in child order; hidden or empty TextViews are skipped, and only
        // ViewGroups are descended into.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
