package com.tortarel.manmakeup;

import android.app.Application;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app under Robolectric (named in robolectric.properties), set up for every test and the
 * start: registers the media provider stand-in, since Robolectric has none; puts the public
 * folders inside external storage, as on a device, so FileProvider's external-path covers the
 * album; and clears FileProvider's cached roots, which would still name the previous test's
 * folders.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
