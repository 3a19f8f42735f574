/*
 * Handles a tap on an album cell's delete button by asking for confirmation. It keeps the adapter,
 * the image URI and the grid position, and hands itself to ConfirmDeleteListener, which runs the
 * deletion if the positive button is pressed.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

class AlbumDeleteClickListener implements View.OnClickListener {
    final BUILD_CreationActivity.ImageAdapter adapter;
    final Uri imageUri;
    /**
     * Position captured when the cell was bound; it is passed unchanged to deleteImage on
     * confirmation.
     */
    final int position;

    AlbumDeleteClickListener(BUILD_CreationActivity.ImageAdapter imageAdapter, Uri uri, int i) {
        this.adapter = imageAdapter;
        this.imageUri = uri;
        this.position = i;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both buttons and tells them apart by the button id it receives.
        DialogInterface.OnClickListener confirmDeleteListener = new ConfirmDeleteListener(this);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.adapter.activity);
        builder.setMessage("Are you sure to delete?");
        builder.setPositiveButton("Yes", confirmDeleteListener);
        builder.setNegativeButton("No", confirmDeleteListener);
        builder.show();
    }
}
