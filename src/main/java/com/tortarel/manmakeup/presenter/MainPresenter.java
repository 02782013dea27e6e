/*
 * Drives the home page. Buttons start a rotate animation and record a page number, and camera and
 * gallery intents start only after a runtime permission check. A picked image is down-sampled and
 * stored as a new media image for the crop. mCurrentPhotoPath and common_imagePathUri carry file
 * locations between these steps. openNextPage opens the editor on common_imagePathUri when
 * FLAG_OPEN_EDIT_PAGE is set and an ad has closed or none was loaded. The presenter also adds a
 * Facebook banner and opens promoted apps by link or package name.
 */
package com.tortarel.manmakeup.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.activity.EditImageActivity;
import com.tortarel.manmakeup.activity.MainActivity;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MainPresenter extends InterstitialPresenter<MainActivity> {
    /**
     * Longest side, in pixels, of the image decodeUri hands to the crop.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * Request code for the storage permission. The camera permission uses the literal 1, and the
     * gallery pick result comes back under 20.
     */
    public final int REQUEST_PERMISSON_READ_STORAGE_GALLERY = 2;

    public Animation animRotate;
    /**
     * Read when animRotate ends: 1 camera, 2 gallery, 3 policy page, other my creations.
     */
    public int FLAG_PAGE;
    public boolean FLAG_OPEN_EDIT_PAGE;
    public Uri common_imagePathUri;
    public String mCurrentPhotoPath;
    public AdView adView;

    /**
     * Built by field initializers, so the listeners exist as soon as the constructor returns.
     * animRotate has to be assigned before the first tap, because each click starts it.
     */
    public View.OnClickListener mTakePicOnClickListener = rotateThenOpen(1);
    public View.OnClickListener mPickGalleryClickListener = rotateThenOpen(2);

    public MainPresenter(MainActivity activity) {
        super(activity);
    }

    /**
     * Each listener starts the shared animRotate on the tapped view and records the page number.
     * No page opens here.
     */
    private View.OnClickListener rotateThenOpen(final int page) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(animRotate);
                FLAG_PAGE = page;
            }
        };
    }

    public Animation anim_blink() {
        return AnimationUtils.loadAnimation(activity, R.anim.anim_fade);
    }

    /**
     * true when the permission is held; otherwise it is requested with requestCode.
     */
    private boolean hasPermission(String permission, int requestCode) {
        // When the permission is not held, the request is sent and false is returned at once so
        // the caller stops. The outcome arrives later in the activity's onRequestPermissionsResult
        // under requestCode.
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        return false;
    }

    /**
     * The camera writes into a new file in the album folder, whose path is kept in mCurrentPhotoPath.
     */
    public void dispatchTakePictureIntent(int requestCode) {
        if (!hasPermission(Manifest.permission.CAMERA, 1)) {
            return;
        }
        try {
            // createTempFile adds a generated part between IMG_ and .jpg, so each capture gets a
            // new file in the album folder.
            File file = File.createTempFile("IMG_", ".jpg", CommonMethod.getAlbumDir(activity));
            mCurrentPhotoPath = file.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera app writes to a FileProvider content Uri for that file and is granted
            // write access to it.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, CommonMethod.FILE_PROVIDER_AUTHORITY, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void openGallery() {
        if (hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_PERMISSON_READ_STORAGE_GALLERY)) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, 20);
        }
    }

    /**
     * Decodes the image down-sampled to about MAX_SIDE and stores it as a new media image, whose
     * content Uri the crop then writes over.
     */
    public Uri decodeUri(Uri uri) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only pass. decode opens a fresh stream for each pass, because this one has
        // already been read.
        decode(uri, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // The sample size doubles while the next doubling still leaves the longer side at or above
        // MAX_SIDE. For example, 4000x3000: 4000/2 = 2000 ≥ 1280 gives 2, and 4000/4 = 1000 < 1280
        // stops there, so the decode is 2000x1500. An image under 2560 on its longer side keeps
        // sample size 1.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(uri, options);
        return Uri.parse(MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
                activity.getString(R.string.app_name), null));
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        // The stream is closed in finally even when decoding throws. A failure to close is only
        // printed.
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void openServerApps(String link, String pkg) {
        Uri uri = Uri.parse(link != null ? link : "market://details?id=" + pkg);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void showFbBanner(RelativeLayout container) {
        // A 50dp banner is added to the given container before its load starts. The view is kept
        // in adView.
        adView = new AdView(activity, activity.getString(R.string.facebook_banner_id), AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();
    }

    /**
     * Called when the AdMob interstitial closes: opens the editor on the cropped image.
     */
    @Override
    void openNextPage() {
        if (FLAG_OPEN_EDIT_PAGE) {
            // Cleared before starting so a repeated ad close cannot open the editor twice. The
            // editor receives the Uri as a string extra under request code 0.
            FLAG_OPEN_EDIT_PAGE = false;
            Intent intent = new Intent(activity, EditImageActivity.class);
            intent.putExtra("image_Uri", common_imagePathUri.toString());
            activity.startActivityForResult(intent, 0);
        }
    }
}
