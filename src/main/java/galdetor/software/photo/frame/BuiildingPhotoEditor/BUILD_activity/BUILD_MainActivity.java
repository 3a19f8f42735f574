/*
 * Runs the main editing screen. The user picks a photo from the gallery or the camera, it is
 * written to tempFile and sent to a cut screen, and the cropped result is shown under a frame
 * image with filters, stickers and text layered on top. Each step hands its result back through
 * onActivityResult, keyed by request codes 2 to 6, and reads the other screens' output from their
 * static fields. Two side panels list frames and filters; at most one is shown at a time, and back
 * closes an open one first. Saving renders contentLayout to a PNG in the background and then opens
 * the share screen.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.ColorFilters;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.PhotoContentProvider;
import galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util.SharedState;
import galdetor.software.photo.frame.BuiildingPhotoEditor.R;
import galdetor.software.photo.frame.BuiildingPhotoEditor.model.FrameItem;
import galdetor.software.photo.frame.BuiildingPhotoEditor.c.b.StickerView;
import galdetor.software.photo.frame.BuiildingPhotoEditor.d.FilterPreviewView;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BUILD_MainActivity extends AppCompatActivity {

    /**
     * Shared hand-off file. Gallery copies and camera captures are written here, and its path is
     * what the cut screen receives. onCreate places it on external storage when that is mounted,
     * and otherwise in app-private files.
     */
    File tempFile;
    FilterPreviewView filterPreview;
    Animation slideAnimation;
    ImageView filterImage;
    ImageView mainImage;
    /**
     * The one sticker in edit mode, or null until the first sticker is added. setActiveSticker and
     * onSelected keep it in step with the setInEdit flags.
     */
    StickerView activeSticker;
    RecyclerView frameRecycler;
    RecyclerView filterRecycler;
    RelativeLayout contentLayout;
    RelativeLayout imageContainer;
    /**
     * Stickers in drawing order, with the last one on top. The list is kept in the same order as
     * the sticker views inside contentLayout.
     */
    ArrayList<View> stickerViews;
    ArrayList<FrameItem> frameItems = new ArrayList<>();
    ArrayList<Integer> filterIcons = new ArrayList<>();
    /**
     * Stays null until the cut screen returns a bitmap. The filter, sticker, text and save actions
     * refuse to run while it is null.
     */
    Bitmap currentBitmap = null;

    // Handle Add Sticker
    private void addStickerView(Bitmap bitmap) {
        // The listener closes over this stickerView, so onRemove takes exactly this instance out
        // of both the list and the layout.
        final StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(bitmap);

        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onRemove() {
                stickerViews.remove(stickerView);
                contentLayout.removeView(stickerView);
            }

            @Override
            public void onBringToFront(StickerView stickerView) {
                StickerView temp;
                // With stickerViews [A, B, C], bringing A forward finds index 0, removes it to
                // give [B, C] and appends it to give [B, C, A]. Bringing C forward returns early
                // because it is already last.
                int index = stickerViews.indexOf(stickerView);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                // The list and the views inside contentLayout both put this sticker last.
                temp = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), temp);
                contentLayout.bringChildToFront(temp);
            }

            @Override
            public void onSelected(StickerView stickerView) {
                // Moves edit mode from the previous active sticker to the tapped one, so only one
                // sticker is in edit mode at a time.
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                stickerView.setInEdit(true);
            }
        });

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after every earlier child, so the new sticker is drawn above the earlier children
        // of contentLayout.
        contentLayout.addView(stickerView, lp);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);
    }

    private void openCamera() {
        // EXTRA_OUTPUT makes the camera write the full photo to the given Uri instead of returning
        // a thumbnail. The result comes back as request code 3.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri photoURI = null;

            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
                // FileProvider turns the file into a content Uri that the camera app is allowed to
                // write. The authority is the package name plus a fixed suffix and must match a
                // provider the app declares.
                photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", tempFile);
            } else {
                photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".my.package.name.provider", new File(getRealPathFromUri(PhotoContentProvider.contentUri)));
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, 3);
        } catch (ActivityNotFoundException e) {
        }
    }

    private void openGallery() {
        // The picked image arrives as request code 2 and is copied into tempFile before cutting.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    private void setActiveSticker(StickerView stickerView) {
        // Null only before the first sticker exists.
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }
        this.activeSticker = stickerView;
        stickerView.setInEdit(true);
    }

    private void applyFilter(int i, ImageView imageView) {
        // Maps a filter position to one ColorFilters call on the given view. Position 0 clears any
        // filter, and any position above 18 leaves the view unchanged. The filter list fills
        // positions 0 to 17.
        switch (i) {
            case 0:
                ColorFilters.noFilter(imageView);
                return;
            case 1:
                ColorFilters.grayscale(imageView);
                return;
            case 2:
                ColorFilters.desaturate(imageView);
                return;
            case 3:
                ColorFilters.dusk(imageView);
                return;
            case 4:
                ColorFilters.highContrast(imageView);
                return;
            case 5:
                ColorFilters.mediumContrast(imageView);
                return;
            case 6:
                ColorFilters.brighten(imageView);
                return;
            case 7:
                ColorFilters.boostWithShadows(imageView);
                return;
            case 8:
                ColorFilters.film(imageView);
                return;
            case 9:
                ColorFilters.dimTint(imageView);
                return;
            case 10:
                ColorFilters.shadowTint(imageView);
                return;
            case 11:
                ColorFilters.soft(imageView);
                return;
            case 12:
                ColorFilters.highlightTint(imageView);
                return;
            case 13:
                ColorFilters.retro(imageView);
                return;
            case 14:
                ColorFilters.vintage(imageView);
                return;
            case 15:
                ColorFilters.warm(imageView);
                return;
            case 16:
                ColorFilters.cool(imageView);
                return;
            case 17:
                ColorFilters.vivid(imageView);
                return;
            case 18:
                ColorFilters.fade(imageView);
                return;
            default:
        }
    }

    private void openCutImage() {

        // The path is kept in SharedState and also sent as the uri extra. The cut screen's bitmap
        // comes back as request code 4.
        SharedState.selectedImagePath = tempFile.getPath();
        Intent intent = new Intent(getApplicationContext(), BUILD_CutImageActivity.class);
        intent.putExtra("uri", SharedState.selectedImagePath);
        startActivityForResult(intent, 4);

    }

    public void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Neither stream is closed here, so the
        // caller owns both.
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    public String getRealPathFromUri(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        // Looks up the file-system path stored in the DATA column for the Uri. It returns null
        // when the query gives no cursor, and only the first row is read.
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        cursor.close();
        return result;
    }

    public void showImageSourceDialog() {
        // Theme_Translucent with no title and a full-screen size turns the dialog into an overlay
        // above the editor, backed by black_trans.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        // The feature must be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The dialog takes the full screen height and width.
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Not cancelable, so back presses and outside taps do nothing; only the three buttons
        // close it.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.color.black_trans);
        dialog.getWindow().setLayout(width, height);
        dialog.setContentView(R.layout.build_dialog_image);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for the transparent status bar colour to
            // take effect.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            dialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        dialog.findViewById(R.id.imgCancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.imgGallery).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Each button dismisses the dialog after starting its action. The chosen image
                // then comes back through onActivityResult.
                openGallery();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.imgCamera).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openCamera();
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    public void clickFilter(View view) {
        if (currentBitmap == null)
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        else {
            // Toggles the filter panel, playing build_right_to_left only when it opens, and always
            // closes the frame panel.
            if (filterRecycler.getVisibility() == View.GONE){
                slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.build_right_to_left);
                this.filterRecycler.setVisibility(View.VISIBLE);
                filterRecycler.startAnimation(slideAnimation);
            }else {
                this.filterRecycler.setVisibility(View.GONE);
            }
            this.frameRecycler.setVisibility(View.GONE);
        }
    }

    public void clickFrame(View view) {
        // Works without a picked image, so a frame can be chosen before the photo.
        if (frameRecycler.getVisibility() == View.GONE){
            slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.build_right_to_left);
            this.frameRecycler.setVisibility(View.VISIBLE);
            frameRecycler.startAnimation(slideAnimation);
        }else {
            this.frameRecycler.setVisibility(View.GONE);
        }
        this.filterRecycler.setVisibility(View.GONE);
    }

    public void clickImage(View view) {
        this.filterRecycler.setVisibility(View.GONE);
        this.frameRecycler.setVisibility(View.GONE);
        showImageSourceDialog();
    }


    public void clickSave(View view) {
        if (currentBitmap == null)
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        else {
            this.filterRecycler.setVisibility(View.GONE);
            this.frameRecycler.setVisibility(View.GONE);
            // Runs the save with no input files, because the task builds its own timestamped path.
            new SaveImageTask().execute(new File[0]);
        }
    }

    public void clickSticker(View view) {
        if (currentBitmap == null)
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        else {
            this.filterRecycler.setVisibility(View.GONE);
            this.frameRecycler.setVisibility(View.GONE);
            // The sticker screen's choice comes back as request code 5 and is read from its static
            // stickerDrawable.
            startActivityForResult(new Intent(getApplicationContext(), BUILD_AddStickerActivity.class), 5);
        }
    }

    public void clickText(View view) {
        if (currentBitmap == null)
            Toast.makeText(this, "Pick Image First", Toast.LENGTH_SHORT).show();
        else {
            this.filterRecycler.setVisibility(View.GONE);
            this.frameRecycler.setVisibility(View.GONE);
            // The text screen returns its text as a drawable under request code 6, and it is then
            // added just like a sticker.
            startActivityForResult(new Intent(getApplicationContext(), BUILD_EditTextActivity.class), 6);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                try {
                    // The picked image is copied into tempFile because the cut screen is given
                    // tempFile's path, not the gallery Uri. A failure while copying shows a
                    // toast, and then the cut screen is not opened.
                    try (InputStream openInputStream = getContentResolver().openInputStream(data.getData());
                         FileOutputStream fileOutputStream = new FileOutputStream(tempFile)) {
                        copyStream(openInputStream, fileOutputStream);
                    }
                    openCutImage();
                } catch (Exception e) {
                    Toast.makeText(this, "Image not loaded", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 3) {
                // The camera has already written into tempFile through EXTRA_OUTPUT, so nothing
                // needs copying before cutting.
                openCutImage();
            } else if (requestCode == 4) {

                // The cut screen leaves its output in a static field rather than in the result
                // Intent. A null value keeps the current image.
                Bitmap bitmap = BUILD_CutImageActivity.croppedBitmap;

                if (bitmap != null) {
                    currentBitmap = bitmap;
                    // filterImage gets the crop so filter taps can redraw it. A fresh
                    // FilterPreviewView built from the same bitmap then replaces any earlier
                    // preview in imageContainer.
                    filterImage.setImageBitmap(bitmap);

                    imageContainer.removeAllViews();
                    filterPreview = new FilterPreviewView(this,currentBitmap);
                    imageContainer.addView(filterPreview);
                }
            } else if (requestCode == 5) {
                Drawable drawable = BUILD_AddStickerActivity.stickerDrawable;
                if (drawable != null) {
                    // The drawable must be a BitmapDrawable, or this cast throws
                    // ClassCastException.
                    addStickerView(((BitmapDrawable) drawable).getBitmap());
                }
            } else if (requestCode == 6) {
                Drawable drawable = BUILD_EditTextActivity.savedDrawable;
                if (drawable != null) {
                    addStickerView(((BitmapDrawable) drawable).getBitmap());
                }
            }
        }
    }

    public void onBackPressed() {
        RecyclerView recyclerView;

        // Back first closes an open frame panel, then an open filter panel, and only leaves the
        // screen when neither is showing.
        if (this.frameRecycler.getVisibility() == View.VISIBLE) {
            recyclerView = this.frameRecycler;
        } else if (this.filterRecycler.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
            return;
        } else {
            recyclerView = this.filterRecycler;
        }
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.build_activity_main);

        stickerViews = new ArrayList<>();
        contentLayout = findViewById(R.id.rl_content_root);
        mainImage = findViewById(R.id.imageView);

        filterImage = findViewById(R.id.filterImg);
        imageContainer = findViewById(R.id.relImage);

        frameRecycler = findViewById(R.id.recyclerViewFrame);
        filterRecycler = findViewById(R.id.recyclerViewFilter);

        frameRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        filterRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));

        frameItems.clear();

        // Frames 1 to 12 are looked up by the names build_bgN and build_thumbN. getIdentifier
        // gives 0 for a name with no drawable.
        for (int i = 1; i <= 12; i++) {
            int frameResId = getResources().getIdentifier("build_bg" + i, "drawable", getPackageName());
            int thumbnailResId = getResources().getIdentifier("build_thumb" + i, "drawable", getPackageName());
            frameItems.add(new FrameItem(frameResId, thumbnailResId));
        }
        // Starts with the frame at SharedState.selectedFrameIndex marked, alongside the
        // SharedState.selectedFrame resource set on mainImage below.
        frameRecycler.setAdapter(new FrameAdapter(SharedState.selectedFrameIndex));

        filterIcons.clear();
        // The 18 entries give filter positions 0 to 17. Only the count of icons is used, because
        // binding draws build_filter for every row.
        for (int i = 0; i < 18; i++) {
            filterIcons.add(R.mipmap.ic_launcher);
        }
        filterRecycler.setAdapter(new FilterAdapter());


        // The path is fixed, so each new pick or capture overwrites the previous one.
        tempFile = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg")
                : new File(getFilesDir(), "temp_photo.jpg");

        mainImage.setImageResource(SharedState.selectedFrame);

        // Touching the frame image takes the active sticker out of edit mode. Returning false
        // leaves the touch unconsumed.
        mainImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                return false;
            }
        });

    }

    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
        /**
         * -1 means no filter is marked until the user taps one.
         */
        int selectedPosition = -1;

        public class FilterViewHolder extends RecyclerView.ViewHolder {
            ImageView filterImage;
            ImageView selectedIndicator;

            public FilterViewHolder(View itemView) {
                super(itemView);
                filterImage = itemView.findViewById(R.id.img);
                selectedIndicator = itemView.findViewById(R.id.imageViewSelected);
            }
        }

        @Override
        public int getItemCount() {
            return filterIcons.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, final int position) {
            // Holders are never recycled, so each one keeps the click listener and indicator state
            // for its own position.
            holder.setIsRecyclable(false);

            // Set the filter preview image & applied filter
            holder.filterImage.setImageResource(R.drawable.build_filter);
            applyFilter(position, holder.filterImage);

            if (selectedPosition == position){
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            }else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }

            holder.filterImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFilter(position);

                    // filterImage here is the activity's field holding the crop, not the holder's
                    // thumbnail. Its drawing cache captures it as drawn after this filter, and
                    // that bitmap is passed to filterPreview.
                    applyFilter(position, filterImage);
                    filterImage.buildDrawingCache(true);
                    Bitmap bitmap = filterImage.getDrawingCache(true);
                    filterPreview.setFilterProgress(bitmap);
                }
            });
        }


        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.build_adapter_filter, parent, false);
            return new FilterViewHolder(view);
        }

        public void selectFilter(int position) {
            selectedPosition = position;
            // notifyDataSetChanged rebinds every row, so the old indicator hides and the new one
            // shows.
            notifyDataSetChanged();
        }


    }

    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.FrameViewHolder> {
        int selectedPosition = -1;

        /**
         * position is the frame to mark as chosen on first display.
         */
        public FrameAdapter(int position) {
            selectedPosition = position;
        }

        public class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView frameThumb;
            ImageView selectedIndicator;

            public FrameViewHolder(View itemView) {
                super(itemView);
                frameThumb = itemView.findViewById(R.id.imageView);
                selectedIndicator = itemView.findViewById(R.id.imageViewSelected);
            }
        }

        @Override
        public int getItemCount() {
            return frameItems.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, final int position) {
            holder.setIsRecyclable(false);
            holder.frameThumb.setImageResource(frameItems.get(position).getThumbRes());

            if (selectedPosition == position) {
                holder.selectedIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIndicator.setVisibility(View.GONE);
            }

            holder.frameThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFrame(position);
                    // Swaps the frame image drawn by mainImage.
                    mainImage.setImageResource(frameItems.get(position).getFrameRes());
                }
            });
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.build_adapter_new_frame, parent, false);
            return new FrameViewHolder(view);
        }

        public void selectFrame(int position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }

    /**
     * Saves contentLayout as a PNG and then opens the share screen, or says that the save failed.
     */
    private class SaveImageTask extends AsyncTask<File, String, File> {


        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it covers the whole save.
         */
        ProgressDialog progressDialog;

        protected File doInBackground(File... params) {

            // Reads the cache that onPreExecute built on the UI thread.
            Bitmap bitmap = contentLayout.getDrawingCache();
            // Files go into a folder named after the app under external storage. mkdir creates
            // only that last folder.
            String root = Environment.getExternalStorageDirectory().toString() + File.separator + getResources().getString(R.string.app_name) + File.separator;
            // The name is the save time in yyyyMMdd_HHmmss form plus .png, so two saves within the
            // same second use the same name.
            File imageFile = new File(root, new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date()) + ".png");

            File folder = new File(root);
            if (!folder.exists()) {
                folder.mkdir();
            }

            try (FileOutputStream out = new FileOutputStream(imageFile)) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                // Any write failure returns null, which onPostExecute reports as Image not saved.
                return null;
            }

            // Stored in SharedState only after a successful write.
            SharedState.imagePath = imageFile.getAbsolutePath();
            return imageFile;
        }

        protected void onPostExecute(File file) {
            progressDialog.dismiss();
            // The cache is released on success and failure alike, before the null check.
            contentLayout.setDrawingCacheEnabled(false);
            contentLayout.destroyDrawingCache();
            if (file == null) {
                Toast.makeText(BUILD_MainActivity.this, "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // Scanning adds the new file to the media store so that gallery apps can list it. The
            // completion callback does nothing.
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
            startActivity(new Intent(getApplicationContext(), BUILD_ShareActivity.class));
        }

        protected void onPreExecute() {
            progressDialog = new ProgressDialog(BUILD_MainActivity.this);
            progressDialog.setTitle("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Edit mode is cleared before the cache is built, so the saved image captures every
            // sticker outside edit mode.
            if (activeSticker != null) {
                activeSticker.setInEdit(false);
            }
            contentLayout.buildDrawingCache();
        }
    }
}
