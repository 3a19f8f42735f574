/*
 * Initializes the BlurKit library and the Audience Network ads SDK once, when the application
 * process starts and before any activity is created.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;

import io.alterac.blurkit.BlurKit;

public class BUILD_MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        BlurKit.init(this);
        AudienceNetworkAds.initialize(this);
    }

}
