package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import android.content.DialogInterface;

/**
 * Dialog callback for the single-image delete: -1 (positive) deletes, -2 (negative) only closes.
 */
class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AlbumDeleteClickListener listener;

    ConfirmDeleteListener(AlbumDeleteClickListener albumDeleteClickListener) {
        this.listener = albumDeleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (i != -2) {
            // Any other button value returns without dismissing the dialog.
            if (i != -1) {
                return;
            }
            AlbumDeleteClickListener albumDeleteClickListener = this.listener;
            // The Uri turns back into the stored file path, since list entries are plain paths.
            albumDeleteClickListener.adapter.deleteImage(String.valueOf(albumDeleteClickListener.imageUri), this.listener.position);
        }
        dialogInterface.dismiss();
    }
}
