/*
 * Stand-in for the CropImageView of the SimpleCropView library, which no registry reachable here
 * serves. Written from this app's calls alone: it shows the image fitted, with a crop frame of the
 * chosen ratio over it (the largest that fits, centred; FREE and FIT_IMAGE start at the whole
 * image). A drag inside the frame moves it, a drag at a corner resizes it, keeping the ratio unless
 * it is free. getCroppedBitmap() returns the image's own pixels under the frame.
 */
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    /**
     * This stub has no CUSTOM or CIRCLE mode, unlike the library's CropMode, which has both.
     */
    public enum CropMode { FREE, FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9 }

    public enum RotateDegrees { ROTATE_90D, ROTATE_M90D }

    private static final int MOVE = 4;

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    /** Where the fitted image lies in the view, and the crop frame inside it. */
    private final RectF imageRect = new RectF();
    private final RectF frame = new RectF();
    private final float touchRadius;
    private Bitmap bitmap;
    private CropMode cropMode = CropMode.FREE;
    private int customX, customY;
    /** 0 to 3 for a corner (top left, top right, bottom right, bottom left), MOVE, or -1. */
    private int dragged = -1;
    private float lastX, lastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        customX = 0;
        customY = 0;
        resetFrame();
    }

    /**
     * Here the mode stays as it was and the custom ratio overrides it until setCropMode clears it,
     * whereas the library's setCustomRatio also switches the mode to CUSTOM.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        customX = ratioX;
        customY = ratioY;
        resetFrame();
    }

    public void rotateImage(RotateDegrees degrees) {
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotation, true));
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        this.bitmap = bitmap;
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int left = Math.max(0, Math.round((frame.left - imageRect.left) * scale));
        int top = Math.max(0, Math.round((frame.top - imageRect.top) * scale));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(frame.width() * scale)));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(frame.height() * scale)));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** Width over height of the frame, or 0 when it is free. */
    private float ratio() {
        if (customX > 0 && customY > 0) {
            return customX / (float) customY;
        }
        switch (cropMode) {
            case FIT_IMAGE:
                return bitmap.getWidth() / (float) bitmap.getHeight();
            case SQUARE:
                return 1f;
            case RATIO_3_4:
                return 3f / 4f;
            case RATIO_4_3:
                return 4f / 3f;
            case RATIO_9_16:
                return 9f / 16f;
            case RATIO_16_9:
                return 16f / 9f;
            default:
                return 0f;
        }
    }

    private void resetFrame() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        float ratio = ratio();
        if (ratio > 0) {
            width = Math.min(width, height * ratio);
            height = width / ratio;
        }
        frame.set(imageRect.centerX() - width / 2, imageRect.centerY() - height / 2, imageRect.centerX() + width / 2, imageRect.centerY() + height / 2);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, shadePaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
                dragged = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) <= touchRadius) {
                        dragged = i;
                    }
                }
                if (dragged < 0 && frame.contains(x, y)) {
                    dragged = MOVE;
                }
                if (dragged < 0) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged == MOVE) {
                    float dx = Math.max(imageRect.left - frame.left, Math.min(x - lastX, imageRect.right - frame.right));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(y - lastY, imageRect.bottom - frame.bottom));
                    frame.offset(dx, dy);
                } else if (dragged >= 0) {
                    resize(x, y);
                }
                invalidate();
                break;
            default:
                dragged = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the dragged corner to (x, y) inside the image; the opposite corner stays. */
    private void resize(float x, float y) {
        boolean left = dragged == 0 || dragged == 3;
        boolean top = dragged < 2;
        float anchorX = left ? frame.right : frame.left;
        float anchorY = top ? frame.bottom : frame.top;
        float maxWidth = left ? anchorX - imageRect.left : imageRect.right - anchorX;
        float maxHeight = top ? anchorY - imageRect.top : imageRect.bottom - anchorY;
        float width = Math.min(Math.max(Math.abs(x - anchorX), touchRadius), maxWidth);
        float height = Math.min(Math.max(Math.abs(y - anchorY), touchRadius), maxHeight);
        float ratio = ratio();
        if (ratio > 0) {
            height = width / ratio;
            if (height > maxHeight) {
                height = maxHeight;
                width = height * ratio;
            }
        }
        frame.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }
}
