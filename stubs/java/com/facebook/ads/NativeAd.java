// Stand-in for Facebook Audience Network (NativeAd): every load ends in "no fill", so it holds no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

public class NativeAd implements Ad {
    private AdListener listener;

    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Every load here reports no fill on the main looper, whereas the library's NativeAd requests
     * an ad over the network.
     */
    public void loadAd(MediaCacheFlag flag) {
        AdError.postNoFill(this, listener);
    }

    @Override
    public void destroy() {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView view) {
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
    }
}
