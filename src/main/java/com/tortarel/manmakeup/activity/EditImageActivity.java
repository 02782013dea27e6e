/*
 * Runs a photo-decorating screen. A base image, loaded from the "image_Uri" intent extra, sits in
 * one ImageView, and a chosen overlay picture sits in a second ImageView above it, where the user
 * can tint, flip, pinch, twist and drag it. One onClick switch drives the menus, the overlay
 * choices and the final actions, while onTouch rebuilds the overlay's matrix from the shared
 * fields mScaleFactor, mRotationDegrees, mFocusX and mFocusY. Each result is made by drawing the
 * whole image container into a bitmap in getFinalScreenShot; that bitmap becomes the new base, is
 * written out and handed to ColorFilterActivity, or goes through EditImagePresenter to the eraser
 * or openAvairy paths. isEdited, pendingAction and FLAG_SAVE_IMAGE carry state between the
 * buttons, the confirmation dialog and the save methods, and overlay gestures only work once the
 * base image has loaded, because rotatePanZoomOverlay sets up the overlay matrix and detectors and
 * attaches the touch listener.
 */
package com.tortarel.manmakeup.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.multitouch.MoveGestureDetector;
import com.tortarel.manmakeup.multitouch.RotateGestureDetector;
import com.tortarel.manmakeup.presenter.EditImagePresenter;
import com.tortarel.manmakeup.support.FroyoAlbumDirFactory;
import com.google.android.gms.ads.InterstitialAd;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as the click listener for every button, through one switch on the view id, and as the
 * touch listener for the overlay view only. Touches that no view consumes reach onTouchEvent and
 * scale the base image instead.
 */
public class EditImageActivity extends AppCompatActivity implements View.OnTouchListener,
        View.OnClickListener {

    /**
     * The activity itself, held in a final field so the anonymous dialog listeners and the many
     * resource lookups share one reference.
     */
    final Context context = this;
    /**
     * Last composite taken by getFinalScreenShot in saveImage, saveImageEraser or
     * save_image_toMemory. saveImage and save_image_toMemory show it in the base view at once, and
     * saveImageEraser does so only after a successful write. Once it is shown there, the overlay's
     * pixels are part of the base.
     */
    Bitmap bim;
    Uri selectedImage;

    /**
     * Main-menu buttons. Each category button opens its sub-menu through
     * open_lay_sub_headerfooter, and erase goes to the eraser, asking first when there are unsaved
     * edits.
     */
    ImageButton erase;
    ImageButton mustahe, beard, glass, hair, btn_hat;
    private ImageButton btnStickers;

    /**
     * image_top is the overlay the user moves and tints, and selectedImageView is the base photo.
     * selectedImageView is looked up in loadImage rather than in initViewsByID, so it stays null
     * until an image loads.
     */
    ImageView back, share, btn_avairy, img_ok, img_cancel,
            image_top, selectedImageView;

    /**
     * Thumbnail rows, one per overlay category, plus the colour strip. Each sub-menu path hides
     * the other five rows before showing its own, and open_lay_main_headerfooter hides all of them
     * together with the colour strip.
     */
    LinearLayout Color_Scroll, capscroll, MustacheScroll, beardscroll, glassscroll,
            hairscroll, stickerScroll;
    /**
     * mainContainer holds the main-menu category buttons. It is hidden while a sub-menu is open
     * and shown again when the main header returns.
     */
    HorizontalScrollView mainContainer, main_scroll;
    private LinearLayout lay_sub_footerMenu;

    /**
     * Used only for the base image: onTouchEvent feeds the detector, and BaseImageScaleListener
     * keeps the resulting scale in matrix from one pinch event to the next.
     */
    ScaleGestureDetector scaleGestureDetector;
    Matrix matrix;

    /**
     * Set when an overlay is picked or flipped, and cleared by cancel and by either dialog button.
     * While it is true, ok, back inside a sub-menu, save, erase and btn_avairy ask through
     * showConfirmDialog before acting. Tints and gestures do not set it, so on their own they
     * never bring up the dialog.
     */
    Boolean isEdited = false;
    /**
     * Screen width in pixels, set in onCreate. scaleImage uses it as the limit for both sides, so
     * on a 1080-pixel-wide screen a 2000x1500 photo counts as too large even though the screen is
     * taller than 1500.
     */
    int MAX_IMAGE_DIMENSION;

    /**
     * Picks the action showConfirmDialog runs on confirmation: 1 flatten, 2 eraser, 3 save and
     * share, 4 saveImageAvairy.
     */
    int pendingAction;
    Animation anim_zoom;
    private Animation anim_fade;

    /**
     * Sub-header buttons, one per category. A category case shows only its own, and tapping it
     * toggles that category's thumbnail row.
     */
    private ImageButton btn_sub_Mustache, btn_sub_Beard, btn_sub_Glasses, btn_sub_Hair, btn_sub_Hat, btn_sub_Stickers;
    RelativeLayout lay_mainHeader, lay_subHeader;
    TextView title_subHeader;
    /**
     * Overlay transform, created in loadImage. rotatePanZoomOverlay gives it the starting scale
     * and position, and onTouch rebuilds it from scratch on every touch event.
     */
    private Matrix mMatrix;
    /**
     * Size of the base image's drawable, read in rotatePanZoomOverlay. Both stay 0 until then.
     */
    private int mImageWidth;
    private int mImageHeight;
    LinearLayout transitionContainer;
    private int mAlpha = 255;
    /**
     * Screen point where the overlay's centre sits. rotatePanZoomOverlay starts it at the display
     * centre, and MoveListener shifts it by each drag delta.
     */
    private float mFocusX = 0.f;
    private float mFocusY = 0.f;
    /**
     * Overlay angle in degrees. RotateListener changes it and onTouch applies it about the
     * overlay's scaled centre.
     */
    private float mRotationDegrees = 0.f;
    /**
     * Overlay scale. It starts at 0.4 and ScaleListener keeps it within [0.1, 10].
     */
    private float mScaleFactor = .400f;

    /**
     * Its icon changes with the flip state: ic_flip_left while the flipped bitmap shows and
     * ic_flip_right once myLogo is back.
     */
    ImageButton mButton_flip;

    Bitmap myLogo;
    Boolean unflipped = true;

    private ScaleGestureDetector mScaleDetector;
    /**
     * Created in rotatePanZoomOverlay. Their listeners only update the transform fields, and
     * onTouch feeds them every event on the overlay.
     */
    private RotateGestureDetector mRotateDetector;
    private MoveGestureDetector mMoveDetector;

    /**
     * Category labels, shown briefly over the image when a sub-menu opens. The end of anim_fade
     * hides them again.
     */
    TextView textViewMustache, textViewBeard, textViewGlasses, textViewHair, textViewHat, textViewStickers;
    /**
     * One flag per sub-menu, set when its category button opens it. onBackPressed reads them to
     * tell a sub-menu from the main menu, and open_lay_main_headerfooter, like the ok button
     * without edits, clears all six.
     */
    Boolean   subMenu_Mustache = false,
            subMenu_Beard = false,
            subMenu_Glass = false,
            subMenu_Hat = false,
            subMenu_Hair = false,
            subMenu_Stickers = false;
    private RelativeLayout linearLayoutScrollMiddle;
    /**
     * Source photo parsed from the intent in onCreate. Every loadImage call in this class receives
     * it.
     */
    private Uri editedImageUri;
    EditImagePresenter meditImagePresenter;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public final int REQUEST_PERMISSON_STORAGE = 1;
    /**
     * When true, saveImage skips writing a new file. saveImage sets it once it has written one;
     * every overlay choice, flip, tint and gesture resets it to false.
     */
    private boolean FLAG_SAVE_IMAGE = false;
    /**
     * Container holding the base and overlay views. getFinalScreenShot draws it into the composite
     * bitmap, so whatever it shows at that moment is what gets saved.
     */
    private RelativeLayout relativelayoutImageContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViewsByID, which looks up its views.
        setContentView(R.layout.activity_editimage);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        meditImagePresenter = new EditImagePresenter(EditImageActivity.this);
        // Assigns a static field on CommonMethod, so any other code that reads
        // mAlbumStorageDirFactory gets this instance from now on.
        CommonMethod.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        // Must come before init, which sets listeners on these fields and so needs them looked up
        // first.
        initViewsByID();
        matrix = new Matrix();
        // This detector scales the base image. The overlay's own scale detector is created later,
        // in rotatePanZoomOverlay.
        scaleGestureDetector = new ScaleGestureDetector(EditImageActivity.this, new BaseImageScaleListener());
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        MAX_IMAGE_DIMENSION = displaymetrics.widthPixels;

        anim_fade = AnimationUtils.loadAnimation(this,
                R.anim.anim_fade);
        // Hides all six category labels when the shared fade ends, not only the one that was
        // animated. Each category case shows its own label and starts this same Animation on it.
        anim_fade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                textViewMustache.setVisibility(View.GONE);
                textViewBeard.setVisibility(View.GONE);
                textViewGlasses.setVisibility(View.GONE);
                textViewHat.setVisibility(View.GONE);
                textViewHair.setVisibility(View.GONE);
                textViewStickers.setVisibility(View.GONE);
            }
        });


        anim_zoom = AnimationUtils.loadAnimation(this, R.anim.zoom_view);
        // The extra must be present: Uri.parse throws a NullPointerException on a null string, so
        // without it the activity fails here.
        editedImageUri = Uri.parse(getIntent().getStringExtra("image_Uri"));
        // Runs after editedImageUri is set, because init may load the image straight away.
        init();
        meditImagePresenter.validateCreativeSDK();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Applies the page-in and page-out animations each time the activity starts, including
        // when it comes back from another activity.
        overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
    }

    /**
     * Caches views from activity_editimage into fields. selectedImageView is left for loadImage,
     * and the colour buttons are looked up one by one in SetTintforButton.
     */
    private void initViewsByID() {

        relativelayoutImageContainer = findViewById(R.id.lay_editImage);
        erase = findViewById(R.id.img_eraser);
        mButton_flip = findViewById(R.id.btn_flip);
        btn_avairy = findViewById(R.id.btn_avairy);
        image_top = findViewById(R.id.top);
        btn_hat = findViewById(R.id.selectcapbutton);
        mustahe = findViewById(R.id.selectmustachebutton);
        beard = findViewById(R.id.selectbeardebutton);
        hair = findViewById(R.id.selecthairbutton);
        glass = findViewById(R.id.selectglassbutton);

        btnStickers = findViewById(R.id.btnStickers);
        share = findViewById(R.id.btn_save);
        back = findViewById(R.id.back);
        capscroll = findViewById(R.id.capStyleImages);
        MustacheScroll = findViewById(R.id.MustacheImages);
        beardscroll = findViewById(R.id.beardImages);
        hairscroll = findViewById(R.id.hairImages);
        glassscroll = findViewById(R.id.glassImages);
        stickerScroll = findViewById(R.id.stickerImages);
        Color_Scroll = findViewById(R.id.Color_Scroll);

        mainContainer = findViewById(R.id.ImgButtons);
        main_scroll = findViewById(R.id.main_scroll);
        lay_mainHeader = findViewById(R.id.lay_main_Header);
        lay_subHeader = findViewById(R.id.lay_sub_header);
        btn_sub_Mustache = findViewById(R.id.btn_sub_Mustache);
        btn_sub_Beard = findViewById(R.id.btn_sub_Beard);
        btn_sub_Glasses = findViewById(R.id.btn_sub_glasses);
        btn_sub_Hat = findViewById(R.id.btn_sub_hat);
        btn_sub_Hair = findViewById(R.id.btn_sub_hair);
        btn_sub_Stickers = findViewById(R.id.btn_sub_sticker);
        img_ok = findViewById(R.id.img_ok);
        img_cancel = findViewById(R.id.img_cancel);
        title_subHeader = findViewById(R.id.title_subHeader);
        lay_sub_footerMenu = findViewById(R.id.lay_sub_footer_parent);
        linearLayoutScrollMiddle = findViewById(R.id.lay_sub_components);
        textViewMustache = findViewById(R.id.txt_topMustache);
        textViewBeard = findViewById(R.id.txt_topBeard);
        textViewGlasses = findViewById(R.id.txt_topGlass);
        textViewHat = findViewById(R.id.txt_topHats);
        textViewHair = findViewById(R.id.txt_topHair);
        textViewStickers = findViewById(R.id.txt_topStickers);
        transitionContainer = findViewById(R.id.transition_container);

    }

    private void init() {

        // From API 23 (M), storage access goes through the runtime check, which loads the image
        // now if access is already granted or later in onRequestPermissionsResult. Below that, the
        // image loads at once. If the user refuses, no image loads, rotatePanZoomOverlay never
        // runs and the overlay gets no touch listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            checkPermission_storage();
        else
            loadImage(editedImageUri);
        // All six thumbnail rows start hidden. The sub-menu paths show them one at a time.
        capscroll.setVisibility(View.GONE);
        MustacheScroll.setVisibility(View.GONE);
        beardscroll.setVisibility(View.GONE);
        hairscroll.setVisibility(View.GONE);
        glassscroll.setVisibility(View.GONE);
        stickerScroll.setVisibility(View.GONE);
        back.setOnClickListener(this);
        img_ok.setOnClickListener(this);
        img_cancel.setOnClickListener(this);
        btn_sub_Mustache.setOnClickListener(this);
        btn_sub_Beard.setOnClickListener(this);
        btn_sub_Hair.setOnClickListener(this);
        btn_sub_Glasses.setOnClickListener(this);
        btn_sub_Hat.setOnClickListener(this);
        btn_avairy.setOnClickListener(this);
        mustahe.setOnClickListener(this);
        beard.setOnClickListener(this);
        glass.setOnClickListener(this);
        btn_hat.setOnClickListener(this);
        hair.setOnClickListener(this);
        erase.setOnClickListener(this);
        share.setOnClickListener(this);
        mButton_flip.setOnClickListener(this);
        btnStickers.setOnClickListener(this);
        btn_sub_Stickers.setOnClickListener(this);
        // Paints each colour swatch before the user first sees the strip.
        SetTintforButton();

        // Interstitials are created and loaded only while a network connection exists. saveImage
        // and onDestroy check the presenter's fields for null before using them.
        if (CommonMethod.isNetworkConnected(EditImageActivity.this)) {
            meditImagePresenter.mInterstitialAd_admob = new InterstitialAd(this);
            meditImagePresenter.mInterstitialAd_admob.setAdUnitId(getResources().getString(R.string.Admob_interstitial));
            meditImagePresenter.load_admobInterstitial();
            meditImagePresenter.loadFbInterstitial();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Loads the photo into the base view and then places the overlay. A fresh mMatrix is made
     * first, so rotatePanZoomOverlay starts from the identity rather than a previous transform.
     */
    private void loadImage(Uri selectedImage) {
        mMatrix = new Matrix();
        selectedImageView = findViewById(R.id.bottom);
        Log.e("Sel_Image", selectedImage.toString());
        // This must come first: rotatePanZoomOverlay reads the size of the drawable this sets.
        checkImageRotation(selectedImage);
        rotatePanZoomOverlay();

    }

    private void checkPermission_storage() {
        // When access is already granted, the image loads now. Otherwise the system request
        // appears and loading waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_PERMISSON_STORAGE);

        } else {
            loadImage(editedImageUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSON_STORAGE) {
            // grantResults can be empty when the request is interrupted. Both that case and a
            // denial leave the screen without a base image.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImage(editedImageUri);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click by view id: menu navigation, the save-style actions, the overlay
        // thumbnails, flip and the sub-menu row toggles. Ids with no case fall through to default
        // and do nothing.
        switch (v.getId()) {

            case R.id.back:
                // Goes through onBackPressed, so a sub-menu with unsaved edits still asks before
                // leaving.
                onBackPressed();
                break;
            case R.id.btn_avairy:
                // With unsaved edits, confirmation comes first with pendingAction 4. Otherwise the
                // capture and hand-off happen at once.
                if (isEdited) {
                    pendingAction = 4;
                    showConfirmDialog();

                } else
                    saveImageAvairy();
                break;
            case R.id.btn_save:

                // With unsaved edits, confirmation comes first with pendingAction 3.
                if (isEdited) {
                    pendingAction = 3;
                    showConfirmDialog();
                } else
                    saveImage();

                break;
            case R.id.img_cancel:
                // Cancel drops the overlay without asking: isEdited is cleared and
                // open_lay_main_headerfooter removes the overlay picture. The overlay's tint stays
                // on image_top and applies to the next picture.
                isEdited = false;
                open_lay_main_headerfooter();
                break;
            case R.id.img_ok:
                // With unsaved edits, confirmation comes first with pendingAction 1, which flattens
                // the overlay into the base. Without edits, this returns to the main header and
                // footer but leaves image_top and the scroll rows as they are.
                if (isEdited) {
                    pendingAction = 1;
                    showConfirmDialog();
                } else {
                    subMenu_Mustache = false;
                    subMenu_Beard = false;
                    subMenu_Glass = false;
                    subMenu_Hat = false;
                    subMenu_Hair = false;
                    subMenu_Stickers = false;
                    mainContainer.setVisibility(View.VISIBLE);
                    lay_mainHeader.setVisibility(View.VISIBLE);
                    lay_subHeader.setVisibility(View.GONE);
                    lay_sub_footerMenu.setVisibility(View.GONE);

                }
                break;
            case R.id.selectmustachebutton:
                // Opens the mustache sub-menu only when its flag is not set. A tap while it is set
                // just clears the flag and changes no views.
                if (!subMenu_Mustache) {
                    subMenu_Mustache = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_mustache));
                    // Shows the sub header and footer and hides every row first, so the row made
                    // visible below is the only one on screen.
                    open_lay_sub_headerfooter();
                    // Only the sub button matching this category stays visible in the sub header.
                    // Its own click later toggles this row.
                    btn_sub_Stickers.setVisibility(View.GONE);
                    btn_sub_Mustache.setVisibility(View.VISIBLE);
                    btn_sub_Beard.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.GONE);
                    btn_sub_Hair.setVisibility(View.GONE);
                    MustacheScroll.setVisibility(View.VISIBLE);
                    // The label appears and then fades, and anim_fade's listener hides it when the
                    // fade ends.
                    textViewMustache.setVisibility(View.VISIBLE);
                    textViewMustache.startAnimation(anim_fade);

                } else
                    subMenu_Mustache = false;
                break;
            case R.id.selectbeardebutton:
                if (!subMenu_Beard) {
                    subMenu_Beard = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_beard));
                    open_lay_sub_headerfooter();
                    btn_sub_Stickers.setVisibility(View.GONE);
                    btn_sub_Mustache.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.GONE);
                    btn_sub_Beard.setVisibility(View.VISIBLE);
                    btn_sub_Hair.setVisibility(View.GONE);
                    textViewBeard.setVisibility(View.VISIBLE);
                    textViewBeard.startAnimation(anim_fade);
                    beardscroll.setVisibility(View.VISIBLE);
                } else
                    subMenu_Beard = false;
                break;
            case R.id.selectglassbutton:
                if (!subMenu_Glass) {
                    subMenu_Glass = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_glasses));
                    open_lay_sub_headerfooter();
                    btn_sub_Stickers.setVisibility(View.GONE);
                    btn_sub_Mustache.setVisibility(View.GONE);
                    btn_sub_Beard.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.VISIBLE);
                    btn_sub_Hair.setVisibility(View.GONE);
                    textViewGlasses.setVisibility(View.VISIBLE);
                    textViewGlasses.startAnimation(anim_fade);
                    glassscroll.setVisibility(View.VISIBLE);
                } else
                    subMenu_Glass = false;
                break;
            case R.id.selectcapbutton:
                if (!subMenu_Hat) {
                    subMenu_Hat = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_hats));
                    open_lay_sub_headerfooter();
                    btn_sub_Stickers.setVisibility(View.GONE);
                    btn_sub_Mustache.setVisibility(View.GONE);
                    btn_sub_Beard.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.VISIBLE);
                    btn_sub_Hair.setVisibility(View.GONE);
                    textViewHat.setVisibility(View.VISIBLE);
                    textViewHat.startAnimation(anim_fade);
                    capscroll.setVisibility(View.VISIBLE);
                } else
                    subMenu_Hat = false;
                break;
            case R.id.selecthairbutton:
                if (!subMenu_Hair) {
                    subMenu_Hair = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_hair));
                    open_lay_sub_headerfooter();
                    btn_sub_Stickers.setVisibility(View.GONE);
                    btn_sub_Mustache.setVisibility(View.GONE);
                    btn_sub_Beard.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.GONE);
                    btn_sub_Hair.setVisibility(View.VISIBLE);
                    textViewHair.setVisibility(View.VISIBLE);
                    textViewHair.startAnimation(anim_fade);
                    hairscroll.setVisibility(View.VISIBLE);
                } else
                    subMenu_Hair = false;
                break;
            case R.id.btnStickers:
                if (!subMenu_Stickers) {
                    subMenu_Stickers = true;
                    title_subHeader.setText(getResources().getString(R.string.txt_sticker));
                    open_lay_sub_headerfooter();
                    btn_sub_Mustache.setVisibility(View.GONE);
                    btn_sub_Beard.setVisibility(View.GONE);
                    btn_sub_Glasses.setVisibility(View.GONE);
                    btn_sub_Hat.setVisibility(View.GONE);
                    btn_sub_Hair.setVisibility(View.GONE);
                    btn_sub_Stickers.setVisibility(View.VISIBLE);
                    textViewStickers.setVisibility(View.VISIBLE);
                    textViewStickers.startAnimation(anim_fade);
                    stickerScroll.setVisibility(View.VISIBLE);
                } else
                    subMenu_Stickers = false;
                break;

            case R.id.img_eraser:

                // With unsaved edits, confirmation comes first with pendingAction 2. Otherwise the
                // current composite goes straight to the eraser.
                if (isEdited) {
                    pendingAction = 2;
                    showConfirmDialog();
                } else {
                    saveImageEraser(null);
                }
                break;


            case R.id.imgBtn_beard01:
                // myLogo keeps the unflipped bitmap for the flip button. isEdited marks the
                // overlay as unsaved, and FLAG_SAVE_IMAGE false makes the next saveImage write a
                // new file. Every overlay case below does the same three things with a different
                // resource. btn_flip reads the new overlay's flip state from image_top.
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard01)).getBitmap();
                // The flip case uses the fact that myLogo itself is shown to recognise the overlay
                // as unflipped.
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_beard02:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_beard03:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard03)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_beard04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard04)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_beard05:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard06:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard07:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard07)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard08:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard09:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard10:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard12:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard12)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard13:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard13)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard14:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard14)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard15:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard15)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard16:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard16)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard17:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard17)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard18:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard18)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard19:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard19)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_beard20:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_beard20)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.btn_glass01:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass01)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.btn_glass02:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.btn_glass03:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass03)).getBitmap();
                image_top.setImageBitmap(myLogo);

                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass04)).getBitmap();
                image_top.setImageBitmap(myLogo);

                isEdited = true;
                FLAG_SAVE_IMAGE = false;

                break;
            case R.id.btn_glass05:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.btn_glass06:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass07:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass07)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass08:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass09:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass10:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass12:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass12)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass13:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass13)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass14:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass14)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_glass15:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_glass15)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;


            case R.id.imgBtn_hair01:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair01)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair02:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair03:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair03)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair04)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair05:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair06:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair07:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair07)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair08:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair09:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair10:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair12:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair12)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair13:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair13)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair14:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair14)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_hair15:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hair15)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;


            case R.id.btn_Hat01:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat01)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat02:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat03:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat03)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat04)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat05:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat06:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat07:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat07)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat08:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.btn_Hat09:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat10:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat12:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat12)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat13:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat13)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.btn_Hat14:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_hat14)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgbtn_mustache01:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache01)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache02:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgbtn_mustache03:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache03)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgbtn_mustache04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache04)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache05:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache06:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache07:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache07)).getBitmap();
                image_top.setImageBitmap(myLogo);

                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache08:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgbtn_mustache09:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgbtn_mustache10:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgbtn_mustache11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_mustache11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;


            case R.id.imgBtn_sticker01:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker01)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker02:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker02)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_sticker03:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker03)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker04:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker04)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker05:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker05)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;

            case R.id.imgBtn_sticker06:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker06)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker07:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker07)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker08:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker08)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;

                break;
            case R.id.imgBtn_sticker09:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker09)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker10:

                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker10)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker11:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker11)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;
            case R.id.imgBtn_sticker12:
                myLogo = ((BitmapDrawable) ContextCompat.getDrawable(context, R.mipmap.img_sticker12)).getBitmap();
                image_top.setImageBitmap(myLogo);
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                break;


            case R.id.btn_flip:
                // Both are set before the null check, so a tap with no overlay still marks the
                // screen as edited and needing a new save.
                isEdited = true;
                FLAG_SAVE_IMAGE = false;
                // With no overlay picture, only a toast appears and nothing is flipped.
                if (image_top.getDrawable() == null)
                    Toast.makeText(context, getResources().getString(R.string.toast_flip), Toast.LENGTH_SHORT).show();
                else {
                    // unflipped means myLogo itself is showing. The flipped bitmap is always
                    // derived from myLogo, never from the currently shown bitmap, so repeated taps
                    // alternate between exactly two images. A newly chosen overlay shows myLogo
                    // unflipped, whatever the last one's state was.
                    unflipped = ((BitmapDrawable) image_top.getDrawable()).getBitmap() == myLogo;
                    if (unflipped) {
                        unflipped = false;
                        // The flipped bitmap comes from the presenter and is built from myLogo on
                        // each tap. The icon switches to ic_flip_left while it is shown.
                        Bitmap anImageBitmap = meditImagePresenter.flip(myLogo, 2);
                        image_top.setImageBitmap(anImageBitmap);
                        mButton_flip.setImageResource(R.mipmap.ic_flip_left);

                    } else {
                        unflipped = true;
                        // Restores myLogo itself, which makes the next tap see the overlay as
                        // unflipped again.
                        image_top.setImageBitmap(myLogo);
                        mButton_flip.setImageResource(R.mipmap.ic_flip_right);
                    }
                }
                break;

            // This sub-header button makes sure the overlay view is visible, hides the other five
            // rows and toggles this category's row, sliding it in only when it opens. A second tap
            // hides the row again. The five cases below do the same for their own rows.
            case R.id.btn_sub_Mustache:
                image_top.setVisibility(View.VISIBLE);
                beardscroll.setVisibility(View.GONE);

                glassscroll.setVisibility(View.GONE);
                hairscroll.setVisibility(View.GONE);
                capscroll.setVisibility(View.GONE);
                stickerScroll.setVisibility(View.GONE);
                if (MustacheScroll.getVisibility() == View.VISIBLE) {
                    MustacheScroll.setVisibility(View.GONE);
                } else {

                    MustacheScroll.setVisibility(View.VISIBLE);
                    MustacheScroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));
                }

                break;

            case R.id.btn_sub_Beard:
                image_top.setVisibility(View.VISIBLE);
                MustacheScroll.setVisibility(View.GONE);

                glassscroll.setVisibility(View.GONE);
                hairscroll.setVisibility(View.GONE);
                capscroll.setVisibility(View.GONE);
                stickerScroll.setVisibility(View.GONE);
                if (beardscroll.getVisibility() == View.VISIBLE) {
                    beardscroll.setVisibility(View.GONE);
                } else {

                    beardscroll.setVisibility(View.VISIBLE);
                    beardscroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));
                }

                break;

            case R.id.btn_sub_glasses:
                image_top.setVisibility(View.VISIBLE);
                beardscroll.setVisibility(View.GONE);
                MustacheScroll.setVisibility(View.GONE);

                hairscroll.setVisibility(View.GONE);
                capscroll.setVisibility(View.GONE);
                stickerScroll.setVisibility(View.GONE);
                if (glassscroll.getVisibility() == View.VISIBLE) {
                    glassscroll.setVisibility(View.GONE);
                } else {

                    glassscroll.setVisibility(View.VISIBLE);
                    glassscroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));
                }

                break;

            case R.id.btn_sub_hat:
                image_top.setVisibility(View.VISIBLE);
                beardscroll.setVisibility(View.GONE);
                MustacheScroll.setVisibility(View.GONE);
                glassscroll.setVisibility(View.GONE);
                stickerScroll.setVisibility(View.GONE);

                hairscroll.setVisibility(View.GONE);
                if (capscroll.getVisibility() == View.VISIBLE) {
                    capscroll.setVisibility(View.GONE);
                } else {

                    capscroll.setVisibility(View.VISIBLE);
                    capscroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));

                }

                break;

            case R.id.btn_sub_hair:
                image_top.setVisibility(View.VISIBLE);
                beardscroll.setVisibility(View.GONE);
                MustacheScroll.setVisibility(View.GONE);
                glassscroll.setVisibility(View.GONE);
                capscroll.setVisibility(View.GONE);
                stickerScroll.setVisibility(View.GONE);

                if (hairscroll.getVisibility() == View.VISIBLE) {
                    hairscroll.setVisibility(View.GONE);
                } else {

                    hairscroll.setVisibility(View.VISIBLE);
                    hairscroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));

                }
                break;
            case R.id.btn_sub_sticker:
                image_top.setVisibility(View.VISIBLE);
                MustacheScroll.setVisibility(View.GONE);
                beardscroll.setVisibility(View.GONE);
                glassscroll.setVisibility(View.GONE);
                hairscroll.setVisibility(View.GONE);
                capscroll.setVisibility(View.GONE);
                if (stickerScroll.getVisibility() == View.VISIBLE) {
                    stickerScroll.setVisibility(View.GONE);
                } else {

                    stickerScroll.setVisibility(View.VISIBLE);
                    stickerScroll.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in));

                }

                break;

            default:
                break;
        }
    }

    /**
     * Switches from the main menu to the sub-menu layout and shows the colour strip. Every
     * thumbnail row is hidden here. The calling case then shows its own row.
     */
    private void open_lay_sub_headerfooter() {
        mainContainer.setVisibility(View.GONE);
        lay_mainHeader.setVisibility(View.GONE);
        lay_subHeader.setVisibility(View.VISIBLE);
        lay_sub_footerMenu.setVisibility(View.VISIBLE);
        beardscroll.setVisibility(View.GONE);
        MustacheScroll.setVisibility(View.GONE);
        glassscroll.setVisibility(View.GONE);
        capscroll.setVisibility(View.GONE);
        hairscroll.setVisibility(View.GONE);
        stickerScroll.setVisibility(View.GONE);
        Color_Scroll.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to the main menu. It clears all six sub-menu flags, swaps the headers and footers,
     * hides every row and the colour strip, and removes the overlay picture. It leaves isEdited,
     * image_top's colour filter and the overlay transform fields alone, so callers that drop edits
     * clear isEdited themselves, and a later overlay keeps the old tint, scale, angle and
     * position.
     */
    private void open_lay_main_headerfooter() {
        subMenu_Mustache = false;
        subMenu_Beard = false;
        subMenu_Glass = false;
        subMenu_Hat = false;
        subMenu_Hair = false;
        subMenu_Stickers = false;
        mainContainer.setVisibility(View.VISIBLE);
        lay_mainHeader.setVisibility(View.VISIBLE);
        lay_subHeader.setVisibility(View.GONE);
        lay_sub_footerMenu.setVisibility(View.GONE);
        MustacheScroll.setVisibility(View.GONE);
        beardscroll.setVisibility(View.GONE);
        capscroll.setVisibility(View.GONE);
        hairscroll.setVisibility(View.GONE);
        glassscroll.setVisibility(View.GONE);
        stickerScroll.setVisibility(View.GONE);
        Color_Scroll.setVisibility(View.GONE);
        image_top.setImageDrawable(null);
    }

    /**
     * Touch handler for the overlay view only, attached in rotatePanZoomOverlay. It never runs
     * before mMatrix and the three detectors exist. Every event goes to all three detectors, so
     * pinch, twist and drag can act on the same gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        System.out.println("****" + view);
        // Let the ScaleGestureDetector inspect all events. A moved overlay needs a new save.
        FLAG_SAVE_IMAGE = false;
        mScaleDetector.onTouchEvent(event);
        mRotateDetector.onTouchEvent(event);
        mMoveDetector.onTouchEvent(event);

        // The pivot is the centre of the image after scaling, not the centre of the view. Example:
        // a 1000x800 drawable at scale 0.4 covers 400x320, so the pivot is (200, 160). The width
        // and height come from the base image's drawable, read in rotatePanZoomOverlay.
        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        // Each event rebuilds the matrix from the stored values in a fixed order: scale, rotate
        // about the scaled centre, then translate so that centre lands on the focus point. With a
        // scaled centre at (200, 160) and the focus at (540, 960), the translation is (340, 800),
        // which puts the centre at (540, 960) whatever the angle. Translating before rotating
        // would make a twist swing the overlay away from the fingers.
        mMatrix.reset();
        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postRotate(mRotationDegrees, scaledImageCenterX, scaledImageCenterY);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);

        // The cast assumes this listener is attached to an ImageView. rotatePanZoomOverlay
        // attaches it only to R.id.top.
        ImageView view1 = (ImageView) view;
        // The matrix only moves the drawing, not the view. Touches anywhere inside image_top's
        // bounds, not only on the visible picture, go to this listener.
        view1.setImageMatrix(mMatrix);
        // mAlpha is on the 0-255 scale. Nothing changes it from 255, which is fully opaque.
        view1.setAlpha(mAlpha);
        return true;// indicate event was handled

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Receives only touches that no view consumed. onTouch returns true, so touches on the
        // overlay view never arrive here and cannot zoom the base image.
        scaleGestureDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Inside a sub-menu, back acts like ok: unsaved edits ask with pendingAction 1, which
        // flattens the overlay into the base, and without edits the main menu simply returns. From
        // the main menu, the activity handles back as usual and finishes.
        if (subMenu_Mustache || subMenu_Beard || subMenu_Hair || subMenu_Hat || subMenu_Glass || subMenu_Stickers) {
            if (isEdited) {
                pendingAction = 1;
                showConfirmDialog();
            } else
                open_lay_main_headerfooter();
        } else {
            super.onBackPressed();
        }

    }


    @Override
    protected void onDestroy() {
        // Destroys the presenter's fb_interstitial and drops the reference to the other
        // interstitial before the activity goes.
        if (meditImagePresenter.fb_interstitial != null)
            meditImagePresenter.fb_interstitial.destroy();
        if (meditImagePresenter.mInterstitialAd_admob != null) {
            meditImagePresenter.mInterstitialAd_admob = null;
        }
        super.onDestroy();
    }

    /**
     * Decodes the photo at uri at a reduced size, turns it upright using the angle from
     * getOrientation, and returns a bitmap decoded again from a full-quality re-encoding. An
     * IOException from opening or closing the streams goes to the caller.
     */
    public Bitmap scaleImage(Uri uri) throws IOException {
        InputStream is = getContentResolver().openInputStream(uri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        // This first pass reads only the size into dbo. No pixels are decoded.
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(uri);
        // For a photo stored sideways the width and height are swapped, so the limit is checked
        // against the upright size.
        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }
        Bitmap srcBitmap;
        is = getContentResolver().openInputStream(uri);
        if (rotatedWidth > MAX_IMAGE_DIMENSION || rotatedHeight > MAX_IMAGE_DIMENSION) {
            float widthRatio = ((float) rotatedWidth) / ((float) MAX_IMAGE_DIMENSION);
            float heightRatio = ((float) rotatedHeight) / ((float) MAX_IMAGE_DIMENSION);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The sample size is the larger ratio truncated to an int. For example, a 4000x3000
            // photo with a limit of 1080 gives ratios 3.70 and 2.78, so inSampleSize is 3, and the
            // decoder may round that down to 2; either way the result, 1333 or 2000 pixels wide,
            // is still above 1080. A ratio below 2 gives 1, which decodes at full size.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            // Within the limit, the photo is decoded at full size.
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        //
        // * if the orientation is not 0 (or -1, which means we don't know), we
        // * have to do a rotation.
        //
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            // Filtering smooths the rotated copy. For 90 or 270 degrees, its width and height come
            // out swapped relative to the decoded bitmap.
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }
        String type = getContentResolver().getType(uri);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // PNG sources are re-encoded as PNG, and image/jpg or image/jpeg sources as JPEG, both at
        // quality 100. The bitmap returned is decoded from those bytes, so a JPEG goes through one
        // more lossy round.
        if (type != null && type.equals("image/png"))
            srcBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        else if ((type != null && type.equals("image/jpg")) || (type != null && type.equals("image/jpeg")))
            srcBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);


        byte[] bMapArray = baos.toByteArray();
        baos.close();
        return BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);

    }

    /**
     * Reads the MediaStore orientation column for the photo, in degrees. A null cursor, or any row
     * count other than exactly one, gives -1, and the cursor is closed on both paths.
     */
    private int getOrientation(Uri photoUri) {
        Cursor cursor = getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);

        if ((cursor != null ? cursor.getCount() : 0) != 1) {
            if (cursor != null)
                cursor.close();
            return -1;
        }
        cursor.moveToFirst();

        // Column 0 is the only one projected: the orientation.
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    //SETONCLICK FUNCTION FOR COLOR LAYOUT

    public void ApplyColors(View v) {

        // Tints the overlay with one of thirty palette colours, replacing any earlier tint. With
        // an opaque colour, MULTIPLY keeps the overlay's alpha, so transparent areas stay clear,
        // white leaves the colours unchanged and darker colours darken every opaque pixel. An id
        // outside the thirty still resets FLAG_SAVE_IMAGE without changing the tint. A tint does
        // not set isEdited.
        FLAG_SAVE_IMAGE = false;
        switch (v.getId()) {

            case R.id.color1:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color1),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color2:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color2),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color3:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color3),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color4:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color4),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color5:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color5),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color6:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color6),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color7:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color7),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color8:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color8),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color9:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color9),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color10:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color10),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color11:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color11),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color12:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color12),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color13:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color13),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color14:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color14),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color15:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color15),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color16:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color16),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color17:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color17),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color18:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color18),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color19:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color19),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color20:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color20),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color21:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color21),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color22:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color22),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color23:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color23),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color24:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color24),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color25:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color25),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color26:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color26),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color27:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color27),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color28:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color28),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color29:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color29),
                        PorterDuff.Mode.MULTIPLY);
                break;

            case R.id.color30:
                image_top.setColorFilter(ContextCompat.getColor(context, R.color.color30),
                        PorterDuff.Mode.MULTIPLY);
                break;
        }

    }

    /**
     * Confirmation shown whenever an action would act on unsaved overlay edits. The action taken
     * on confirmation depends on pendingAction, set by the caller just before: 1 flattens the
     * overlay into the base and returns to the main menu, 2 goes to the eraser, 3 saves and
     * shares, 4 runs saveImageAvairy. show() does not block, so the caller continues before the
     * user answers.
     */
    public void showConfirmDialog() {


        // Built anew on each call. Its two buttons come from dialog_editimage.
        final Dialog dialog = new Dialog(context, R.style.Theme_IAPTheme);

        dialog.setContentView(R.layout.dialog_editimage);

        Button discard = dialog.findViewById(R.id.dialogButtonCancel);
        Button apply = dialog.findViewById(R.id.dialogButtonOK);


        discard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard ignores pendingAction: the overlay is dropped and the main menu returns,
                // so a declined save, erase or btn_avairy action does not run at all.
                dialog.cancel();
                isEdited = false;
                open_lay_main_headerfooter();

            }
        });

        // Proceeds with the action chosen by pendingAction.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing isEdited first means the next press of the same button acts at once
                // instead of asking again.
                isEdited = false;
                dialog.cancel();
                // Any pendingAction other than 1-4 just closes the dialog.
                switch (pendingAction) {
                    case 1:
                        // Flattens the overlay by capturing the composite into the base view and
                        // clearing the overlay picture. No file is written.
                        save_image_toMemory();
                        open_lay_main_headerfooter();
                        break;

                    case 2:
                        saveImageEraser(null);
                        break;
                    case 3:
                        saveImage();
                        break;
                    case 4:
                        saveImageAvairy();
                        break;
                }

            }

        });

        // If the dialog is dismissed without either button, neither listener runs and isEdited
        // stays true.
        dialog.show();
    }

    /**
     * Places the overlay for the first time and sets up its gesture handling. loadImage calls it
     * right after the base bitmap is set, and the detectors are created here, before any touch on
     * the overlay can be handled.
     */
    public void rotatePanZoomOverlay() {
        Display display = getWindowManager().getDefaultDisplay();
        // For example, a 1080x1920 display puts the starting focus at (540, 960).
        mFocusX = (float) display.getWidth() / 2;
        mFocusY = (float) display.getHeight() / 2;
        final ImageView topImageView = findViewById(R.id.top);
        topImageView.setOnTouchListener(this);
        Drawable drawable = selectedImageView.getDrawable();
        // The overlay's pivot is sized from the base image's drawable, not from any overlay
        // picture. A 1080x1440 drawable at the starting scale 0.4 covers 432x576, so its centre is
        // (216, 288), and the translation below is (540 - 216, 960 - 288) = (324, 672).
        mImageHeight = drawable.getIntrinsicHeight();
        mImageWidth = drawable.getIntrinsicWidth();

        float scaledImageCenterX = (mImageWidth * mScaleFactor) / 2;
        float scaledImageCenterY = (mImageHeight * mScaleFactor) / 2;

        mMatrix.postScale(mScaleFactor, mScaleFactor);
        mMatrix.postTranslate(mFocusX - scaledImageCenterX, mFocusY - scaledImageCenterY);
        topImageView.setImageMatrix(mMatrix);


        // Each detector reports to one of the listeners below, which only update the shared
        // fields. onTouch turns those fields into the matrix.
        mScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
        mRotateDetector = new RotateGestureDetector(getApplicationContext(), new RotateListener());
        mMoveDetector = new MoveGestureDetector(getApplicationContext(), new MoveListener());


    }

    /**
     * Handles overlay pinches only. Its detector is fed by onTouch, and the base image's pinches
     * go to BaseImageScaleListener instead.
     */
    private class ScaleListener
            extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Multiplies in the detector's factor for each event, so a pinch compounds: 0.4 spread
            // by 1.25 becomes 0.5. A squeeze by 0.2 from 0.4 gives 0.08, which the clamp raises to
            // 0.1.
            mScaleFactor *= detector.getScaleFactor();

            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 10.0f));
            return true;
        }
    }

    private class RotateListener extends RotateGestureDetector.SimpleOnRotateGestureListener {
        @Override
        public boolean onRotate(RotateGestureDetector detector) {
            // Adds up across gestures with no wrap-around, so the angle can pass 360.
            // Matrix.postRotate accepts any value.
            mRotationDegrees -= detector.getRotationDegreesDelta();
            return true;
        }
    }

    private class MoveListener extends MoveGestureDetector.SimpleOnMoveGestureListener {
        @Override
        public boolean onMove(MoveGestureDetector detector) {
            // Adds the drag delta in pixels with no bound, so the overlay can be moved partly or
            // fully off the view.
            PointF d = detector.getFocusDelta();
            mFocusX += d.x;
            mFocusY += d.y;
            return true;
        }
    }

    private void limitDrag(Matrix _matrix, ImageView iv, int imageWidth, int imageHeight) {
        float[] values = new float[9];
        _matrix.getValues(values);

        float[] matrixX = new float[]{
                0,
                0,
                imageWidth,
                imageHeight
        };
        float[] resultX = new float[4];

        _matrix.mapPoints(resultX, matrixX);

        float imageLeft = resultX[0];
        float imageTop = resultX[1];
        float imageRight = resultX[2];
        float imageBottom = resultX[3];
        float imageActualWidth = imageRight - imageLeft;
        float imageActualHeight = imageBottom - imageTop;

        float deltaX = 0, deltaY = 0;

        if (imageActualWidth > iv.getWidth()) {
            if (imageLeft > 0) {
                deltaX = -imageLeft;
            } else if (imageRight < iv.getWidth()) {
                deltaX = iv.getWidth() - imageRight;
            }
        } else {
            if (imageLeft < 0)
                deltaX = -imageLeft;
            else if (imageRight > iv.getWidth()) {
                deltaX = -(imageRight - iv.getWidth());
            }
        }

        if (imageActualHeight > iv.getHeight()) {
            if (imageTop > 0)
                deltaY = -imageTop;
            else if (imageBottom < iv.getHeight())
                deltaY = iv.getHeight() - imageBottom;
        } else {
            if (imageTop < 0)
                deltaY = -imageTop;
            else if (imageBottom > iv.getHeight())
                deltaY = -(imageBottom - iv.getHeight());
        }
        float x = values[Matrix.MTRANS_X];
        float y = values[Matrix.MTRANS_Y];
        values[Matrix.MTRANS_X] = x + deltaX;
        values[Matrix.MTRANS_Y] = y + deltaY;
        _matrix.setValues(values);
        iv.setImageMatrix(_matrix);
    }

    /**
     * Colours each swatch button, color1 to color30, with its own palette colour, the same one
     * ApplyColors applies to the overlay. Each id must exist in the layout, because findViewById
     * would otherwise return null and setColorFilter would throw.
     */
    public void SetTintforButton() {

        ImageButton imageButton = this.findViewById(R.id.color1);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color1), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color2);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color2), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color3);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color3), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color4);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color4), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color5);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color5), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color6);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color6), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color7);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color7), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color8);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color8), PorterDuff.Mode.MULTIPLY);


        imageButton = this.findViewById(R.id.color9);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color9), PorterDuff.Mode.MULTIPLY);


        imageButton = this.findViewById(R.id.color10);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color10), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color11);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color11), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color12);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color12), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color13);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color13), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color14);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color14), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color15);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color15), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color16);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color16), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color17);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color17), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color18);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color18), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color19);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color19), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color20);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color20), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color21);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color21), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color22);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color22), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color23);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color23), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color24);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color24), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color25);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color25), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color26);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color26), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color27);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color27), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color28);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color28), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color29);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color29), PorterDuff.Mode.MULTIPLY);

        imageButton = this.findViewById(R.id.color30);
        imageButton.setColorFilter(ContextCompat.getColor(context, R.color.color30), PorterDuff.Mode.MULTIPLY);

    }


    /**
     * Puts the presenter's scaled bitmap into the base view, which rotatePanZoomOverlay then
     * measures. From API 24 (N), any exception from the presenter propagates. Below that, an
     * exception falls back to setImageURI with the raw uri.
     */
    public void checkImageRotation(Uri uri) {
        Bitmap scaledBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            scaledBitmap = meditImagePresenter.scaleImageBitmap(uri);
            selectedImageView.setImageBitmap(scaledBitmap);
        } else {

            ExifInterface exifInterface = null;
            try {
                exifInterface = new ExifInterface(uri.toString());
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (exifInterface != null)
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);

            try {
                scaledBitmap = meditImagePresenter.scaleImageBitmap(uri);
                selectedImageView.setImageBitmap(scaledBitmap);
            } catch (Exception e) {
                selectedImageView.setImageURI(uri);
            }
        }
    }


    /**
     * Draws the image container, with the base image and the overlay as currently shown, into a
     * new ARGB_8888 bitmap of the container's measured size. The result is null when the capture
     * fails.
     */
    public Bitmap getFinalScreenShot() {
        Bitmap bmp = null;

        try {

            // The white background is set first so transparent parts of the picture come out
            // white. The container keeps the white background afterwards.
            relativelayoutImageContainer.setBackgroundColor(Color.WHITE);
            // Before the container is measured both sizes are 0, so createBitmap throws
            // IllegalArgumentException; the catch logs it and null is returned.
            bmp = Bitmap.createBitmap(relativelayoutImageContainer.getMeasuredWidth(),
                    relativelayoutImageContainer.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            relativelayoutImageContainer.draw(canvas);

        } catch (Exception e) {
            Log.d("ScreenShotActivity", "Failed to capture screenshot because:"
                    + e.getMessage());
        }

        return bmp;
    }

    /**
     * Captures the composite and shows it in the base view under the overlay, which is still
     * there. It writes the composite unless FLAG_SAVE_IMAGE says this state was already written,
     * then opens ColorFilterActivity directly or after the interstitial.
     */
    public void saveImage() {

        bim = getFinalScreenShot();
        selectedImageView.setImageBitmap(bim);

        // When the write is skipped, the null check below tests savedImageUri left by the earlier
        // save.
        if (!FLAG_SAVE_IMAGE)
            meditImagePresenter.saveBitmap(bim);
        // Nothing was written: say so and stay in the editor.
        if (meditImagePresenter.savedImageUri == null) {
            Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        FLAG_SAVE_IMAGE = true;

        selectedImage = Uri.parse(getIntent().getStringExtra("image_Uri"));

        // With a loaded interstitial, the presenter's FLAG_OPEN_SHARE_PAGE is set and the ad is
        // shown instead of starting ColorFilterActivity here. Otherwise ColorFilterActivity starts
        // at once, with savedImageUri as its data and request code 2.
        if (meditImagePresenter.mInterstitialAd_admob != null && meditImagePresenter.mInterstitialAd_admob.isLoaded()) {
            meditImagePresenter.FLAG_OPEN_SHARE_PAGE = true;
            meditImagePresenter.mInterstitialAd_admob.show();
        } else {
            Intent i = new Intent(EditImageActivity.this, ColorFilterActivity.class);
            i.setData(meditImagePresenter.savedImageUri);
            startActivityForResult(i, 2);
        }

    }

    /**
     * Unlike saveImage, this writes a file on every call, whatever FLAG_SAVE_IMAGE holds. Only
     * after a successful write does the composite replace the base and the overlay picture go
     * away; then FLAG_OPEN_ERASER_PAGE is set on the presenter before showFbInterstitial. Both
     * callers in this class pass null as the View.
     */
    public void saveImageEraser(View v) {

        bim = getFinalScreenShot();
        meditImagePresenter.saveBitmap(bim);
        // Nothing was written: say so and keep the overlay as it is.
        if (meditImagePresenter.savedImageUri == null) {
            Toast.makeText(context, "Image could not be saved", Toast.LENGTH_SHORT).show();
            return;
        }
        selectedImageView.setImageBitmap(bim);
        image_top.setImageDrawable(null);
        meditImagePresenter.FLAG_OPEN_ERASER_PAGE = true;
        meditImagePresenter.showFbInterstitial();
    }

    /**
     * Flattens the overlay into the base without writing a file: the container capture becomes the
     * base bitmap and the overlay picture is cleared. The overlay's tint and transform fields stay
     * as they are for the next picture.
     */
    public void save_image_toMemory() {
        System.out.println(" saved" + "");
        bim = getFinalScreenShot();
        selectedImageView.setImageBitmap(bim);
        image_top.setImageDrawable(null);
    }

    /**
     * Captures before clearing the overlay and its tint. Clearing first would drop them from the
     * image handed to openAvairy.
     */
    private void saveImageAvairy() {
        Bitmap bmp = getFinalScreenShot();
        image_top.setImageDrawable(null);
        image_top.clearColorFilter();
        // The presenter turns the bitmap into a Uri and openAvairy receives it. isEdited and
        // FLAG_SAVE_IMAGE are left as they were.
        Uri outputFileUri = meditImagePresenter.getImageUri(getApplicationContext(), bmp);
        meditImagePresenter.openAvairy(outputFileUri);
    }

    /**
     * Scales the base image from pinches that reach onTouchEvent. The overlay has its own
     * ScaleListener.
     */
    private class BaseImageScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(final ScaleGestureDetector detector) {

            // This is a local variable that hides the field of the same name, so this pinch never
            // touches the overlay's scale. Each event's factor multiplies the base view's current
            // scale, so a spread zooms in and a squeeze zooms out, kept within [0.1, 10] as the
            // overlay's scale is. Example: 1.0 * 1.5 = 1.5.
            float[] values = new float[9];
            matrix.getValues(values);
            float mScaleFactor = Math.max(0.1f, Math.min(values[Matrix.MSCALE_X] * detector.getScaleFactor(), 10.0f));
            // Reuses the activity-level matrix field, which is also set up in onCreate. It keeps the
            // base view's scale from one event to the next.
            matrix.setScale(mScaleFactor, mScaleFactor);
            // setScale pivots at (0, 0), so the base image grows and shrinks from the view's
            // top-left corner rather than around the fingers.
            selectedImageView.setImageMatrix(matrix);
            return true;
        }
    }


}
