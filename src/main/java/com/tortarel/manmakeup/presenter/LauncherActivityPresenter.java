/*
 * Supplies the launcher page's click handlers for the main and policy pages and requests a
 * Facebook native ad. When the ad loads, a native_ad_unit layout is inflated and added to the
 * activity's content root. Its title and call-to-action are filled from the ad, and the content
 * root is registered for interaction. The NativeAd is kept in a field so the load callback can
 * read its texts.
 */
package com.tortarel.manmakeup.presenter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.activity.LauncherActivity;
import com.tortarel.manmakeup.activity.MainActivity;
import com.tortarel.manmakeup.activity.PolicyActivity;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Arrays;

public class LauncherActivityPresenter {
    private final LauncherActivity activity;
    private NativeAd nativeAd;

    public View.OnClickListener launchMainActi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
    };

    public View.OnClickListener launchPolicyActi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.startActivity(new Intent(activity, PolicyActivity.class));
        }
    };

    public LauncherActivityPresenter(LauncherActivity activity) {
        this.activity = activity;
    }

    /**
     * Requests a native ad. Only a loaded ad is shown, on top of the launcher's content; with no
     * fill nothing shows.
     */
    public void showFBNativeAd() {
        // Each call makes a new ad object and replaces the one held in nativeAd.
        nativeAd = new NativeAd(activity, activity.getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ViewGroup container = activity.findViewById(android.R.id.content);
                // Inflated with the container as parent only for its layout params, then attached
                // by addView as the last child, so it draws above the launcher's content.
                View unit = LayoutInflater.from(activity).inflate(R.layout.native_ad_unit, container, false);
                container.addView(unit);
                TextView title = unit.findViewById(R.id.native_ad_title);
                Button callToAction = unit.findViewById(R.id.native_ad_call_to_action);
                title.setText(nativeAd.getAdTitle());
                callToAction.setText(nativeAd.getAdCallToAction());
                // The whole content root is registered, but only the title and the button are
                // passed as the clickable views.
                nativeAd.registerViewForInteraction(container, Arrays.<View>asList(title, callToAction));
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }
}
