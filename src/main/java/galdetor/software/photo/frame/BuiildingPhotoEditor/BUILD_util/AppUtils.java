package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the store: the app's own page and the publisher's list of apps. The market: address
 * opens the store app; where nothing handles it, the store's web address opens instead.
 */
public class AppUtils {
    private static final String PUBLISHER = "Galdetor Software";

    public static void rateApp(Activity activity) {
        openStore(activity, "details?id=" + activity.getPackageName(), "apps/details?id=" + activity.getPackageName());
    }

    public static void moreApps(Activity activity) {
        // The publisher name is encoded for both addresses, so its space becomes %20 in each.
        openStore(activity, "search?q=pub:" + Uri.encode(PUBLISHER), "apps/developer?id=" + Uri.encode(PUBLISHER));
    }

    private static void openStore(Activity activity, String marketPath, String webPath) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + marketPath)));
        } catch (ActivityNotFoundException e) {
            // Reached only when no app takes market:. This call is not wrapped, so if nothing
            // opens https either, its ActivityNotFoundException reaches the caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/" + webPath)));
        }
    }
}
