/*
 * Robolectric tests of the filter page, which receives the image location as the intent's data.
 * setUp writes a solid PNG, and start() opens the page and finds topImage. The tests then drive
 * filter and frame buttons, the strip labels, touch gestures and the save button. Gestures are
 * built by ev(), sent through touch(), and judged from the image matrix it returns. Saving is
 * checked end to end: the album file, its media row, the toast and the shared stream.
 */
package com.tortarel.manmakeup;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tortarel.manmakeup.activity.ColorFilterActivity;
import com.tortarel.manmakeup.globalclass.CommonMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Mid-range channels, so expected levels such as 140/180/160 for Filter5 and 61.4 for Filter1
     * stay inside 0..255 without clipping.
     */
    private static final int COLOR = Color.rgb(100, 140, 120);
    private Intent intent;
    private ColorFilterActivity activity;
    private ImageView top;

    @Before
    public void setUp() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(COLOR);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The intent is kept in a field so edges() can open a second page with a different data
        // address.
        intent = new Intent(RuntimeEnvironment.getApplication(), ColorFilterActivity.class).setData(Uri.fromFile(png));
    }

    private void start() {
        // setup() runs create, start, resume and visible, and the looper is then idled so the
        // loaded image is in topImage; edges() instead walks the lifecycle itself.
        activity = Robolectric.buildActivity(ColorFilterActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        top = activity.findViewById(R.id.topImage);
    }

    private Bitmap shown() {
        return ((BitmapDrawable) top.getDrawable()).getBitmap();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Clicks the filter and checks the centre pixel against the expected levels, within tol. */
    private void filter(int id, float r, float g, float b, float tol) {
        click(id);
        // Reads the centre of the shown bitmap, in bitmap pixels; tol is in channel levels 0..255.
        int p = shown().getPixel(150, 100);
        assertEquals(r, Color.red(p), tol);
        assertEquals(g, Color.green(p), tol);
        assertEquals(b, Color.blue(p), tol);
    }

    /**
     * xy holds one (x, y) pair per pointer and pointer ids equal their indices. For example,
     * ev(ACTION_MOVE, 160, 100, 160, 300) builds a two-finger event with pointer 0 at (160, 100)
     * and pointer 1 at (160, 300).
     */
    private static MotionEvent ev(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new MotionEvent.PointerProperties();
            pp[i].id = i;
            pc[i] = new MotionEvent.PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private float[] touch(MotionEvent... events) {
        for (MotionEvent e : events) {
            top.dispatchTouchEvent(e);
        }
        float[] v = new float[9];
        // The nine values are read through Matrix.MSCALE_X, MSKEW_Y, MTRANS_X and so on, after
        // every event has been sent.
        top.getImageMatrix().getValues(v);
        return v;
    }

    /** Where the matrix v puts the photo's centre. */
    private static float[] centre(float[] v) {
        // Rebuilds a Matrix from the values and maps the photo's centre (150, 100) through it.
        Matrix m = new Matrix();
        m.setValues(v);
        float[] p = {150, 100};
        m.mapPoints(p);
        return p;
    }

    /** The image named by the intent's data is shown in topImage. */
    @Test
    public void loadsImage() {
        start();
        assertEquals(300, shown().getWidth());
        assertEquals(200, shown().getHeight());
        assertEquals(COLOR, shown().getPixel(150, 100));
    }

    /** Each kind of filter changes the pixels by its rule (input stored as JPEG). */
    @Test
    public void filtersFollowTheirRules() {
        start();
        filter(R.id.Filter5, 140, 180, 160, 3);
        // Each expectation is measured against the loaded colour, not the previous filter's
        // output: Filter4 gives 86 red although Filter5 had just raised red to 140.
        filter(R.id.Filter4, 86, 146, 116, 4);
        filter(R.id.Filter1, 61.4f, 161.4f, 111.4f, 6);
        filter(R.id.Filter2, 170, 140, 200, 3);
        filter(R.id.Filter16, 159, 183.8f, 171.4f, 4);
        click(R.id.Filter15);
        // The corner must come out much darker than the centre, with green under half.
        assertTrue(Color.green(shown().getPixel(0, 0)) < Color.green(shown().getPixel(150, 100)) / 2);
    }

    /** Filters never stack, and Filter0 gives back the loaded image. */
    @Test
    public void filtersDoNotStack() {
        start();
        filter(R.id.Filter5, 140, 180, 160, 3);
        // A second click gives the same levels, not another step up to 180/220/200.
        filter(R.id.Filter5, 140, 180, 160, 3);
        click(R.id.Filter0);
        assertEquals(COLOR, shown().getPixel(150, 100));
    }

    /** A frame overlays top_frame; Frame00 takes it off. */
    @Test
    public void frames() {
        start();
        ImageView frame = activity.findViewById(R.id.top_frame);
        click(R.id.imgBtn_Frame03);
        assertNotNull(frame.getDrawable());
        click(R.id.imgBtn_Frame00);
        // Frame00 is expected to leave a BitmapDrawable holding no bitmap rather than clear the
        // drawable.
        assertNull(((BitmapDrawable) frame.getDrawable()).getBitmap());
    }

    /** The two labels open and close their strips, each closing the other. */
    @Test
    public void strips() {
        start();
        View filters = activity.findViewById(R.id.FilterEffectView);
        View frames = activity.findViewById(R.id.scrollView_frames);
        // Frames opens and closes filters; Filter then swaps them back; Filter again closes its
        // own strip; Frames twice opens and then closes frames.
        click(R.id.textViewFrames);
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.GONE, filters.getVisibility());
        click(R.id.textViewFilter);
        assertEquals(View.VISIBLE, filters.getVisibility());
        assertEquals(View.GONE, frames.getVisibility());
        click(R.id.textViewFilter);
        assertEquals(View.GONE, filters.getVisibility());
        click(R.id.textViewFrames);
        click(R.id.textViewFrames);
        assertEquals(View.GONE, frames.getVisibility());
    }

    /** A drag moves, a turn rotates about the photo's centre and a pinch scales the photo. */
    @Test
    public void gesturesMoveTurnAndScale() {
        start();
        // Pointer index 1 is shifted into the action to mark the second finger's down and up.
        int pointer1Down = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int pointer1Up = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        float[] a = touch(ev(MotionEvent.ACTION_DOWN, 100, 100));
        float[] b = touch(ev(MotionEvent.ACTION_MOVE, 130, 150), ev(MotionEvent.ACTION_UP, 130, 150));
        // The drag from (100, 100) to (130, 150) must shift the translation by exactly (30, 50)
        // and leave the scale at 0.4.
        assertEquals(30, b[Matrix.MTRANS_X] - a[Matrix.MTRANS_X], 0.01);
        assertEquals(50, b[Matrix.MTRANS_Y] - a[Matrix.MTRANS_Y], 0.01);
        assertEquals(0.4, b[Matrix.MSCALE_X], 0.001);
        // The fingers start 200 apart on a horizontal line and end 200 apart on a vertical line
        // through the same midpoint (160, 200). That is a quarter turn with no change of spread,
        // so the rotation should be 90 degrees and the scale should stay 0.4.
        float[] t = touch(ev(MotionEvent.ACTION_DOWN, 60, 200), ev(pointer1Down, 60, 200, 260, 200),
                ev(MotionEvent.ACTION_MOVE, 160, 100, 160, 300), ev(pointer1Up, 160, 100, 160, 300),
                ev(MotionEvent.ACTION_UP, 160, 100));
        // Once rotated, MSCALE_X alone is not the scale, so the angle comes from atan2(MSKEW_Y,
        // MSCALE_X) and the size from their hypot.
        assertEquals(90, Math.toDegrees(Math.atan2(t[Matrix.MSKEW_Y], t[Matrix.MSCALE_X])), 0.1);
        assertEquals(0.4, Math.hypot(t[Matrix.MSCALE_X], t[Matrix.MSKEW_Y]), 0.001);
        assertArrayEquals(centre(b), centre(t), 0.01f);
        // Both fingers stay on y = 200 while their spacing widens from 200 to 240 and then 300, so
        // only the scale may change. No up events follow.
        float[] s = touch(ev(MotionEvent.ACTION_DOWN, 60, 200), ev(pointer1Down, 60, 200, 260, 200),
                ev(MotionEvent.ACTION_MOVE, 40, 200, 280, 200), ev(MotionEvent.ACTION_MOVE, 10, 200, 310, 200));
        assertEquals(0.5, Math.hypot(s[Matrix.MSCALE_X], s[Matrix.MSKEW_Y]), 0.001);
    }

    /** Save: the filtered photo and frame (not the welcome hint) as a PNG in the album with a media row, a toast, then the share chooser. */
    @Test
    public void saveSharesImage() throws Exception {
        start();
        filter(R.id.Filter5, 140, 180, 160, 3);
        click(R.id.imgBtn_Frame03);
        // The welcome hint is still visible at save time, yet it must not appear in the file.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lay_welcomeFilterPage).getVisibility());
        click(R.id.done);
        File[] files = CommonMethod.getAlbumDir(activity).listFiles();
        // Exactly one file in the album means a single save produced a single image.
        assertEquals(1, files.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(files[0].getPath(), o);
        assertEquals("image/png", o.outMimeType);
        assertTrue(saved.sameAs(activity.getScreenShot()));
        // The photo's centre is mapped through topImage's matrix to find where it lands in the
        // saved picture; the pixel there must match the filtered centre.
        float[] centre = {150, 100};
        top.getImageMatrix().mapPoints(centre);
        assertEquals(shown().getPixel(150, 100), saved.getPixel((int) centre[0], (int) centre[1]));
        ImageView frame = activity.findViewById(R.id.top_frame);
        // The saved picture's corner must carry the frame's corner colour, showing the frame is
        // drawn over the photo.
        assertEquals(((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0), saved.getPixel(1, 1));
        // Expects the save to add the first media row, id 1, and its DATA column to hold the album
        // file's absolute path.
        try (Cursor c = activity.getContentResolver().query(ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(files[0].getAbsolutePath(), c.getString(0));
        }
        assertEquals("Image is Saved Successfully", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must go through the app's FileProvider, and reading it back must give
        // the same pixels as the saved file.
        assertEquals(CommonMethod.FILE_PROVIDER_AUTHORITY, stream.getAuthority());
        assertTrue(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).sameAs(saved));
    }

    /** Saves never replace an earlier image, even when every random name is taken; a failed save reports so and shares nothing. */
    @Test
    public void saveKeepsEarlierImagesAndReportsFailure() throws Exception {
        start();
        File album = CommonMethod.getAlbumDir(activity);
        // Fills app_name_0.png to app_name_999.png with one byte each. The next save must
        // therefore pick a name outside this set.
        for (int n = 0; n < 1000; n++) {
            try (FileOutputStream out = new FileOutputStream(new File(album, activity.getString(R.string.app_name) + "_" + n + ".png"))) {
                out.write(1);
            }
        }
        click(R.id.done);
        assertEquals(1001, album.list().length);
        for (int n = 0; n < 1000; n++) {
            // Each earlier file still holds its single byte, so none was overwritten.
            assertEquals(1, new File(album, activity.getString(R.string.app_name) + "_" + n + ".png").length());
        }
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        for (File f : album.listFiles()) {
            f.delete();
        }
        // Replaces the album directory with a plain file of the same name, so the next save has
        // nowhere to write.
        assertTrue(album.delete() && album.createNewFile());
        click(R.id.done);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Edges: a save before layout saves nothing and does not crash; the first touch hides the welcome overlay; an address that cannot be opened closes the page. */
    @Test
    public void edges() {
        // create() alone: with no layout pass the page has no screenshot to save.
        ActivityController<ColorFilterActivity> c = Robolectric.buildActivity(ColorFilterActivity.class, intent).create();
        activity = c.get();
        assertNull(activity.getScreenShot());
        click(R.id.done);
        // Checks that the early save left the album empty.
        assertFalse(CommonMethod.getAlbumDir(activity).list().length > 0);
        c.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        top = activity.findViewById(R.id.topImage);
        View welcome = activity.findViewById(R.id.lay_welcomeFilterPage);
        // A copy of the matrix from before the touch, to compare against after the drag.
        Matrix before = new Matrix(top.getImageMatrix());
        int[] at = new int[2];
        // The events go to the activity in window coordinates, so they are offset by topImage's
        // window position to land 100 pixels inside it.
        top.getLocationInWindow(at);
        activity.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 100));
        activity.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, at[0] + 120, at[1] + 100));
        assertEquals(View.GONE, welcome.getVisibility());
        assertNotEquals(before, top.getImageMatrix());
        // Reuses the same intent with a missing file, expecting the new page to finish with an
        // error toast.
        intent.setData(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));
        assertTrue(Robolectric.buildActivity(ColorFilterActivity.class, intent).setup().get().isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
    }
}
