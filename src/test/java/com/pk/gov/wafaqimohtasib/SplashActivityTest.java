/*
 * Tests SplashActivity's start-up: the version label, the settings fetch that sets the static
 * serviceUrl, and the delayed move to Login or, with a stored login, to the Dashboard. The
 * settings file is chosen through a system property, so one test points it at a missing file to
 * force the error layout and then restores it for the retry. nextScreen() advances the main looper
 * past the splash delay and returns whatever activity was started.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.LoginActivity;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import officeservice.OfficeService;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private OfficeService service;
    /**
     * Holds the property's value from before the test, so a test that overrides it can put it
     * back.
     */
    private String settingsFile;

    @Before
    public void startService() throws Exception {
        service = TestService.start();
        settingsFile = System.getProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY);
        // serviceUrl is static and outlives each activity, so it is reset to make the first-run
        // check see only what this splash wrote.
        SplashActivity.serviceUrl = "";
    }

    @After
    public void stopService() {
        service.stop();
    }

    private Intent nextScreen(SplashActivity splash) {
        // Advances the looper 100 ms beyond splashDelayMs so the delayed navigation has run; the
        // result is null when nothing was started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.splashDelayMs + 100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunFetchesTheSettingsAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version: 1.8", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());

        Intent next = nextScreen(splash);

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The fetched settings point serviceUrl at the running test service.
        assertEquals(service.url(), SplashActivity.serviceUrl);
    }

    @Test
    public void loggedInOpensTheDashboardWithThePhone() {
        // A stored login sends the splash to the dashboard, which gets the stored number with a
        // leading "+".
        new PreferenceStore().putString(RuntimeEnvironment.getApplication(), "LOGIN_TRUE", "true");
        new PreferenceStore().putString(RuntimeEnvironment.getApplication(), "Mobile_no", "923001234567");

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(splash);

        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+923001234567", next.getStringExtra("phone"));
    }

    @Test
    public void unreadableSettingsShowTheRetryLayoutAndRetryFetchesAgain() {
        // An unreadable settings file stops navigation and shows the error message and the retry
        // layout.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, "stubs/no-such-file.properties");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = nextScreen(splash);

        assertNull(next);
        TextView message = splash.findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(splash.getString(R.string.errorMessage), message.getText().toString());
        View retry = splash.findViewById(R.id.ll_indicatorerror);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // With the property restored, tapping retry fetches again and reaches Login.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, settingsFile);
        retry.performClick();

        assertEquals(LoginActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }
}
