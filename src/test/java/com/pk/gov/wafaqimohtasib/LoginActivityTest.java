/*
 * Tests LoginActivity's phone check and what a valid login stores and starts. login() builds the
 * activity, types a number and taps the button; the tests then read the started intent, the field
 * error, the latest toast and the stored preferences. Offline and online taps on the website link
 * are covered too.
 */
package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pk.gov.wafaqimohtasib.activities.DashboardActivity;
import com.pk.gov.wafaqimohtasib.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import models.AppConstants;
import storage.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Returns the activity so each test can inspect what the one click produced.
     */
    private LoginActivity login(String phone) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number_input)).setText(phone);
        login.findViewById(R.id.login_button).performClick();
        return login;
    }

    @Test
    public void twelveDigitsStoreTheLoginAndOpenTheDashboard() {
        // Twelve digits pass: the dashboard gets the number with a leading "+",
        // AppConstants.phoneNumber holds the same, and preferences keep LOGIN_TRUE "true" and the
        // number without "+".
        LoginActivity login = login("923001234567");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+923001234567", next.getStringExtra("phone"));
        assertEquals("+923001234567", AppConstants.phoneNumber);
        assertEquals("true", new PreferenceStore().getString(login, "LOGIN_TRUE"));
        assertEquals("923001234567", new PreferenceStore().getString(login, "Mobile_no"));
    }

    @Test
    public void badNumbersShowTheirErrorsAndStoreNothing() {
        // Each case is input, expected field error, expected toast; the toast and the error texts
        // are not always equal, so both are checked.
        String[][] cases = {
                {"", "Phone number is required", "Phone number is required"},
                {"92300123456x", "Invalid Phone, must be 923121234567", "Invalid Phone, Must be 923121234567'"},
                {"9230012345", "Invalid Phone, must be 923121234567", "Invalid Phone, must be 923121234567'"},
        };
        for (String[] c : cases) {
            LoginActivity login = login(c[0]);
            EditText input = login.findViewById(R.id.phone_number_input);
            assertEquals(c[1], input.getError().toString());
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // No screen is started and LOGIN_TRUE stays empty for every refused number.
            assertNull(shadowOf(login).getNextStartedActivity());
            assertEquals("", new PreferenceStore().getString(login, "LOGIN_TRUE"));
        }
    }

    @Test
    public void offlineLoginAndWebsiteShowToasts() {
        // Offline, a valid number gets only a connection toast.
        TestService.goOffline();
        LoginActivity login = login("923001234567");
        assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.website_link).performClick();
        assertEquals("No Internet, Please turn ON your Internet", ShadowToast.getTextOfLatestToast());
        // Checked after both clicks, so neither the login nor the link may have queued an intent.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void websiteLinkOpensTheSite() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.website_link).performClick();

        Intent view = shadowOf(login).getNextStartedActivity();
        // Online, the link starts an ACTION_VIEW intent for the site address.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://ombudsman.example/", view.getDataString());
    }
}
