/*
 * Shows twelve frames in a two-column grid. When one is tapped, it records the frame's full-size
 * drawable and grid position in SharedState and opens BUILD_MainActivity. Frame and thumbnail
 * drawables are looked up by name at runtime and paired in FrameItem objects in frameItems, which
 * the inner FrameAdapter reads by position. A 90 dp banner ad loads only when a network is up at
 * start.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;
import galdetor.software.photo.frame.BuiildingPhotoEditor.model.FrameItem;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

public class BUILD_FrameActivity extends androidx.appcompat.app.AppCompatActivity {
    RecyclerView recyclerView;
    LinearLayout bottomBannerLayout;
    /**
     * Frame and thumbnail resource ids, filled in onCreate and read by FrameAdapter by position.
     */
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    private AdView bannerAd;

    /**
     * Adds a 90 dp banner to banner_container and starts loading it. Errors are only logged.
     */
    private void loadBannerAd() {
        bannerAd = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);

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

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                this.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity_frame);
        bottomBannerLayout = findViewById(R.id.baannnerbottom);
        // Without a network the banner strip is set to GONE, so it takes no space.
        if (isNetworkAvailable()) {
            loadBannerAd();
             bottomBannerLayout.setVisibility(View.VISIBLE);
        } else {
            bottomBannerLayout.setVisibility(View.GONE);
        }

        frameItems.clear();
        // Builds names build_bg1 to build_bg12 and build_thumb1 to build_thumb12. getIdentifier
        // returns 0 when no drawable has the name, so a missing one yields an item holding 0
        // instead of failing here.
        for (int i = 1; i <= 12; i++) {
            int frameRes = getResources().getIdentifier("build_bg" + i, "drawable", getPackageName());
            int thumbRes = getResources().getIdentifier("build_thumb" + i, "drawable", getPackageName());
            frameItems.add(new FrameItem(frameRes, thumbRes));
        }
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns, so the twelve items fill six rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setAdapter(new FrameAdapter());
        findViewById(R.id.backPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
    }

    /**
     * Adapter over frameItems; the list size sets the number of grid cells.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.build_adapter_frame, parent, false);
            return new FrameViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            // Holders are never reused, so each keeps the position and click listener it was bound
            // with. The cost is a fresh view for every cell that scrolls in.
            holder.setIsRecyclable(false);
            holder.imageView.setImageResource(frameItems.get(position).getThumbRes());
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen frame's id and its index pass to the next screen through static
                    // SharedState fields, not Intent extras.
                    SharedState.selectedFrame = frameItems.get(position).getFrameRes();
                    SharedState.selectedFrameIndex = position;
                    startActivity(new Intent(getApplicationContext(), BUILD_MainActivity.class));
                }
            });
        }

        @Override
        public int getItemCount() {
            return frameItems.size();
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            public FrameViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
            }
        }
    }
}
