/*
 * Base for the new-complaint wizard tests. Before each test it starts an OfficeService, stores the
 * phone number in AppConstants and grants fine location. It then builds the dashboard with that
 * phone as an extra. After each test it stops the service. Subclasses call openWizard first,
 * because step, press and type all read the wizard it sets. The helpers work on live views: step
 * finds a page fragment by class, press finds a Button by its label anywhere in the window, choose
 * works a searchable picker dialog, and type focuses a field before filling it. fillStep2 and
 * fillStep3 enter one complete set of answers for those pages.
 */
package com.pk.gov.wafaqimohtasib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.NewComplaintActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import app.complaint.ComplaintFormFragment;
import app.complaint.ComplaintFormFragment2;
import app.complaint.OfficeLocatorFragment;
import models.AppConstants;
import officeservice.OfficeService;

/**
 * Opens the new-complaint wizard against the office service stand-in and drives its steps as a user does.
 */
public abstract class WizardSupport {
    OfficeService service;
    /**
     * Null until openWizard runs, so step and press throw NullPointerException if called before
     * it.
     */
    NewComplaintActivity wizard;

    @Before
    public void openTheDashboard() throws Exception {
        service = TestService.start();
        AppConstants.phoneNumber = TestService.PHONE;
        // Granted before any screen is built, so a screen that checks this permission finds it
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class).putExtra("phone", TestService.PHONE);
        // The dashboard activity is not kept. openWizard builds the wizard directly, as the
        // dashboard's button would start it.
        Robolectric.buildActivity(DashboardActivity.class, intent).setup();
    }

    /** Opens the wizard from the dashboard, as its button does, and waits for step 1's offices and step 2's cities. */
    void openWizard() {
        wizard = Robolectric.buildActivity(NewComplaintActivity.class).setup().get();
        // The first wait also covers the moment before the pager has made the step, when step
        // returns null. The second waits until the city field is wired, which happens once its
        // list has loaded.
        TestService.await(() -> step(OfficeLocatorFragment.class) != null && step(OfficeLocatorFragment.class).officeSpinner.getCount() == 14);
        TestService.await(() -> step(ComplaintFormFragment.class).getView().findViewById(R.id.cityInput).hasOnClickListeners());
    }

    @After
    public void stopService() {
        service.stop();
    }

    <T extends Fragment> T step(Class<T> type) {
        // Returns the first fragment of that type the manager holds, or null. It only sees steps
        // the pager has already created.
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Depth-first search in child order for a label that matches exactly, case included. Hidden
     * buttons match too. A missing button gives null, so press then throws NullPointerException.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    void press(String text) {
        button(wizard.getWindow().getDecorView(), text).performClick();
    }

    /** Once its list has loaded, opens a searchable dialog, filters it with query and taps the only row left. */
    static void choose(View opener, int searchId, int listId, int rowId, String query) {
        // If the opener never gets a listener, await fails the test at its deadline.
        TestService.await(opener::hasOnClickListeners);
        opener.performClick();
        // The dialog just shown is the newest one. The query must narrow its list to exactly one
        // row, or the next wait times out.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(searchId)).setText(query);
        ListView list = dialog.findViewById(listId);
        TestService.await(() -> list.getAdapter().getCount() == 1);
        // The row is built afresh through the adapter's getView and its rowId child is clicked.
        // This depends on getView attaching the click listener to each row it makes.
        list.getAdapter().getView(0, null, list).findViewById(rowId).performClick();
    }

    /** Types into a field as a user does, the field taking the focus. */
    void type(View root, int id, String text) {
        EditText input = root.findViewById(id);
        input.requestFocus();
        // The shadow's current focus is set as well, so code that asks the activity for its
        // focused view gets this field.
        shadowOf(wizard).setCurrentFocus(input);
        input.setText(text);
    }

    void fillStep2() {
        View form = step(ComplaintFormFragment.class).getView();
        type(form, R.id.nameInput, "Bilal Ahmed");
        // The query must leave only one city in the list.
        choose(form.findViewById(R.id.cityInput), R.id.searchInput, R.id.itemsList, R.id.cardLayout, "lah");
        type(form, R.id.addressInput, "House 4, Street 9, Lahore");
        type(form, R.id.emailInput, "bilal@example.org");
    }

    void fillStep3() {
        View form = step(ComplaintFormFragment2.class).getView();
        type(form, R.id.complaint_subject_edittext, "Gas bill charged twice");
        choose(form.findViewById(R.id.agency_spinner), R.id.name__search_edittext, R.id.office_listview,
                R.id.name_card_cardview, "northern");
        Spinner subOffices = form.findViewById(R.id.agency_sub_office_spinner);
        // The sub-office list fills only after an agency is picked, so the selection waits until
        // it holds two entries.
        TestService.await(() -> subOffices.getCount() == 2);
        subOffices.setSelection(1);
        type(form, R.id.complaint_details_edittext, "The October bill was charged twice.");
        type(form, R.id.complaint_points_edittext, "Refund the second charge.");
    }

}
