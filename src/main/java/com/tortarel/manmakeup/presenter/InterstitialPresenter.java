package com.tortarel.manmakeup.presenter;

import android.app.Activity;

import com.tortarel.manmakeup.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The interstitials of the presenters: when an ad closes, or none was loaded, the next page opens.
 */
abstract class InterstitialPresenter<A extends Activity> {
    final A activity;
    public InterstitialAd mInterstitialAd_admob;
    public com.facebook.ads.InterstitialAd fb_interstitial;

    InterstitialPresenter(A activity) {
        this.activity = activity;
    }

    /**
     * Opens the page the FLAG_OPEN_* flags name, then clears them.
     */
    abstract void openNextPage();

    /**
     * mInterstitialAd_admob is created and given its unit id by the activity first.
     */
    public void load_admobInterstitial() {
        mInterstitialAd_admob.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                openNextPage();
            }
        });
        mInterstitialAd_admob.loadAd(new AdRequest.Builder().build());
    }

    public void loadFbInterstitial() {
        fb_interstitial = new com.facebook.ads.InterstitialAd(activity, activity.getString(R.string.facebook_interstitial_id));
        fb_interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                openNextPage();
            }

            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        fb_interstitial.loadAd();
    }

    /**
     * Shows the Facebook interstitial when loaded (the next page opens on its dismissal), else
     * opens the next page at once. fb_interstitial is null when offline.
     */
    public void showFbInterstitial() {
        if (fb_interstitial != null && fb_interstitial.isAdLoaded()) {
            fb_interstitial.show();
        } else {
            openNextPage();
        }
    }
}
