/*
 * Exercises DashboardActivity against a running OfficeService: the complaint counts for the
 * signed-in phone, where each button leads, the log-out dialog's two answers and the location
 * checks made on resume. Every test starts a fresh service in setUp, opens the dashboard through
 * dashboard() with the fixture phone as the "phone" extra, and reads results from views, started
 * intents, dialogs and stored preferences. Robolectric drives the activity lifecycle and records
 * started activities, permission requests and dialogs so they can be inspected.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.activities.ComplaintListingActivity;
import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.FaqActivity;
import com.pk.gov.wafaqimohtasib.activities.NewComplaintActivity;
import com.pk.gov.wafaqimohtasib.activities.UserComplaintsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import officeservice.OfficeService;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * Started before and stopped after every test, so each test runs against its own service
     * instance.
     */
    private OfficeService service;

    @Before
    public void startService() throws Exception {
        service = TestService.start();
    }

    @After
    public void stopService() {
        service.stop();
    }

    /**
     * setup() runs create, start and resume, so the resume-time permission and location checks
     * have already run when this returns.
     */
    private DashboardActivity dashboard() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("phone", TestService.PHONE);
        return Robolectric.buildActivity(DashboardActivity.class, intent).setup().get();
    }

    private static String text(DashboardActivity dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void countsTheSignedInPhonesComplaints() {
        DashboardActivity dashboard = dashboard();
        // The counts load asynchronously, so this waits until the under-process label carries its
        // counted form; asserting earlier could read the label before it is filled.
        TestService.await(() -> text(dashboard, R.id.under_process_text_view).startsWith("Under Process ("));

        // The fixture gives this phone one complaint under process and one resolved, so the total
        // reads 2 (1 + 1) in both the total view and its label.
        assertEquals("Under Process (1)", text(dashboard, R.id.under_process_text_view));
        assertEquals("Resolved (1)", text(dashboard, R.id.resolved_text_view));
        assertEquals("2", text(dashboard, R.id.total_views_text_view));
        assertEquals("Total Complaints: 2", text(dashboard, R.id.total_complaints_label));
    }

    @Test
    public void buttonsOpenTheirScreens() {
        DashboardActivity dashboard = dashboard();
        // Each row holds a view id, the activity it must start and the expected "mytestvar" extra;
        // null means the intent carries no such extra.
        Object[][] buttons = {
                {R.id.new_complaint_button, NewComplaintActivity.class, null},
                {R.id.faqs_button, FaqActivity.class, null},
                {R.id.track_complaint_button, UserComplaintsActivity.class, null},
                {R.id.total_complaints_container, ComplaintListingActivity.class, null},
                {R.id.under_process_panel, ComplaintListingActivity.class, "1"},
                {R.id.resolved_button, ComplaintListingActivity.class, "2"},
        };
        // getNextStartedActivity removes the intent it returns, so each click is checked against
        // its own intent and never against an earlier one.
        for (Object[] button : buttons) {
            dashboard.findViewById((Integer) button[0]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals(button[2], next.getStringExtra("mytestvar"));
        }
    }

    @Test
    public void logOutYesClearsTheLoginAndClosesTheAppNoKeepsIt() {
        // The login flag is stored before the dashboard opens so that log-out clearing it can be
        // seen afterwards.
        new PreferenceStore().putString(RuntimeEnvironment.getApplication(), "LOGIN_TRUE", "true");
        DashboardActivity dashboard = dashboard();

        dashboard.findViewById(R.id.log_out_dashboard_view).performClick();
        // The negative button ("No"); idling the main looper runs any work the click posts before
        // the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("true", new PreferenceStore().getString(dashboard, "LOGIN_TRUE"));
        assertFalse(dashboard.isFinishing());

        dashboard.findViewById(R.id.log_out_dashboard_view).performClick();
        // The positive answer ends in System.exit, so a security manager that turns checkExit into
        // an exception keeps the test JVM alive and records the status; checkPermission is emptied
        // so every other check, including restoring the old manager, is allowed.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Reached only if no exit was requested.
            fail("the app did not exit");
        } catch (SecurityException exit) {
            // The exit status must be 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Restored in finally so later tests never run under the exit-blocking manager, even
            // when an assertion fails.
            System.setSecurityManager(previous);
        }
        // After "Yes" the flag reads back empty and the activity is finishing, so the login is
        // cleared and the dashboard is finished before the exit.
        assertEquals("", new PreferenceStore().getString(dashboard, "LOGIN_TRUE"));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void onResumeAsksForLocationThenForTheSettings() {
        DashboardActivity dashboard = dashboard();
        // No permission is granted yet, so resume requests fine location and shows no location-off
        // prompt while the request is pending.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the permission granted and location turned off, a second dashboard's resume shows
        // the "Location is off" prompt instead of a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        dashboard();

        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Location is off", shadowOf(prompt).getTitle().toString());
    }
}
