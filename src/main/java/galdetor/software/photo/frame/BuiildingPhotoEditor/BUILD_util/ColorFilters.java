/*
 * Preset photo filters. Each public method either clears the view's colour filter or passes fixed
 * numbers to apply, which builds one ColorMatrix and sets it as the ImageView's colour filter.
 * Setting a filter replaces the previous one, so presets never stack. The saturation, contrast,
 * channel scale and offset arguments are combined as described on apply.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's photo filters, each a colour matrix set on the ImageView that shows the photo.
 */
public class ColorFilters {

    /**
     * Sets saturation first, then per channel: out = in * scale * contrast + pivot + offset, where
     * the pivot keeps mid grey (128) in place when the contrast changes.
     */
    private static void apply(ImageView imageView, float saturation, float contrast,
                              float red, float green, float blue,
                              float redOffset, float greenOffset, float blueOffset) {
        // With contrast 1.6 the pivot is 128 × -0.6 = -76.8. A channel at 128 maps to 204.8 - 76.8
        // = 128, while 200 maps to 243.2. With contrast 1 the pivot is 0.
        float pivot = 128f * (1f - contrast);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 makes every channel the same grey, 1 leaves colour unchanged, and values
        // above 1 strengthen it.
        matrix.setSaturation(saturation);
        // postConcat makes this matrix run after the saturation step, so the channel scales tint
        // the already saturated or greyed colour. The alpha row passes alpha through unchanged.
        matrix.postConcat(new ColorMatrix(new float[]{
                red * contrast, 0, 0, 0, pivot + redOffset,
                0, green * contrast, 0, 0, pivot + greenOffset,
                0, 0, blue * contrast, 0, pivot + blueOffset,
                0, 0, 0, 1, 0}));
        // The colour filter clamps results outside 0 to 255, so large offsets saturate rather than
        // wrap.
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    public static void noFilter(ImageView imageView) {
        imageView.clearColorFilter();
    }

    public static void grayscale(ImageView imageView) {
        apply(imageView, 0f, 1f, 1f, 1f, 1f, 0, 0, 0);
    }

    public static void desaturate(ImageView imageView) {
        apply(imageView, 0.4f, 1f, 1f, 1f, 1f, 0, 0, 0);
    }

    public static void dusk(ImageView imageView) {
        apply(imageView, 0.8f, 1f, 1f, 0.8f, 1.05f, -10, -25, 5);
    }

    public static void highContrast(ImageView imageView) {
        apply(imageView, 1f, 1.6f, 1f, 1f, 1f, 0, 0, 0);
    }

    public static void mediumContrast(ImageView imageView) {
        apply(imageView, 1f, 1.3f, 1f, 1f, 1f, 0, 0, 0);
    }

    public static void brighten(ImageView imageView) {
        apply(imageView, 1f, 1f, 1f, 1f, 1f, 40, 40, 40);
    }

    public static void boostWithShadows(ImageView imageView) {
        // Saturation 1.4 and contrast 1.2 around mid grey, then -20 on every channel: mid grey 128
        // ends at 108.
        apply(imageView, 1.4f, 1.2f, 1f, 1f, 1f, -20, -20, -20);
    }

    public static void film(ImageView imageView) {
        apply(imageView, 0.8f, 0.9f, 1.05f, 1f, 0.9f, 10, 5, 0);
    }

    public static void dimTint(ImageView imageView) {
        apply(imageView, 1f, 1f, 0.7f, 0.75f, 0.85f, 0, 0, 0);
    }

    public static void shadowTint(ImageView imageView) {
        apply(imageView, 1f, 0.9f, 1f, 1f, 1f, 0, 10, 40);
    }

    public static void soft(ImageView imageView) {
        apply(imageView, 0.9f, 0.8f, 1f, 1f, 1f, 20, 20, 20);
    }

    public static void highlightTint(ImageView imageView) {
        apply(imageView, 1f, 1f, 1.1f, 1.05f, 0.85f, 0, 0, 0);
    }

    public static void retro(ImageView imageView) {
        apply(imageView, 0.5f, 0.85f, 1.1f, 0.95f, 0.75f, 15, 5, -5);
    }

    /** Sepia: grey first, then brown. */
    public static void vintage(ImageView imageView) {
        // Saturation 0 first makes all channels equal, so the unequal scales and offsets then tint
        // the grey. A grey of 100 becomes red 120, green 95, blue 65.
        apply(imageView, 0f, 1f, 1f, 0.85f, 0.65f, 20, 10, 0);
    }

    public static void warm(ImageView imageView) {
        apply(imageView, 1f, 1f, 1.15f, 1f, 0.85f, 0, 0, 0);
    }

    public static void cool(ImageView imageView) {
        apply(imageView, 1f, 1f, 0.85f, 1f, 1.15f, 0, 0, 0);
    }

    public static void vivid(ImageView imageView) {
        apply(imageView, 1.8f, 1f, 1f, 1f, 1f, 0, 0, 0);
    }

    /** Lower contrast with lifted blacks. */
    public static void fade(ImageView imageView) {
        // Contrast 0.7 gives a pivot of 38.4, and with the offset of 30, black maps to 68.4 while
        // 255 maps to 246.9.
        apply(imageView, 0.8f, 0.7f, 1f, 1f, 1f, 30, 30, 30);
    }
}
