/*
 * Reads the service address from the settings file, runs an OfficeService on that address's port
 * over the data file, and then walks the app one screen at a time. Each screen is built and set
 * up, and the main looper's clock is advanced so that its delayed work runs. Its visible texts are
 * then printed, and the intent it started, if any, becomes the next screen. The walk ends at the
 * first screen that starts nothing. The finally block stops the service even when a screen throws.
 */
package com.pk.gov.wafaqimohtasib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileReader;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;

import officeservice.OfficeService;

/**
 * The start command, not a test: starts the office service stand-in where
 * stubs/remote-config.properties points, launches the app's launcher activity under Robolectric
 * and prints each screen it reaches until it rests on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Properties settings = new Properties();
        try (FileReader reader = new FileReader("stubs/remote-config.properties")) {
            settings.load(reader);
        }
        // Only the port of the configured url is used. URL.getPort gives -1 when the url names no
        // port.
        OfficeService service = new OfficeService(new URL(settings.getProperty("url")).getPort(),
                Paths.get("stubs/service-data.txt"));
        System.out.println("Office service stand-in at " + service.url());
        try {
            // setup takes the activity through create, start, resume and visible, so its views
            // exist before the looper is advanced.
            Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
            while (true) {
                // Running everything posted for up to splashDelayMs + 500 ms lets the launcher's
                // delayed hand-off happen before the screen is read and its next intent is
                // checked.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.splashDelayMs + 500));
                print(screen);
                // getNextStartedActivity removes the intent it returns. If a screen starts several
                // intents, only the first is followed.
                Intent next = shadowOf(screen).getNextStartedActivity();
                if (next == null) {
                    break;
                }
                // The started intent is handed to buildActivity so that the new screen sees its
                // extras.
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        } finally {
            service.stop();
        }
    }

    private static void print(Activity screen) {
        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("== " + screen.getClass().getSimpleName() + texts);
    }

    /**
     * Walks the tree depth first and skips a hidden view together with all of its children. Button
     * and EditText are TextViews too. An empty one prints its hint in brackets, which reads [null]
     * when it has no hint either.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            texts.append("\n   ").append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
