/*
 * Walks NewComplaintActivity's four steps against the test service: office choice, complainant
 * form, complaint form and affidavit. Steps advance only through press("Next"), each form checks
 * its fields in order and refuses to advance on the first failure, and the gathered values sit in
 * ComplaintData until Complete sends them to the service. Other tests cover lists that fail to
 * load, repeated or failed submission, offline submission and back navigation. open() gives every
 * test a fresh wizard at step 0.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;


import com.pk.gov.wafaqimohtasib.activities.ComplaintListingActivity;
import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.NewComplaintActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.complaint.ComplaintFormFragment;
import app.complaint.ComplaintFormFragment2;
import app.complaint.ComplaintRegisterFragment;
import app.complaint.OfficeLocatorFragment;
import data.ComplaintData;

@RunWith(RobolectricTestRunner.class)
public class NewComplaintWizardTest extends WizardSupport {

    @Before
    public void open() {
        openWizard();
    }

    @Test
    public void walksAllFourStepsAndRegistersTheComplaint() {
        // The default office is "H.O. Islamabad", so Next stores "ISB" and moves to currentStep 1
        // (zero-based).
        assertEquals("H.O. Islamabad", step(OfficeLocatorFragment.class).officeSpinner.getSelectedItem());
        press("Next");
        assertEquals(1, wizard.currentStep);
        assertEquals("ISB", ComplaintData.cityCode);

        // The cell input is assigned only once the form's view exists, so this waits for it.
        TestService.await(() -> step(ComplaintFormFragment.class).cellInput != null);
        View form = step(ComplaintFormFragment.class).getView();
        // The cell is prefilled with the signed-in phone and cannot be edited.
        assertEquals(TestService.PHONE, ((EditText) form.findViewById(R.id.cellInput)).getText().toString());
        assertFalse(form.findViewById(R.id.cellInput).isEnabled());
        TestService.await(() -> step(ComplaintFormFragment2.class) != null);
        fillStep2();
        assertEquals("Lahore", ((TextView) form.findViewById(R.id.cityInput)).getText().toString());
        press("Next");
        assertEquals(2, wizard.currentStep);

        fillStep3();
        press("Next");
        assertEquals(3, wizard.currentStep);

        ComplaintRegisterFragment affidavit = step(ComplaintRegisterFragment.class);
        affidavit.affidavitCheckBox.setChecked(true);
        press("Complete");
        // Submission is asynchronous; the result layout turns visible when it completes.
        TestService.await(() -> affidavit.resultLayout.getVisibility() == View.VISIBLE);

        // The record at index 3 is the new complaint; its ComplaintNo is what the result text
        // shows.
        Map<String, String> stored = service.records("complaint").get(3);
        assertEquals(stored.get("ComplaintNo"), affidavit.resultText.getText().toString());
        assertEquals("Gas bill charged twice", stored.get("subject"));
        assertEquals("The October bill was charged twice.\nRefund the second charge.", stored.get("contents"));
        assertEquals(TestService.PHONE, stored.get("complainantCell"));
        assertEquals("Bilal Ahmed", stored.get("complainantName"));
        // City, agency and sub-office ids come from the choices fillStep2 and fillStep3 make; the
        // station code comes from step one's office.
        assertEquals("2", stored.get("idCity"));
        assertEquals("12", stored.get("idAgencyOffice"));
        assertEquals("1202", stored.get("idAgencySubOffice"));
        assertEquals("ISB", stored.get("nearestMohtasibStationCode"));

        // The under-process listing ("1") now has two rows, the second being the new complaint, so
        // a new complaint counts as under process.
        ComplaintListingActivity listing = Robolectric.buildActivity(ComplaintListingActivity.class,
                new Intent().putExtra("mytestvar", "1")).setup().get();
        ListView rows = listing.findViewById(R.id.listing_list);
        TestService.await(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(stored.get("ComplaintNo"), ((models.ComplaintItem) rows.getAdapter().getItem(1)).getComplaintNo());
    }

    /** Presses Next and checks that the step stays, showing the error on the field and the toast. */
    void refused(View form, int field, String error, String toast, int step) {
        press("Next");
        assertEquals(step, wizard.currentStep);
        assertEquals(error, ((TextView) form.findViewById(field)).getError().toString());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stepChecksRunInOrderAndKeepTheStep() {
        press("Next");
        TestService.await(() -> step(ComplaintFormFragment2.class) != null);
        View form = step(ComplaintFormFragment.class).getView();
        refused(form, R.id.nameInput, "Please enter Name", "Please enter complainant name", 1);
        type(form, R.id.nameInput, "Bilal Ahmed");
        refused(form, R.id.cityInput, "Please select City", "Please select city", 1);
        // Opens the city picker, searches "kashmir" and picks the match, which stores city id "9".
        choose(form.findViewById(R.id.cityInput), R.id.searchInput, R.id.itemsList, R.id.cardLayout, "kashmir");
        assertEquals("Azad Jammu & Kashmir", ((TextView) form.findViewById(R.id.cityInput)).getText().toString());
        // The cell arrives prefilled, so it is emptied to reach its check.
        type(form, R.id.cellInput, "");
        refused(form, R.id.cellInput, "Please enter Cell", "Please enter cell number", 1);
        type(form, R.id.cellInput, TestService.PHONE);
        refused(form, R.id.addressInput, "Please enter Address", "Please enter address", 1);
        type(form, R.id.addressInput, "Block 5, Clifton, Karachi");
        // A malformed email is refused with only a field error; an empty email is accepted and
        // stored as "".
        type(form, R.id.emailInput, "bilal@");
        press("Next");
        assertEquals("Invalid Email", ((TextView) form.findViewById(R.id.emailInput)).getError().toString());
        assertEquals(1, wizard.currentStep);
        type(form, R.id.emailInput, "");
        press("Next");
        assertEquals(2, wizard.currentStep);
        assertEquals("9", ComplaintData.cityId);
        assertEquals("", ComplaintData.email);

        View form2 = step(ComplaintFormFragment2.class).getView();
        refused(form2, R.id.complaint_subject_edittext, "Please enter Subject", "Subject required, Please fill in the empty fields", 2);
        type(form2, R.id.complaint_subject_edittext, "Parcel lost");
        refused(form2, R.id.agency_spinner, "Please select agency", "Please select agency", 2);
        choose(form2.findViewById(R.id.agency_spinner), R.id.name__search_edittext, R.id.office_listview,
                R.id.name_card_cardview, "railways");
        refused(form2, R.id.complaint_points_edittext, "Please enter points", "Points cannot be null,Please fill in the empty fields", 2);
        // An office with no sub-offices goes on with none.
        Spinner subOffices = form2.findViewById(R.id.agency_sub_office_spinner);
        // Waits until the chosen agency's sub-offices have loaded into the spinner; with none,
        // Next goes on and subOfficeId stays "".
        TestService.await(() -> subOffices.getAdapter() != null);
        type(form2, R.id.complaint_points_edittext, "Refund the fare.");
        press("Next");
        assertEquals(3, wizard.currentStep);
        assertEquals("", ComplaintData.subOfficeId);
    }

    @Test
    public void listsThatFailToLoadAreReported() {
        // Stopping the service before the wizard is built makes both initial list loads fail.
        service.stop();
        wizard = Robolectric.buildActivity(NewComplaintActivity.class).setup().get();
        // Step 1's offices and step 2's cities each tell of their failure.
        TestService.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Something went wrong, please try again later", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void affidavitMustBeCheckedAndSubmitsOnce() throws Exception {
        press("Next");
        TestService.await(() -> step(ComplaintFormFragment2.class) != null);
        fillStep2();
        press("Next");
        fillStep3();
        press("Next");
        ComplaintRegisterFragment affidavit = step(ComplaintRegisterFragment.class);

        // Unchecked, Complete sets the checkbox error and shows the same text as a toast.
        press("Complete");
        assertEquals("Please read and confirm the affidavit", affidavit.affidavitCheckBox.getError().toString());
        assertEquals("Please read and confirm the affidavit", ShadowToast.getTextOfLatestToast());

        affidavit.affidavitCheckBox.setChecked(true);
        shadowOf(wizard).setCurrentFocus(null);
        press("Complete");
        TestService.await(() -> affidavit.resultLayout.getVisibility() == View.VISIBLE);
        // After a successful submission, Complete is refused as already submitted.
        press("Complete");
        assertEquals("Complaint is already submitted", ShadowToast.getTextOfLatestToast());

        // A failed submission is told, not shown as the earlier result, and can be tried again.
        service.stop();
        // Unchecking and rechecking the affidavit lets Complete submit again, which here fails
        // against the stopped service.
        affidavit.affidavitCheckBox.setChecked(false);
        press("Complete");
        affidavit.affidavitCheckBox.setChecked(true);
        press("Complete");
        TestService.await(() -> "Something went wrong, please try again later".equals(ShadowToast.getTextOfLatestToast()));
        // A restarted service accepts the retry, and the test waits until it holds four complaint
        // records.
        service = TestService.start();
        press("Complete");
        TestService.await(() -> service.records("complaint").size() == 4);

        // The dashboard link starts DashboardActivity with the signed-in phone.
        affidavit.dashboardLink.performClick();
        Intent dashboard = shadowOf(wizard).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        assertEquals(TestService.PHONE, dashboard.getStringExtra("phone"));

        // Offline, Complete shows the no-internet toast and the record count stays at 4, so
        // nothing is sent.
        TestService.goOffline();
        press("Complete");
        assertEquals("No Internet Connection, Please turn ON your internet", ShadowToast.getTextOfLatestToast());
        assertEquals(4, service.records("complaint").size());
    }

    @Test
    public void backMovesAStepBackAndLeavesOnlyFromTheFirst() {
        // From step 1 the system back does not close the wizard; the Back button returns to step
        // 0, and only there does the system back finish it.
        press("Next");
        assertEquals(1, wizard.currentStep);
        wizard.onBackPressed();
        assertFalse(wizard.isFinishing());

        press("Back");
        assertEquals(0, wizard.currentStep);
        wizard.onBackPressed();
        assertTrue(wizard.isFinishing());
    }
}
