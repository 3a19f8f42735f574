package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Tells the camera where to write when external storage is not mounted: one row whose DATA column
 * is temp_photo.jpg in the app's files dir, the editor's tempFile in that case.
 */
public class PhotoContentProvider extends ContentProvider {
    public static final Uri contentUri = Uri.parse("content://galdetor.software.photo.frame.BuiildingPhotoEditor.photo");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every query gets this same single row, whatever its uri, projection or selection.
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        // Only a path: nothing here creates the file or checks that it exists.
        cursor.addRow(new Object[]{new File(getContext().getFilesDir(), "temp_photo.jpg").getPath()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing can be written here. Insert returns null, and delete and update report 0 rows.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
