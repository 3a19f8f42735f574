package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Text screen: Done draws the typed text into a transparent bitmap just big enough for it and
 * returns it through the static savedDrawable with RESULT_OK.
 */
public class BUILD_EditTextActivity extends AppCompatActivity {
    /**
     * Read by the caller after a RESULT_OK result, like the sticker screen's stickerDrawable.
     */
    public static Drawable savedDrawable;
    EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity_edit_text);
        editText = findViewById(R.id.editText);
        findViewById(R.id.backPress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Blank or whitespace-only text only shows a toast; the screen stays open and savedDrawable
     * keeps its old value.
     */
    public void clickDone(View view) {
        String text = editText.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, "Please enter some text", Toast.LENGTH_SHORT).show();
            return;
        }
        // Drawn in the EditText's own size and colour.
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(editText.getTextSize());
        paint.setColor(editText.getCurrentTextColor());
        // The width is the text's advance rounded up, so the last glyph is not cut off at the
        // bitmap's edge.
        int width = (int) Math.ceil(paint.measureText(text));
        // Ascent is negative, so this is the full line height; ascent -37.1 and descent 9.8 give
        // ceil(46.9) = 47.
        int height = (int) Math.ceil(paint.descent() - paint.ascent());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // A baseline at -ascent puts the top of the tallest glyph at y 0.
        new Canvas(bitmap).drawText(text, 0, -paint.ascent(), paint);
        // Set before the result so the caller finds it as soon as RESULT_OK arrives.
        savedDrawable = new BitmapDrawable(getResources(), bitmap);
        setResult(RESULT_OK);
        finish();
    }
}
