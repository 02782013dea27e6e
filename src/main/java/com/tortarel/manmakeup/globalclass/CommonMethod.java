package com.tortarel.manmakeup.globalclass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortarel.manmakeup.R;
import com.tortarel.manmakeup.support.AlbumStorageDirFactory;

import java.io.File;
import java.util.List;
import java.util.Map;

public class CommonMethod {
    public static final String FILE_PROVIDER_AUTHORITY = "com.tortarel.manmakeup.fileprovider";

    /**
     * Promoted apps from the server node, each a map with appName, appStoreLink, imageUrl and isadmob.
     */
    public static List<Map<String, Object>> listApps;
    public static boolean check_server_ad;
    public static AlbumStorageDirFactory mAlbumStorageDirFactory;
    /**
     * true while the eraser page is in erase mode, false in zoom mode.
     */
    public static boolean flag_eraseActi;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The album folder named after the app, made when missing.
     */
    public static File getAlbumDir(Context context) {
        File dir = mAlbumStorageDirFactory.getAlbumStorageDir(context.getString(R.string.app_name));
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
