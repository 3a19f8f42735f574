package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;


import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** What the tests do as a user would: open screens the way the app does, tap, pick a photo. */
final class Screens {

    /**
     * FileProvider keeps its roots per authority for the life of the process, while Robolectric
     * gives each test new storage folders: a test that shares forgets the last test's roots.
     */
    static void forgetFileProviderRoots() throws Exception {
        // The private static map of roots per authority; once it is emptied, the next lookup
        // rebuilds the roots from the current folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static void idle() {
        // Runs only what is due now on the main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup runs the screen through create, start and resume so that its views exist and are
        // laid out.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Checks that the screen started the given activity and opens it from that intent. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static View row(RecyclerView list, int position) {
        // Without a fixed measure and layout at 320x2000, the holder for the position may not be
        // bound, and the lookup below returns null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    static Bitmap draw(View view) {
        // The view must already be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return png(file, bitmap);
    }

    /** Red left half, blue right half. */
    static File halves(File file) throws IOException {
        // A 2x1 image, one red pixel then one blue.
        return png(file, Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888));
    }

    private static File png(File file, Bitmap bitmap) throws IOException {
        // Parent folders are created so that tests can write into folders that do not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the colours are read back
            // unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor as the frame grid opens it on the given frame. */
    static BUILD_MainActivity editor(int frame) {
        BUILD_FrameActivity frames = open(BUILD_FrameActivity.class);
        // The frame number is the grid position tapped.
        row(frames.findViewById(R.id.recyclerView), frame).findViewById(R.id.imageView).performClick();
        return follow(frames, BUILD_MainActivity.class);
    }

    /** Image, Gallery, and the gallery's answer: the photo. */
    static void pickFromGallery(BUILD_MainActivity editor, File photo) {
        editor.clickImage(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.imgGallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The gallery answers with the photo as a file Uri in the result's data.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** The editor on frame 1 with the photo picked from the gallery and cropped with Done. */
    static BUILD_MainActivity editorWithPhoto(File photo) {
        BUILD_MainActivity editor = editor(0);
        pickFromGallery(editor, photo);
        crop(editor, R.id.buttonDone);
        return editor;
    }

    /** Opens the crop screen that the editor started, presses the button and hands back its result. */
    static BUILD_CutImageActivity crop(BUILD_MainActivity editor, int button) {
        ShadowActivity.IntentForResult cut = shadowOf(editor).getNextStartedActivityForResult();
        // The editor starts the crop screen with request code 4.
        assertEquals(4, cut.requestCode);
        BUILD_CutImageActivity cropScreen = Robolectric.buildActivity(BUILD_CutImageActivity.class, cut.intent).setup().get();
        cropScreen.findViewById(button).performClick();
        // The crop screen's result code is handed back with no data.
        shadowOf(editor).receiveResult(cut.intent, shadowOf(cropScreen).getResultCode(), null);
        // Lets the editor finish handling the result before the caller checks it.
        idle();
        return cropScreen;
    }


    /**
     * Static helpers only; never instantiated.
     */
    private Screens() {
    }
}
