/*
 * Image view that drives its own image matrix instead of a built-in scale type. Setting an image
 * or a change in view size refits the image, centred, and resets zoom to 1. A pinch scales around
 * the fingers' focus point, and a one-finger drag translates. After every scale or pan, keepInView
 * centres any axis where the image is smaller than the view and otherwise shifts it so no gap
 * shows at an edge. The matrix and zoom are shared by all these paths, and zoom always measures
 * scale relative to the fitted size.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows its image fitted; a pinch zooms it from that size up to MAX_ZOOM times, and a drag pans the
 * zoomed image without leaving a gap at an edge.
 */
public class BUILD_TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 4f;

    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * 1 means fitted; onScale keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;
    private float lastX, lastY;

    public BUILD_TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type, so the fitting,
        // zooming and panning below depend on it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps this step so the total zoom stays within 1 to MAX_ZOOM. At zoom 3, a
                // gesture factor of 2 is cut to 4/3, landing exactly on 4. At zoom 1, a factor of
                // 0.5 is raised to 1.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInView();
                return true;
            }
        });
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // A width of 0 means the view is not laid out yet; onSizeChanged calls this again once it
        // has a size.
        if (drawable == null || getWidth() == 0) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // CENTER scales uniformly to fit inside the view and centres the image, replacing any
        // earlier zoom and pan.
        matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        zoom = 1f;
        setImageMatrix(matrix);
    }

    /** Centres the image on an axis where it is smaller than the view, else closes any gap. */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(image);
        // Example on a view 1000 wide with an image 1500 wide. Left at -600 and right at 900 gives
        // max(min(0, 600), 100) = 100, so the right edge moves to the view's edge. Left at 50
        // gives max(-50, -550) = -50, so the left edge moves back to 0.
        float dx = image.width() <= getWidth() ? (getWidth() - image.width()) / 2 - image.left
                : Math.max(Math.min(0, -image.left), getWidth() - image.right);
        float dy = image.height() <= getHeight() ? (getHeight() - image.height()) / 2 - image.top
                : Math.max(Math.min(0, -image.top), getHeight() - image.bottom);
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // When the first pointer lifts, the position is read from the pointer still down, so the
        // next move does not jump by the gap between the fingers.
        int pointer = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        float x = event.getX(pointer);
        float y = event.getY(pointer);
        // Moves are ignored while a pinch runs, but lastX and lastY still update below, so a pan
        // after the pinch starts from the current finger position.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress()) {
            matrix.postTranslate(x - lastX, y - lastY);
            keepInView();
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
