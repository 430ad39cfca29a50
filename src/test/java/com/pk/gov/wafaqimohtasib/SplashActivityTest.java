package com.pk.gov.wafaqimohtasib;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.pk.gov.wafaqimohtasib.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void showsTheVersion() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("Version: 1.8", ((TextView) splash.findViewById(R.id.tv_version)).getText().toString());
    }
}
