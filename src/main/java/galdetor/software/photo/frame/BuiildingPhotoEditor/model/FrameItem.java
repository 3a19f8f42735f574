package galdetor.software.photo.frame.BuiildingPhotoEditor.model;

/**
 * One frame of the frame lists: the full frame drawn over the photo and its thumbnail.
 */
public class FrameItem {
    private final int frameRes;
    private final int thumbRes;

    /**
     * Fixed at construction; frameRes is drawn over the photo, and thumbRes is what the lists
     * show.
     */
    public FrameItem(int frameRes, int thumbRes) {
        this.frameRes = frameRes;
        this.thumbRes = thumbRes;
    }

    public int getFrameRes() {
        return frameRes;
    }

    public int getThumbRes() {
        return thumbRes;
    }
}
