/*
 * Drives the app's screens end to end under Robolectric, and follows the intents each tap records
 * to reach the next screen. The helpers chain: tap clicks a view and idles the main looper so
 * posted work finishes, and open pops the next started intent, checks its target class and builds
 * that activity from it. Server entries come either from the default data or from JSON and storage
 * folders named by system properties, which each test sets as needed and clear() removes. Photos
 * are inserted through the media content resolver, returned to the main screen as pick or capture
 * results, then passed through the crop screen to the editor's image_Uri extra.
 */
package com.tortarel.manmakeup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.manmakeup.activity.EditImageActivity;
import com.tortarel.manmakeup.activity.LauncherActivity;
import com.tortarel.manmakeup.activity.MainActivity;
import com.tortarel.manmakeup.activity.MyCreationActivity;
import com.tortarel.manmakeup.activity.PolicyActivity;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherMainTest {
    /**
     * Folder, relative to the working directory, holding app1.png to app6.png; tests decode these
     * files and compare them pixel by pixel with sameAs against what the screens show.
     */
    private static final String STORE = "stubs/data/storage/apps/";

    @Before
    public void reset() {
        // A static field outlives a single test, so it is nulled here and before each reload with
        // changed server data, so that a screen built afterwards cannot reuse a list loaded
        // earlier.
        CommonMethod.listApps = null;
    }

    @After
    public void clear() {
        // System properties are JVM-wide, so without this a test's redirected database file or
        // storage folder would carry over into the next test.
        System.clearProperty("firebase.database.file");
        System.clearProperty("firebase.storage.dir");
    }

    private static void idle() {
        // idleFor advances the looper's clock by one second and runs every task due by then,
        // including delayed posts that a plain idle() would leave waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static <T extends Activity> T tap(T a, int id) {
        // The click listener runs synchronously; the idle that follows lets its posted work finish
        // before anything is asserted, and returning the activity lets calls nest as
        // open(tap(...)).
        a.findViewById(id).performClick();
        idle();
        return a;
    }

    private static <T extends Activity> T open(Activity from, Class<T> type) {
        // Each call pops the oldest recorded intent, so one started screen is consumed per call;
        // if nothing started, i is null and the test fails on getComponent.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // Building from the popped intent gives the new screen the same extras and data the app
        // sent, and setup() carries it through to resumed and visible.
        T a = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return a;
    }

    private static LauncherActivity launcher() {
        LauncherActivity l = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        return l;
    }

    private static MainActivity main() {
        // Reaches the main screen as a user does: launcher, tap start, then follow the intent that
        // tap started.
        return open(tap(launcher(), R.id.start), MainActivity.class);
    }

    private static void offline() {
        // With no active network info the app's connectivity check sees the device as offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static Bitmap shown(Activity a, int id) {
        // A slot with no image yields null, which tests use to assert that a slot was left empty.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    private static String link(Activity a, int id) {
        return shadowOf(tap(a, id)).getNextStartedActivity().getDataString();
    }

    private static Bitmap decode(Activity a, Uri uri) throws Exception {
        try (InputStream in = a.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static Uri insert(Activity a, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // insertImage writes the blank w×h bitmap through the media provider and returns its
        // content URI as a string; the width lets tests follow the picture, e.g. 60 in, 60 out
        // after the crop.
        return Uri.parse(MediaStore.Images.Media.insertImage(a.getContentResolver(), b, "p", null));
    }

    /** Asserts that only the system's permission dialog started; returns the request. */
    private static ShadowActivity.PermissionsRequest asked(Activity a) {
        // The first pop must be the permission request, and the second must be null, which proves
        // no other screen started alongside it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertNull(shadowOf(a).getNextStartedActivity());
        return shadowOf(a).getLastRequestedPermission();
    }

    /** Runs the crop screen MainActivity started (69), feeds its result back and returns the editor's image_Uri. */
    private static Uri crop(MainActivity m) {
        IntentForResult c = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(69, c.requestCode);
        assertEquals(UCropActivity.class.getName(), c.intent.getComponent().getClassName());
        // The crop screen is built from the very intent the main screen sent, so it reads that
        // source and destination; whatever result code and intent it sets are then handed back.
        ShadowActivity u = shadowOf(Robolectric.buildActivity(UCropActivity.class, c.intent).setup().get());
        // receiveResult calls the main screen's onActivityResult with the request code recorded
        // for that intent, which is what makes it start the editor.
        shadowOf(m).receiveResult(c.intent, u.getResultCode(), u.getResultIntent());
        Intent e = shadowOf(m).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), e.getComponent().getClassName());
        return Uri.parse(e.getStringExtra("image_Uri"));
    }

    /** The launcher: server entries 0 and 1 with their images; taps open the link, the main screen, the policy page. */
    @Test
    public void launcherShowsServerApps() {
        LauncherActivity l = launcher();
        // The launcher's two labels show server entries 0 and 1.
        assertEquals("App 1", text(l, R.id.txt_app5));
        assertEquals("App 2", text(l, R.id.txt_app6));
        assertTrue(shown(l, R.id.serv_app1).sameAs(BitmapFactory.decodeFile(STORE + "app1.png")));
        assertTrue(shown(l, R.id.serv_app2).sameAs(BitmapFactory.decodeFile(STORE + "app2.png")));
        assertEquals(VISIBLE, l.findViewById(R.id.txt_app5).getVisibility());
        assertEquals("https://apps.example/app1", link(l, R.id.serv_app1));
        // Both taps run on the same launcher, since each open pops only the intent its own tap
        // started.
        open(tap(l, R.id.start), MainActivity.class);
        open(tap(l, R.id.setting), PolicyActivity.class);
    }

    /** The launcher offline: the promo taps open the fixed market links. */
    @Test
    public void launcherOfflineOpensMarketLinks() {
        // Set before the launcher is built, so its first load already finds no network.
        offline();
        LauncherActivity l = launcher();
        assertEquals("market://details?id=com.tortarel.manmustachebeard", link(l, R.id.serv_app1));
        assertEquals("market://details?id=com.tortarel.hatandcrownphotoeditor", link(l, R.id.serv_app2));
    }

    /** The main screen, gallery: tap, storage permission (2), pick (20), decodeUri, crop (69), the editor with image_Uri. */
    @Test
    public void galleryPickOpensEditor() throws Exception {
        // The permission is not granted yet, so this first tap only asks for it.
        MainActivity m = tap(main(), R.id.gallery);
        ShadowActivity.PermissionsRequest r = asked(m);
        assertEquals(2, r.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE}, r.requestedPermissions);
        // Once the permission is granted, the next tap goes straight to the picker without any
        // onRequestPermissionsResult call.
        shadowOf(m.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        IntentForResult pick = shadowOf(tap(m, R.id.gallery)).getNextStartedActivityForResult();
        assertEquals(20, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(m).receiveResult(pick.intent, RESULT_OK, new Intent().setData(insert(m, 60, 40)));
        // A width of 60 shows that the editor's URI leads back to the 60×40 picture that was
        // picked.
        assertEquals(60, decode(m, crop(m)).getWidth());
    }

    /** The main screen: the crop's result still reaches the editor when the system recreated the main screen meanwhile. */
    @Test
    public void cropAfterRecreateOpensEditor() throws Exception {
        // The controller is kept so that recreate() can rebuild the activity later.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(c.get().getApplication()).grantPermissions(READ_EXTERNAL_STORAGE);
        MainActivity m = tap(c.get(), R.id.gallery);
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, RESULT_OK,
                new Intent().setData(insert(m, 60, 40)));
        // recreate() destroys the activity and builds a new instance from its saved state; the
        // crop result then goes to this new instance, which must still open the editor with the
        // picked picture.
        m = c.recreate().get();
        assertEquals(60, decode(m, crop(m)).getWidth());
    }

    /** The main screen, camera: tap, CAMERA permission (1), capture (1888) into the album folder, crop, the editor. */
    @Test
    public void cameraCaptureOpensEditor() throws Exception {
        MainActivity m = tap(main(), R.id.camera);
        ShadowActivity.PermissionsRequest r = asked(m);
        assertEquals(1, r.requestCode);
        assertArrayEquals(new String[]{CAMERA}, r.requestedPermissions);
        shadowOf(m.getApplication()).grantPermissions(CAMERA);
        // Delivers the dialog's answer by hand; 0 is PERMISSION_GRANTED.
        m.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{0});
        IntentForResult cap = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(1888, cap.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cap.intent.getAction());
        Uri out = cap.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture target must already exist as a file in the album folder before the camera
        // starts, named by the URI's last path segment.
        assertTrue(new File(CommonMethod.getAlbumDir(m), out.getLastPathSegment()).isFile());
        // Writes a 30×50 PNG through the target URI, as a camera would.
        try (OutputStream o = m.getContentResolver().openOutputStream(out)) {
            Bitmap.createBitmap(30, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        // Null data: the app has to read the picture from the URI it passed in EXTRA_OUTPUT, not
        // from the result.
        shadowOf(m).receiveResult(cap.intent, RESULT_OK, null);
        assertEquals(30, decode(m, crop(m)).getWidth());
    }

    /** The main screen: server entries 2..5 fill the four promo slots; app1 opens its link, or the market link without server data. */
    @Test
    public void mainShowsPromotedApps() {
        MainActivity m = main();
        int[] names = {R.id.txt_app1, R.id.txt_app2, R.id.txt_app3, R.id.txt_app4};
        int[] images = {R.id.app1, R.id.app2, R.id.app3, R.id.app4};
        for (int i = 0; i < 4; i++) {
            // Slot i shows entry i+2, named "App (i+3)"; e.g. slot 0 (app1) shows "App 3" with
            // app3.png.
            assertEquals("App " + (i + 3), text(m, names[i]));
            assertTrue(shown(m, images[i]).sameAs(BitmapFactory.decodeFile(STORE + "app" + (i + 3) + ".png")));
        }
        assertEquals("https://apps.example/app3", link(m, R.id.app1));
        offline();
        // Offline, with the cached list dropped, a freshly built main screen has no server
        // entries, so app1 falls back to its market link.
        CommonMethod.listApps = null;
        m = main();
        assertEquals("market://details?id=" + m.getString(R.string.app1Link), link(m, R.id.app1));
    }

    /** The policy page: version text, check_update only when something resolves market://, back finishes. */
    @Test
    public void policyPage() {
        PolicyActivity p = open(tap(launcher(), R.id.setting), PolicyActivity.class);
        assertEquals("Version 1.0", text(p, R.id.versionNo));
        assertNull(shadowOf(tap(p, R.id.check_update)).getNextStartedActivity());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + p.getPackageName()));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        // An empty ResolveInfo registered for this exact intent makes the package manager report a
        // handler, and the next tap opens the store page.
        shadowOf(p.getPackageManager()).addResolveInfoForIntent(store, info);
        assertEquals(store.getData(), shadowOf(tap(p, R.id.check_update)).getNextStartedActivity().getData());
        assertTrue(tap(p, R.id.back).isFinishing());
    }

    /** My creations lists the album's PNGs newest first; an empty album gives an empty grid. */
    @Test
    public void myCreationsListsAlbumPngs() throws Exception {
        MainActivity m = main();
        GridView g = open(tap(m, R.id.myGallery), MyCreationActivity.class).findViewById(R.id.grid_creations);
        // Opened before any file is written, so the grid starts empty.
        assertEquals(0, g.getCount());
        File dir = CommonMethod.getAlbumDir(m), older = new File(dir, "a.png"), newer = new File(dir, "b.png");
        // c.jpg holds PNG bytes too, so its absence from the grid shows that files are chosen by
        // their .png name, not by their content.
        for (File f : new File[]{older, newer, new File(dir, "c.jpg")}) {
            try (OutputStream o = new FileOutputStream(f)) {
                Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
            }
        }
        // A 5-second gap gives the two files distinct, ordered times even where the file system
        // keeps times coarsely.
        newer.setLastModified(older.lastModified() + 5000);
        g = open(tap(m, R.id.myGallery), MyCreationActivity.class).findViewById(R.id.grid_creations);
        assertEquals(2, g.getCount());
        // The grid items are the File objects themselves, newest first.
        assertEquals(newer, g.getItemAtPosition(0));
        assertEquals(older, g.getItemAtPosition(1));
    }

    /** An empty node, or fewer than 2 server entries, leave the launcher's slots, fewer than 6 the main screen's; an image over 1 MiB hides its label. */
    @Test
    public void shortServerListsAndBigImage() throws Exception {
        // One server entry with the three keys the screens read; imageUrl is a path under the
        // storage root.
        String e = "{\"appName\":\"X\",\"appStoreLink\":\"x:y\",\"imageUrl\":\"apps/app1.png\"}";
        File cache = RuntimeEnvironment.getApplication().getCacheDir(), db = new File(cache, "db.json");
        // The server database is read from this JSON file, here with a null node.
        System.setProperty("firebase.database.file", db.getPath());
        Files.write(db.toPath(), "{\"manstylemakeup\":null}".getBytes());
        assertEquals("", text(launcher(), R.id.txt_app5));
        Files.write(db.toPath(), ("{\"manstylemakeup\":[" + e + "]}").getBytes());
        LauncherActivity l = launcher();
        // One entry is fewer than the launcher's two, so its label and image stay untouched.
        assertEquals("", text(l, R.id.txt_app5));
        assertNull(shown(l, R.id.serv_app1));
        CommonMethod.listApps = null;
        // Five entries fill the launcher's two slots but are fewer than the main screen's six, so
        // its four slots stay empty.
        Files.write(db.toPath(), ("{\"manstylemakeup\":[" + String.join(",", Collections.nCopies(5, e)) + "]}").getBytes());
        MainActivity m = main();
        assertEquals("", text(m, R.id.txt_app1));
        assertNull(shown(m, R.id.app1));

        // Without the file property the default entries return, while images now load from dir.
        System.clearProperty("firebase.database.file");
        File dir = new File(cache, "storage");
        new File(dir, "apps").mkdirs();
        // 1024 × 1024 + 1 = 1,048,577 zero bytes, one byte over the 1 MiB limit.
        Files.write(Paths.get(dir.getPath(), "apps/app1.png"), new byte[1024 * 1024 + 1]);
        // app2 keeps a real image, so its label stays visible for contrast.
        Files.copy(Paths.get(STORE + "app2.png"), Paths.get(dir.getPath(), "apps/app2.png"));
        System.setProperty("firebase.storage.dir", dir.getPath());
        CommonMethod.listApps = null;
        l = launcher();
        assertNull(shown(l, R.id.serv_app1));
        assertEquals(GONE, l.findViewById(R.id.txt_app5).getVisibility());
        assertEquals(VISIBLE, l.findViewById(R.id.txt_app6).getVisibility());
    }

    /** Server entries without a link or image key: the taps open the market links. */
    @Test
    public void entriesWithoutLinkOpenMarketLinks() throws Exception {
        File db = new File(RuntimeEnvironment.getApplication().getCacheDir(), "db.json");
        System.setProperty("firebase.database.file", db.getPath());
        // Six entries that have only appName, with neither link nor image key.
        Files.write(db.toPath(), ("{\"manstylemakeup\":[" + String.join(",", Collections.nCopies(6, "{\"appName\":\"X\"}")) + "]}").getBytes());
        LauncherActivity l = launcher();
        assertEquals("X", text(l, R.id.txt_app5));
        assertEquals("market://details?id=com.tortarel.manmustachebeard", link(l, R.id.serv_app1));
        MainActivity m = open(tap(l, R.id.start), MainActivity.class);
        assertEquals("market://details?id=" + m.getString(R.string.app1Link), link(m, R.id.app1));
    }

    /** A denied permission, or a cancelled capture or pick, starts nothing. */
    @Test
    public void deniedOrCancelledStartsNothing() {
        MainActivity m = main();
        ShadowActivity s = shadowOf(m);
        shadowOf(m.getApplication()).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE);
        // The permissions are granted first, so nothing starting shows that the app goes by the -1
        // (PERMISSION_DENIED) results, not by the actual permission state.
        m.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{-1});
        m.onRequestPermissionsResult(2, new String[]{READ_EXTERNAL_STORAGE}, new int[]{-1});
        assertNull(s.getNextStartedActivity());
        m.onRequestPermissionsResult(1, new String[]{CAMERA}, new int[]{0});
        // This pop consumes the capture intent that the granted answer started, then reports it
        // cancelled.
        s.receiveResult(s.getNextStartedActivity(), RESULT_CANCELED, null);
        m.onRequestPermissionsResult(2, new String[]{READ_EXTERNAL_STORAGE}, new int[]{0});
        s.receiveResult(s.getNextStartedActivity(), RESULT_CANCELED, new Intent().setData(insert(m, 8, 8)));
        // Neither cancel, even one carrying picture data, may start the crop screen.
        assertNull(s.getNextStartedActivity());
    }
}
