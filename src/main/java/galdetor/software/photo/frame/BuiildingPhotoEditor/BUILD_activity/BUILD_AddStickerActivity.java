/*
 * Lets the user pick a sticker and hands it back to the calling screen. A horizontal row of
 * categories sits above a three-column grid of bitmaps decoded from the chosen category's asset
 * folder. Tapping a category reloads the grid. Tapping a thumbnail stores that bitmap in the
 * static stickerDrawable field, sets RESULT_OK and finishes, so the caller reads the field once
 * the result arrives. The first category is shown at start, and a banner ad is loaded only if a
 * network is available at creation.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;
import galdetor.software.photo.frame.BuiildingPhotoEditor.adapter.StickerAdapter;
import galdetor.software.photo.frame.BuiildingPhotoEditor.adapter.ThumbnailAdapter;
import galdetor.software.photo.frame.BuiildingPhotoEditor.model.StickerCategory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class BUILD_AddStickerActivity extends Activity implements ThumbnailAdapter.ThumbnailClickListener, StickerAdapter.StickerClickListener {

    /**
     * stickerRecycler holds the sticker grid; recyclerView holds the category row.
     */
    RecyclerView stickerRecycler, recyclerView;
    /**
     * Bitmaps of the category now shown; an index into it equals the grid position that
     * onThumbnailClick reports.
     */
    ArrayList<Bitmap> stickers = new ArrayList<>();
    ThumbnailAdapter stickerAdapter;
    StickerAdapter adapterStickerCategories;
    /**
     * Static so the caller can read the picked sticker after this activity has finished; it keeps
     * the last pick until another one replaces it.
     */
    public static Drawable stickerDrawable;
    LinearLayout bottomBannerLayout;
    private AdView adView;

    /**
     * The index is the position in the grid, which matches the order of the current stickers list.
     */
    private void returnSelectedSticker(int position) {
        stickerDrawable = new BitmapDrawable(getResources(), this.stickers.get(position));
        setResult(RESULT_OK);
        finish();
    }

    private void selectCategory(int position) {
        // The category list is rebuilt on every call, and its fixed order makes a row position map
        // to the same folder the row shows.
        String folder = this.buildStickerCategories().get(position).getFolder();
        this.stickers.clear();
        // loadStickers returns a new list, so a new ThumbnailAdapter is built for it rather than
        // notifying the old one.
        this.stickers = loadStickers(this, folder);
        this.stickerAdapter = new ThumbnailAdapter(this, this.stickers);
        this.stickerRecycler.setAdapter(this.stickerAdapter);
        this.adapterStickerCategories.refresh(position);
    }

    /**
     * Callback from the category row, so the index is a category position.
     */
    @Override
    public void onStickerClick(int i) {
        selectCategory(i);
    }

    /**
     * Callback from the sticker grid, so the index is a position in stickers.
     */
    @Override
    public void onThumbnailClick(int i) {
        returnSelectedSticker(i);
    }

    /**
     * Decodes each file in the given asset folder into a bitmap, in the order the asset listing
     * returns. Any exception ends the loop and returns what was decoded so far, and a missing or
     * empty folder gives an empty list.
     */
    public ArrayList<Bitmap> loadStickers(Activity activity, String folder) {
        ArrayList<Bitmap> arrayList = new ArrayList<>();
        try {
            String[] list = activity.getAssets().list(folder);
            for (int i = 0; i < list.length; i++) {
                // Asset paths are relative to the assets root, e.g. BUILD_emoji, the separator,
                // then the listed file name.
                InputStream stream = activity.getAssets().open(folder + File.separator + list[i]);
                arrayList.add(BitmapFactory.decodeStream(stream));
                stream.close();
            }
        } catch (Exception e) {
        }
        return arrayList;
    }

    /**
     * Builds a height-50 banner with the placement id from resources, adds it to banner_container
     * and starts loading; the listener only logs errors.
     */
    private void loadBannerAd() {
        adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad arg0) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("Banner Error:: ", adError.getErrorMessage() + " " + adError.getErrorCode());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        adView.loadAd();
    }

    /**
     * True only when there is an active network that is connected or connecting.
     */
    public boolean isNetworkAvailable() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
            return false;
        }
        return true;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.build_activity_add_sticker);


        // Connectivity is checked once here, and the banner row is not shown or hidden again if
        // the network changes later.
        bottomBannerLayout = findViewById(R.id.baannnerbottom);

        if (isNetworkAvailable()) {
            loadBannerAd();
            bottomBannerLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBannerLayout.setVisibility(View.GONE);
        }


        this.recyclerView = findViewById(R.id.recyclerViewStickerMenu);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The category row and selectCategory both index into buildStickerCategories, so their
        // positions agree.
        this.adapterStickerCategories = new StickerAdapter(this, this.buildStickerCategories());
        this.recyclerView.setAdapter(this.adapterStickerCategories);
        this.stickerRecycler = findViewById(R.id.recyclerViewSticker);
        this.stickerRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        this.stickers.clear();
        // Starts on the first category, BUILD_emoji.
        this.stickers = loadStickers(this, this.buildStickerCategories().get(0).getFolder());
        this.stickerAdapter = new ThumbnailAdapter(this, this.stickers);
        this.stickerRecycler.setAdapter(this.stickerAdapter);
        findViewById(R.id.backPress).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // adView stays null when no network was available at creation, since only loadBannerAd
        // assigns it.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }


    /**
     * Fixed list of five categories, each pairing an asset folder name with a thumbnail drawable;
     * every category position used on this screen comes from this order.
     */
    public ArrayList<StickerCategory> buildStickerCategories() {
        ArrayList<StickerCategory> arrayList = new ArrayList<>();
        arrayList.add(new StickerCategory("BUILD_emoji", R.drawable.build_s_1));
        arrayList.add(new StickerCategory("BUILD_animal", R.drawable.build_s_2));
        arrayList.add(new StickerCategory("BUILD_boom", R.drawable.build_s_3));
        arrayList.add(new StickerCategory("BUILD_heart", R.drawable.build_s_4));
        arrayList.add(new StickerCategory("BUILD_glass", R.drawable.build_s_5));
        return arrayList;
    }
}
