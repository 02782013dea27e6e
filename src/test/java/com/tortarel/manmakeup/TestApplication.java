package com.tortarel.manmakeup;

import android.app.Application;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;

/**
 * The app under Robolectric (named in robolectric.properties): registers the media provider
 * stand-in, since Robolectric has no media provider of its own.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }
}
