/*
 * Shows the saved picture whose Uri is stored in SharedState.selectedImageUri in a zoomable view,
 * with a row of share buttons. Each button calls shareToApp with a code, and the code picks a
 * target app package. shareViaPackage then checks that the package is installed, and
 * shareToPackage resolves the picture to a file, wraps it in a FileProvider content Uri and sends
 * it. When the app is missing, the user sees a short toast instead of a share. A banner ad loads
 * only when a network is up at start.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.BUILD_TouchImageView;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;

public class BUILD_FullImageActivity extends AppCompatActivity {

    BUILD_TouchImageView fullImageView;
    private AdView bannerAd;
    LinearLayout bottomBannerLayout;
    /**
     * Taken from SharedState in onCreate; every share reads it.
     */
    Uri imageUri;
    Intent shareIntent;

    /**
     * Maps a content URI to a file path through the "_data" column of the first row. When the
     * query returns no cursor, no row or no such column, the URI's own path is used.
     */
    private String getRealPathFromUri(Uri contentUri) {
        Cursor cursor = getApplicationContext().getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            int index = cursor.getColumnIndex("_data");
            String picturePath = cursor.moveToFirst() && index >= 0 ? cursor.getString(index) : contentUri.getPath();
            cursor.close();
            return picturePath;
        }
    }

    /**
     * Adds a 50 dp banner to banner_container and starts loading it; errors are only logged.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);

        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        bannerAd.loadAd();
    }

    /**
     * Sends the picture with ACTION_SEND, plus text holding the app name and a store link built
     * from this app's package name. An empty packageName leaves the Intent without a target
     * package, so any app that handles it may receive it.
     */
    private void shareToPackage(String packageName) {
        File imageFile = new File(getRealPathFromUri(imageUri));
        String playStorePath = "https://play.google.com/store/apps/details?id=" + getPackageName();

        // getUriForFile needs a provider registered under this authority and a file inside its
        // configured paths; otherwise it throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", imageFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");

        if (!packageName.equals("")) {
            shareIntent.setPackage(packageName);
        }

        // The receiving app needs this read grant to open the content Uri.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + playStorePath);

        startActivity(shareIntent);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed. The stack
     * trace is printed, nothing is sent and false is returned. True means the share Intent was
     * started.
     */
    public boolean shareViaPackage(String packageName) {
        try {
            getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);      /* Check if app is available */
            shareToPackage(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    /**
     * Codes 1 to 5 and 7 each name one target package and fall through to the toast when that
     * package is missing. Code 6 shares without a target, and any other code returns silently. The
     * break runs only on failure, because a successful share returns before the toast. For
     * example, shareToApp(2) with the app absent sets its install message and shows it.
     */
    public void shareToApp(final int appCode) {
        String errMsg = "";
        switch (appCode) {
            case 1:
                if (!shareViaPackage("com.whatsapp")) {
                    errMsg = "Install WhatsApp first";
                    break;
                } else {
                    return;
                }
            case 2:
                if (!shareViaPackage("com.instagram.android")) {
                    errMsg = "Install Instagram first";
                    break;
                } else {
                    return;
                }
            case 3:
                if (shareViaPackage("com.facebook.katana")) {
                    return;
                } else {
                    errMsg = "Install Facebook first";
                    break;
                }
            case 4:
                if (!shareViaPackage("com.facebook.orca")) {
                    errMsg = "Install Facebook Messenger first";
                    break;
                } else {
                    return;
                }
            case 5:
                if (!shareViaPackage("com.bsb.hike")) {
                    errMsg = "Install Hike first";
                    break;
                } else {
                    return;
                }
            case 6:
                shareToPackage("");
                return;
            case 7:
                if (!shareViaPackage("com.twitter.android")) {
                    errMsg = "Install Twitter first";
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity_full_image);
        bottomBannerLayout = findViewById(R.id.baannnerbottom);
        // Without a network the banner strip is set to GONE, so it takes no space.
        if (isNetworkAvailable()) {
            loadBannerAd();
            bottomBannerLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBannerLayout.setVisibility(View.GONE);
        }
        fullImageView = findViewById(R.id.imgFull);
        imageUri = SharedState.selectedImageUri;
        // The view loads the picture straight from imageUri.
        fullImageView.setImageURI(imageUri);

        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        // The buttons pass codes 1, 2, 3, 7 and 6 to shareToApp.
        findViewById(R.id.lyWhatsapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(1);
            }
        });

        findViewById(R.id.lyInsta).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(2);
            }
        });

        findViewById(R.id.lyFb).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(3);
            }
        });

        findViewById(R.id.lyTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(7);
            }
        });

        findViewById(R.id.lyMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToApp(6);
            }
        });
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // bannerAd stays null when no network was found at start, hence the check.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }
}
