/*
 * Hosts the multi-step new-complaint form in a StepperLayout whose pages come from
 * TabPagerAdapter, and keeps the index of the shown step so that the back key only leaves the
 * screen from the first step.
 */
package com.pk.gov.wafaqimohtasib.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import adapters.TabPagerAdapter;
import com.pk.gov.wafaqimohtasib.R;
import com.stepstone.stepper.StepperLayout;

public class NewComplaintActivity extends AppCompatActivity implements StepperLayout.StepperListener {

    private StepperLayout stepper;
    /**
     * Written by onStepSelected on each step change and read by onBackPressed; it starts at 0, so
     * back works before any step has been selected.
     */
    public int currentStep;

    @Override
    public void onCompleted(View completeButton) {

    }

    @Override
    public void onReturn() {

    }

    @Override
    public void onStepSelected(int step) {
        try {
            currentStep = step;
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        try {
            // Back only leaves the screen while the first step is shown
            if (currentStep <= 0) {
                super.onBackPressed();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_newcomplaint);
            setTitle("New Complaint");
            stepper = (StepperLayout) findViewById(R.id.stepper);
            stepper.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
            // Registers this activity so stepper callbacks reach onStepSelected(), which records the step.
            stepper.setListener(this);

        } catch (Exception e) {
        }

    }
}
