/*
 * Shows the PNG files from the album folder as a three-column grid of thumbnails, newest first,
 * and closes when the back view is tapped. onCreate installs the external-pictures factory into
 * CommonMethod before the folder is read, lists and sorts the files, and hands them to an adapter
 * whose getView decodes each one through thumbnail. thumbnail down-samples against thumbSize,
 * which is worked out once from the screen width.
 */
package com.tortarel.manmakeup.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.support.FroyoAlbumDirFactory;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The images the app saved (PNGs in the album folder), newest first.
 */
public class MyCreationActivity extends AppCompatActivity {
    ImageView back;
    GridView grid_creations;
    private int thumbSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        // getAlbumDir calls through this shared static factory, so it has to be assigned before
        // the folder is listed below.
        CommonMethod.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        back = findViewById(R.id.back);
        grid_creations = findViewById(R.id.grid_creations);
        // Three thumbnails a row.
        thumbSize = getResources().getDisplayMetrics().widthPixels / 3;

        // Only names ending in .png pass, so the IMG_*.jpg camera files that MainPresenter creates
        // in the same folder stay out of the grid.
        File[] files = CommonMethod.getAlbumDir(this).listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".png");
            }
        });
        // Comparing b to a puts the larger lastModified first, so the newest file heads the grid.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        // The resource id 0 is never inflated, because getView is overridden and builds its own
        // ImageView.
        grid_creations.setAdapter(new ArrayAdapter<File>(this, 0, files) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView image = (ImageView) convertView;
                // A recycled cell is reused as it is, and only a new cell gets its layout params
                // and crop. Every cell is therefore thumbSize tall and as wide as its column.
                if (image == null) {
                    image = new ImageView(getContext());
                    image.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, thumbSize));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                image.setImageBitmap(thumbnail(getItem(position)));
                return image;
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Decodes the file down-sampled so its shorter side is near thumbSize.
     */
    private Bitmap thumbnail(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The sample size is the shorter side divided by thumbSize, never below 1. For example, a
        // 1080x2160 file on a 1080-pixel-wide screen has thumbSize 360, which gives 1080/360 = 3.
        // The decoder rounds this down to the power of two 2, so the decode is 540x1080.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / thumbSize);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
