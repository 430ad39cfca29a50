/*
 * Shows the result of a complaint-status lookup: the tracking number and status text arrive as the
 * "compid" and "status" intent extras set by UserComplaintsActivity, and each is copied into a
 * text view.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pk.gov.wafaqimohtasib.R;

public class StatusActivity extends AppCompatActivity {
    public TextView statusText, complaintIdText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status);
        Intent intent = getIntent();
        // A missing extra gives null, which setText shows as empty text.
        String compID = intent.getStringExtra("compid");
        String status = intent.getStringExtra("status");
        statusText = (TextView) findViewById(R.id.tv_compStatus);
        statusText.setText(status);
        complaintIdText = (TextView) findViewById(R.id.txtComplaintNo);
        complaintIdText.setText(compID);
    }
}
