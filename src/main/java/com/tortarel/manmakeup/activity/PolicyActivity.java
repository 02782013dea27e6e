/*
 * Shows the settings and privacy page: the installed version name, a policy text whose HTML link
 * is tappable, a check-update button that opens the store page when a handler exists, and a back
 * button. When online, it requests a Facebook native ad, builds its layout inside
 * native_ad_container once loaded, and destroys the ad in onDestroy.
 */
package com.tortarel.manmakeup.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

public class PolicyActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView back;
    private TextView tvVersionName,txt_link;
    TextView txt_update;
    private String myVersionName;
    /**
     * Kept as a field so onAdLoaded can match the callback against it and onDestroy can release
     * it; it stays null when offline.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer, adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Only the request is made here; the ad views are inflated later in onAdLoaded, so this
        // call can come before the other views are bound.
        if (CommonMethod.isNetworkConnected(PolicyActivity.this)) {
            showFBNativeAd();
        }
        back = findViewById(R.id.back);
        tvVersionName = findViewById(R.id.versionNo);
        txt_update = findViewById(R.id.check_update);
        txt_update.setOnClickListener(this);
        try {
            // On NameNotFoundException myVersionName stays null and the version text keeps its
            // layout value.
            myVersionName = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (myVersionName != null) {
            tvVersionName.setText(getResources().getString(R.string.version_no) + myVersionName);
        }
        txt_link = findViewById(R.id.hyperlink);
        txt_link.setClickable(true);
        // LinkMovementMethod is what makes the <a> tag in the text tappable; without it the link
        // would show but not respond.
        txt_link.setMovementMethod(LinkMovementMethod.getInstance());
        String text = "Protecting your privacy is important\n        to us so we has developed this Privacy Policy to help you\n        understand how we collect, use and protect the information.\n        We may ask you for permission regarding camera, microphone,\n        accounts, contacts, or phone for seamless use of our application.\n        We never share your personal data to any public domain." +
                " You can deny\n        the permission while staring the application. You can use our application\n        completely offline without any issue. We always believe to provide best service for our users." +
                "Please <a href='http://apps.example/User-Data-policy'>visit for more information on privacy policy</a>";
        // The string is parsed as HTML, so its newlines and runs of spaces collapse into single
        // spaces rather than line breaks.
        txt_link.setText(fromHtml(text));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

@Override
protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
        }
    /**
     * On N and later the flags overload with FROM_HTML_MODE_LEGACY is used; older levels only have
     * the one-argument form.
     */
    public Spanned fromHtml(String html){
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.check_update:
                final Intent intent1 = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+getPackageName()));
                final List<ResolveInfo> resolvedInfoActivities = getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
                // startActivity would throw ActivityNotFoundException when no app handles market:
                // links, so with no handler the tap does nothing.
                if (resolvedInfoActivities.size() > 0) {
                    startActivity(intent1);
                }
                break;
       }
    }

    private void showFBNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(PolicyActivity.this, getResources().getString(R.string.facebook_native_id));
        nativeAd.setAdListener(new AdListener() {
            // Load errors are ignored, so the ad container just stays empty.
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Check if nativeAd has been loaded successfully
                if (ad != nativeAd) {
                    return;
                }
                // Create native UI using the ad metadata.
                nativeAdContainer = findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(PolicyActivity.this);
                // Inflated with attachToRoot false and then added explicitly, so the parent's
                // layout params apply.
                adView = (LinearLayout) inflater.inflate(R.layout.native_ad_unit, nativeAdContainer, false);
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Create native UI using the ad metadata.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);
                // Add the AdChoices icon
                LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(PolicyActivity.this, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button are registered as click targets
                // within the container.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Initiate a request to load an ad.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
    }

    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }
}
