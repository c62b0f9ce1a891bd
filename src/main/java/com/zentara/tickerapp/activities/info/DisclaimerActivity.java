/*
 * Shows the disclaimer layout inside the base activity's container and sends one analytics
 * screen-view hit each time the activity is created.
 */
package com.zentara.tickerapp.activities.info;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zentara.tickerapp.BaseActivity;
import com.zentara.tickerapp.R;
import com.zentara.tickerapp.RegiosportApplication;

public class DisclaimerActivity extends BaseActivity {

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadActivityIntoContainer(R.layout.activity_disclaimer);

        // Obtain the shared Tracker instance.
        RegiosportApplication application = (RegiosportApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // The screen name is set on the shared tracker before sending, so the hit that follows is
        // attributed to this screen.
        mTracker.setScreenName("Nutzungsbedingungen Screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
