/*
 * Loads a picture from the file path in the launching Intent and scales it to fit the screen. The
 * user can then crop it with a free, original or fixed-ratio frame and rotate it in 90-degree
 * steps. A banner ad loads only when a network is up at start, while an interstitial is requested
 * every time the screen opens. Done either returns the crop at once or shows a loading dialog,
 * waits, shows the interstitial and returns the crop after it is dismissed. The crop travels back
 * in the static croppedBitmap field alongside RESULT_OK, with no data Intent.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.isseiaoki.simplecropview.CropImageView;

import lal.adhish.gifprogressbar.GifView;

public class BUILD_CutImageActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Ratio buttons; each sends its click to onClick, which sets the matching mode on
     * cropImageView.
     */
    private LinearLayout freeLayout, originalLayout, ratio1x1Layout, ratio3x4Layout, ratio4x3Layout, ratio9x16Layout, ratio16x9Layout;
    private LinearLayout buttonDone, buttonCancel;
    private ImageView buttonRotateLeft, buttonRotateRight;
    private LinearLayout ratio4x6Layout;
    private LinearLayout ratio6x4Layout;
    CropImageView cropImageView;
    /**
     * The decoded picture after scaleBitmap; this is what cropImageView shows and crops.
     */
    Bitmap scaledBitmap;
    /**
     * Public and static, so the crop outlives this activity. It is written just before each
     * setResult(RESULT_OK) and replaced by the next Done.
     */
    public static Bitmap croppedBitmap;
    /**
     * Makes this activity the click listener for every button and starts the crop frame in FREE
     * mode. It must run before the bitmap is set, because it fills cropImageView.
     */
    private void initViews() {
        cropImageView = findViewById(R.id.cropImageView);
        freeLayout = findViewById(R.id.lll_free);
        freeLayout.setOnClickListener(this);
        originalLayout = findViewById(R.id.lll_Original);
        originalLayout.setOnClickListener(this);
        ratio1x1Layout = findViewById(R.id.lll_1_1);
        ratio1x1Layout.setOnClickListener(this);
        ratio3x4Layout = findViewById(R.id.lll_3_4);
        ratio3x4Layout.setOnClickListener(this);
        ratio4x3Layout = findViewById(R.id.lll_4_3);
        ratio4x3Layout.setOnClickListener(this);
        ratio4x6Layout = findViewById(R.id.lll_4_6);
        ratio4x6Layout.setOnClickListener(this);
        ratio6x4Layout = findViewById(R.id.lll_6_4);
        ratio6x4Layout.setOnClickListener(this);
        ratio9x16Layout = findViewById(R.id.lll_9_16);
        ratio9x16Layout.setOnClickListener(this);
        ratio16x9Layout = findViewById(R.id.lll_16_9);
        ratio16x9Layout.setOnClickListener(this);

        cropImageView.setCropMode(CropImageView.CropMode.FREE);
        buttonDone = findViewById(R.id.buttonDone);
        buttonDone.setOnClickListener(this);
        buttonCancel = findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(this);
        buttonRotateLeft = findViewById(R.id.buttonRotateLeft);
        buttonRotateLeft.setOnClickListener(this);
        buttonRotateRight = findViewById(R.id.buttonRotateRight);
        buttonRotateRight.setOnClickListener(this);
    }
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    /**
     * Adds a 50 dp banner to banner_container and starts loading it. Load errors are only logged,
     * so on failure the container simply stays empty.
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
     * Creates the interstitial and starts loading it; onClick later checks isAdLoaded to choose
     * the Done path.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(getApplicationContext(), getResources().getString(R.string.interstitial_fb));

        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Asks for a fresh ad after each dismissal so that another can be ready. The Done
                // path replaces this listener before it shows an ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("Interstitial Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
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

        interstitialAd.setAdListener(interstitialAdListener);
        interstitialAd.loadAd();
    }
    LinearLayout bottomBannerLayout;

    /**
     * True only when an active network exists and is connected or still connecting; with no active
     * network, getActiveNetworkInfo gives null and this returns false. It is checked once in
     * onCreate, so a connection that appears later brings no banner.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity_cut_image);

        bottomBannerLayout = findViewById(R.id.baannnerbottom);
        // Without a network the banner strip is set to GONE, so it takes no space.
        if (isNetworkAvailable()){
            loadBannerAd();
            bottomBannerLayout.setVisibility(View.VISIBLE);
        }
        else {
            bottomBannerLayout.setVisibility(View.GONE);
        }
        // The interstitial is requested whether or not a network was found. If it never loads,
        // isAdLoaded stays false and Done returns the crop at once.
        loadInterstitialAd();
        // Any exception or error here closes the screen with a message and no result. This includes
        // a file that fails to decode, where decodeFile gives null and scaleBitmap then throws, and
        // running out of memory on a large image.
        try {
            initViews();
            // The extra keyed "uri" is read as a plain file path for decodeFile, not parsed as a
            // Uri.
            scaledBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
            scaledBitmap = scaleBitmap(scaledBitmap);

            // The bitmap is set only when the view does not hold one yet.
            if (cropImageView.getImageBitmap() == null) {
                cropImageView.setImageBitmap(scaledBitmap);
            }
        } catch (Exception | Error ignored) {
            Toast.makeText(this, "Image not loaded", Toast.LENGTH_SHORT).show();
            finish();
        }


    }

    /**
     * Resizes the bitmap so that it fills either the screen width or the screen height, keeping
     * its aspect ratio. Small pictures are scaled up as well as large ones scaled down.
     */
    Bitmap scaleBitmap(Bitmap bitmap) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float screenWidth = displayMetrics.widthPixels;
        float screenHeight = displayMetrics.heightPixels;

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        float widthRatio = bitmapWidth / bitmapHeight;
        float heightRatio = bitmapHeight / bitmapWidth;

        // Because && binds tighter than ||, the width is fitted in two cases. Either the picture
        // is wider than the screen, or it is no taller than the screen and its width/height is
        // above 0.75 or its height/width is at most 1.5. Otherwise the height is fitted. On a
        // 1080x1920 screen: 2000x1000 becomes 1080x540; 800x1200 (ratios 0.667 and 1.5) becomes
        // 1080x1620; 1000x2000 (height over 1920) becomes 960x1920.
        if (bitmapWidth > screenWidth || !(bitmapHeight > screenHeight) && (widthRatio > 0.75f || !(heightRatio > 1.5f))) {
            screenHeight = screenWidth * heightRatio;
        } else {
            screenWidth = screenHeight * widthRatio;
        }

        // The int casts drop any fraction, and filter false scales without bilinear smoothing.
        return Bitmap.createScaledBitmap(bitmap, (int) screenWidth, (int) screenHeight, false);
    }

    /**
     * Shows a non-cancelable dialog with an animated image over a transparent window, so a back
     * press cannot close it during the Done wait. It is kept in loadingDialog so the delayed step
     * can dismiss it.
     */
    public void showAdDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.build_dialog_ad, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        GifView gifView = dialogView.findViewById(R.id.gifView);
        gifView.setImageResource(R.mipmap.ad);
        loadingDialog = builder.create();
        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }
    AlertDialog loadingDialog;
    @Override
    public void onClick(View v) {
        // Any exception or error raised while handling a click is swallowed, so a failed rotate,
        // ratio change or crop leaves the screen as it was.
        try {
            switch (v.getId()) {
                case R.id.buttonRotateLeft:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
                case R.id.buttonCancel:
                    finish();
                    break;
                case R.id.buttonDone:
                    // With no interstitial ready, the crop is taken and returned right away.
                    if (!interstitialAd.isAdLoaded()) {
                        croppedBitmap = cropImageView.getCroppedBitmap();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showAdDialog();
                        // The ad is checked again after 3000 ms because it could have been
                        // destroyed or used up during the wait; then the crop is returned at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                    // Replaces the reload listener from loadInterstitialAd. The
                                    // crop is taken and the screen closed only when the user
                                    // dismisses the ad, and an ad error reported here does
                                    // nothing.
                                    interstitialAd.setAdListener(new InterstitialAdListener() {
                                        @Override
                                        public void onInterstitialDisplayed(Ad ad) {
                                        }

                                        @Override
                                        public void onInterstitialDismissed(Ad ad) {
                                            croppedBitmap = cropImageView.getCroppedBitmap();
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onError(Ad ad, AdError adError) {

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
                                    // The loading dialog is closed in both branches before the ad
                                    // shows or the screen finishes.
                                    loadingDialog.dismiss();
                                    interstitialAd.show();
                                } else {
                                    loadingDialog.dismiss();
                                    croppedBitmap = cropImageView.getCroppedBitmap();
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }
                        }, 3000);
                    }
                    break;
                case R.id.lll_16_9:
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.lll_3_4:
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.lll_1_1:
                    cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.lll_4_3:
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.lll_9_16:
                    cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.lll_4_6:
                    // A custom frame 4 wide by 6 high; the 6x4 case swaps the two values.
                    cropImageView.setCustomRatio(4, 6);
                    break;
                case R.id.lll_6_4:
                    cropImageView.setCustomRatio(6, 4);
                    break;
                case R.id.lll_Original:
                    // Original uses FIT_IMAGE, where the frame takes the picture's own aspect
                    // ratio.
                    cropImageView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.lll_free:
                    cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    break;
            }
        } catch (Exception | Error ignored) {
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // bannerAd stays null when no network was found at start, hence the null checks.
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
