/*
 * Starts the app. It checks for a network, fetches Firebase Remote Config and copies the SOAP
 * namespace, service URL and login credentials into static fields. After a fixed delay it opens
 * the dashboard or the login screen, depending on a stored login flag. The SOAP screens read those
 * static fields, including when they build their action strings at construction, so the fields
 * hold empty strings until this activity has applied the config. Without a network, or when the
 * fetch fails, a retry area is shown; tapping it runs the same load again.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.pk.gov.wafaqimohtasib.R;
import models.AppConstants;
import storage.PreferenceStore;
import utils.NetworkUtil;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds between applying the config and leaving the splash; 3000 is three
     * seconds.
     */
    public static int splashDelayMs = 3000;
    /**
     * Filled by applyRemoteConfig and empty until then, so an action string built earlier is only
     * the method name.
     */
    public static String nameSpace = "";
    public static String serviceUrl = "";
    public static String username = "";
    public static String password = "";
    PreferenceStore prefs;
    TextView versionText, messageText;
    LinearLayout retryLayout;
    ProgressBar progressBar;
    private FirebaseRemoteConfig remoteConfig;

    private void checkRemoteConfig() {
        // Fetch and activation run asynchronously; passing the activity scopes the completion
        // listener to it, and the listener runs on the main thread, so it can update views.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            applyRemoteConfig();
                        } else {
                            // On failure the progress bar is hidden and the error message and
                            // retry area are shown, so a tap can call loadContent again.
                            messageText.setText(getResources().getString(R.string.errorMessage));
                            showViews();
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(SplashActivity.this, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void hideViews() {
        messageText.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
    }

    private void navigateAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The stored flag is compared ignoring case, so "TRUE" or "true" opens the
                // dashboard; any other value opens login.
                if (SplashActivity.this.prefs.getString(SplashActivity.this, "LOGIN_TRUE").equalsIgnoreCase("true")) {
                    Intent intent = new Intent(SplashActivity.this, DashboardActivity.class);
                    String mobileNumber = SplashActivity.this.prefs.getString(SplashActivity.this, "Mobile_no");
                    // A plus sign is prefixed, so a stored 123 becomes +123 in both
                    // AppConstants.phoneNumber and the "phone" extra.
                    AppConstants.phoneNumber = "+" + mobileNumber;
                    intent.putExtra("phone", "+" + mobileNumber);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                }
                // Finishing takes the splash off the back stack, so back from the next screen does
                // not return here.
                finish();
            }
        }, splashDelayMs);
    }

    private void applyRemoteConfig() {
        nameSpace = remoteConfig.getString("name_space");
        serviceUrl = remoteConfig.getString("url");
        username = remoteConfig.getString("username");
        password = remoteConfig.getString("password");
        hideViews();
        navigateAfterDelay();
    }

    private void showViews() {
        messageText.setVisibility(View.VISIBLE);
        retryLayout.setVisibility(View.VISIBLE);
    }

    void initViews() {
        prefs = new PreferenceStore();
        versionText = (TextView) findViewById(R.id.tv_version);
        messageText = (TextView) findViewById(R.id.tv_message);
        retryLayout = (LinearLayout) findViewById(R.id.ll_indicatorerror);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        versionText.setText("Version: 1.8");
        hideViews();
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatusBar));
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config reuses values fetched within the last hour instead of fetching again.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L /*1 hr*/)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        loadContent();
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SplashActivity.this.loadContent();
            }
        });

    }

    void loadContent() {
        messageText.setText(getResources().getString(R.string.loadingMessage));
        // Without a network no fetch is tried; only the retry area is shown.
        if (NetworkUtil.isNetworkAvailable(this)) {
            progressBar.setVisibility(View.VISIBLE);
            hideViews();
            checkRemoteConfig();
        } else {
            progressBar.setVisibility(View.GONE);
            showViews();
        }
    }

    protected void onCreate(Bundle bundle) {
        try {
            super.onCreate(bundle);
            setContentView(R.layout.activity_splash);
            initViews();
        } catch (Exception e) {
        }
    }
}
