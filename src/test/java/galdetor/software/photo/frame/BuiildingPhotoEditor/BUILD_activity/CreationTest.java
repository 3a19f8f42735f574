/*
 * Robolectric tests of the album screen, which lists the PNGs saved in the app's folder, and of
 * the full-image screen it opens. Each test writes PNGs with Screens.png and opens the album
 * through album(), which drains the main looper. It then taps rows, dialog buttons and share
 * icons, and checks the files on disk, the adapter's item count and which view is visible. The
 * @Before step clears FileProvider's cached roots and runs AsyncTask work inline, so loading
 * finishes inside the calls the test makes. The pinch test builds raw two-pointer MotionEvents to
 * drive the touch view's scale.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.BUILD_TouchImageView;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.follow;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.idle;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.open;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.png;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/**
 * Native graphics mode makes bitmaps really encode, decode and scale, and the size, scale and
 * pixel checks depend on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreationTest {
    /**
     * The album reads from this folder. It sits under Robolectric's per-test external storage, so
     * each test starts without it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Building Photo Editor");

    @Before
    public void loadImagesAtOnce() throws Exception {
        // Roots cached by an earlier test point at that test's storage folders, so FileProvider
        // Uris for files here would not resolve unless the cache is cleared.
        Screens.forgetFileProviderRoots();
        // Any AsyncTask the screens start does its background work on the calling thread. Its
        // result then only waits for the main looper, which idle() drains.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Opens the album and delivers everything it posted to the main thread, so its list or
     * placeholder is settled before the caller looks.
     */
    private BUILD_CreationActivity album() {
        BUILD_CreationActivity album = open(BUILD_CreationActivity.class);
        idle();
        return album;
    }

    /**
     * Clicks BUTTON_POSITIVE or BUTTON_NEGATIVE on the latest dialog, then drains the looper so
     * the click's effect is applied. The latest dialog must be an androidx AlertDialog, or the
     * cast fails.
     */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    @Test
    public void emptyAlbumShowsTheEmptyView() {
        // With no folder at all, the placeholder shows and the list is hidden.
        BUILD_CreationActivity album = album();
        assertEquals(View.VISIBLE, album.findViewById(R.id.noImage).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void appFolderThatCannotBeListedLeavesTheAlbumEmpty() throws Exception {
        // The PNG is written at the folder's own path, so that path is a plain file and not a
        // directory. Listing a plain file yields null in java.io.File, and the album must still
        // come up empty instead of failing.
        png(folder, 4, 4, Color.RED);
        assertEquals(View.VISIBLE, album().findViewById(R.id.noImage).getVisibility());
    }

    @Test
    public void albumListsOpensSharesAndDeletesSavedImages() throws Exception {
        // The test does not assume the list order, so it finds the first image's row through
        // imagePaths below.
        File first = png(new File(folder, "20260101_000001.png"), 40, 40, Color.RED);
        png(new File(folder, "20260101_000002.png"), 40, 40, Color.BLUE);
        png(new File(folder, "20260101_000003.png"), 40, 40, Color.GREEN);
        BUILD_CreationActivity album = album();
        RecyclerView list = album.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        int position = album.imagePaths.indexOf(first.getPath());

        // Tapping a thumbnail starts the full-image screen and records the image in
        // SharedState.selectedImageUri.
        row(list, position).findViewById(R.id.imageView).performClick();
        BUILD_FullImageActivity full = follow(album, BUILD_FullImageActivity.class);
        assertEquals(first.getPath(), SharedState.selectedImageUri.getPath());
        // The full-image screen carries the same share buttons, so they are checked against the
        // same file.
        ShareTest.assertSharesTo(full, Uri.fromFile(first));
        // The row's share icon sends a content Uri built by FileProvider under the package name
        // plus the fixed suffix, not a file Uri.
        row(list, position).findViewById(R.id.imgShare).performClick();
        Intent send = shadowOf(album).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(FileProvider.getUriForFile(album, album.getPackageName() + ".my.package.name.provider", first), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Delete asks for confirmation first: the negative button leaves the file in place. A
        // second tap followed by the positive button removes the file and its row, leaving 2.
        row(list, position).findViewById(R.id.imgDelete).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.exists());
        row(list, position).findViewById(R.id.imgDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(first.exists());
        assertEquals(2, list.getAdapter().getItemCount());

        // layDelete removes the whole folder after confirmation. The list then drops to zero and
        // the placeholder comes back.
        album.findViewById(R.id.layDelete).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(folder.exists());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, album.findViewById(R.id.noImage).getVisibility());
    }

    @Test
    public void deletingAFileAlreadyGoneLeavesTheList() throws Exception {
        File gone = png(new File(folder, "20260101_000001.png"), 40, 40, Color.RED);
        BUILD_CreationActivity album = album();
        // The file is removed without the adapter knowing. deleteImage on a path that no longer
        // exists must keep the entry, so imagePaths still holds 1.
        gone.delete();
        album.imageAdapter.deleteImage(gone.getPath(), 0);
        assertEquals(1, album.imagePaths.size());
    }

    @Test
    public void deleteRecursiveRemovesNestedFolders() throws Exception {
        // One file in a subfolder and one at the top: deleteRecursive has to empty the inner
        // folder before the outer one can go, and it reports true.
        png(new File(folder, "inner/a.png"), 4, 4, Color.RED);
        png(new File(folder, "b.png"), 4, 4, Color.RED);
        assertTrue(BUILD_CreationActivity.deleteRecursive(folder));
        assertFalse(folder.exists());
    }

    @Test
    public void fullImageIsFittedAndAPinchZoomsIt() throws Exception {
        // The image is 100x50, so fitting it gives an X scale of view width / 100. For example, a
        // 320-pixel-wide view gives 3.2.
        File image = png(new File(folder, "20260101_000001.png"), 100, 50, Color.RED);
        BUILD_CreationActivity album = album();
        row(album.findViewById(R.id.recyclerView), 0).findViewById(R.id.imageView).performClick();
        BUILD_FullImageActivity full = follow(album, BUILD_FullImageActivity.class);
        BUILD_TouchImageView view = full.findViewById(R.id.imgFull);
        assertEquals(view.getWidth() / 100f, scale(view), 0.01f);

        long now = SystemClock.uptimeMillis();
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // The first finger lands alone at the center. The second finger comes down as pointer
        // index 1, with the fingers 200 pixels apart (spread 100 each side).
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        view.dispatchTouchEvent(pinch(now, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, 100));
        // Ten moves grow the spread by 20 each step, up to 300. The gap ends at 600 pixels, three
        // times the start, and the assertion only requires a zoom above 1.5 times the fitted
        // scale.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(pinch(now + 10 * i, MotionEvent.ACTION_MOVE, cx, cy, 100 + 20 * i));
        }
        assertTrue(scale(view) > 1.5f * view.getWidth() / 100f);
    }

    /**
     * Reads the horizontal scale out of the 3x3 image matrix, which getValues fills row by row
     * into nine floats.
     */
    private static float scale(BUILD_TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers spread about (x, y); the first alone for ACTION_DOWN. */
    private static MotionEvent pinch(long time, int action, float x, float y, float spread) {
        // Only a plain ACTION_DOWN has one pointer. ACTION_POINTER_DOWN with its index bits set is
        // a different value, so it gets two.
        int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits spread pixels left of x and pointer 1 spread pixels right, both on
            // row y.
            coords[i].x = x + (i == 0 ? -spread : spread);
            coords[i].y = y;
        }
        // The arguments after the coordinates are meta state 0, button state 0, precision 1 by 1,
        // device 0, edge flags 0, source 0 and flags 0. The down time equals the event time.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
