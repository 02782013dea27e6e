/*
 * Holds the image actions behind the editor page: it flips a bitmap, writes a PNG into the album
 * folder with a media row, hands a Uri to an outside editor, and picks the next page once an
 * interstitial closes or none was loaded. saveBitmap sets savedImageUri, and openNextPage later
 * passes that value to the eraser or filter page, so the save has to happen before a flag is
 * raised and the ad is shown. Both FLAG_OPEN_* fields are cleared each time openNextPage runs.
 */
package com.tortarel.manmakeup.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.activity.ColorFilterActivity;
import com.tortarel.manmakeup.activity.EditImageActivity;
import com.tortarel.manmakeup.activity.EraserActivityNew;
import com.tortarel.manmakeup.globalclass.CommonMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class EditImagePresenter extends InterstitialPresenter<EditImageActivity> {
    public boolean FLAG_OPEN_SHARE_PAGE;
    public boolean FLAG_OPEN_ERASER_PAGE;
    /**
     * The file the last saveBitmap wrote, or null when it wrote nothing.
     */
    public Uri savedImageUri;

    public EditImagePresenter(EditImageActivity activity) {
        super(activity);
    }

    /**
     * Returns null instead of throwing when the activity's scaleImage fails with an IOException.
     */
    public Bitmap scaleImageBitmap(Uri uri) {
        try {
            return activity.scaleImage(uri);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * type 2 mirrors left to right, any other type top to bottom.
     */
    public Bitmap flip(Bitmap src, int type) {
        // preScale with -1 mirrors about the origin. createBitmap then moves the result back into
        // a bitmap of the same width and height, so a pixel at column x of a 100-wide image lands
        // at column 99-x.
        Matrix matrix = new Matrix();
        if (type == 2) {
            matrix.preScale(-1, 1);
        } else {
            matrix.preScale(1, -1);
        }
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap as a PNG named app_name_ and a random 0..999, moved on past every name
     * already taken, into the album folder and adds its media row. A null bitmap or a failed write
     * saves nothing and leaves savedImageUri null.
     */
    public void saveBitmap(Bitmap bitmap) {
        // Cleared first so that a caller checking it after an early return sees no Uri left over
        // from an earlier save.
        savedImageUri = null;
        if (bitmap == null) {
            return;
        }
        String name = activity.getString(R.string.app_name);
        // The search starts at a random number and steps up by one until the name is free. For
        // example, if 41 is drawn and both _41 and _42 exist, the file becomes _43, so the number
        // can pass 999.
        int n = new Random().nextInt(1000);
        File file = new File(CommonMethod.getAlbumDir(activity), String.format("%s_%d.png", name, n));
        while (file.exists()) {
            file = new File(CommonMethod.getAlbumDir(activity), String.format("%s_%d.png", name, ++n));
        }
        // try-with-resources closes the stream on every path. A compress that returns false exits
        // before savedImageUri is set.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // This is a file: Uri, not a content Uri. FilterActivityPresenter reads its path to build
        // a FileProvider Uri.
        savedImageUri = Uri.fromFile(file);
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The DATA column points the new media row at the file that was just written.
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Inserts the bitmap as a new media-store image titled with the app name, then parses the
     * content Uri string that the insert returns.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                context.getString(R.string.app_name), null));
    }

    private Intent editIntent(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    /**
     * Hands the image to an outside photo editor.
     */
    public void openAvairy(Uri uri) {
        Intent intent = editIntent(uri);
        // Lets the receiving editor read the Uri without holding a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Hides btn_avairy when no app edits images.
     */
    public void validateCreativeSDK() {
        if (activity.getPackageManager().queryIntentActivities(editIntent(null), 0).isEmpty()) {
            activity.findViewById(R.id.btn_avairy).setVisibility(View.GONE);
        }
    }

    @Override
    void openNextPage() {
        // The eraser flag wins when both flags are set. Both are cleared afterwards, so a second
        // ad close opens nothing.
        if (FLAG_OPEN_ERASER_PAGE) {
            Intent intent = new Intent(activity, EraserActivityNew.class);
            // The eraser page receives the Uri as a string extra, while the filter page receives
            // it as intent data under request code 2.
            intent.putExtra("image_Uri", savedImageUri.toString());
            activity.startActivity(intent);
        } else if (FLAG_OPEN_SHARE_PAGE) {
            Intent intent = new Intent(activity, ColorFilterActivity.class);
            intent.setData(savedImageUri);
            activity.startActivityForResult(intent, 2);
        }
        FLAG_OPEN_ERASER_PAGE = false;
        FLAG_OPEN_SHARE_PAGE = false;
    }
}
