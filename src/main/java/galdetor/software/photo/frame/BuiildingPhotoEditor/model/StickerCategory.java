package galdetor.software.photo.frame.BuiildingPhotoEditor.model;

/**
 * A sticker category: the assets folder that holds its stickers and the icon of its tab.
 */
public class StickerCategory {
    private final String folder;
    private final int icon;

    /**
     * Fixed at construction; getFolder returns the name exactly as it was given.
     */
    public StickerCategory(String folder, int icon) {
        this.folder = folder;
        this.icon = icon;
    }

    public String getFolder() {
        return folder;
    }

    public int getIcon() {
        return icon;
    }
}
