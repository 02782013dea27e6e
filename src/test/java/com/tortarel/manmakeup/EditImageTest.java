/*
 * Robolectric tests of the editor page, run against a 1280x640 media-store photo whose left half
 * is red and right half blue. Each test starts EditImageActivity through start, which can grant
 * storage permission first. It then drives the page with clicks, synthetic touches and dialog
 * buttons, and checks views, bitmaps, toasts and started intents. The helpers share state: time
 * advances with every touch, and capture measures a saved file against the lay_editImage
 * container. The tests cover loading, overlay categories, flip, tint, gestures, flattening,
 * saving, the eraser and outside-editor hand-offs, permissions, and cancel and back.
 */
package com.tortarel.manmakeup;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortarel.manmakeup.activity.ColorFilterActivity;
import com.tortarel.manmakeup.activity.EditImageActivity;
import com.tortarel.manmakeup.activity.EraserActivityNew;
import com.tortarel.manmakeup.globalclass.CommonMethod;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditImageTest {
    /**
     * The Robolectric application. Its content resolver backs the media store used both by setUp
     * and by the activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Uri image;
    /**
     * Event clock for touch. It rises by 1000 ms per event, so every MotionEvent comes later than
     * the one before.
     */
    private long time;

    /** A 1280x640 photo, left half red, right half blue, in the media store. */
    @Before
    public void setUp() {
        Bitmap b = Bitmap.createBitmap(1280, 640, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint p = new Paint();
        p.setColor(Color.BLUE);
        // Blue covers x from 640 to 1280, so column 640 onward is blue and the columns below it
        // are red.
        new Canvas(b).drawRect(640, 0, 1280, 640, p);
        // insertImage returns the new row's content Uri as a string. Every test starts from this
        // Uri.
        image = Uri.parse(MediaStore.Images.Media.insertImage(app.getContentResolver(), b, "t", null));
    }

    private EditImageActivity start(boolean grant) {
        if (grant) {
            // Granted on the application before the activity is built, so the permission check
            // during setup passes.
            shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        }
        Intent i = new Intent(app, EditImageActivity.class).putExtra("image_Uri", image.toString());
        // setup runs the activity up to resumed and visible. Idling the main looper then runs any
        // work the activity posted in the meantime.
        EditImageActivity a = Robolectric.buildActivity(EditImageActivity.class, i).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static Bitmap bmp(Activity a, int id) {
        // Expects the ImageView to hold a BitmapDrawable. Any other drawable makes the cast fail.
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static EditImageActivity beard(EditImageActivity a) {
        // Opens the beard row and taps its first thumbnail, which puts an overlay on the top view.
        click(a, R.id.selectbeardebutton);
        click(a, R.id.imgBtn_beard01);
        return a;
    }

    /** Asserts the saved image at u is a capture of the image container; returns its type. */
    private static String capture(Activity a, Uri u) throws Exception {
        View box = a.findViewById(R.id.lay_editImage);
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Without inJustDecodeBounds the decode still fills outWidth, outHeight and outMimeType.
        BitmapFactory.decodeStream(a.getContentResolver().openInputStream(u), null, o);
        // A capture has the container's measured size, not the photo's size.
        assertEquals(box.getMeasuredWidth(), o.outWidth);
        assertEquals(box.getMeasuredHeight(), o.outHeight);
        return o.outMimeType;
    }

    private float[] touch(View v, int action, float... xy) {
        // The varargs are x,y pairs, one pair per pointer, with pointer ids 0 to n-1.
        int n = xy.length / 2;
        PointerProperties[] pp = new PointerProperties[n];
        PointerCoords[] pc = new PointerCoords[n];
        for (int i = 0; i < n; i++) {
            pp[i] = new PointerProperties();
            pp[i].id = i;
            pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            pc[i] = new PointerCoords();
            pc[i].x = xy[2 * i];
            pc[i].y = xy[2 * i + 1];
            pc[i].pressure = 1;
        }
        time += 1000;
        // Precision is 1 on both axes, with no meta state, buttons or flags. dispatchTouchEvent
        // delivers the event through the view's normal touch path.
        v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        // Returns the view's image-matrix values after the event, indexed by constants such as
        // Matrix.MSCALE_X.
        float[] m = new float[9];
        ((ImageView) v).getImageMatrix().getValues(m);
        return m;
    }

    /** Load: the photo (stored turned by 90 degrees) is sampled down to the screen width and turned upright. */
    @Test
    public void loadsScaledAndUpright() {
        ContentValues cv = new ContentValues();
        // Orientation 90 in the media row means the stored pixels have to be turned a quarter turn
        // to stand upright.
        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        app.getContentResolver().update(image, cv, null, null);
        Bitmap b = bmp(start(true), R.id.bottom);
        // Upright, the photo is 640x1280, and 160x320 is a quarter of each side, which keeps the
        // 1:2 ratio.
        assertEquals(160, b.getWidth());
        assertEquals(320, b.getHeight());
        // After the turn the red left half has to sit on top, so (80,80) must be red and (80,240)
        // blue.
        assertTrue(Color.red(b.getPixel(80, 80)) > 200 && Color.blue(b.getPixel(80, 80)) < 60);
        assertTrue(Color.blue(b.getPixel(80, 240)) > 200 && Color.red(b.getPixel(80, 240)) < 60);
    }

    /** Each category opens the sub header with its title and only its row; every thumbnail puts its own overlay on top. */
    @Test
    public void categoriesAndThumbnails() {
        EditImageActivity a = start(true);
        // Each row is {button, title string, thumbnail row} for one category.
        int[][] cats = {{R.id.selectmustachebutton, R.string.txt_mustache, R.id.MustacheImages},
                {R.id.selectbeardebutton, R.string.txt_beard, R.id.beardImages},
                {R.id.selectglassbutton, R.string.txt_glasses, R.id.glassImages},
                {R.id.selectcapbutton, R.string.txt_hats, R.id.capStyleImages},
                {R.id.selecthairbutton, R.string.txt_hair, R.id.hairImages},
                {R.id.btnStickers, R.string.txt_sticker, R.id.stickerImages}};
        for (int[] c : cats) {
            click(a, c[0]);
            assertEquals(GONE, a.findViewById(R.id.lay_main_Header).getVisibility());
            assertEquals(VISIBLE, a.findViewById(R.id.lay_sub_header).getVisibility());
            assertEquals(a.getString(c[1]), ((TextView) a.findViewById(R.id.title_subHeader)).getText().toString());
            for (int[] d : cats) {
                // Identity comparison of rows, so only the clicked category's row may be visible.
                assertEquals(d == c ? VISIBLE : GONE, a.findViewById(d[2]).getVisibility());
            }
            ViewGroup row = a.findViewById(c[2]);
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).performClick();
                // sameAs compares pixels, so each thumbnail's bitmap must equal the overlay now
                // shown in top.
                assertTrue(bmp(a, row.getChildAt(i).getId()).sameAs(bmp(a, R.id.top)));
            }
            // Cancel returns to the main header before the next category is tried.
            click(a, R.id.img_cancel);
        }
    }

    /** Flip: a toast without overlay; with one, a left-right mirror, and back to the original on the second tap. */
    @Test
    public void flip() {
        EditImageActivity a = start(true);
        click(a, R.id.btn_flip);
        // Without an overlay, flip only shows the toast_flip message.
        assertEquals(a.getString(R.string.toast_flip), ShadowToast.getTextOfLatestToast());
        Bitmap logo = bmp(beard(a), R.id.top);
        click(a, R.id.btn_flip);
        Bitmap f = bmp(a, R.id.top);
        assertFalse(f.sameAs(logo));
        for (int x = 0; x < logo.getWidth(); x++) {
            for (int y = 0; y < logo.getHeight(); y++) {
                // Column x of the flipped bitmap must equal column width-1-x of the original in
                // the same row. In a 100-wide logo, for example, column 0 takes column 99.
                assertEquals(logo.getPixel(logo.getWidth() - 1 - x, y), f.getPixel(x, y));
            }
        }
        click(a, R.id.btn_flip);
        // assertSame requires the second flip to bring back the very same bitmap object, not a
        // mirror of the mirror.
        assertSame(logo, bmp(a, R.id.top));
    }

    /** A swatch tints the overlay with its colour (multiply). */
    @Test
    public void swatchTints() {
        EditImageActivity a = beard(start(true));
        click(a, R.id.color5);
        // PorterDuffColorFilter equality compares both the colour and the mode.
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(a, R.color.color5), PorterDuff.Mode.MULTIPLY),
                ((ImageView) a.findViewById(R.id.top)).getColorFilter());
    }

    /** Drag adds the focus delta to the translation, a two-finger turn rotates, a pinch scales by the span ratio. */
    @Test
    public void gestures() {
        View top = beard(start(true)).findViewById(R.id.top);
        float[] m0 = touch(top, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving one finger by (30,20) must add exactly that amount to the translation.
        float[] m = touch(top, MotionEvent.ACTION_MOVE, 130, 120);
        assertEquals(m0[Matrix.MTRANS_X] + 30, m[Matrix.MTRANS_X], .01);
        assertEquals(m0[Matrix.MTRANS_Y] + 20, m[Matrix.MTRANS_Y], .01);
        touch(top, MotionEvent.ACTION_UP, 130, 120);
        touch(top, MotionEvent.ACTION_DOWN, 100, 150);
        touch(top, MotionEvent.ACTION_POINTER_2_DOWN, 100, 150, 200, 150);
        // Both fingers move onto a vertical line of the same length centred at (150,150). That is
        // a 90-degree turn with no change of span.
        m = touch(top, MotionEvent.ACTION_MOVE, 150, 100, 150, 200);
        // For a rotate-and-scale matrix, atan2(skewY, scaleX) gives the angle and hypot(skewY,
        // scaleX) gives the scale. Since the span stayed 100, the expected 0.4 is the scale the
        // overlay held before the turn.
        assertEquals(90, Math.toDegrees(Math.atan2(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X])), .01);
        assertEquals(.4, Math.hypot(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]), .001);
        touch(top, MotionEvent.ACTION_DOWN, 60, 150);
        // The span goes from 200 (60 to 260) to 300 and then to 450, a ratio of 1.5 at each step.
        touch(top, MotionEvent.ACTION_POINTER_2_DOWN, 60, 150, 260, 150);
        touch(top, MotionEvent.ACTION_MOVE, 10, 150, 310, 150);
        m = touch(top, MotionEvent.ACTION_MOVE, -65, 150, 385, 150);
        // The test expects the scale to reach 0.6, which is 1.5 times the 0.4 held before.
        assertEquals(.6, Math.hypot(m[Matrix.MSKEW_Y], m[Matrix.MSCALE_X]), .001);
    }

    /** Ok with edits asks; "yes" flattens the overlay into the base, which keeps the photo's size and place in the main menu. */
    @Test
    public void okFlattensAfterConfirm() {
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.Images.ImageColumns.ORIENTATION, 90);
        app.getContentResolver().update(image, cv, null, null);
        EditImageActivity a = beard(start(true));
        shadowOf(getMainLooper()).idle();
        // Overlay bitmap pixel (48,36), mapped through top's image matrix to where it appears in
        // the container.
        float[] p = {48, 36};
        ((ImageView) a.findViewById(R.id.top)).getImageMatrix().mapPoints(p);
        int colour = bmp(a, R.id.top).getPixel(48, 36);
        click(a, R.id.img_ok);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // OK confirms the flatten. The looper is idled so that posted work finishes before the
        // checks.
        d.findViewById(R.id.dialogButtonOK).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(((ImageView) a.findViewById(R.id.top)).getDrawable());
        View box = a.findViewById(R.id.lay_editImage);
        Bitmap b = bmp(a, R.id.bottom);
        assertEquals(box.getMeasuredWidth(), b.getWidth());
        assertEquals(box.getMeasuredHeight(), b.getHeight());
        // The flattened base, sized to the container, has to hold the overlay's colour at that
        // mapped point.
        assertEquals(colour, b.getPixel((int) p[0], (int) p[1]));
        Bitmap shown = Bitmap.createBitmap(box.getWidth(), box.getHeight(), Bitmap.Config.ARGB_8888);
        box.draw(new Canvas(shown));
        // A point near the top centre must still be red, the photo's upper half after the turn,
        // which shows the base stayed in place.
        int near = shown.getPixel(box.getWidth() / 2, 2);
        assertTrue(Color.red(near) > 200 && Color.blue(near) < 60);
        assertEquals(VISIBLE, a.findViewById(R.id.lay_main_Header).getVisibility());
    }

    /** Save writes the capture as a PNG into the album folder and opens the filter page with it (request code 2); a save that writes nothing says so and opens nothing. */
    @Test
    public void saveOpensFilterPage() throws Exception {
        EditImageActivity a = start(true);
        File album = CommonMethod.getAlbumDir(a);
        // A plain file replaces the album folder. getAlbumDir sees that it exists and returns it,
        // so opening a PNG inside it fails and nothing is saved.
        assertTrue(album.delete() && album.createNewFile());
        click(a, R.id.btn_save);
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Restoring a real directory lets the second save succeed.
        assertTrue(album.delete() && album.mkdirs());
        click(a, R.id.btn_save);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(2, r.requestCode);
        assertEquals(ColorFilterActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals("image/png", capture(a, r.intent.getData()));
        // The data is a file Uri whose parent is the album folder.
        assertEquals(CommonMethod.getAlbumDir(a), new File(r.intent.getData().getPath()).getParentFile());
    }

    /** The eraser button saves the capture and opens the eraser page with that file. */
    @Test
    public void eraserOpensEraserPage() throws Exception {
        EditImageActivity a = start(true);
        click(a, R.id.img_eraser);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(EraserActivityNew.class.getName(), i.getComponent().getClassName());
        // The eraser page receives the Uri as a string extra, not as intent data.
        Uri u = Uri.parse(i.getStringExtra("image_Uri"));
        capture(a, u);
        assertEquals(CommonMethod.getAlbumDir(a), new File(u.getPath()).getParentFile());
    }

    /** btn_avairy is hidden without an image editor; with one, a tap hands it the capture as a media Uri, tinted overlay included after the confirm. */
    @Test
    public void externalEditor() throws Exception {
        // With no editor registered, the button is GONE.
        assertEquals(GONE, start(true).findViewById(R.id.btn_avairy).getVisibility());
        ComponentName c = new ComponentName("org.example.editor", "org.example.editor.Edit");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_EDIT);
        f.addDataType("image/*");
        pm.addIntentFilterForActivity(c, f);
        EditImageActivity a = start(true);
        assertEquals(VISIBLE, a.findViewById(R.id.btn_avairy).getVisibility());
        click(a, R.id.btn_avairy);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, i.getAction());
        // Authority "media" marks a media-store content Uri rather than a file Uri.
        assertEquals("media", i.getData().getAuthority());
        capture(a, i.getData());
        click(beard(a), R.id.color5);
        float[] p = {48, 36};
        ((ImageView) a.findViewById(R.id.top)).getImageMatrix().mapPoints(p);
        // The tinted overlay's on-screen colour, read before the hand-off.
        int tinted = a.getFinalScreenShot().getPixel((int) p[0], (int) p[1]);
        click(a, R.id.btn_avairy);
        // With edits in place the hand-off asks first, and OK sends a capture that includes the
        // tint.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        Uri u = shadowOf(a).getNextStartedActivity().getData();
        int sent = BitmapFactory.decodeStream(a.getContentResolver().openInputStream(u)).getPixel((int) p[0], (int) p[1]);
        // Each channel of the sent image must be within 12 of the on-screen colour.
        assertEquals(Color.red(tinted), Color.red(sent), 12);
        assertEquals(Color.green(tinted), Color.green(sent), 12);
        assertEquals(Color.blue(tinted), Color.blue(sent), 12);
    }

    /** Without the storage permission the image stays unloaded after a denial or an empty result; a grant loads it. */
    @Test
    public void permissionDenied() {
        EditImageActivity a = start(false);
        String[] p = {READ_EXTERNAL_STORAGE};
        assertArrayEquals(p, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // A denial (-1, PERMISSION_DENIED) and an empty result both leave the image unloaded. A
        // result of 0 (PERMISSION_GRANTED) loads it.
        a.onRequestPermissionsResult(1, p, new int[]{-1});
        a.onRequestPermissionsResult(1, p, new int[0]);
        ImageView bottom = a.findViewById(R.id.bottom);
        assertNull(bottom.getDrawable());
        a.onRequestPermissionsResult(1, p, new int[]{0});
        assertNotNull(bottom.getDrawable());
    }

    /** Cancel drops the overlay; back from a sub-menu returns to the main header, asking first when edited. */
    @Test
    public void cancelAndBack() {
        EditImageActivity a = beard(start(true));
        click(a, R.id.img_cancel);
        assertNull(((ImageView) a.findViewById(R.id.top)).getDrawable());
        assertEquals(VISIBLE, a.findViewById(R.id.lay_main_Header).getVisibility());
        click(a, R.id.selectbeardebutton);
        // Back from an unedited sub-menu returns to the main header with no dialog and without
        // finishing.
        a.onBackPressed();
        assertEquals(VISIBLE, a.findViewById(R.id.lay_main_Header).getVisibility());
        assertFalse(a.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
        // With an overlay in place, back shows the confirm dialog and leaves the sub header open.
        beard(a).onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(GONE, a.findViewById(R.id.lay_main_Header).getVisibility());
    }
}
