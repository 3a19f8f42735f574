/*
 * RecyclerView adapter for the sticker screen's category strip. Each row shows a category icon,
 * and only the row at selectedPosition shows the selection marker. A tap is passed as the row
 * position to the hosting activity through StickerClickListener. The adapter never changes
 * selectedPosition on a tap; the marker moves only when the activity calls refresh with the new
 * position.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.adapter;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;
import galdetor.software.photo.frame.BuiildingPhotoEditor.model.StickerCategory;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * The sticker screen's category strip. The activity handles a tap, so it must implement
 * StickerClickListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.CategoryViewHolder> {

    public interface StickerClickListener {
        void onStickerClick(int position);
    }

    private final Activity activity;
    private final ArrayList<StickerCategory> categories;
    /** The screen opens on the first category. */
    private int selectedPosition = 0;

    public StickerAdapter(Activity activity, ArrayList<StickerCategory> categories) {
        this.activity = activity;
        // The list is kept by reference, not copied, so a change to it shows only after a notify
        // call.
        this.categories = categories;
    }

    public void refresh(int position) {
        selectedPosition = position;
        // Rebinds every row, so both the old and the new selection update their marker in one
        // call.
        notifyDataSetChanged();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.build_adapter_new_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.icon.setImageResource(categories.get(position).getIcon());
        // Set on every bind because rows are recycled; GONE removes the marker from the layout on
        // unselected rows.
        holder.selectedIndicator.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Uses the position captured at bind time. If the activity does not implement
        // StickerClickListener, the cast throws ClassCastException on the first tap.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((StickerClickListener) activity).onStickerClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        ImageView selectedIndicator;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageView);
            selectedIndicator = itemView.findViewById(R.id.imageViewSelected);
        }
    }
}
