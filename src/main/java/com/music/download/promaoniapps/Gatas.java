/*
 * Loads one interstitial ad for the activity's ad unit and shows it from the load callback. The ad
 * therefore appears only after loading succeeds, and not at all if loading fails. Each call builds
 * a new ad object.
 */
package com.music.download.promaoniapps;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/** Interstitial ad: loads one and shows it once it has loaded. */
public class Gatas {

    public static void show(Activity activity) {
        final InterstitialAd interstitial = new InterstitialAd(activity);
        interstitial.setAdUnitId(activity.getString(R.string.interstitial_ad_unit_id));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitial.show();
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
    }
}
