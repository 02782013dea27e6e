/*
 * Runs the home screen, which opens the camera, the gallery, the settings page or the user's saved
 * images, and fills four promoted-app slots from server data. onCreate binds views, fonts and the
 * shared rotate animation, then sets click listeners. Only when the device is online does it
 * create the Firebase storage reference, the banner, the AdMob interstitial and the promoted-app
 * slots. Camera (1888) and gallery (20) results are decoded through MainPresenter and cropped in
 * place with UCrop. The crop result either shows a loaded interstitial or opens EditImageActivity.
 * MainPresenter holds the shared flags, paths, animations and ads that this class reads and
 * writes.
 */
package com.tortarel.manmakeup.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.presenter.MainPresenter;
import com.tortarel.manmakeup.support.FroyoAlbumDirFactory;
import com.tortarel.manmakeup.widgets.TypefaceHelper;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.yalantis.ucrop.UCrop;

import java.util.Objects;

@SuppressWarnings("ALL")
public class MainActivity extends AppCompatActivity {
    /**
     * Created in onCreate before any other step, because the view setup, animations, listeners and
     * ad code all read or write its fields.
     */
    MainPresenter mainPresenter;
    // ad banner
    RelativeLayout adViewContainer;
    ImageView camera, gallery,setting,myGallery;
    ImageView imageBlink;

    private ImageView app1, app2, app3, app4;
    /**
     * Filled only by load_server_datas. They stay null when offline or when the server list is too
     * short, and are passed as they are to openServerApps.
     */
    private String appStoreLink1, appStoreLink2, appStoreLink3, appStoreLink4;
    private String app1pkgName, app2pkgName, app3pkgName, app4pkgName;
    private TextView txt_gallery, txt_camera, txt_adsby, txt_app1, txt_app2, txt_app3, txt_app4;
    int currentapiVersion;
    /**
     * The image moving through decode, crop and edit. The crop uses it as both input and output,
     * so REQUEST_CROP reads the cropped image from this field rather than from the returned
     * intent.
     */
    private Uri uri1 = null;
    /**
     * Set only in the online branch of onCreate. That same branch is the only caller of
     * load_server_datas, which in turn calls displayRefImage, the only method that dereferences
     * it.
     */
    public StorageReference storageRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mainPresenter = new MainPresenter(this);
        currentapiVersion = Build.VERSION.SDK_INT;
        CommonMethod.mAlbumStorageDirFactory = new FroyoAlbumDirFactory();
        initViewsById();
        initViewsFontStyles();
        // Creates animRotate and its end listener before the setting and myGallery taps can start
        // it.
        loadAnimations();
        setListenersOnViews();
        imageBlink.startAnimation(mainPresenter.anim_blink());

        //load ads and server datas
        if (CommonMethod.isNetworkConnected(MainActivity.this)) {
            storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(getResources().getString(R.string.firebase_storage_reference));

            adViewContainer = findViewById(R.id.adViewContainer);
            mainPresenter.showFbBanner(adViewContainer);
            // load admob interstitial ad
            mainPresenter.mInterstitialAd_admob = new InterstitialAd(MainActivity.this);
            mainPresenter.mInterstitialAd_admob.setAdUnitId(getResources().getString(R.string.Admob_interstitial));
            mainPresenter.load_admobInterstitial();

            //server datas
            load_server_datas();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the page in/out animations also apply when returning from
        // another screen.
        overridePendingTransition(R.anim.anim_page_in, R.anim.anim_page_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        // Cancelled or failed results fall through without any action.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case UCrop.REQUEST_CROP:
                    mainPresenter.common_imagePathUri = uri1;   // Get Uri.
                    if (resultCode == RESULT_OK) {
                        // Show the interstitial ad if loaded, otherwise open the editor
                        mainPresenter.common_imagePathUri = uri1;
                        // When an ad is shown, the editor is not started here; FLAG_OPEN_EDIT_PAGE
                        // is left set on the presenter, and common_imagePathUri already holds the
                        // image for it.
                        if ((mainPresenter.mInterstitialAd_admob != null) && (mainPresenter.mInterstitialAd_admob.isLoaded())) {
                            mainPresenter.FLAG_OPEN_EDIT_PAGE = true;
                            mainPresenter.mInterstitialAd_admob.show();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), EditImageActivity.class);
                            // The editor gets the Uri as a string extra under "image_Uri". Its
                            // request code 0 matches no case in this switch, so its result is
                            // ignored.
                            intent.putExtra("image_Uri", (mainPresenter.common_imagePathUri.toString()));
                            startActivityForResult(intent, 0);
                        }
                    }
                    break;

                // camera capture
                case 1888: {
                    Uri decodedUri = null;
                    try {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            decodedUri = mainPresenter.decodeUri(Uri.parse("file://" + mainPresenter.mCurrentPhotoPath));
                        } else {
                            decodedUri = mainPresenter.decodeUri(imageReturnedIntent.getData());
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    // If decoding throws, uri1 becomes null and no crop is started; a toast says so.
                    uri1 = decodedUri;

                    // start cropping activity with the captured image
                 if (uri1 != null) {
                        // Same Uri as source and destination, so the crop overwrites the decoded
                        // image, and its result comes back as UCrop.REQUEST_CROP.
                        UCrop.of(uri1, uri1)
                                .start(MainActivity.this);
                    } else {
                        Toast.makeText(this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // The Uri from the picker is replaced by the decoded one. If decoding fails, uri1
                // ends up null, the crop is skipped and a toast says so.
                case 20: {
                    // Get the url from data
                    uri1 = imageReturnedIntent.getData();
                    Uri decodedUri = null;
                    try {
                        decodedUri = mainPresenter.decodeUri(uri1);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    uri1 = decodedUri;
                    // start cropping activity with the picked image
                    if (uri1 != null) {
                        UCrop.of(uri1, uri1)
                                .start(MainActivity.this);
                    } else {
                        Toast.makeText(this, "Image could not be loaded", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }


    @Override
    public boolean isInMultiWindowMode() {
        return super.isInMultiWindowMode();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // The banner exists only if showFbBanner ran in the online branch of onCreate, hence the
        // null check.
        if(mainPresenter.adView !=null){
            mainPresenter.adView.destroy();
        }
        super.onDestroy();
        System.gc();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // 1 = camera permission request, 1888 = camera capture request
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mainPresenter.dispatchTakePictureIntent(1888);
        }
        else if (requestCode == mainPresenter.REQUEST_PERMISSON_READ_STORAGE_GALLERY
                && (grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            mainPresenter.openGallery();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match the ones written in onSaveInstanceState. A null path or Uri is
        // restored as null. uri1 is the crop's image, read when the crop returns.
        mainPresenter.mCurrentPhotoPath = savedInstanceState.getString("picUri");
        uri1 = savedInstanceState.getParcelable("uri1");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera branch of onActivityResult reads this path, so it has to outlive a recreation
        // of the activity.
        outState.putString("picUri", mainPresenter.mCurrentPhotoPath);
        outState.putParcelable("uri1", uri1);
    }

    /**
     * Must run before initViewsFontStyles and setListenersOnViews, because both dereference these
     * fields.
     */
    private void initViewsById() {
        camera = findViewById(R.id.camera);
        gallery = findViewById(R.id.gallery);
        setting= findViewById(R.id.setting);
        txt_gallery = findViewById(R.id.gallery_text);
        txt_camera = findViewById(R.id.camera_text);
        txt_adsby =findViewById(R.id.txt_adsby);

        txt_app1 = findViewById(R.id.txt_app1);
        txt_app2 = findViewById(R.id.txt_app2);
        txt_app3 = findViewById(R.id.txt_app3);
        txt_app4 = findViewById(R.id.txt_app4);

        myGallery =findViewById(R.id.myGallery);
        app1 = findViewById(R.id.app1);
        app2 = findViewById(R.id.app2);
        app3 = findViewById(R.id.app3);
        app4 = findViewById(R.id.app4);
        imageBlink = findViewById(R.id.glow_image);
    }

    private void initViewsFontStyles() {
        txt_gallery.setTypeface(TypefaceHelper.getTypeface(this, "RockoUltraFLF"));
        txt_camera.setTypeface(TypefaceHelper.getTypeface(this, "RockoUltraFLF"));
        txt_adsby.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));

        txt_app1.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));
        txt_app2.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));
        txt_app3.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));
        txt_app4.setTypeface(TypefaceHelper.getTypeface(this, "Roboto-Regular"));
    }

    private void loadAnimations() {
        // One animation instance is shared by the setting and myGallery buttons; the action they
        // ask for runs only when the rotation ends.
        mainPresenter.animRotate = AnimationUtils.loadAnimation(this, R.anim.anim_rotate_view);
        mainPresenter.animRotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Worked example: myGallery sets FLAG_PAGE to 4, no branch matches, and
                // MyCreationActivity opens. Settings sets 3, which opens PolicyActivity. Values 1
                // and 2 are not set in this class.
                if (mainPresenter.FLAG_PAGE == 1) {
                    mainPresenter.dispatchTakePictureIntent(1888);       //this will open camera
                }
                else if(mainPresenter.FLAG_PAGE == 2){
                    mainPresenter.openGallery();       //this will open gallery
                }
                else if(mainPresenter.FLAG_PAGE == 3){                 //this will open setting page
                    Intent intent=new Intent(MainActivity.this, PolicyActivity.class);
                    startActivity(intent);
                }else {
                    startActivity(new Intent(getApplicationContext(), MyCreationActivity.class));
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void setListenersOnViews() {
        app1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The package name is read from resources on each tap, while the store link comes
                // from server data and may be null.
                app1pkgName =  getResources().getString(R.string.app1Link);
                mainPresenter.openServerApps(appStoreLink1,app1pkgName);
            }
        });
        app2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app2pkgName = getResources().getString(R.string.app2Link);
                mainPresenter.openServerApps(appStoreLink2,app2pkgName);
            }
        });
        app3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app3pkgName = getResources().getString(R.string.app3Link);
                mainPresenter.openServerApps(appStoreLink3,app3pkgName);
            }
        });
        app4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                app4pkgName = getResources().getString(R.string.app4Link);
                mainPresenter.openServerApps(appStoreLink4,app4pkgName);
            }
        });
        // These click listeners are owned by the presenter, so what camera and gallery taps do is
        // defined there.
        camera.setOnClickListener(mainPresenter.mTakePicOnClickListener);
        gallery.setOnClickListener(mainPresenter.mPickGalleryClickListener);

        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is set after the animation starts, but onAnimationEnd fires later on
                // the main thread, so it already reads 3.
                view.startAnimation(mainPresenter.animRotate);
                mainPresenter.FLAG_PAGE =3;
            }
        });
        myGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(mainPresenter.animRotate);
                mainPresenter.FLAG_PAGE = 4;
            }
        });
    }


 /*****************server data*************/
    public void load_server_datas(){
        // Needs at least six server entries; entries 2 to 5 fill slots 1 to 4, and entries 0 and 1
        // are not read here. With only five entries nothing changes and every slot keeps its
        // layout text and image.
        if((CommonMethod.listApps!=null)&&(CommonMethod.listApps.size()>=6)) {
            //set names of apps and store data in links
            String imgURL1 = null, imgURL2=null, imgURL3=null, imgURL4=null;

            // A null entry leaves its slot's text and link untouched and its image URL null, so no
            // download is made for that slot. A missing link or image key inside a present entry
            // stays null the same way, so the tap falls back to the market link; a missing name
            // becomes the text "null" through String.valueOf.
            if(CommonMethod.listApps.get(2)!=null){
                txt_app1.setText(String.valueOf(CommonMethod.listApps.get(2).get("appName")));
                appStoreLink1 =Objects.toString(CommonMethod.listApps.get(2).get("appStoreLink"), null);
                imgURL1 = Objects.toString(CommonMethod.listApps.get(2).get("imageUrl"), null);
            }
            if(CommonMethod.listApps.get(3)!=null){
                txt_app2.setText(String.valueOf(CommonMethod.listApps.get(3).get("appName")));
                appStoreLink2 =Objects.toString(CommonMethod.listApps.get(3).get("appStoreLink"), null);
                imgURL2 = Objects.toString(CommonMethod.listApps.get(3).get("imageUrl"), null);
            }
            if(CommonMethod.listApps.get(4)!=null){
                txt_app3.setText(String.valueOf(CommonMethod.listApps.get(4).get("appName")));
                appStoreLink3 =Objects.toString(CommonMethod.listApps.get(4).get("appStoreLink"), null);
                imgURL3 = Objects.toString(CommonMethod.listApps.get(4).get("imageUrl"), null);
            }
            if(CommonMethod.listApps.get(5)!=null){
                txt_app4.setText(String.valueOf(CommonMethod.listApps.get(5).get("appName")));
                appStoreLink4 =Objects.toString(CommonMethod.listApps.get(5).get("appStoreLink"), null);
                imgURL4 = Objects.toString(CommonMethod.listApps.get(5).get("imageUrl"), null);
            }
            //display images
            displayRefImage(imgURL1, imgURL2, imgURL3, imgURL4);
        }
    }

    /**
     * The parameters map in order to app1..app4, so imageURL fills app1 and imageURL3 fills app4.
     * Each non-null path is resolved under storageRef and downloaded asynchronously, capped at
     * 1024*1024 = 1,048,576 bytes. A larger file fails, and that failure is ignored.
     */
    public void displayRefImage(String imageURL, String imageURL1, String imageURL2, String imageURL3) {
        if(imageURL!=null) {
            StorageReference pathReference = storageRef.child(imageURL);
            final long ONE_MEGABYTE_1 = 1024 * 1024;
            pathReference.getBytes(ONE_MEGABYTE_1).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // decodeByteArray returns null for bytes it cannot decode, and
                    // setImageBitmap(null) then clears the slot's image.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    app1.setImageBitmap(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // failures are ignored
                }
            });
        }
        if(imageURL1!=null) {
            StorageReference pathReference1 = storageRef.child(imageURL1);
            final long ONE_MEGABYTE_1 = 1024 * 1024;
            pathReference1.getBytes(ONE_MEGABYTE_1).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    app2.setImageBitmap(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // failures are ignored
                }
            });
        }
        if(imageURL2!=null) {
            StorageReference pathReference2 = storageRef.child(imageURL2);
            final long ONE_MEGABYTE_1 = 1024 * 1024;
            pathReference2.getBytes(ONE_MEGABYTE_1).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    app3.setImageBitmap(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // failures are ignored
                }
            });
        }
        if(imageURL3!=null) {
            StorageReference pathReference2 = storageRef.child(imageURL3);
            final long ONE_MEGABYTE_1 = 1024 * 1024;
            pathReference2.getBytes(ONE_MEGABYTE_1).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    app4.setImageBitmap(bitmap);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    // failures are ignored
                }
            });
        }
    }
}
