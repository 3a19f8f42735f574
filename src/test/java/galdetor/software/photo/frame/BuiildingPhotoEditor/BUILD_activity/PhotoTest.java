/*
 * Robolectric tests of bringing a photo into the editor from the gallery or the camera, through
 * the crop screen, and back under the frame. Screens helpers click Image, pick the source in the
 * dialog and answer the started activity-for-result with a file Uri. They then build the crop
 * screen from the intent the editor started and pass its result code back. The crop tests use the
 * two-colour halves image to check aspect ratios and rotation by pixel colour. They also check
 * scaling to the display size and the Done path with and without a loaded interstitial ad.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.crop;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.editor;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.editorWithPhoto;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.halves;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.pickFromGallery;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.png;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import galdetor.software.photo.frame.BuiildingPhotoEditor.d.FilterPreviewView;

import androidx.core.content.FileProvider;

import com.facebook.ads.InterstitialAd;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    /**
     * The test photo sits in the app's cache folder, and each test writes its own content there.
     */
    private final File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");

    @Before
    public void freshRoots() throws Exception {
        // Clears FileProvider roots cached by earlier tests, whose storage folders no longer
        // exist.
        Screens.forgetFileProviderRoots();
    }

    @Test
    public void galleryPhotoIsCopiedCroppedAndShownUnderTheFrame() throws Exception {
        png(photo, 60, 40, Color.GREEN);
        BUILD_MainActivity editor = editorWithPhoto(photo);

        // The picked file must be copied byte for byte into the editor's tempFile.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(editor.tempFile.toPath()));
        ViewGroup relImage = editor.findViewById(R.id.relImage);
        // After the Done crop, relImage holds exactly one child, a FilterPreviewView, whose centre
        // pixel carries the photo's green.
        assertEquals(1, relImage.getChildCount());
        FilterPreviewView preview = (FilterPreviewView) relImage.getChildAt(0);
        assertEquals(Color.GREEN, Screens.draw(preview).getPixel(preview.getWidth() / 2, preview.getHeight() / 2));
    }

    @Test
    public void cameraWritesToTempFileInBothStorageBranches() throws Exception {
        // With storage mounted, the temp photo goes to external storage. Otherwise it goes to the
        // app's files folder, and the loop checks both.
        for (String state : new String[]{Environment.MEDIA_MOUNTED, Environment.MEDIA_UNMOUNTED}) {
            ShadowEnvironment.setExternalStorageState(state);
            BUILD_MainActivity editor = editor(0);
            File expected = state.equals(Environment.MEDIA_MOUNTED)
                    ? new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")
                    : new File(editor.getFilesDir(), "temp_photo.jpg");
            assertEquals(expected, editor.tempFile);

            editor.clickImage(null);
            // Image opens a dialog, and its camera icon starts the capture for a result.
            ShadowDialog.getLatestDialog().findViewById(R.id.imgCamera).performClick();
            ShadowActivity.IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The capture writes to a FileProvider content Uri for the temp file, under the
            // package name plus the fixed suffix.
            assertEquals(editor.getPackageName() + ".my.package.name.provider", output.getAuthority());
            assertEquals(FileProvider.getUriForFile(editor, output.getAuthority(), expected), output);
            // The camera result carries no data, so the image the editor reads is the one already
            // written to the temp file before RESULT_OK arrives.
            png(expected, 30, 30, Color.BLUE);
            shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
            // The crop screen gets the temp file's plain path in its uri extra and shows that blue
            // image. Cancel is then pressed.
            BUILD_CutImageActivity cropScreen = crop(editor, R.id.buttonCancel);
            assertEquals(expected.getPath(), cropScreen.getIntent().getStringExtra("uri"));
            assertEquals(Color.BLUE, ((CropImageView) cropScreen.findViewById(R.id.cropImageView)).getImageBitmap().getPixel(0, 0));
            // Cancel returns nothing: the editor still has no photo.
            assertEquals(Activity.RESULT_CANCELED, shadowOf(cropScreen).getResultCode());
            assertNull(editor.currentBitmap);
        }
    }

    @Test
    public void cropScreenGivesEachRatioRotatesAndReturnsTheCrop() throws Exception {
        BUILD_MainActivity editor = editor(0);
        // halves writes a 2x1 image, red on the left and blue on the right.
        pickFromGallery(editor, halves(photo));
        Intent cut = shadowOf(editor).getNextStartedActivityForResult().intent;
        BUILD_CutImageActivity cropScreen = Robolectric.buildActivity(BUILD_CutImageActivity.class, cut).setup().get();
        CropImageView cropView = cropScreen.findViewById(R.id.cropImageView);
        // Scaled to the display's width (320 here).
        assertEquals(320, cropView.getImageBitmap().getWidth());

        // The two arrays are paired by index. Free and Original both give 2, the ratio of the
        // 320x160 image the crop screen shows. The 0.03 tolerance absorbs rounding to whole
        // pixels.
        int[] buttons = {R.id.lll_free, R.id.lll_Original, R.id.lll_1_1, R.id.lll_3_4, R.id.lll_4_3, R.id.lll_4_6, R.id.lll_6_4, R.id.lll_9_16, R.id.lll_16_9};
        float[] ratios = {2f, 2f, 1f, 3f / 4, 4f / 3, 4f / 6, 6f / 4, 9f / 16, 16f / 9};
        for (int i = 0; i < buttons.length; i++) {
            cropScreen.findViewById(buttons[i]).performClick();
            Bitmap crop = cropView.getCroppedBitmap();
            assertEquals(ratios[i], crop.getWidth() / (float) crop.getHeight(), 0.03f);
        }

        // A right turn makes the 320x160 image 160x320 and brings the red left half to the top.
        // Two left turns then leave a net left turn, with blue on top.
        cropScreen.findViewById(R.id.buttonRotateRight).performClick();
        Bitmap turned = cropView.getImageBitmap();
        assertEquals(160, turned.getWidth());
        assertEquals(Color.RED, turned.getPixel(80, 0));
        assertEquals(Color.BLUE, turned.getPixel(80, 319));
        cropScreen.findViewById(R.id.buttonRotateLeft).performClick();
        cropScreen.findViewById(R.id.buttonRotateLeft).performClick();
        assertEquals(Color.BLUE, cropView.getImageBitmap().getPixel(80, 0));

        // With the image at 160x320 after the net left turn, a 1:1 crop is 160 by 160. Done hands
        // it back through the static croppedBitmap.
        cropScreen.findViewById(R.id.lll_1_1).performClick();
        // No interstitial loads here, so Done returns the crop at once.
        cropScreen.findViewById(R.id.buttonDone).performClick();
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        assertEquals(160, BUILD_CutImageActivity.croppedBitmap.getWidth());
        assertEquals(160, BUILD_CutImageActivity.croppedBitmap.getHeight());
    }

    @Test
    public void cropScreenClosesOnAFileThatIsNoImage() throws Exception {
        // Three bytes that decode to no image: the crop screen must finish instead of showing
        // nothing.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        assertTrue(cropScreenOn(photo).isFinishing());
    }

    /** An interstitial loaded when Done is pressed and gone when the wait ends. */
    @Test
    public void doneReturnsTheCropWhenTheAdIsGoneAfterTheWait() throws Exception {
        BUILD_CutImageActivity cropScreen = cropScreenOn(halves(photo));
        // The ad field is private, so reflection replaces it with a stub.
        Field ad = BUILD_CutImageActivity.class.getDeclaredField("interstitialAd");
        ad.setAccessible(true);
        ad.set(cropScreen, new InterstitialAd(cropScreen, "ad") {
            boolean asked;

            @Override
            public boolean isAdLoaded() {
                // Returns true on the first call only. With asked false, the expression sets asked
                // and yields true. Every later call sees asked true and yields false.
                return !asked && (asked = true);
            }
        });
        cropScreen.findViewById(R.id.buttonDone).performClick();
        // Moves the main looper's clock three seconds ahead so the delayed check after Done runs.
        // By then the ad reports not loaded, so the loading dialog closes and the crop is
        // returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(cropScreen.loadingDialog.isShowing());
        assertTrue(cropScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
    }

    /** The three cases of scaleBitmap's comment, on a 1080x1920 display. */
    @Test
    @Config(qualifiers = "w1080dp-h1920dp-mdpi")
    public void cropScreenScalesImagesToTheDisplay() throws Exception {
        // Each case is source width, source height, expected width, expected height. 2000x1000
        // fits the 1080 width and becomes 1080x540. For 500x2000, width-fitting would make it 4320
        // tall, so it fits the 1920 height and becomes 480x1920. 540x540 is scaled up to
        // 1080x1080.
        int[][] cases = {{2000, 1000, 1080, 540}, {500, 2000, 480, 1920}, {540, 540, 1080, 1080}};
        for (int[] size : cases) {
            png(photo, size[0], size[1], Color.GRAY);
            BUILD_CutImageActivity cropScreen = cropScreenOn(photo);
            Bitmap shown = ((CropImageView) cropScreen.findViewById(R.id.cropImageView)).getImageBitmap();
            assertEquals(size[2], shown.getWidth());
            assertEquals(size[3], shown.getHeight());
        }
    }

    /** The crop screen as the editor opens it: on an image file's path. */
    private static BUILD_CutImageActivity cropScreenOn(File image) {
        // The crop screen reads a plain file path from uri, not a Uri string.
        return Robolectric.buildActivity(BUILD_CutImageActivity.class, new Intent().putExtra("uri", image.getPath())).setup().get();
    }
}
