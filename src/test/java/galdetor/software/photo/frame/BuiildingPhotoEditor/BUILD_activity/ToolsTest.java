/*
 * Robolectric tests that drive the editor's tools (filter, sticker, text and save) by calling its
 * click handlers and the Screens helpers, then check toasts, view visibility, started screens and
 * rendered pixels. Each photo test first writes the shared photo file with png and opens the
 * editor on it. Screens started for a result are built from the editor's own request intent. Their
 * result is handed back with receiveResult, and Screens.idle runs before the editor is checked.
 * The helpers at the end read pixels: contains scans for one exact colour, and handle averages the
 * red delete-handle pixels into a point that a touch can hit.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;
import galdetor.software.photo.frame.BuiildingPhotoEditor.c.b.StickerView;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.draw;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.editor;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.editorWithPhoto;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.follow;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.png;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.row;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics mode makes drawing real, so getPixel on the rendered bitmaps returns actual
 * colours, and every pixel assertion in this class depends on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolsTest {
    /**
     * One path in the app's cache directory, which each photo test fills through png with a 60 by
     * 40 green image before opening the editor on it.
     */
    private final File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");

    @Test
    public void toolsAskForAPhotoFirst() {
        BUILD_MainActivity editor = editor(0);
        // The click handlers are called directly, with null for the View argument.
        editor.clickFilter(null);
        assertEquals("Pick Image First", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, editor.findViewById(R.id.recyclerViewFilter).getVisibility());
        // Without this reset the filter toast above would also be counted, giving four instead of
        // three.
        ShadowToast.reset();
        editor.clickSticker(null);
        editor.clickText(null);
        editor.clickSave(null);
        // Three toasts for the three remaining taps, which shows none of them went ahead without a
        // photo.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void filterRowMarksItselfAndFiltersThePreview() throws Exception {
        BUILD_MainActivity editor = editorWithPhoto(png(photo, 60, 40, Color.GREEN));
        editor.clickFilter(null);
        RecyclerView filters = editor.findViewById(R.id.recyclerViewFilter);
        assertEquals(View.VISIBLE, filters.getVisibility());
        // The filter list holds 18 entries.
        assertEquals(18, filters.getAdapter().getItemCount());
        // Row 1 is the second filter, so the selection mark must leave row 0 for it.
        row(filters, 1).findViewById(R.id.img).performClick();
        assertEquals(View.VISIBLE, row(filters, 1).findViewById(R.id.imageViewSelected).getVisibility());
        assertEquals(View.GONE, row(filters, 0).findViewById(R.id.imageViewSelected).getVisibility());

        // Color.GREEN has red 0, green 255 and blue 0, so three equal channels with a non-zero red
        // show that the chosen filter turned the green photo into a real grey, neither left it
        // green nor blacked it out.
        int grey = draw(editor.filterPreview).getPixel(160, 160);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.green(grey), Color.blue(grey));
        assertNotEquals(0, Color.red(grey));
    }

    @Test
    public void stickersComeBackInEditOneAtATimeAndTheDeleteHandleRemovesOne() throws Exception {
        BUILD_MainActivity editor = editorWithPhoto(png(photo, 60, 40, Color.GREEN));
        BUILD_AddStickerActivity first = pickSticker(editor, 0);
        RecyclerView categories = first.findViewById(R.id.recyclerViewStickerMenu);
        // Five sticker categories, and category 0 lists three stickers.
        assertEquals(5, categories.getAdapter().getItemCount());
        assertEquals(3, ((RecyclerView) first.findViewById(R.id.recyclerViewSticker)).getAdapter().getItemCount());
        // The sticker just added becomes the active one and shows its red delete handle.
        StickerView one = editor.activeSticker;
        assertTrue(handle(one) != null);

        pickSticker(editor, 2);
        StickerView two = editor.activeSticker;
        // Adding a second sticker takes the first out of edit, so no red handle is drawn on it any
        // more.
        assertNull(handle(one));
        float[] delete = handle(two);
        ViewGroup content = editor.findViewById(R.id.rl_content_root);
        // The handle point is in the second sticker's own drawing and is passed to the content
        // view as is; a down press there removes that sticker from the layout and from
        // stickerViews.
        touch(content, MotionEvent.ACTION_DOWN, delete[0], delete[1]);
        assertEquals(-1, content.indexOfChild(two));
        assertEquals(1, editor.stickerViews.size());

        // Touching the remaining sticker selects it again.
        touch(content, MotionEvent.ACTION_DOWN, content.getWidth() / 2f, content.getHeight() / 2f);
        // Down then up at the centre makes a tap, and in this test the remaining sticker lies
        // under that point.
        touch(content, MotionEvent.ACTION_UP, content.getWidth() / 2f, content.getHeight() / 2f);
        assertSame(one, editor.activeSticker);
        assertTrue(handle(one) != null);
    }

    /** Opens the sticker screen from the editor, picks the category and its first sticker. */
    private static BUILD_AddStickerActivity pickSticker(BUILD_MainActivity editor, int category) {
        editor.clickSticker(null);
        // The request the editor started for a result; its intent builds the sticker screen and
        // later routes the result back.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        BUILD_AddStickerActivity stickers = Robolectric.buildActivity(BUILD_AddStickerActivity.class, request.intent).setup().get();
        RecyclerView categories = stickers.findViewById(R.id.recyclerViewStickerMenu);
        // Tapping a category marks it and fills the sticker list, whose first entry is tapped
        // next.
        row(categories, category).findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, row(categories, category).findViewById(R.id.imageViewSelected).getVisibility());
        row(stickers.findViewById(R.id.recyclerViewSticker), 0).findViewById(R.id.imageView).performClick();
        // Picking a sticker finishes the sticker screen at once, with no confirm step.
        assertTrue(stickers.isFinishing());
        // Only the result code is passed back, with no data Intent.
        shadowOf(editor).receiveResult(request.intent, shadowOf(stickers).getResultCode(), null);
        Screens.idle();
        return stickers;
    }

    @Test
    public void textComesBackAsASticker() throws Exception {
        BUILD_MainActivity editor = editorWithPhoto(png(photo, 60, 40, Color.GREEN));
        editor.clickText(null);
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // Text is asked for with request code 6.
        assertEquals(6, request.requestCode);
        BUILD_EditTextActivity text = Robolectric.buildActivity(BUILD_EditTextActivity.class, request.intent).setup().get();
        // With the field empty, Done only toasts and the screen stays open.
        text.findViewById(R.id.done).performClick();
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast());
        assertFalse(text.isFinishing());

        ((EditText) text.findViewById(R.id.editText)).setText("Hello");
        text.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
        Screens.idle();
        assertEquals(1, editor.stickerViews.size());
        // Pixels in the edit text's current colour inside the returned sticker show that the typed
        // text was drawn into it.
        assertTrue(contains(draw(editor.activeSticker), text.editText.getCurrentTextColor()));
    }

    @Test
    public void saveWritesTheSquareAsPngWithoutHandlesAndOpensShare() throws Exception {
        // Runs each AsyncTask's work on the calling thread straight away, so the save is complete
        // by the time the checks run.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BUILD_MainActivity editor = editorWithPhoto(png(photo, 60, 40, Color.GREEN));
        pickSticker(editor, 0);
        editor.clickSave(null);
        Screens.idle();

        File saved = new File(SharedState.imagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Building Photo Editor"), saved.getParentFile());
        // The name is eight digits, an underscore, six digits and .png.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        View content = editor.findViewById(R.id.rl_content_root);
        // The saved image is as wide as the content view.
        assertEquals(content.getWidth(), png.getWidth());
        assertEquals(Color.rgb(229, 57, 53), png.getPixel(2, 2));
        assertEquals(Color.GREEN, png.getPixel(png.getWidth() / 6, png.getHeight() / 2));
        assertEquals(Color.rgb(255, 193, 7), png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // No pure red pixel: the delete handle shown while in edit is not in the saved image.
        assertFalse(contains(png, Color.RED));
        follow(editor, BUILD_ShareActivity.class);
    }

    @Test
    public void failedSaveSaysSoAndOpensNoShareScreen() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BUILD_MainActivity editor = editorWithPhoto(png(photo, 60, 40, Color.GREEN));
        // A file now sits at the folder's path, so the folder cannot be made as a directory and
        // writing into it fails.
        png(new File(Environment.getExternalStorageDirectory(), "Building Photo Editor"), 4, 4, Color.RED);
        // Clears earlier started screens, so the check below sees only what the failed save
        // started.
        shadowOf(editor).clearNextStartedActivities();
        editor.clickSave(null);
        Screens.idle();
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void missingStickerFolderGivesNoStickers() {
        BUILD_AddStickerActivity stickers = Screens.open(BUILD_AddStickerActivity.class);
        // A folder name that isn't there gives an empty list, not an exception.
        assertEquals(0, stickers.loadStickers(stickers, "BUILD_missing").size());
    }

    static boolean contains(Bitmap bitmap, int color) {
        // Scans column by column and stops at the first exact match; alpha must match too.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Centre of the red delete handle that a sticker in edit shows, or null. */
    static float[] handle(StickerView sticker) {
        // Coordinates are in the sticker's own drawing, not in its parent's.
        Bitmap bitmap = draw(sticker);
        float x = 0, y = 0, count = 0;
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                if (bitmap.getPixel(i, j) == Color.RED) {
                    x += i;
                    y += j;
                    count++;
                }
            }
        }
        // The centroid of every pure red pixel; for example, red pixels at (10, 4) and (12, 6)
        // give (11, 5). No red pixel gives null.
        return count == 0 ? null : new float[]{x / count, y / count};
    }
}
