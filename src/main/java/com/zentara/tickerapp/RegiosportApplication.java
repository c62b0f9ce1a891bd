/*
 * Lazily creates one Google Analytics tracker and hands the same instance to every caller.
 */
package com.zentara.tickerapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics tracker the screens share.
 */
public class RegiosportApplication extends Application {

    private Tracker mTracker;

    /**
     * synchronized, so two threads calling at the same time cannot each create a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
