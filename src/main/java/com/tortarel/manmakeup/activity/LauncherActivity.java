/*
 * Shows the start page: a fullscreen window, ad SDK setup, start and settings buttons wired to
 * presenter listeners, and two tiles for other apps. When a network is connected, it reads the
 * "manstylemakeup" node of Firebase Realtime Database once into the static CommonMethod.listApps.
 * It fills the tiles' names and links from the first two entries, sets
 * CommonMethod.check_server_ad from the first, and downloads the tile images from Firebase
 * Storage. Tapping a tile opens the fetched store link, or a fixed market link for that tile when
 * none was fetched.
 */
package com.tortarel.manmakeup.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.presenter.LauncherActivityPresenter;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

@SuppressWarnings("ResourceType")
public class LauncherActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set only when a network is present in onCreate; otherwise it stays null and getData_server
     * is never called.
     */
    public DatabaseReference reference;
    LauncherActivityPresenter mLauncherPresenter;
    ImageView start;
    ImageView setting;
    Animation anim_slide;

    private ImageView ser_app1, ser_app2;

    /**
     * These stay null until a fetch supplies them, which makes onClick use the fixed market links.
     */
    public String appStoreLink5, appStoreLink6;
    public TextView txt_app5, txt_app6;


    public StorageReference storageRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        try {
            // A failure here is only printed and the page carries on.
            MobileAds.initialize(this, getResources().getString(R.string.admob_APPID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The presenter must exist before setListenersOnView, which takes its launchMainActi and
        // launchPolicyActi listeners.
        mLauncherPresenter = new LauncherActivityPresenter(this);
        initViewsById();
        setListenersOnView();

        if(CommonMethod.isNetworkConnected(this)){
            reference = FirebaseDatabase.getInstance().getReference();
            storageRef = FirebaseStorage.getInstance().getReferenceFromUrl(getResources().getString(R.string.firebase_storage_reference));

            // The native ad and the server fetch are both started only when a network is
            // connected.
            mLauncherPresenter.showFBNativeAd();
            getData_server();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean isInMultiWindowMode() {
        return super.isInMultiWindowMode();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.serv_app1:
                if(appStoreLink5 != null){//check if network not connected not fetch data
                    Intent android = new Intent(Intent.ACTION_VIEW,Uri.parse(appStoreLink5));
                    startActivity(android);
                } else {
                    String app1pkgName = "com.tortarel.manmustachebeard";
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+app1pkgName));
                    startActivity(intent);
                }

                break;

            case R.id.serv_app2:
                if(appStoreLink6 != null){
                    Intent android = new Intent(Intent.ACTION_VIEW,Uri.parse(appStoreLink6));
                    startActivity(android);
                } else{
                    String app2pkgName = "com.tortarel.hatandcrownphotoeditor";
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+app2pkgName));
                    startActivity(intent);
                }
                break;
        }
    }

    private void initViewsById() {
        txt_app5 = findViewById(R.id.txt_app5);
        txt_app6 = findViewById(R.id.txt_app6);

        ser_app1 = findViewById(R.id.serv_app1);
        ser_app2 = findViewById(R.id.serv_app2);

        start =  findViewById(R.id.start);
        setting =  findViewById(R.id.setting);
    }

    private void setListenersOnView() {
        ser_app1.setOnClickListener(this);
        ser_app2.setOnClickListener(this);

        start.setOnClickListener(mLauncherPresenter.launchMainActi);
        setting.setOnClickListener(mLauncherPresenter.launchPolicyActi);
    }

    private void getData_server() {
        // listApps is static and created only once. Each fetch replaces its entries, so indexes 0
        // and 1 hold the latest entries received.
        if(CommonMethod.listApps == null){
            CommonMethod.listApps = new ArrayList<>();
        }

        // A single-value listener fires once with the node's current data and is then dropped.
        reference.child("manstylemakeup").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The node's value is cast as a collection of maps with appName, appStoreLink,
                // imageUrl and isadmob keys. An empty or missing node leaves the list empty.
                CommonMethod.listApps.clear();
                if (dataSnapshot.getValue() != null) {
                    CommonMethod.listApps.addAll((Collection) dataSnapshot.getValue());
                }
                if(CommonMethod.listApps != null && CommonMethod.listApps.size() >= 2){// check list app has 2 child / 2 app, then display it
                    String app1_img_src = null, app2_img_src = null;
                    if(CommonMethod.listApps.get(0) != null){
                        txt_app5.setText(String.valueOf(CommonMethod.listApps.get(0).get("appName")));
                        // Objects.toString with a null default keeps a missing key as null, so
                        // onClick falls back to the market link and displayRefImage skips that
                        // image.
                        appStoreLink5 = Objects.toString(CommonMethod.listApps.get(0).get("appStoreLink"), null);
                        app1_img_src = Objects.toString(CommonMethod.listApps.get(0).get("imageUrl"), null);

                        // isadmob is read only from the first entry. String.valueOf turns a
                        // missing value into "null", and parseBoolean gives true only for "true"
                        // in any letter case, so any other value sets false.
                        CommonMethod.check_server_ad = Boolean.parseBoolean(String.valueOf(CommonMethod.listApps.get(0).get("isadmob")));
                    }
                    if(CommonMethod.listApps.get(1) != null){
                        txt_app6.setText(String.valueOf(CommonMethod.listApps.get(1).get("appName")));
                        appStoreLink6 = Objects.toString(CommonMethod.listApps.get(1).get("appStoreLink"), null);
                        app2_img_src = Objects.toString(CommonMethod.listApps.get(1).get("imageUrl"), null);
                    }

                    // load the images of both apps from storage
                    displayRefImage(app1_img_src, app2_img_src);
                }
            }

            // A cancelled read changes nothing: listApps keeps its earlier entries and the tiles
            // keep their current content.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Each non-null path is resolved under storageRef and downloaded as bytes in the background.
     * Success decodes the bytes into the tile and shows its label; failure hides the label.
     */
    public void displayRefImage(String url1, String url2) {
        if(url1 != null){
            StorageReference pathReference1 = storageRef.child(url1);
            // getBytes fails for an object larger than this cap of 1024 * 1024 = 1,048,576 bytes,
            // which ends in the failure listener and hides that tile's label.
            final long ONE_MEGABYTE = 1024 * 1024;
            pathReference1.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Bitmap bitmap =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    ser_app1.setImageBitmap(bitmap);
                    txt_app5.setVisibility(View.VISIBLE);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    txt_app5.setVisibility(View.GONE);

                }
            });
        }

        if(url2 != null){
            StorageReference pathReference2 = storageRef.child(url2);
            final long ONE_MEGABYTE = 1024 * 1024;
            pathReference2.getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    Bitmap bitmap =  BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    ser_app2.setImageBitmap(bitmap);
                    txt_app6.setVisibility(View.VISIBLE);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    txt_app6.setVisibility(View.GONE);
                }
            });
        }

        // This runs right after the downloads start, not after they finish, so it sees ser_app1 as
        // it was before them. The listeners above then set each label again when their download
        // ends.
        if(ser_app1.getDrawable() == null){
            txt_app5.setVisibility(View.GONE);
            txt_app6.setVisibility(View.GONE);
        } else{
            txt_app5.setVisibility(View.VISIBLE);
            txt_app6.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
