/*
 * Hosts a report button. When a network is connected it asks whether the user is facing an error,
 * and on Yes it opens a chooser for an email with a fixed recipient and subject. Without a network
 * it shows a toast instead.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;

import utils.NetworkUtil;

public class FaqActivity extends AppCompatActivity {

    Button reportButton;

    void setupViews() {
        reportButton = (Button)findViewById(R.id.report_button);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(FaqActivity.this)) {
                    showErrorDialog();
                } else {
                    Toast.makeText(FaqActivity.this, "No internet, please turn ON your internet", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The No button only closes the dialog.
     */
    void showErrorDialog() {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.app_icon)
                .setTitle("Facing any error?")
                .setMessage("If you are facing any error in mobile app then please press YES and select email client to send email to us otherwise please visit our website \"www.ombudsman.example\"")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sendBugReportEmail();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * The type message/rfc822 limits the chooser to apps that handle email. If none can, the
     * ActivityNotFoundException is caught and a toast explains it.
     */
    void sendBugReportEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("message/rfc822");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@ombudsman.example"});
        email.putExtra(Intent.EXTRA_SUBJECT, "Bugs in Example Office android application");
        email.putExtra(Intent.EXTRA_TEXT, "");
        try {
            startActivity(Intent.createChooser(email, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(FaqActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);
        // Must follow setContentView, because setupViews looks up report_button in that layout.
        setupViews();
    }
}
