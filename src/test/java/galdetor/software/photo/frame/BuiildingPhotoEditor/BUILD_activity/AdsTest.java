/*
 * Robolectric test that opens six screens, first with the network on and then with no active
 * network, and checks each screen's bottom banner area and its ad container. Online, the area must
 * be visible and the container must hold exactly one AdView from the ads library. Offline, the
 * area must be gone and the container empty. SharedState.imagePath and the uri extra both point to
 * a small saved PNG, so screens that show a saved image have a real file.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
    /**
     * Used by both passes; each screen is built fresh in every pass.
     */
    private final List<Class<? extends Activity>> screens = Arrays.asList(BUILD_FrameActivity.class, BUILD_AddStickerActivity.class,
            BUILD_CutImageActivity.class, BUILD_ShareActivity.class, BUILD_CreationActivity.class, BUILD_FullImageActivity.class);

    @Test
    public void bannerShowsOnlineAndIsHiddenOffline() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Set before any screen is built, since the share screen reads this path.
        SharedState.imagePath = png(new File(app.getCacheDir(), "saved.png"), 10, 10, Color.RED).getPath();
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                // A null active network simulates the offline pass. It stays set for the rest of
                // the test, so the online pass must run first.
                shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            for (Class<? extends Activity> screen : screens) {
                // Every screen gets the same uri extra whether or not it reads it.
                Activity activity = Robolectric.buildActivity(screen, new Intent().putExtra("uri", SharedState.imagePath)).setup().get();
                ViewGroup banner = activity.findViewById(R.id.banner_container);
                assertEquals(screen.getSimpleName(), online ? View.VISIBLE : View.GONE, activity.findViewById(R.id.baannnerbottom).getVisibility());
                assertEquals(screen.getSimpleName(), online ? 1 : 0, banner.getChildCount());
                // Short-circuits when offline, so getChildAt(0) is read only when a child exists.
                assertTrue(!online || banner.getChildAt(0) instanceof AdView);
                // The ad ends in an error here; the screen stays up.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // Checked after a second of queued main-thread work has run, so any callback that
                // would close the screen has already had its chance.
                assertTrue(!activity.isFinishing());
            }
        }
    }
}
