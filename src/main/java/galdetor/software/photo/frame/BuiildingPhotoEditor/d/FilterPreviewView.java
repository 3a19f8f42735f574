/*
 * View that draws one bitmap fitted inside itself and centred, keeping its aspect ratio.
 * setFilterProgress swaps in another bitmap and redraws, leaving the view's size and layout
 * unchanged.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The editor's photo: draws its bitmap scaled to fit and centred; the filters hand it the filtered
 * copy.
 */
public class FilterPreviewView extends View {
    /**
     * FILTER_BITMAP_FLAG smooths the bitmap when it is scaled.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF bounds = new RectF();
    private Bitmap bitmap;

    public FilterPreviewView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    public void setFilterProgress(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Example: a view of 1000 × 1000 and a bitmap of 2000 × 1000 give scale 0.5. The bitmap is
        // drawn 1000 × 500, from y 250 to y 750.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        bounds.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        canvas.drawBitmap(bitmap, null, bounds, paint);
    }
}
