/*
 * Opens the system share chooser for the last saved image once the interstitial closes or none was
 * loaded. It acts only when FLAG_OPEN_SHARE_PAGE is set and savedImageUri holds a file Uri. It
 * turns that Uri's path into a FileProvider content Uri and grants the receiver read access.
 */
package com.tortarel.manmakeup.presenter;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.tortarel.manmakeup.activity.ColorFilterActivity;
import com.tortarel.manmakeup.globalclass.CommonMethod;

import java.io.File;

public class FilterActivityPresenter extends InterstitialPresenter<ColorFilterActivity> {
    public boolean FLAG_OPEN_SHARE_PAGE;
    /**
     * The file the activity's last save wrote.
     */
    public Uri savedImageUri;

    public FilterActivityPresenter(ColorFilterActivity activity) {
        super(activity);
    }

    /**
     * The share page: Android's chooser for the saved file.
     */
    @Override
    void openNextPage() {
        if (FLAG_OPEN_SHARE_PAGE && savedImageUri != null) {
            // Cleared before sharing, so a later ad close does not open the chooser a second time.
            FLAG_OPEN_SHARE_PAGE = false;
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity,
                    CommonMethod.FILE_PROVIDER_AUTHORITY, new File(savedImageUri.getPath())));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(Intent.createChooser(share, "Share image"));
        }
    }
}
