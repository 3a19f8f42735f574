/*
 * Answers the single-image delete dialog by calling deleteImage with the URI and position held by
 * the AlbumDeleteClickListener that opened it.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import android.content.DialogInterface;

/**
 * Dialog callback for the single-image delete: the positive button deletes, the negative one
 * only closes.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AlbumDeleteClickListener listener;

    ConfirmDeleteListener(AlbumDeleteClickListener albumDeleteClickListener) {
        this.listener = albumDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i != DialogInterface.BUTTON_NEGATIVE) {
            if (i != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            // String.valueOf gives back the exact string the URI was parsed from, e.g. /dir/a.jpg,
            // which deleteImage opens as a File.
            this.listener.adapter.deleteImage(String.valueOf(this.listener.imageUri), this.listener.position);
        }
        dialogInterface.dismiss();
    }
}
