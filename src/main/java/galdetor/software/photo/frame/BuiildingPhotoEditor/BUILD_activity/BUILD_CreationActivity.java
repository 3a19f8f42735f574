/*
 * Shows the saved images in a two-column grid and lets the user open, share or delete each one, or
 * delete them all. A background task lists every entry of the folder named after the app under
 * external storage and then builds the adapter. imagePaths is one list shared by the activity, the
 * task and ImageAdapter, so clearing it or removing from it changes what the grid shows. Opening
 * an image passes its URI to BUILD_FullImageActivity through SharedState.selectedImageUri. A
 * banner ad is loaded only if a network is available at creation.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class BUILD_CreationActivity extends AppCompatActivity {

    RecyclerView imageRecycler;
    /**
     * Shared by reference with ImageAdapter; LoadImagesTask fills it, and deletions shrink it.
     */
    ArrayList<String> imagePaths = new ArrayList<>();
    ImageAdapter imageAdapter;
    /**
     * Album folder path, set both by the loading task and by delete-all.
     */
    String imagePath;
    LinearLayout noImageLayout;
    LinearLayout deleteLayout, bannerBottom;
    private AdView adView;


    /**
     * Deletes a file, or a folder depth-first with everything inside it, and returns false at the
     * first entry that fails; entries already deleted stay deleted. For an empty folder the loop
     * does nothing and the folder itself is deleted.
     */
    public static boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            for (String str : file.list()) {
                if (!deleteRecursive(new File(file, str))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Resolves a URI to a file path from the _data column of the first row the content resolver
     * returns. If the query gives no cursor, the URI's own path is used.
     */
    private String getRealPathFromUri(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            return uri.getPath();
        }
        cursor.moveToFirst();
        String path = cursor.getString(cursor.getColumnIndex("_data"));
        cursor.close();
        return path;
    }


    private void loadBannerAd() {
        // Same banner setup as the sticker screen, but with the height-90 size.
        adView = new AdView(getApplicationContext(), getResources().getString(R.string.banner_fb), AdSize.BANNER_HEIGHT_90);
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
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
        });
        adView.loadAd();
    }

    /**
     * With no images, shows the empty message, hides the delete-all button (INVISIBLE keeps its
     * space) and removes the grid from layout; otherwise it does the reverse. Called after each
     * deletion.
     */
    public void updateEmptyState() {
        if (this.imagePaths.size() == 0) {
            this.noImageLayout.setVisibility(View.VISIBLE);
            this.deleteLayout.setVisibility(View.INVISIBLE);
            this.imageRecycler.setVisibility(View.GONE);
            return;
        }
        this.noImageLayout.setVisibility(View.GONE);
        this.deleteLayout.setVisibility(View.VISIBLE);
        this.imageRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * True when the active network is connected or connecting; false when there is no active
     * network.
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
        setContentView(R.layout.build_activity_creation);


        // Connectivity is checked once at creation.
        bannerBottom = findViewById(R.id.baannnerbottom);

        if (isNetworkAvailable()) {
            loadBannerAd();
            bannerBottom.setVisibility(View.VISIBLE);
        } else {
            bannerBottom.setVisibility(View.GONE);
        }



        this.imageRecycler = findViewById(R.id.recyclerView);
        this.noImageLayout = findViewById(R.id.noImage);
        this.deleteLayout = findViewById(R.id.layDelete);
        // The views used by onPostExecute are looked up before the task starts. The empty File
        // array only fills the varargs, and doInBackground ignores it.
        new LoadImagesTask().execute(new File[0]);
        this.deleteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Negative only dismisses; positive deletes the whole album folder and
                        // then dismisses; any other id returns without dismissing.
                        if (i != DialogInterface.BUTTON_NEGATIVE) {
                            if (i != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            imagePath = Environment.getExternalStorageDirectory().toString() + File.separator + BUILD_CreationActivity.this.getResources().getString(R.string.app_name);
                            File file = new File(imagePath);
                            try {
                                // The grid is emptied whatever deleteRecursive returns.
                                deleteRecursive(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            imagePaths.clear();
                            imageAdapter.notifyDataSetChanged();
                            updateEmptyState();
                        }
                        dialogInterface.dismiss();
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(BUILD_CreationActivity.this);
                builder.setMessage("Are you sure to delete all saved image?");
                builder.setPositiveButton("Yes", dialogClickListener);
                builder.setNegativeButton("No", dialogClickListener);
                builder.show();
            }
        });
        findViewById(R.id.layBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        // adView stays null when no network was found at creation.
        if (this.adView != null) {
            this.adView.destroy();
        }
    }

    /**
     * Lists the album folder off the main thread while a non-cancelable progress dialog covers the
     * screen. onPreExecute empties imagePaths, doInBackground appends one absolute path per entry,
     * and onPostExecute binds the list to a new adapter.
     */
    private class LoadImagesTask extends AsyncTask<File, String, File> {
        ProgressDialog progressDialog;

        public File doInBackground(File... fileArr) {
            imagePath = Environment.getExternalStorageDirectory().toString() + File.separator + BUILD_CreationActivity.this.getResources().getString(R.string.app_name);
            File file = new File(imagePath);
            if (file.exists()) {
                // Subdirectories are listed too; listFiles gives no order, so the list order can
                // differ between loads.
                // listFiles gives null when the folder can't be listed; the album then stays empty.
                File[] listFiles = file.listFiles();
                for (int i = 0; listFiles != null && i < listFiles.length; i++) {
                    imagePaths.add(listFiles[i].getAbsolutePath());
                }
            }
            // The result is unused; the paths travel through imagePaths.
            return null;
        }

        public void onPostExecute(File file) {
            this.progressDialog.dismiss();
            BUILD_CreationActivity.this.imageAdapter = new ImageAdapter(BUILD_CreationActivity.this, imagePaths);
            BUILD_CreationActivity.this.imageRecycler.setLayoutManager(new GridLayoutManager(BUILD_CreationActivity.this.getApplicationContext(), 2));
            BUILD_CreationActivity.this.imageRecycler.setAdapter(BUILD_CreationActivity.this.imageAdapter);
            // Same visibility rules as updateEmptyState.
            if (imagePaths.size() == 0) {
                noImageLayout.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.INVISIBLE);
                imageRecycler.setVisibility(View.GONE);
                return;
            }
            noImageLayout.setVisibility(View.GONE);
            deleteLayout.setVisibility(View.VISIBLE);
            imageRecycler.setVisibility(View.VISIBLE);
        }

        public void onPreExecute() {
            this.progressDialog = new ProgressDialog(BUILD_CreationActivity.this);
            this.progressDialog.setTitle("Please wait...");
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            // Cleared on the main thread before the listing runs, so a reload does not append to
            // old entries.
            imagePaths.clear();
        }
    }

    /**
     * Binds each stored path to a grid cell with open, share and delete actions. It holds the same
     * list object as the activity, so deleteImage removes from both.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.AlbumViewHolder> {
        Activity activity;
        ArrayList<String> imagePaths;

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            LinearLayout deleteButton, shareButton;

            public AlbumViewHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.imageView);
                this.deleteButton = view.findViewById(R.id.imgDelete);
                this.shareButton = view.findViewById(R.id.imgShare);
            }
        }

        public ImageAdapter(Activity activity2, ArrayList<String> arrayList) {
            this.activity = activity2;
            this.imagePaths = arrayList;
        }

        /**
         * Shares one album file through ACTION_SEND. The path becomes a content URI via the app's
         * FileProvider authority (package name plus a fixed suffix), and the text carries the app
         * name and a store link. The authority must match a provider declared for the app, or
         * getUriForFile throws.
         */
        private void shareImage(Uri uri) {
            File file = new File(BUILD_CreationActivity.this.getRealPathFromUri(uri));
            String storeUrl = "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName();
            Uri shareUri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".my.package.name.provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("*/*");
            // The grant lets the receiving app read the shared file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_STREAM, shareUri);
            intent.putExtra(Intent.EXTRA_TEXT, "Created by :- " + this.activity.getResources().getString(R.string.app_name) + "\n" + storeUrl);
            this.activity.startActivity(intent);
        }

        public int getItemCount() {
            return this.imagePaths.size();
        }

        /**
         * Removes the list entry only when the file existed and was deleted, so the list and the
         * disk stay in step. notifyDataSetChanged rebinds every cell, which renews the positions
         * captured by the delete listeners: deleting position 1 of 3 makes the old position 2
         * rebind as 1.
         */
        public void deleteImage(String path, int position) {
            File file = new File(path);
            if (file.exists() && file.delete()) {
                this.imagePaths.remove(position);
                notifyDataSetChanged();
                BUILD_CreationActivity.this.updateEmptyState();
            }
        }

        public void onBindViewHolder(AlbumViewHolder albumViewHolder, final int i) {
            // The stored absolute path is parsed as a URI, and that URI is used for display, open,
            // share and delete.
            final Uri uri = Uri.parse(this.imagePaths.get(i));
            albumViewHolder.image.setImageURI(uri);
            View.OnClickListener openListener = new View.OnClickListener() {
                public void onClick(View view) {
                    // The full-image screen reads the URI from this static field, so it must be
                    // set before startActivity.
                    SharedState.selectedImageUri = uri;
                    BUILD_CreationActivity.this.startActivity(new Intent(BUILD_CreationActivity.this.getApplicationContext(), BUILD_FullImageActivity.class));
                }
            };
            albumViewHolder.image.setOnClickListener(openListener);
            View.OnClickListener shareListener = new View.OnClickListener() {
                public void onClick(View view) {
                    ImageAdapter.this.shareImage(uri);
                }
            };
            albumViewHolder.shareButton.setOnClickListener(shareListener);
            // Captures the bound position; the rebind after each delete keeps it current.
            albumViewHolder.deleteButton.setOnClickListener(new AlbumDeleteClickListener(this, uri, i));
        }

        /**
         * Inflates one album cell without attaching it to the parent; the RecyclerView attaches it
         * itself.
         */
        public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.build_adapter_album, viewGroup, false));
        }
    }
}
