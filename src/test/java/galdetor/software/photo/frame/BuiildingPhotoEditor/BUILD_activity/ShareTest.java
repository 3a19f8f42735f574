/*
 * Robolectric tests of the share screen shown after an image is saved, and of assertSharesTo,
 * which CreationTest also calls for the full-image screen. Before each test the halves image is
 * written into the app folder, and its path is put in SharedState.imagePath for the share screen.
 * Tests check the blurred backdrop, the share intents and toasts, store links with and without a
 * store app, and when the rate dialog shows across opens within one test.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.PreferenceHelper;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    /**
     * The saved image lives in the same app folder the album lists.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "Building Photo Editor/20261212_101010.png");

    @Before
    public void savedImage() throws Exception {
        Screens.forgetFileProviderRoots();
        PreferenceHelper.enabled = true;
        // halves creates the parent folders and writes the red and blue image, and its path
        // becomes the image the share screen loads.
        SharedState.imagePath = Screens.halves(saved).getPath();
    }

    @Test
    public void shareScreenShowsBlurAndSendsToAppsStoreAndHome() {
        BUILD_ShareActivity share = open(BUILD_ShareActivity.class);
        // The rate dialog opens on the first visit and would cover the screen, so it is dismissed.
        ShadowDialog.getLatestDialog().dismiss();
        ImageView blur = share.findViewById(R.id.blurImg);
        // Half a second of main-looper time lets the screen's delayed image work run before the
        // two images are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(((ImageView) share.findViewById(R.id.shareImg)).getDrawable() != null);
        // Where the halves meet, the blurred copy mixes red and blue.
        int middle = ((BitmapDrawable) blur.getDrawable()).getBitmap().getPixel(blur.getWidth() / 2, blur.getHeight() / 2);
        // More than 60 in both red and blue proves the blur mixed the two halves instead of
        // keeping either colour alone.
        assertTrue(Color.red(middle) > 60 && Color.blue(middle) > 60);

        assertSharesTo(share, Uri.fromFile(saved));
        share.findViewById(R.id.lyRate).performClick();
        // Rate opens this package's details page through the store app's market scheme, and More
        // apps also uses that scheme.
        assertEquals(Uri.parse("market://details?id=" + share.getPackageName()), shadowOf(share).getNextStartedActivity().getData());
        share.findViewById(R.id.lyMoreApp).performClick();
        assertEquals("market", shadowOf(share).getNextStartedActivity().getData().getScheme());
        share.findViewById(R.id.lyHome).performClick();
        Intent home = shadowOf(share).getNextStartedActivity();
        assertEquals(BUILD_HomeActivity.class.getName(), home.getComponent().getClassName());
        // Home must carry FLAG_ACTIVITY_CLEAR_TOP and finish the share screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(share.isFinishing());
    }

    /**
     * Each share button: a toast naming the app while it is missing, ACTION_SEND to it with the
     * image's FileProvider Uri once installed; More sends to any app.
     */
    static void assertSharesTo(Activity screen, Uri image) {
        // The three arrays are paired by index: button, target package, and the app name used in
        // the toast.
        int[] buttons = {R.id.lyWhatsapp, R.id.lyInsta, R.id.lyFb, R.id.lyTwitter};
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", "com.twitter.android"};
        String[] names = {"WhatsApp", "Instagram", "Facebook", "Twitter"};
        // The expected stream is the FileProvider content Uri for the same file, under the package
        // name plus the fixed suffix.
        Uri expected = FileProvider.getUriForFile(screen, screen.getPackageName() + ".my.package.name.provider", new File(image.getPath()));
        for (int i = 0; i < buttons.length; i++) {
            screen.findViewById(buttons[i]).performClick();
            // While the target app is missing, the click only shows the toast and starts nothing.
            assertEquals("Install " + names[i] + " first", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(screen).getNextStartedActivity());
            PackageInfo app = new PackageInfo();
            app.packageName = packages[i];
            // Installing a bare package in the shadow package manager is enough for the next click
            // to send ACTION_SEND aimed at that package, with the stream and a text mentioning the
            // app.
            shadowOf(screen.getPackageManager()).installPackage(app);
            screen.findViewById(buttons[i]).performClick();
            Intent send = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(packages[i], send.getPackage());
            assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Building Photo Editor"));
        }
        // More sets no package, so any app that handles ACTION_SEND may receive it.
        screen.findViewById(R.id.lyMore).performClick();
        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());
        assertEquals(expected, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void storeLinksOpenTheWebStoreWhenNoStoreAppIsThere() {
        BUILD_ShareActivity share = open(BUILD_ShareActivity.class);
        // With checkActivities on, starting an intent that nothing resolves throws. The
        // market-scheme link therefore fails, and the screen falls back to a web store link.
        shadowOf(share.getApplication()).checkActivities(true);
        // A made-up browser activity that answers https VIEW intents is the only handler the
        // fallback can reach.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(share.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(share.getPackageManager()).addIntentFilterForActivity(browser, web);
        share.findViewById(R.id.lyRate).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + share.getPackageName(), shadowOf(share).getNextStartedActivity().getDataString());
        share.findViewById(R.id.lyMoreApp).performClick();
        assertTrue(shadowOf(share).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer?id="));
    }

    @Test
    public void rateDialogShowsAtOneComesBackEveryFifthVisitAfterRating() {
        BUILD_ShareActivity share = open(BUILD_ShareActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Rate closes the dialog and opens the store. After that the dialog stays hidden on visits
        // two to five and shows again on the sixth open.
        dialog.findViewById(R.id.rate).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market", shadowOf(share).getNextStartedActivity().getData().getScheme());
        for (int visit = 2; visit <= 5; visit++) {
            open(BUILD_ShareActivity.class);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        open(BUILD_ShareActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void remindLaterKeepsTheDialogOffUntilTheAppRestarts() {
        open(BUILD_ShareActivity.class);
        // Remind later closes the dialog and stores dialog_count as 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.remindlater).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, PreferenceHelper.getIntPref(ShadowDialog.getLatestDialog().getContext(), "dialog_count"));
        // reset drops the recorded dialogs, so a null latest dialog proves the next open showed
        // none.
        ShadowDialog.reset();
        open(BUILD_ShareActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
