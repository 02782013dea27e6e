/*
 * Shows a photo read from the starting intent's content address on a full-screen page. The user
 * can move, pinch-scale and rotate it, tint it with a preset filter and lay a frame overlay over
 * it. The page then saves what is on screen as a PNG in the album folder. The loaded photo is
 * encoded once into default shared preferences, and filters Filter1 to Filter20 decode that stored
 * copy again before processing, so each one replaces the last instead of stacking on it. Touches
 * on the photo feed three gesture detectors that update shared scale, rotation and focus fields,
 * and onTouch rebuilds the image matrix from those fields on every event. Saving draws the root
 * layout into a bitmap and writes it to a file name not yet taken. It then records the file in the
 * presenter's savedImageUri and registers it with the media store, and the save button checks that
 * field before the success message and ad.
 */
package com.tortarel.manmakeup.activity;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.multitouch.MoveGestureDetector;
import com.tortarel.manmakeup.multitouch.RotateGestureDetector;
import com.tortarel.manmakeup.presenter.FilterActivityPresenter;
import com.tortarel.manmakeup.support.FroyoAlbumDirFactory;
import com.zomato.photofilters.geometry.Point;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ColorOverlaySubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.ToneCurveSubfilter;
import com.zomato.photofilters.imageprocessors.subfilters.VignetteSubfilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class ColorFilterActivity extends AppCompatActivity implements View.OnTouchListener {
	/**
	 * The bitmap currently shown in topImage: the decoded photo after loading or Filter0,
	 * otherwise the output of the last filter applied.
	 */
	Bitmap topBitmap;
	FilterActivityPresenter mFilterPresenter;
	ScaleGestureDetector scaleGestureDetector;
	/**
	 * Written only by the outside-scale listener; onTouch never reads it, so its scale lasts only
	 * until the next touch on the photo rebuilds mMatrix.
	 */
	Matrix matrix = new Matrix();
	RelativeLayout imgLayout;
	ImageView topImage;
	ImageView btnSave;
	TextView txtFilter, txtFrames;
	HorizontalScrollView filterScroolView;
	HorizontalScrollView frameScrollView;
	ImageView topFrame;
	ImageView layWelcome;
	private ImageView imgBack;
	private ScaleGestureDetector mScaleDetector;
	private RotateGestureDetector mRotateDetector;
	private MoveGestureDetector mMoveDetector;
	/**
	 * Running scale shared by ScaleListener and onTouch, held in 0.1 to 10 once a pinch has run;
	 * the photo starts at 0.4 of its pixel size.
	 */
	private float mScaleFactor = 0.4f;
	/**
	 * Running angle in degrees; onTouch turns the image by it about the scaled image's centre.
	 */
	private float mRotationDegrees = 0.f;
	/**
	 * Point in view coordinates where onTouch places the scaled image's centre; MoveListener
	 * shifts it by each drag step.
	 */
	private float mFocusX = 0.f;
	private float mFocusY = 0.f;
	/**
	 * Pixel size of the loaded bitmap, used with mScaleFactor to find the scaled centre; it stays
	 * 0 if loading failed.
	 */
	private int mImageWidth;
	private int mImageHeight;
	/**
	 * Never changed in this class, so onTouch always sets the photo fully opaque.
	 */
	private int mAlpha = 255;
	private Matrix mMatrix = new Matrix();
	private Uri imagePath;
	/**
	 * Fresh copy of the stored photo made by GetOrizinalImage; it is the input of every preset
	 * filter.
	 */
	private Bitmap inputImage;
	private Bitmap bim;

	static {
		// Loaded when the class is first initialised, so the native library is in place before any
		// filter in applyFilter runs.
		System.loadLibrary("NativeImageProcessor");
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_filtereffect);
		mFilterPresenter = new FilterActivityPresenter(this);

		initViewById();
		// Sets topBitmap, mImageWidth and mImageHeight, which the matrix set-up below depends on.
		loadImageFromBundle();
		setViewsOnClickListeners();

		CommonMethod.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();

		// The image starts at mScaleFactor with its top-left corner at the view's origin, so its
		// scaled centre is the first focus. onTouch keeps that centre on the focus.
		float focusX = mImageWidth * mScaleFactor / 2.0f;
		float focusY = mImageHeight * mScaleFactor / 2.0f;
		mFocusX = focusX;
		mFocusY = focusY;
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		// Both offsets are zero here, so only the scale takes effect at start: a 1000x800 photo is
		// drawn 400x320 with its centre at (200, 160).
		mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);


		topImage.setImageMatrix(mMatrix);

		OutsideScaleListener gestureListener = new OutsideScaleListener();
		// Fed only from onTouchEvent, which gets the touches that no view consumed, such as those
		// outside the photo.
		scaleGestureDetector = new ScaleGestureDetector(this, gestureListener);

		mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
		mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
		mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());


		topImage.setImageBitmap(topBitmap);
		// Every touch on the photo goes to onTouch, which consumes it.
		topImage.setOnTouchListener(this);

		// An ad is requested only while a network connection is present.
		if (CommonMethod.isNetworkConnected(this)) {
			mFilterPresenter.loadFbInterstitial();
		}


	}

	@Override
	protected void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// let the gesture detectors inspect all events.
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);

		// Centre of the image after scaling, for example (200, 160) for a 1000x800 photo at 0.4;
		// the rotation turns about this point and the translation moves it onto the focus.
		float focusX = mImageWidth * mScaleFactor / 2.0f;
		float focusY = mImageHeight * mScaleFactor / 2.0f;

		// Rebuilt from the shared fields on every event rather than adjusted, so no rounding
		// builds up; the pivot is in scaled coordinates, so the rotation must follow postScale.
		mMatrix.reset();
		mMatrix.postScale(mScaleFactor, mScaleFactor);
		mMatrix.postRotate(mRotationDegrees, focusX, focusY);
		// With the focus dragged to (300, 160) and the centre at (200, 160), the image shifts by
		// (100, 0).
		mMatrix.postTranslate(mFocusX - focusX, mFocusY - focusY);

		ImageView view1 = (ImageView) view;
		view1.setImageMatrix(mMatrix);
		view1.setAlpha(mAlpha);
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {

		// Only the outside-scale detector sees these touches; the scale, rotate and move detectors
		// that drive the photo are fed from onTouch.
		scaleGestureDetector.onTouchEvent(motionEvent);

		return true;
	}

	public Bitmap getScreenShot() {

		Bitmap bitmap = null;

		try {

			RelativeLayout v = findViewById(R.id.rootRelative);
			// The backdrop colour is set before drawing so areas the photo leaves uncovered are
			// solid in the capture; it stays set after the capture.
			v.setBackgroundColor(getResources().getColor(R.color.gray_dark));
			// Uses the root layout's measured size; before measurement that size is 0,
			// createBitmap throws, and the method logs the failure and returns null.
			bitmap = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// Draws the layout and its children as they are currently placed, so the photo's
			// position, filter and any frame appear as on screen.
			v.draw(canvas);

		} catch (Exception e) {
			Log.d("ScreenShotActivity",
					"Failed to capture screenshot because:" + e.getMessage());
		}

		return bitmap;
	}

	public void saveBitmap(Bitmap bitmap) {
		// savedImageUri names only what this save wrote: it stays null when nothing was written.
		mFilterPresenter.savedImageUri = null;
		try {
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			FileOutputStream fos = null;

			ContentValues image = null;
			Random generator = new Random();

			// The suffix starts at a random 0..999 and moves on past every name an earlier save
			// holds, so no saved image is replaced.
			int n = generator.nextInt(1000);
			// For example, if n is 417 the first name tried is the app name followed by _417.png;
			// if that file exists, _418 is tried next, and so on.
			String fotoname = String.format("%s_%d.png", getResources().getString(R.string.app_name), n);

			File mediaFile = new File(CommonMethod.getAlbumDir(this), fotoname);
			while (mediaFile.exists()) {
				mediaFile = new File(CommonMethod.getAlbumDir(this), String.format("%s_%d.png", getResources().getString(R.string.app_name), ++n));
			}

			if (mediaFile.exists()) {
				if (mediaFile.delete()) {
					try {
						mediaFile.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}

			}
			// If the file cannot be opened, fos stays null, compress throws, and the outer catch
			// ends the save before savedImageUri and the media row are set. A failed write also ends
			// it before them.
			try {
				fos = new FileOutputStream(mediaFile);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}
			// Write the bitmap to the file
			boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			// The stream is closed before the result is checked, so the file is released on both
			// the written and the not-written paths.
			fos.close();
			if (!written) {
				return;
			}

			// Title, MIME type and file path are the three values passed, matching the initial
			// capacity of 3.
			image = new ContentValues(3);
			image.put(MediaStore.Images.Media.TITLE, getResources().getString(R.string.app_name));
			image.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			image.put(MediaStore.Images.Media.DATA, mediaFile.getAbsolutePath());
			// The URI points at the file itself, not at the media-store row that insert returns.
			mFilterPresenter.savedImageUri = Uri.fromFile(mediaFile.getAbsoluteFile());
			getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		} catch (Exception e) {
			// Any other failure is only printed; callers learn the outcome only through
			// savedImageUri.
			e.printStackTrace();
		}
	}

	private void initViewById() {
		topImage = findViewById(R.id.topImage);
		btnSave = findViewById(R.id.done);
		imgBack = findViewById(R.id.back);
		imgLayout = findViewById(R.id.rootRelative);
		txtFilter = findViewById(R.id.textViewFilter);
		txtFrames = findViewById(R.id.textViewFrames);
		filterScroolView = findViewById(R.id.FilterEffectView);
		frameScrollView = findViewById(R.id.scrollView_frames);
		topFrame = findViewById(R.id.top_frame);
		layWelcome = findViewById(R.id.lay_welcomeFilterPage);
	}

	private void setViewsOnClickListeners() {
		// The welcome layer hides on its first touch; returning false leaves the event unconsumed
		// by this listener.
		layWelcome.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (layWelcome.getVisibility() == View.VISIBLE) {
					layWelcome.setVisibility(View.GONE);
				}
				return false;
			}
		});


		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Capture and file write both run here on the UI thread, one after the other.
				bim = getScreenShot();
				saveBitmap(bim);
				// Nothing was written: no success message and no share page.
				if (mFilterPresenter.savedImageUri == null) {
					Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				Toast.makeText(getApplicationContext(), "Image is Saved Successfully", Toast.LENGTH_SHORT)
						.show();

				// Set before the ad is shown; this class never reads the flag again.
				mFilterPresenter.FLAG_OPEN_SHARE_PAGE = true;
				mFilterPresenter.showFbInterstitial();

			}


		});
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}


		});

		txtFrames.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening one strip closes the other, so after a tap on either label at most one
				// of the two strips is visible.
				if (frameScrollView.getVisibility() == View.VISIBLE) {
					frameScrollView.setVisibility(View.GONE);
				} else {
					frameScrollView.setVisibility(View.VISIBLE);
					filterScroolView.setVisibility(View.GONE);
				}
			}
		});


		txtFilter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same toggle as the frames label, with the roles of the two strips swapped.
				if (filterScroolView.getVisibility() == View.VISIBLE) {
					filterScroolView.setVisibility(View.GONE);
				} else {
					filterScroolView.setVisibility(View.VISIBLE);
					frameScrollView.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Frame00 clears the overlay, each other listed id shows the frame resource with the matching
	 * number, and an id not listed leaves the overlay as it is.
	 */
	public void onFrameClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtn_Frame00:
			topFrame.setImageBitmap(null);
			break;
		case R.id.imgBtn_Frame01:
			topFrame.setImageResource(R.mipmap.frame01);
			break;
		case R.id.imgBtn_Frame02:
			topFrame.setImageResource(R.mipmap.frame02);
			break;
		case R.id.imgBtn_Frame03:
			topFrame.setImageResource(R.mipmap.frame03);
			break;
		case R.id.imgBtn_Frame04:
			topFrame.setImageResource(R.mipmap.frame04);
			break;
		case R.id.imgBtn_Frame05:
			topFrame.setImageResource(R.mipmap.frame05);
			break;
		case R.id.imgBtn_Frame06:
			topFrame.setImageResource(R.mipmap.frame06);
			break;
		case R.id.imgBtn_Frame07:
			topFrame.setImageResource(R.mipmap.frame07);
			break;
		case R.id.imgBtn_Frame08:
			topFrame.setImageResource(R.mipmap.frame08);
			break;
		case R.id.imgBtn_Frame09:
			topFrame.setImageResource(R.mipmap.frame09);
			break;
		case R.id.imgBtn_Frame10:
			topFrame.setImageResource(R.mipmap.frame10);
			break;
		case R.id.imgBtn_Frame11:
			topFrame.setImageResource(R.mipmap.frame11);
			break;
		case R.id.imgBtn_Frame12:
			topFrame.setImageResource(R.mipmap.frame12);
			break;
		case R.id.imgBtn_Frame13:
			topFrame.setImageResource(R.mipmap.frame13);
			break;
		case R.id.imgBtn_Frame14:
			topFrame.setImageResource(R.mipmap.frame14);
			break;
		case R.id.imgBtn_Frame15:
			topFrame.setImageResource(R.mipmap.frame15);
			break;
		case R.id.imgBtn_Frame16:
			topFrame.setImageResource(R.mipmap.frame16);
			break;
		case R.id.imgBtn_Frame17:
			topFrame.setImageResource(R.mipmap.frame17);
			break;
		case R.id.imgBtn_Frame18:
			topFrame.setImageResource(R.mipmap.frame18);
			break;
		case R.id.imgBtn_Frame19:
			topFrame.setImageResource(R.mipmap.frame19);
			break;
		case R.id.imgBtn_Frame20:
			topFrame.setImageResource(R.mipmap.frame20);
			break;
		}
	}

	private void loadImageFromBundle() {

		// The photo's address comes from the data of the intent that started this page.
		imagePath = getIntent().getData();
		InputStream stream = null;
		try {
			stream = getContentResolver().openInputStream(imagePath);
			// decodeStream gives null for data it cannot decode, which the check below handles in
			// the same way as a read error.
			topBitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
			topBitmap = null;
		}
		// An address that cannot be opened or read gives no image: the page says so and closes.
		if (topBitmap == null) {
			Toast.makeText(this, "Image could not be opened", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mImageWidth = topBitmap.getWidth();
		mImageHeight = topBitmap.getHeight();

		// Stores a JPEG copy for the filters; when Filter0 runs this again, the stored copy is
		// replaced by a fresh encoding of the same photo.
		SharedBitmap(topBitmap);
	}

	/**
	 * Puts the stored copy back in topImage and redraws its drawable into a new ARGB_8888 bitmap
	 * of the drawable's intrinsic size, so each filter starts from the unfiltered photo.
	 */
	public void GetOrizinalImage() {

		topImage.setImageBitmap(RetriveData());
		Drawable drawable = topImage.getDrawable();
		inputImage = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(inputImage);
		drawable.draw(canvas);
	}

	/**
	 * Returns null when the key holds no text; otherwise decodes the Base64 text back into a
	 * bitmap and also shows it in topImage.
	 */
	public Bitmap RetriveData() {
		Bitmap m = null;
		ImageView view = findViewById(R.id.topImage);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String i = pref.getString("image_data", "");
		if (!i.equalsIgnoreCase("")) {
			byte[] b = Base64.decode(i, Base64.DEFAULT);
			m = BitmapFactory.decodeByteArray(b, 0, b.length);
			view.setImageBitmap(m);
		}
		return m;
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100 and then as Base64 text, and commits it
	 * synchronously under image_data so RetriveData can read it at once. JPEG is lossy and keeps
	 * no alpha, so filters work on a re-encoded copy rather than the exact decoded pixels.
	 */
	public void SharedBitmap(Bitmap bitmap) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imageBytes = baos.toByteArray();
		String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("image_data", encodedImage);
		editor.commit();

	}

	/**
	 * Each preset id builds a one-step Filter, runs it on a fresh copy of the stored photo, and
	 * makes the result both the shown image and topBitmap, so the next save captures it; an id not
	 * listed changes nothing.
	 */
	public void applyFilter(View v) {
		switch (v.getId()) {

		case R.id.Filter0:

			// Filter0 reads the intent address again rather than the stored copy, so it shows the
			// original decode with no JPEG step.
			loadImageFromBundle();
			topImage.setImageBitmap(topBitmap);
			break;

		case R.id.Filter1: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new SaturationSubfilter(2.5f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter2: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .7f, .0f, .8f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter3: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .2f, .2f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter4: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ContrastSubfilter(1.5f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter5: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new BrightnessSubfilter(40));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter6: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .0f, .4f, 1f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter7: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .5f, .5f, .5f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter8: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .1f, 1f, .8f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter9: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .3f, .5f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter10: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .5f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter11: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, 1.0f, .5f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter12: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .0f, .0f, 1.0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter13: {

			GetOrizinalImage();
			Filter f = new Filter();
			// Uses the same overlay values as Filter11.
			f.addSubFilter(new ColorOverlaySubfilter(100, 1.0f, .5f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter14: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .3f, .0f, .8f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter15: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new VignetteSubfilter(getApplicationContext(), 200));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter16: {

			GetOrizinalImage();
			Filter f = new Filter();
			Point rgbKnots[] = new Point[3];
			rgbKnots[0] = new Point(0, 0);
			// Knots are (input, output) levels: input 100 becomes 159 while 0 and 255 stay fixed,
			// so midtones lighten and the extremes keep their values.
			rgbKnots[1] = new Point(100, 159);
			rgbKnots[2] = new Point(255, 255);

			// Only the combined RGB curve is given; the three per-channel curves are null.
			f.addSubFilter(new ToneCurveSubfilter(rgbKnots, null, null, null));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter17: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .8f, .0f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter18: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new ColorOverlaySubfilter(100, .0f, .6f, .0f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter19: {

			GetOrizinalImage();
			Filter f = new Filter();
			Point rgbKnots1[] = new Point[3];
			rgbKnots1[0] = new Point(0, 0);
			// Same shape as Filter16 but steeper: input 100 becomes 200.
			rgbKnots1[1] = new Point(100, 200);
			rgbKnots1[2] = new Point(255, 255);

			f.addSubFilter(new ToneCurveSubfilter(rgbKnots1, null, null, null));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;

		case R.id.Filter20: {

			GetOrizinalImage();
			Filter f = new Filter();
			f.addSubFilter(new SaturationSubfilter(4.3f));
			Bitmap outputImage = f.processFilter(inputImage);
			topBitmap = outputImage;
			topImage.setImageBitmap(outputImage);
		}
		break;
		}
	}

	private class OutsideScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			// Uses the factor of the latest step, not a running total, clamped to 0.1 to 0.5, so a
			// typical step near 1.0 such as 1.05 gives 0.5. setScale replaces the whole matrix,
			// dropping rotation and position until the next touch on the photo rebuilds mMatrix.
			float scale = Math.max(0.1f, Math.min(detector.getScaleFactor(), 0.5f));
			matrix.setScale(scale, scale);
			topImage.setImageMatrix(matrix);
			return true;
		}
	}


	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each step's factor multiplies into the running scale, for example 0.4 times 1.1
			// gives 0.44.
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));

			return true;
		}
	}

	private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			// Each step's delta is subtracted from the running angle that onTouch applies.
			mRotationDegrees -= detector.getRotationDegreesDelta();
			return true;
		}
	}

	private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			PointF d = detector.getFocusDelta();
			// A drag moves the focus by the finger's movement, and onTouch then moves the image
			// centre by the same amount.
			mFocusX += d.x;
			mFocusY += d.y;

			return true;
		}
	}
}
