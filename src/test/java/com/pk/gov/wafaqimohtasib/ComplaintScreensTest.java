/*
 * Drives the complaint screens under Robolectric against a local OfficeService, which TestService
 * starts before each test and which is stopped after it. Each test opens a screen with its intent
 * extras through open(). It then waits with TestService.await until the background load has laid
 * out rows or shown the empty view. Finally it checks the rows, the activities that clicks start
 * and what the service stored. The phone number in AppConstants decides whose complaints come
 * back, so setup resets it for every test.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.activities.AttachmentsActivity;
import com.pk.gov.wafaqimohtasib.activities.ComplaintHistoryActivity;
import com.pk.gov.wafaqimohtasib.activities.ComplaintListingActivity;
import com.pk.gov.wafaqimohtasib.activities.GiveFeedbackActivity;
import com.pk.gov.wafaqimohtasib.activities.ResponsesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import models.AppConstants;
import officeservice.OfficeService;

@RunWith(RobolectricTestRunner.class)
public class ComplaintScreensTest {
    private OfficeService service;

    @Before
    public void startService() throws Exception {
        service = TestService.start();
        // AppConstants.phoneNumber is static, so without this reset a test that changed it would
        // affect the next test.
        AppConstants.phoneNumber = TestService.PHONE;
    }

    @After
    public void stopService() {
        // failedLoadsAreReported already stops the service, so in that test it is stopped here a
        // second time.
        service.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        // extras come in key and value pairs: ("mytestvar", "2") puts the extra mytestvar = "2".
        // An odd count would make extras[i + 1] throw.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() takes the activity through create, start, resume and visible, so its load has
        // begun when open returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's list once its rows are laid out, or its empty view once shown. */
    private static ListView loaded(Activity screen, int listId, int emptyId) {
        ListView list = screen.findViewById(listId);
        // Either condition ends the wait: rows laid out for a non-empty result, or the empty view
        // shown for none. That lets one helper serve both cases.
        TestService.await(() -> list.getChildCount() > 0 || screen.findViewById(emptyId).getVisibility() == View.VISIBLE);
        return list;
    }

    private static Intent nextStarted() {
        // Each call takes the next intent from the application's queue of started activities, so
        // consecutive calls see successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void listingShowsTheSignedInPhonesComplaintsOfTheStatus() {
        // Status "2" is passed under the key mytestvar; the signed-in phone has one complaint with
        // that status.
        ComplaintListingActivity resolved = open(ComplaintListingActivity.class, "mytestvar", "2");
        ListView list = loaded(resolved, R.id.listing_list, R.id.listing_empty_text);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("WMS-2", ((TextView) row.findViewById(R.id.c_title)).getText().toString());
        // A focusable child would keep the ListView from delivering the row click that follows.
        assertFalse(row.findViewById(R.id.c_attached).isFocusable());

        // Calls the list's item click listener as a tap on the first row would.
        list.performItemClick(row, 0, 0);
        Intent history = shadowOf(resolved).getNextStartedActivity();
        assertEquals(ComplaintHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("2", history.getStringExtra("comid"));
        assertEquals("WMS-2", history.getStringExtra("comno"));

        // Pairs each row button with the screen it should open; every one of them must pass the
        // complaint id "2" as comid.
        Object[][] buttons = {{R.id.c_attached, AttachmentsActivity.class}, {R.id.c_response, ResponsesActivity.class},
                {R.id.c_feedback, GiveFeedbackActivity.class}};
        for (Object[] button : buttons) {
            row.findViewById((Integer) button[0]).performClick();
            Intent next = nextStarted();
            assertEquals(((Class<?>) button[1]).getName(), next.getComponent().getClassName());
            assertEquals("2", next.getStringExtra("comid"));
        }

        // With no status given, as from the dashboard's total, every complaint is listed.
        assertEquals(2, loaded(open(ComplaintListingActivity.class), R.id.listing_list, R.id.listing_empty_text).getCount());
    }

    @Test
    public void listingWithNoMatchShowsTheEmptyViews() {
        // A phone with no complaints, set after the reset in setup, so the listing comes back
        // empty.
        AppConstants.phoneNumber = "+923339998888";
        ComplaintListingActivity listing = open(ComplaintListingActivity.class, "mytestvar", "1");
        loaded(listing, R.id.listing_list, R.id.listing_empty_text);
        // The empty image must show as well as the empty text that loaded waits for.
        assertEquals(View.VISIBLE, listing.findViewById(R.id.listing_empty_image).getVisibility());
    }

    @Test
    public void historyListsTheComplaintsActivities() {
        ComplaintHistoryActivity history = open(ComplaintHistoryActivity.class, "comid", "1", "comno", "WMS-1");
        // The title is built from the comno extra, in quotes.
        assertEquals("Complaint History: 'WMS-1'", ((TextView) history.findViewById(R.id.history_title)).getText().toString());
        ListView list = history.findViewById(R.id.history_list);
        // Complaint 1 has two activities. The wait checks the exact count so both rows exist
        // before they are read in order.
        TestService.await(() -> list.getChildCount() == 2);
        assertEquals("Complaint registered", ((TextView) list.getChildAt(0).findViewById(R.id.simple_title)).getText().toString());
        assertEquals("Report & record called from the agency", ((TextView) list.getChildAt(1).findViewById(R.id.simple_title)).getText().toString());
    }

    @Test
    public void attachmentTitleOpensItsLinkWhichReturnsTheFile() throws Exception {
        AttachmentsActivity attachments = open(AttachmentsActivity.class, "comid", "1");
        ListView list = loaded(attachments, R.id.attachments_list, R.id.attachments_empty_text);
        TextView title = list.getChildAt(0).findViewById(R.id.application_id);
        // The row shows the attachment's name in application_id and its description in status.
        assertEquals("receipt.txt", title.getText().toString());
        assertEquals("Receipt & acknowledgement of the complaint", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());

        title.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer intent's data is the attachment link, and opening it against the running
        // service must return the file's bytes.
        try (InputStream in = new URL(view.getDataString()).openStream()) {
            assertArrayEquals("Receipt of the complaint filed at the Islamabad office.".getBytes(StandardCharsets.UTF_8), in.readAllBytes());
        }
    }

    @Test
    public void responsesListTheComplaintsResponsesOrTheEmptyViews() {
        ResponsesActivity responses = open(ResponsesActivity.class, "comid", "1");
        ListView list = loaded(responses, R.id.aList, R.id.txtEmpty);
        assertEquals("The agency has been asked for its report & record within two weeks.",
                ((TextView) list.getChildAt(0).findViewById(R.id.release_title)).getText().toString());

        // Complaint 4 has no responses, so the empty views must show.
        ResponsesActivity none = open(ResponsesActivity.class, "comid", "4");
        loaded(none, R.id.aList, R.id.txtEmpty);
        assertEquals(View.VISIBLE, none.findViewById(R.id.imgEmptylist).getVisibility());
    }

    @Test
    public void aRecordLackingAnElementDoesNotLeaveTheScreenBlocked() {
        // Complaint 3's activity, response and attachment each lack one element.
        for (Class<? extends Activity> screen : List.of(ComplaintHistoryActivity.class, ResponsesActivity.class, AttachmentsActivity.class)) {
            open(screen, "comid", "3");
            // Each screen's latest dialog must close, so a record that lacks an element still ends
            // the load.
            TestService.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void failedLoadsAreReported() {
        // With the service stopped, every request fails, and each screen must report that with the
        // same toast.
        service.stop();
        for (Class<? extends Activity> screen : List.of(ComplaintListingActivity.class, ComplaintHistoryActivity.class,
                ResponsesActivity.class, AttachmentsActivity.class)) {
            // Clears the last toast, so one screen's message can't satisfy the next screen's wait.
            ShadowToast.reset();
            open(screen, "comid", "1");
            TestService.await(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void feedbackIsCheckedStoredAndListedWithTheResponses() {
        GiveFeedbackActivity feedback = open(GiveFeedbackActivity.class, "comid", "2", "comno", "WMS-2");
        EditText input = feedback.findViewById(R.id.feedback_input);
        View submit = feedback.findViewById(R.id.feedback_submit_button);
        // An empty submit is rejected on the input field itself.
        submit.performClick();
        assertEquals("Please enter your Feedback", input.getError().toString());
        input.setText("Thank you.");
        submit.performClick();
        assertEquals("Feedback is too short, please write up something more, at least one line of feedback is required",
                input.getError().toString());
        // The service holds three response records, which shows the short feedback added none.
        assertEquals(3, service.records("response").size());

        // Long enough to pass the length check, so this text is sent and stored.
        input.setText("The refund reached my account, thank you for the quick help.");
        submit.performClick();
        TestService.await(() -> feedback.findViewById(R.id.response_success_panel).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feedback.findViewById(R.id.response_form_layout).getVisibility());

        feedback.findViewById(R.id.responses_view_link).performClick();
        Intent next = shadowOf(feedback).getNextStartedActivity();
        assertEquals("2", next.getStringExtra("comid"));
        // Builds the started intent into a real ResponsesActivity, so the list reads what the
        // service stored.
        ResponsesActivity responses = Robolectric.buildActivity(ResponsesActivity.class, next).setup().get();
        ListView list = responses.findViewById(R.id.aList);
        // Complaint 2 now has two responses: the one it already had, and the feedback, which is
        // listed second.
        TestService.await(() -> list.getChildCount() == 2);
        assertEquals("The refund reached my account, thank you for the quick help.",
                ((TextView) list.getChildAt(1).findViewById(R.id.release_title)).getText().toString());
    }
}
