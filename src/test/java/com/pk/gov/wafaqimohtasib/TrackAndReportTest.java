/*
 * Tests the complaint-tracking screen and the FAQ screen's problem report under Robolectric. The
 * tracking test starts an OfficeService and types a tracking id. It catches the intent the
 * tracking screen starts and builds StatusActivity from it to read what is shown. It then stops
 * the service and checks that a second lookup only toasts. The report tests click report and
 * confirm the dialog through a shared helper. They then inspect the chooser intent, or the toasts
 * shown when no app can take it or the device is offline.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pk.gov.wafaqimohtasib.activities.FaqActivity;
import com.pk.gov.wafaqimohtasib.activities.StatusActivity;
import com.pk.gov.wafaqimohtasib.activities.UserComplaintsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import officeservice.OfficeService;

@RunWith(RobolectricTestRunner.class)
public class TrackAndReportTest {

    @Test
    public void trackingShowsTheNumberAndTheServicesStatus() throws Exception {
        OfficeService service = TestService.start();
        try {
            UserComplaintsActivity track = Robolectric.buildActivity(UserComplaintsActivity.class).setup().get();
            ((EditText) track.findViewById(R.id.et_trackingId)).setText("WMS-2");
            track.findViewById(R.id.btn_track).performClick();
            // A one-element array lets the lambda hand back the intent it found, since captured
            // locals must be effectively final.
            Intent[] next = new Intent[1];
            // The lookup's result arrives from another thread, so the intent appears only after
            // await has pumped it onto the main looper.
            TestService.await(() -> (next[0] = shadowOf(track).getNextStartedActivity()) != null);

            // Building StatusActivity from the captured intent gives it the extras the tracking
            // screen put in.
            StatusActivity status = Robolectric.buildActivity(StatusActivity.class, next[0]).setup().get();
            assertEquals("WMS-2", ((TextView) status.findViewById(R.id.txtComplaintNo)).getText().toString());
            assertEquals("Resolved", ((TextView) status.findViewById(R.id.tv_compStatus)).getText().toString());

            // A failed lookup is told and opens no status screen with the earlier answer.
            service.stop();
            ((EditText) track.findViewById(R.id.et_trackingId)).setText("WMS-1");
            // The service was stopped, so this call cannot connect and its failure path must run.
            track.findViewById(R.id.btn_track).performClick();
            TestService.await(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
            // The first intent was already taken by getNextStartedActivity, so null here means
            // this click started nothing.
            assertNull(shadowOf(track).getNextStartedActivity());
        } finally {
            // The finally stops the service even when an assertion above fails.
            service.stop();
        }
    }

    @Test
    public void emptyTrackingIdShowsItsErrorAndSendsNothing() {
        // No service is started, because the empty id must be turned away before any call is made.
        UserComplaintsActivity track = Robolectric.buildActivity(UserComplaintsActivity.class).setup().get();
        track.findViewById(R.id.btn_track).performClick();

        assertEquals("Please enter tracking ID", ((EditText) track.findViewById(R.id.et_trackingId)).getError().toString());
        assertEquals("Please enter tracking ID", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(track).getNextStartedActivity());
    }

    /**
     * Clicks report and presses the positive button of the newest dialog, which must be an
     * appcompat AlertDialog. It then idles the main looper so that the work posted by the click
     * has run before the caller reads intents or toasts.
     */
    private FaqActivity reportAndConfirm() {
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        faq.findViewById(R.id.report_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return faq;
    }

    @Test
    public void reportingAProblemOffersAnEmailToSupport() {
        // The email intent arrives wrapped in a chooser, so its details are read from the
        // chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(reportAndConfirm()).getNextStartedActivity();

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@ombudsman.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void reportingWithoutAnEmailAppOrOfflineShowsToasts() {
        // With checkActivities on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException as on a device. The screen must turn that into the toast
        // checked below.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        reportAndConfirm();
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());

        // Going offline after the first report means the second screen's click must toast and
        // start nothing.
        TestService.goOffline();
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class).setup().get();
        faq.findViewById(R.id.report_button).performClick();
        assertEquals("No internet, please turn ON your internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(faq).getNextStartedActivity());
    }
}
