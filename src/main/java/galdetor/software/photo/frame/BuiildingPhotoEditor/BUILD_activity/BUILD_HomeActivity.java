/*
 * Launcher screen with two click handlers. Each starts one activity with a plain Intent and no
 * extras: the frame grid to begin a new photo, or the creation screen for saved images.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: starts a new photo on the frame grid, or opens the saved images.
 */
public class BUILD_HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build_activity_home);
    }

    /**
     * Takes the clicked View only to fit the click-handler signature; the view is not read.
     */
    public void clickStart(View view) {
        startActivity(new Intent(getApplicationContext(), BUILD_FrameActivity.class));
    }

    public void clickCreation(View view) {
        startActivity(new Intent(getApplicationContext(), BUILD_CreationActivity.class));
    }
}
