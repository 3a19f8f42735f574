/*
 * Custom view holding one sticker bitmap and a Matrix that maps it into view coordinates. The
 * first draw or touch after setBitmap places the sticker centred at half the view's smaller side.
 * After that, gestures only post-multiply the matrix. Each draw and each touch recompute the four
 * corner points from the matrix, and those corners drive both the border and handle drawing and
 * the handle hit tests. Remove, select and bring-to-front requests go to the OperationListener.
 * The owner decides whether to call setInEdit; this view never changes inEdit itself.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.c.b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * One sticker over the photo. In edit it shows a border with a delete handle (red, top left) and a
 * rotate/scale handle (blue, bottom right); a drag inside the sticker moves it.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onRemove();

        void onBringToFront(StickerView stickerView);

        void onSelected(StickerView stickerView);
    }

    /**
     * The gesture mode is chosen on ACTION_DOWN and kept until UP or CANCEL. MOVE drags the
     * sticker; ROTATE scales and rotates it around its centre.
     */
    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int ROTATE = 2;

    private final Matrix matrix = new Matrix();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint deletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rotatePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The bitmap's corners in view coordinates: top left, top right, bottom right, bottom left. */
    private final float[] corners = new float[8];
    private final float handleRadius;
    private Bitmap bitmap;
    private boolean inEdit;
    /**
     * False until place has set the starting matrix; setBitmap clears it so a new bitmap is placed
     * afresh.
     */
    private boolean placed;
    private int mode = NONE;
    private float lastX, lastY;
    private OperationListener operationListener;

    public StickerView(Context context) {
        super(context);
        // 12 dp converted to pixels. The hit test allows 1.5 times this, so a touch within 18 dp
        // of a handle counts.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
        rotatePaint.setColor(Color.BLUE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        placed = false;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /** Centred, at half the view's smaller side. */
    private void place() {
        if (placed || bitmap == null || getWidth() == 0) {
            return;
        }
        // Example: a view of 1080 × 1920 and a bitmap of 400 × 200 give min(2.7, 9.6) × 0.5 =
        // 1.35. The sticker is drawn 540 × 270 with its top left at (270, 825).
        float scale = 0.5f * Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    private void updateCorners() {
        place();
        // Bitmap-space corners in the same order as corners: top left, top right, bottom right,
        // bottom left.
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(corners, points);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        updateCorners();
        canvas.drawBitmap(bitmap, matrix, null);
        if (inEdit) {
            // Steps through coordinate pairs; the modulo joins the last corner back to the first
            // to close the border.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(corners[i], corners[i + 1], corners[(i + 2) % 8], corners[(i + 3) % 8], borderPaint);
            }
            canvas.drawCircle(corners[0], corners[1], handleRadius, deletePaint);
            canvas.drawCircle(corners[4], corners[5], handleRadius, rotatePaint);
        }
    }

    /**
     * corner is the index of an x value in corners: 0 for the delete handle, 4 for the rotate
     * handle.
     */
    private boolean onHandle(int corner, float x, float y) {
        return Math.hypot(x - corners[corner], y - corners[corner + 1]) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back into bitmap space, so the hit test follows rotation and scale
        // exactly rather than using a bounding box.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // Places the sticker if needed and refreshes the corners, since otherwise only onDraw
        // updates them.
        updateCorners();
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The delete handle is tested first, so a touch on it never starts a drag. The
                // early return leaves mode and the last position unchanged.
                if (inEdit && onHandle(0, x, y)) {
                    if (operationListener != null) {
                        operationListener.onRemove();
                    }
                    return true;
                }
                if (inEdit && onHandle(4, x, y)) {
                    mode = ROTATE;
                } else if (onBitmap(x, y)) {
                    if (operationListener != null) {
                        // A touch on a sticker that is not in edit reports it as selected. Every
                        // hit on the bitmap also asks to bring it to front.
                        if (!inEdit) {
                            operationListener.onSelected(this);
                        }
                        operationListener.onBringToFront(this);
                    }
                    mode = MOVE;
                } else {
                    // Returning false for a touch outside the sticker lets the event go on to the
                    // views below it, so another sticker there can take it.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == ROTATE) {
                    // The midpoint of the top-left to bottom-right diagonal is the bitmap's centre
                    // under any rotation or scale.
                    float centerX = (corners[0] + corners[4]) / 2;
                    float centerY = (corners[1] + corners[5]) / 2;
                    // Ratio of the finger's distance from the centre now to its distance at the
                    // previous event. Moving from 100 px to 120 px away scales by 1.2.
                    float scale = (float) (Math.hypot(x - centerX, y - centerY) / Math.hypot(lastX - centerX, lastY - centerY));
                    // Angle swept around the centre since the previous event, converted to degrees
                    // for postRotate.
                    double degrees = Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(lastY - centerY, lastX - centerX));
                    matrix.postScale(scale, scale, centerX, centerY);
                    matrix.postRotate((float) degrees, centerX, centerY);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        // Stored after every event that reaches here, so each MOVE applies only the change since
        // the previous event.
        lastX = x;
        lastY = y;
        return true;
    }
}
