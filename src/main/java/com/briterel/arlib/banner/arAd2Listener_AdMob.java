/*
 * Logs an AdMob banner's load result to standard output, tagged with the package name of the
 * Context given at construction.
 */
package com.briterel.arlib.banner;

import android.content.Context;

import com.google.android.gms.ads.AdListener;

/**
 * Reports the load result of an AdMob banner.
 */
public class arAd2Listener_AdMob extends AdListener {

    /**
     * Read only for the package name in the log lines.
     */
    private Context context;

    public arAd2Listener_AdMob(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
        System.out.println("arAd2Listener_AdMob: " + context.getPackageName() + ": ad loaded");
    }

    @Override
    public void onAdFailedToLoad(int error_code) {
        System.out.println("arAd2Listener_AdMob: " + context.getPackageName() + ": ad failed, code " + error_code);
    }

} // class
