package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.net.Uri;

/**
 * Values handed from one screen to the next through static fields instead of Intent extras.
 */
public class SharedState {
    /** Drawable of the frame picked on the frame grid, shown over the photo in the editor. */
    public static int selectedFrame;
    /** Position of that frame, marked in the editor's frame list. */
    public static int selectedFrameIndex;
    /** Path of the image the crop screen was opened on. */
    public static String selectedImagePath;
    /** Path of the PNG the editor saved last, shown and shared by the share screen. */
    public static String imagePath;
    /** Saved image picked in the album, shown by the full-image screen. */
    public static Uri selectedImageUri;
}
