/*
 * Gives the screen tests a running OfficeService and a way to wait on them. start runs the service
 * on port 0 and writes a temporary settings file with its url. It points FirebaseRemoteConfig at
 * that file through a system property and copies the same values into SplashActivity's statics.
 * goOffline removes the active network. await advances the main looper in small steps until a
 * condition holds, failing after a deadline.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.pk.gov.wafaqimohtasib.activities.SplashActivity;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import officeservice.OfficeService;

/**
 * Starts the office service stand-in on a free loopback port with a settings file pointing at it,
 * and waits for the screens' background calls.
 */
public final class TestService {
    public static final String PHONE = "+923001234567";

    private TestService() {
    }

    /** A fresh service; the remote-config stand-in serves its settings, applied as Splash applies them. */
    public static OfficeService start() throws IOException {
        // Port 0 leaves the choice of port to the service, so url() is read afterwards for the
        // address actually used.
        OfficeService service = new OfficeService(0, Paths.get("stubs/service-data.txt"));
        // Each call writes a new temporary file naming its own service. The file is not deleted
        // afterwards.
        Path settings = Files.createTempFile("remote-config", ".properties");
        Files.writeString(settings, "name_space=http://tempuri.org/\nurl=" + service.url()
                + "\nusername=mobileapp\npassword=wms-stand-in\n");
        // A system property lasts for the whole JVM, so it stays set for later tests until another
        // start replaces it.
        System.setProperty(FirebaseRemoteConfig.SETTINGS_FILE_PROPERTY, settings.toString());
        // These statics are set directly, so a test can build a later screen without running the
        // splash first.
        SplashActivity.nameSpace = "http://tempuri.org/";
        SplashActivity.serviceUrl = service.url();
        SplashActivity.username = "mobileapp";
        SplashActivity.password = "wms-stand-in";
        return service;
    }

    /** Takes the device off the network. */
    public static void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, ConnectivityManager reports no connection to any screen that
        // asks.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** Runs the main looper, its clock on by frames, until done holds, as AsyncTask results arrive from real threads. */
    public static void await(BooleanSupplier done) {
        // The deadline is 15 s of wall-clock time. Each round advances the looper clock 20 ms,
        // runs what is due and then checks done. It then sleeps 20 ms of real time so that
        // background threads can progress. A result they post back therefore counts in the next
        // round.
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being lost.
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the screen");
    }
}
