/*
 * Collects the complainant's phone number and accepts it only as exactly 12 digits. On success it
 * stores the number and a logged-in flag through PreferenceStore, sets AppConstants.phoneNumber,
 * and opens DashboardActivity with the number prefixed by a plus sign. On start, when the stored
 * flag is "true", the saved number is filled in and the field is locked if it is non-empty. A
 * separate link opens the website when a network is connected.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;

import models.AppConstants;
import storage.PreferenceStore;
import utils.NetworkUtil;

public class LoginActivity extends AppCompatActivity {
    public Button loginButton;
    EditText phoneInput;
    TextView websiteLink;
    public String phoneNumber, savedPhone = "";
    private PreferenceStore preferences;
    /**
     * One or more ASCII digits; a plus sign, spaces or dashes make the match fail.
     */
    String phonePattern = "[0-9]+";

    void setupViews() {
        try {
            preferences = new PreferenceStore();
            phoneInput = (EditText) findViewById(R.id.phone_number_input);
            loginButton = (Button) findViewById(R.id.login_button);
            websiteLink = (TextView) findViewById(R.id.website_link);
            try {
                // Any exception while reading the stored values is caught below, so the field
                // simply stays empty and editable.
                String loginTrue = preferences.getString(this, "LOGIN_TRUE");
                if (loginTrue.equalsIgnoreCase("true")) {
                    savedPhone = preferences.getString(this, "Mobile_no");
                    phoneInput.setText(savedPhone);
                    if (!savedPhone.matches("")) {
                        phoneInput.setEnabled(false);
                    }
                }
            } catch (Exception e) {
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String message;
                        Context applicationContext;
                        // Checks run in order: network, then non-blank, then digits only, then
                        // length. Each failure sets a message that the single toast at the end
                        // shows.
                        if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                            if (phoneInput.getText().toString().trim().isEmpty()) {
                                phoneInput.setError("Phone number is required");
                                applicationContext = getApplicationContext();
                                message = "Phone number is required";
                            } else {
                                // The untrimmed text is used, so leading or trailing spaces fail
                                // the digit pattern even though the blank check trimmed them.
                                phoneNumber = phoneInput.getText().toString();
                                if (phoneNumber.matches(phonePattern)) {
                                    // For example, 923121234567 has 12 digits and passes, and is
                                    // sent on as +923121234567; 03121234567 has only 11 and is
                                    // refused.
                                    if (phoneNumber.length() == 12) {
                                        AppConstants.phoneNumber = "+" + phoneNumber;
                                        preferences.putString(LoginActivity.this, "Mobile_no", phoneNumber);
                                        preferences.putString(LoginActivity.this, "LOGIN_TRUE", "true");
                                        Intent intent = new Intent(LoginActivity.this, DashboardActivity.class);
                                        intent.putExtra("phone", "+" + phoneNumber);
                                        startActivity(intent);
                                        // Returning skips the shared toast at the end, which only
                                        // the failure branches reach.
                                        return;
                                    }
                                    phoneInput.setError("Invalid Phone, must be 923121234567");
                                    applicationContext = getApplicationContext();
                                    message = "Invalid Phone, must be 923121234567'";
                                } else {
                                    phoneInput.setError("Invalid Phone, must be 923121234567");
                                    applicationContext = getApplicationContext();
                                    message = "Invalid Phone, Must be 923121234567'";
                                }
                            }
                        } else {
                            applicationContext = getApplicationContext();
                            message = "Please Check Your Internet Connection";
                        }
                        Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
                    } catch (Exception exc) {
                    }
                }
            });

            websiteLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtil.isNetworkAvailable(LoginActivity.this)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ombudsman.example/"));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), "No Internet, Please turn ON your Internet", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception exc) {
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        setupViews();
    }
}
