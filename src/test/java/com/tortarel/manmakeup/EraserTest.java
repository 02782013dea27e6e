/*
 * Robolectric tests of the erase page, each driven through its buttons and touch events. setUp
 * writes a solid 300x200 PNG to the cache and opens the page on it. It then finds the drawing
 * view, which stroke() feeds finger paths in bitmap coordinates. The tests check erase, brush
 * width, zoom, undo/redo and save by reading pixels of the view's erased bitmap. A save is
 * expected to hand the erased PNG to the filter page.
 */
package com.tortarel.manmakeup;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tortarel.manmakeup.activity.ColorFilterActivity;
import com.tortarel.manmakeup.activity.EraserActivityNew;
import com.tortarel.manmakeup.globalclass.CommonMethod;
import com.tortarel.manmakeup.view.ScaleImageView_codestar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EraserTest {
    /**
     * Fully opaque fill colour, so an erased pixel reads 0 and anything left untouched reads
     * exactly this value.
     */
    private static final int COLOR = 0xFF3366CC;
    private EraserActivityNew activity;
    private ScaleImageView_codestar view;

    @Before
    public void setUp() throws Exception {
        // The flag is static and outlives a single test, so it is cleared before each one;
        // eraseUndoRedo checks that the draw button sets it again.
        CommonMethod.flag_eraseActi = false;
        // PNG is lossless, so the quality argument does not matter and every pixel decodes back to
        // exactly COLOR.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.png");
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(COLOR);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EraserActivityNew.class);
        // The page takes the image location as a string extra under "image_Uri", not as the
        // intent's data.
        i.putExtra("image_Uri", Uri.fromFile(png).toString());
        activity = Robolectric.buildActivity(EraserActivityNew.class, i).setup().get();
        // Runs what the main looper has queued during setup, so the view holds the loaded image
        // before the tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        // The drawing view is expected to be the first child of paintlayout; the cast fails if
        // another view comes first.
        view = (ScaleImageView_codestar) ((RelativeLayout) activity.findViewById(R.id.paintlayout)).getChildAt(0);
    }

    /** A finger stroke from bitmap (50, y) to (250, y), mapped to the view as the image is fitted. */
    private void stroke(float y) {
        // Maps bitmap points to view points as a centred fit. For a 600x600 view the scale is
        // min(600/300, 600/200) = 2 and the image is shifted down 100, so bitmap (50, 100) lands
        // at view (100, 300).
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, 300, 200), new RectF(0, 0, view.getWidth(), view.getHeight()),
                Matrix.ScaleToFit.CENTER);
        float[] p = {50, y, 150, y, 250, y};
        fit.mapPoints(p);
        // Down at the left, one move through the middle, up at the right; all three events share
        // time 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, p[2], p[3], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[4], p[5], 0));
    }

    private int pixel(int x, int y) {
        // Coordinates here are bitmap pixels, not view pixels, so they stay valid at any view size
        // or zoom.
        return view.getErasedBitmap().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Erase mode: a stroke clears the pixels under it only; undo restores them, redo clears them again. */
    @Test
    public void eraseUndoRedo() {
        click(R.id.draw);
        assertTrue(CommonMethod.flag_eraseActi);
        stroke(100);
        assertEquals(0, pixel(150, 100));
        // Row 20 lies 80 pixels from the stroke, well outside the brush, so it must keep the fill.
        assertEquals(COLOR, pixel(150, 20));
        click(R.id.undo);
        assertEquals(COLOR, pixel(150, 100));
        click(R.id.redo);
        assertEquals(0, pixel(150, 100));
        assertEquals(COLOR, pixel(150, 180));
    }

    /** The slider sets the brush width: a wide stroke clears a pixel a narrow one leaves. */
    @Test
    public void sliderSetsBrushWidth() {
        click(R.id.draw);
        click(R.id.brush);
        SeekBar seek = activity.findViewById(R.id.seek);
        // Progress 4 gives a brush too narrow to reach row 110, 10 pixels below the stroke;
        // progress 60 then reaches it on the same path.
        seek.setProgress(4);
        stroke(100);
        assertEquals(0, pixel(150, 100));
        assertEquals(COLOR, pixel(150, 110));
        seek.setProgress(60);
        stroke(100);
        assertEquals(0, pixel(150, 110));
    }

    /** Zoom mode: a drag moves the view and a two-finger spread about a fixed centre zooms it; neither erases. */
    @Test
    public void zoomModeErasesNothing() {
        click(R.id.zoom);
        assertFalse(CommonMethod.flag_eraseActi);
        assertFalse(view.isZoomed());
        // The second pointer needs id 1, since a default PointerProperties has id 0 like the first
        // finger.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        // Pointer index 1 is shifted into the action, so these are the second finger's down and up
        // events.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        // Half the finger spacing at each step: the fingers are 40 apart at pointer-down, then 200
        // and 280, and they lift at 280; the midpoint stays at (x, y) throughout.
        float[] half = {20, 100, 140, 140};
        for (int i = 0; i < 4; i++) {
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = x - half[i];
            b.x = x + half[i];
            a.y = b.y = y;
            // Event times 1 to 4 rise after the down event at 0, and both pointers are sent on
            // every event.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i + 1, actions[i], 2, props,
                    new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(view.isZoomed());
        view.resetZoom();
        // After resetZoom, a one-finger stroke in zoom mode should pan rather than erase, which is
        // why isZoomed is true again afterwards.
        stroke(100);
        assertEquals(COLOR, pixel(150, 100));
        assertTrue(view.isZoomed());
    }

    /** Save: back to the fit, a PNG of the erased image under Temp1, then the filter page with it. */
    @Test
    public void saveOpensFilterPage() {
        click(R.id.draw);
        stroke(100);
        // A pan in zoom mode leaves the view off its fit; the save must undo that.
        click(R.id.zoom);
        stroke(50);
        click(R.id.save);
        // Advances the looper by one second, so delayed work from the save also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(view.isZoomed());
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, next.requestCode);
        assertEquals(ColorFilterActivity.class.getName(), next.intent.getComponent().getClassName());
        File file = new File(next.intent.getData().getPath());
        // The erased copy is expected under a Temp1 directory at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Temp1"), file.getParentFile());
        BitmapFactory.Options o = new BitmapFactory.Options();
        Bitmap saved = BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals("image/png", o.outMimeType);
        // sameAs compares every pixel, so the file must match the erased bitmap exactly, erased
        // and untouched pixels alike.
        assertTrue(saved.sameAs(view.getErasedBitmap()));
        assertTrue(activity.isFinishing());
        // Opening the filter page with the same intent proves the file it names can be loaded and
        // keeps the erasure.
        ColorFilterActivity filter = Robolectric.buildActivity(ColorFilterActivity.class, next.intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) filter.findViewById(R.id.topImage)).getDrawable()).getBitmap();
        assertEquals(0, shown.getPixel(150, 100));
        assertEquals(COLOR, shown.getPixel(150, 20));
    }

    /** An image that cannot be opened closes the page; a save that writes nothing says so and stays. */
    @Test
    public void openAndSaveFailures() throws Exception {
        // A location with no file behind it: the new page must finish itself at once.
        Intent i = new Intent(activity, EraserActivityNew.class)
                .putExtra("image_Uri", Uri.fromFile(new File(activity.getCacheDir(), "missing.png")).toString());
        assertTrue(Robolectric.buildActivity(EraserActivityNew.class, i).setup().get().isFinishing());
        assertEquals("Image could not be opened", ShadowToast.getTextOfLatestToast());
        // A plain file named Temp1 blocks a directory of that name, so the save on the setUp page
        // cannot write.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Temp1").createNewFile());
        click(R.id.save);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    /** Undo with nothing to undo changes nothing; a new stroke after undo drops the redo. */
    @Test
    public void undoRedoEdges() {
        click(R.id.draw);
        click(R.id.undo);
        click(R.id.redo);
        // Undo and redo with no strokes leave the fill unchanged at the stroke row.
        assertEquals(COLOR, pixel(150, 100));
        stroke(100);
        click(R.id.undo);
        // A new stroke after an undo clears the redo history, so the redo below brings back
        // nothing: row 100 stays filled while row 30 stays erased.
        stroke(30);
        click(R.id.redo);
        assertEquals(COLOR, pixel(150, 100));
        assertEquals(0, pixel(150, 30));
    }
}
