/*
 * Loads an image from a content Uri passed in the launching Intent, shows it in a
 * ScaleImageView_codestar and lets the user erase, zoom, undo, redo and pick a brush size before
 * saving. onCreate binds views, wires listeners, decodes the image and adds the view as
 * paintlayout's first child; a one-shot pre-draw listener then sizes paintlayout to the screen
 * width and the screen height minus 120 dp. Saving resets zoom, shows a progress dialog and, one
 * second later, writes the captured bitmap as a PNG and hands its file Uri to ColorFilterActivity.
 */
package com.tortarel.manmakeup.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.view.ScaleImageView_codestar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

@SuppressWarnings("deprecation")
public class EraserActivityNew extends AppCompatActivity implements View.OnClickListener {
    /**
     * mOriginalImages holds the decoded input and is what the view is built from; mbim holds the
     * bitmap SaveRunnable captures for saving.
     */
    Bitmap mOriginalImages, mbim;
    SeekBar seekBar;
    /**
     * Last seek bar progress, from 0 to 100, which is also passed on as the brush size.
     */
    int slidervalue;
    private ImageButton undo, btndraw, btnzoom, redo;
    private ImageView back;
    private ScaleImageView_codestar imageview;
    RelativeLayout paintlayout;
    /**
     * Stays null until saveBitmap writes a file; SaveRunnable reads it to decide whether to move
     * on to the next page.
     */
    Uri savedImageUri;
    Uri selectedImage = null;
    ProgressDialog progressDialog;
    /**
     * Target size of paintlayout, set in onCreate and applied by PreDrawListener.
     */
    int D_width, D_height;

    /**
     * Fits the longer side and keeps the aspect ratio: a portrait bitmap is scaled to height,
     * anything else, square included, to width. For example 1000x2000 with height 1600 gives
     * factor 0.8 and 800x1600; 2000x1000 with width 720 gives factor 0.36 and 720x360. The other
     * side is scaled by the same factor whatever its own limit.
     */
    public Bitmap scaleToFitWidth(Bitmap b, int width, int height) {
        float factor;
        int i;
        if (b.getHeight() > b.getWidth()) {
            factor = height / (float) b.getHeight();
            return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * factor), height, true);

        } else {
            factor = width / (float) b.getWidth();
            i = (int) (b.getHeight() * factor);
            return Bitmap.createScaledBitmap(b, width, i, true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
    }

    @Override
    public void onClick(View v) {
        // Only btndraw and btnzoom use this listener. Draw sets the static
        // CommonMethod.flag_eraseActi to true and zoom sets it to false, and each press also
        // changes the other button's icon.
        if (btndraw.equals(v)) {
            CommonMethod.flag_eraseActi = true;
            btnzoom.setImageResource(R.mipmap.eraser);

        } else if (btnzoom.equals(v)) {
            CommonMethod.flag_eraseActi = false;
            btndraw.setImageResource(R.mipmap.zoom);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_eraser);

        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int Width = displaymetrics.widthPixels;
        // initViewById must come first, because initDrawUndoRedo sets listeners on the fields it
        // fills.
        initViewById();
        initDrawUndoRedo();

        Intent i = getIntent();
        String imageUri = i.getStringExtra("image_Uri");
        // The image arrives as a Uri string in the "image_Uri" extra.
        selectedImage = Uri.parse(imageUri);
        InputStream stream = null;
        // If opening throws, or decodeStream cannot decode the data and returns null,
        // mOriginalImages stays null and the check below closes the page.
        try {
            stream = getContentResolver().openInputStream(selectedImage);
            mOriginalImages = BitmapFactory.decodeStream(stream);
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An image that cannot be opened or read: the page says so and closes.
        if (mOriginalImages == null) {
            Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        paintlayout = findViewById(R.id.paintlayout);
        System.out.println("WIDTH -------" + Width);
        // Both branches run the same steps, so the 1200-pixel width threshold does not change what
        // happens.
        if (Width < 1200) {

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            D_width = displayMetrics.widthPixels;
            // Height left for the image is the screen height minus 120 dp. For example, 1920 px at
            // density 3 leaves 1920 - 360 = 1560 px.
            D_height = displayMetrics.heightPixels - (int) (120 * getResources().getDisplayMetrics().density);
            int I_width = mOriginalImages.getWidth();
            int I_height = mOriginalImages.getHeight();
            System.out.print("I_width" + I_width + "I_height" + I_height);
            Bitmap b = scaleToFitWidth(mOriginalImages, D_width, D_height);
            System.out.println("^^^^^^^^^^^^^^^^^" + b);

            ViewTreeObserver vto = paintlayout.getViewTreeObserver();
            PreDrawListener preDrawListener = new PreDrawListener();
            vto.addOnPreDrawListener(preDrawListener);

            // The view is built from the full-size original and inserted at index 0, which makes
            // it paintlayout's first child; SaveRunnable's fallback relies on that.
            imageview = new ScaleImageView_codestar(this, mOriginalImages);
            paintlayout.addView(imageview, 0);
            imageview.setBackgroundColor(Color.TRANSPARENT);
        } else {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            D_width = displayMetrics.widthPixels;
            D_height = displayMetrics.heightPixels - (int) (120 * getResources().getDisplayMetrics().density);
            int I_width = mOriginalImages.getWidth();
            int I_height = mOriginalImages.getHeight();
            System.out.print("I_width" + I_width + "I_height" + I_height);
            Bitmap b = scaleToFitWidth(mOriginalImages, D_width, D_height);
            System.out.println("^^^^^^^^^^^^^^^^^" + b);
            ViewTreeObserver vto = paintlayout.getViewTreeObserver();
            PreDrawListener preDrawListener = new PreDrawListener();
            vto.addOnPreDrawListener(preDrawListener);

            imageview = new ScaleImageView_codestar(this, mOriginalImages);
            paintlayout.addView(imageview, 0);
            imageview.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Runs on the first pre-draw only, because it removes itself, then forces paintlayout to
     * D_width by D_height and requests a new layout. finalWidth and finalHeight keep the measured
     * size from before the change. Returning true lets the current draw go ahead.
     */
    private class PreDrawListener
            implements ViewTreeObserver.OnPreDrawListener {
        int finalWidth, finalHeight;

        @Override
        public boolean onPreDraw() {
            paintlayout.getViewTreeObserver().removeOnPreDrawListener(this);
            finalHeight = paintlayout.getMeasuredHeight();
            finalWidth = paintlayout.getMeasuredWidth();
            paintlayout.getLayoutParams().width = D_width;
            paintlayout.getLayoutParams().height = D_height;

            paintlayout.requestLayout();
            return true;
        }
    }

    private void initDrawUndoRedo() {

        undo.setOnClickListener(new UndoListener());
        redo.setOnClickListener(new RedoListener());
        back.setOnClickListener(new BackListener());


        btndraw.setOnClickListener(this);
        btnzoom.setOnClickListener(this);
    }

    private void initViewById() {

        // The seek bar starts hidden; showSlider shows it.
        seekBar = findViewById(R.id.seek);
        seekBar.setVisibility(View.INVISIBLE);
        btndraw = findViewById(R.id.draw);
        btnzoom = findViewById(R.id.zoom);
        undo = findViewById(R.id.undo);
        back = findViewById(R.id.back);
        redo = findViewById(R.id.redo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes b as a PNG under Temp1 on external storage and records its file Uri in savedImageUri.
     * A null or recycled bitmap writes nothing and leaves savedImageUri as it was, and a failed
     * write throws before it is set. The name starts at a random number from 0 to 999 and moves on
     * past every name already taken, so no earlier file is replaced.
     */
    public void saveBitmap(final Bitmap b) throws Throwable {

        FileOutputStream outStream = null;
        if (b != null && !b.isRecycled()) {

            File sdCard = Environment.getExternalStorageDirectory();
            File folder = new File(sdCard + "/Temp1");
            folder.mkdirs();

            Random rand = new Random();
            // For example, if nextInt gives 998 and Temp1_998.png and Temp1_999.png already exist,
            // the file becomes Temp1_1000.png.
            int i = rand.nextInt(1000);
            File newfile = new File(folder, String.format("%s_%d.png", "Temp1", i));
            while (newfile.exists()) {
                newfile = new File(folder, String.format("%s_%d.png", "Temp1", ++i));
            }
            // The stream is closed before the result is checked, so it is released whether
            // compress succeeded or not.
            outStream = new FileOutputStream(newfile);
            boolean written = b.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.close();
            if (!written) {
                throw new IOException("Could not write " + newfile);
            }

            ContentValues values = new ContentValues(3);
            values.put(MediaStore.Images.Media.TITLE, "Temp1");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.DATA, newfile.getAbsolutePath());
            // savedImageUri is set before the media store insert, so if the insert throws, the Uri
            // is still set and SaveRunnable still moves on.
            savedImageUri = Uri.fromFile(newfile.getAbsoluteFile());
            this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
    }

    private class BackListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    }

    private class UndoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            imageview.reDrawUndo();

        }
    }

    private class RedoListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            imageview.reDrawRedo();

        }
    }

    private class SaveRunnable implements Runnable {
        @Override
        public void run() {
            // When getErasedBitmap returns null, the drawing cache of paintlayout's first child,
            // the image view, is used instead.
            mbim = imageview.getErasedBitmap();
            if (mbim == null) {
                RelativeLayout imgRel = findViewById(R.id.paintlayout);
                View view = imgRel.getChildAt(0);
                view.setDrawingCacheEnabled(true);
                mbim = view.getDrawingCache();
            }
            try {
                saveBitmap(mbim);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // savedImageUri is null here if nothing was written: the page says so and stays, so
            // the user can save again.
            if (savedImageUri == null) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes the file Uri as the Intent data with request code 2, then dismisses the
            // dialog and closes this page.
            Intent i = new Intent(getApplicationContext(), ColorFilterActivity.class);
            i.setData(savedImageUri);
            startActivityForResult(i, 2);
            progressDialog.dismiss();
            finish();
        }

    }

    public void saveDone() {

        // Zoom is reset before the capture, so the drawing-cache fallback in SaveRunnable sees the
        // unzoomed view.
        if (imageview.isZoomed()) {
            imageview.resetZoom();
        }
        progressDialog = ProgressDialog.show(EraserActivityNew.this, "Please Wait", "Image is saving");
        // The Handler is created here on the main thread, so SaveRunnable also runs there, one
        // second after the dialog is shown.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new SaveRunnable(), 1000);

    }

    public void saveImage(View view) {
        saveDone();
    }

    /**
     * Toggles the seek bar. Hiding it restores the brush icon. Showing it sets max 100 and
     * progress 30 before attaching a new listener, so on the first show the view's brush size is
     * not set to 30. On later shows the listener from the earlier show is still attached and
     * receives the change to 30 if the progress was different.
     */
    public void showSlider(View view) {
        ImageButton zm = findViewById(R.id.brush);
        if (seekBar.getVisibility() == View.VISIBLE) {
            seekBar.setVisibility(View.INVISIBLE);
            zm.setImageResource(R.mipmap.brush);
        } else {
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setMax(100);
            seekBar.setProgress(30);
            seekBar.setVisibility(View.VISIBLE);
            seekBar.setOnSeekBarChangeListener(new BrushSizeListener());
        }

    }

    /**
     * Progress goes straight to setBrushSize, so the brush size follows the seek bar's range of 0
     * to 100.
     */
    private class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            slidervalue = progress;
            imageview.setBrushSize(slidervalue);
            System.out.println(".....333......." + progress);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
