/*
 * RecyclerView adapter for one sticker category's thumbnail grid, showing one bitmap per row from
 * the list given at construction. A tap passes only the row's position to the hosting activity
 * through ThumbnailClickListener, so the activity must map that position back to its own sticker.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.adapter;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The sticker screen's grid of one category's stickers. The activity handles a tap, so it must
 * implement ThumbnailClickListener.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder> {

    public interface ThumbnailClickListener {
        void onThumbnailClick(int position);
    }

    private final Activity activity;
    private final ArrayList<Bitmap> thumbnails;

    public ThumbnailAdapter(Activity activity, ArrayList<Bitmap> thumbnails) {
        this.activity = activity;
        // The list is kept by reference, not copied; the caller owns the bitmaps and must notify
        // after changing the list.
        this.thumbnails = thumbnails;
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ThumbnailViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.build_adapter_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(ThumbnailViewHolder holder, final int position) {
        holder.imageView.setImageBitmap(thumbnails.get(position));
        // Uses the position captured at bind time. If the activity does not implement
        // ThumbnailClickListener, the cast throws ClassCastException on the first tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ThumbnailClickListener) activity).onThumbnailClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
        }
    }
}
