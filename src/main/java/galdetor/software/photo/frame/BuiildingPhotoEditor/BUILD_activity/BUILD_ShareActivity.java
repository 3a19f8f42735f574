/*
 * Shows the finished image whose path is held in SharedState, with a blurred copy behind it, and
 * lets the user send it to a chosen app or to any app. onCreate wires the screen: it loads a
 * banner ad only when a network is up, schedules the blur half a second later, runs the
 * rate-prompt counter and binds each share button to shareToApp with a fixed code. shareToApp maps
 * that code to a package, shareToPackage checks the package is installed, and sharePhoto builds
 * the send intent around a FileProvider URI. Rate-prompt state is kept in the preferences
 * "dialog_count" and "isRated" plus the static PreferenceHelper.enabled flag.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.AppUtils;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.PreferenceHelper;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import io.alterac.blurkit.BlurKit;

import java.io.File;

import lal.adhish.gifprogressbar.GifView;

public class BUILD_ShareActivity extends AppCompatActivity {
    int dialogCount;
    String imagePath;

    ImageView shareImage;
    ImageView blurImage;
    LinearLayout bottomBanner;


    /**
     * Created only by loadBannerAd, which runs only when a network is available, so it stays null
     * offline; onDestroy checks for that.
     */
    private AdView adView;




    /**
     * Builds the ad with the placement id from the banner_fb string and attaches it to
     * banner_container before loading; the listener only logs errors, and the other callbacks do
     * nothing.
     */
    private void loadBannerAd() {
        adView = new AdView(getApplicationContext(), this.getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Set an ad listener to get notified on different ad events
        AdListener adListener = new AdListener() {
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
        };
        adView.setAdListener(adListener);
        adView.loadAd();
    }

    /**
     * Runs only while the static enabled flag is true; "Remind later" clears it until the process
     * restarts. The dialog shows when the stored count is 1. Once isRated is true, the count
     * advances on every visit and wraps from 6 back to 1: 1→2→3→4→5→1, so the prompt returns every
     * fifth visit. While isRated is false, the count is not advanced here.
     */
    private void checkRateDialog() {
        if (PreferenceHelper.enabled) {
            dialogCount = PreferenceHelper.getIntPref(this, "dialog_count");
            if (dialogCount == 1) {
                showRateDialog();
            }

            if (PreferenceHelper.getBooleanPref(BUILD_ShareActivity.this, "isRated")) {
                dialogCount++;
                if (dialogCount == 6) {
                    dialogCount = 1;
                }
                PreferenceHelper.putIntPref(BUILD_ShareActivity.this, "dialog_count", dialogCount);
            }
        }
    }




    /**
     * An empty package name skips setPackage, so any app that handles ACTION_SEND may receive the
     * intent. The authority must match a provider declared for this app or getUriForFile throws.
     * The text extra carries the app name and a store link built from this app's own package id.
     */
    private void sharePhoto(String packageName) {
        String storeUrl = "https://play.google.com/store/apps/details?id=" + getPackageName();
        Uri uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".my.package.name.provider", new File(SharedState.imagePath));

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (!packageName.equals("")) {
            intent.setPackage(packageName);
        }
        // The grant gives the receiving app read permission on the content URI; without it the
        // target cannot open the image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + getResources().getString(R.string.app_name) + "\n" + storeUrl);
        startActivity(intent);

    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed; false lets
     * the caller show its "Install … first" toast, and true means the send intent was already
     * started.
     */
    public boolean shareToPackage(String packageName) {
        try {
           getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            sharePhoto(packageName);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;

        }
    }

    /**
     * Returns true for a connected or still-connecting network, and false when there is no active
     * network (null info).
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Codes: 1 WhatsApp, 2 Instagram, 3 Facebook, 4 Messenger, 5 Hike, 6 any app, 7 Twitter. A
     * successful share returns early; a missing app sets str and breaks to the toast below.
     * Unknown codes return silently.
     */
    public void shareToApp(int i) {
        String str = null;

        switch (i) {
            case 1:
                if (!shareToPackage("com.whatsapp")) {
                    str = "Install WhatsApp first";
                    break;
                } else {
                    return;
                }
            case 2:
                if (!shareToPackage("com.instagram.android")) {
                    str = "Install Instagram first";
                    break;
                } else {
                    return;
                }
            case 3:
                if (!shareToPackage("com.facebook.katana")) {
                    str = "Install Facebook first";
                    break;
                } else {
                    return;
                }
            case 4:
                if (!shareToPackage("com.facebook.orca")) {
                    str = "Install Facebook Messenger first";
                    break;
                } else {
                    return;
                }
            case 5:
                if (!shareToPackage("com.bsb.hike")) {
                    str = "Install Hike first";
                    break;
                } else {
                    return;
                }
            case 6:
                sharePhoto("");

                return;
            case 7:
                if (!shareToPackage("com.twitter.android")) {
                    str = "Install Twitter first";
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
        // Reached only through a break after a failed install check, so str is always set here.
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * Full-screen translucent dialog sized to the display's pixel width and height; both
     * DisplayMetrics read the same default display.
     */
    public void showRateDialog() {

        final Dialog dialog = new Dialog(BUILD_ShareActivity.this, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        DisplayMetrics height, width;

        height = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(height);
        int h = height.heightPixels;


        width = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(width);
        int w = width.widthPixels;

        // Not cancelable, so back presses are ignored and only the two buttons close the dialog.
        dialog.setCancelable(false);

        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        dialog.getWindow().setLayout(w, h);
        dialog.setContentView(R.layout.build_dialog_rate);

        GifView gifView = dialog.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.rate);

        TextView rate = dialog.findViewById(R.id.rate);
        TextView remindLater = dialog.findViewById(R.id.remindlater);

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppUtils.rateApp(BUILD_ShareActivity.this);
                // Advancing the count and setting isRated makes later visits go through the
                // cycling counter in checkRateDialog.
                dialogCount++;
                PreferenceHelper.putIntPref(BUILD_ShareActivity.this, "dialog_count", dialogCount);
                PreferenceHelper.putBooleanPref(BUILD_ShareActivity.this, "isRated", true);
                dialog.dismiss();
            }
        });


        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns prompts off for the rest of this process and resets the stored count to 1
                // with isRated false, so after a restart the dialog appears again on the next
                // visit.
                PreferenceHelper.enabled = false;
                PreferenceHelper.putBooleanPref(BUILD_ShareActivity.this, "isRated", false);
                PreferenceHelper.putIntPref(BUILD_ShareActivity.this, "dialog_count", 1);
                dialog.cancel();
            }
        });

        dialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.build_activity_share);

        // Hidden when offline so no empty banner space is left.
        bottomBanner = findViewById(R.id.baannnerbottom);

        if (isNetworkAvailable()) {
            loadBannerAd();
            bottomBanner.setVisibility(View.VISIBLE);
        } else {
            bottomBanner.setVisibility(View.GONE);
        }


        imagePath = SharedState.imagePath;

        shareImage = findViewById(R.id.shareImg);
        blurImage = findViewById(R.id.blurImg);

        shareImage.setImageURI(Uri.parse(imagePath));

        blurImage.setImageURI(Uri.parse(imagePath));

        // The Handler is bound to the main thread's looper; the blur (radius 25) is applied to
        // whatever blurImage shows 500 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BlurKit.getInstance().blur(blurImage, 25);
            }
        }, 500);





        // Runs on every creation of this screen, so the rate dialog can appear over the share view
        // as soon as it opens.
        checkRateDialog();



        findViewById(R.id.lyHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BUILD_HomeActivity.class);
                // CLEAR_TOP removes any activities above an existing home instance; finish() also
                // removes this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.lyRate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            AppUtils.rateApp(BUILD_ShareActivity.this);
            }

        });

        findViewById(R.id.lyMoreApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            AppUtils.moreApps(BUILD_ShareActivity.this);

            }
        });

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

    /**
     * Releases the ad view's resources; the null check covers the offline case where no ad was
     * created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }

    }



}
