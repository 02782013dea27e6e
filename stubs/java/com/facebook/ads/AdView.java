// Stand-in for Facebook Audience Network (AdView): an empty banner layout; no ad is ever filled.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * No listener is set, so the "no fill" reaches no one and the banner stays empty.
     */
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
