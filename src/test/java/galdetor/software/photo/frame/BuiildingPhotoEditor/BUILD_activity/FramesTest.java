/*
 * Robolectric tests of navigation from the launcher's home screen and the frame grid, and of the
 * editor's frame panel. Screens are opened the way the app opens them: Screens.follow asserts
 * which activity was started, then builds it from that very intent. The shown frame is checked by
 * comparing drawable constant states. The selected frame is checked by which row's marker is
 * visible.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity;

import galdetor.software.photo.frame.BuiildingPhotoEditor.R;

import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.editor;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.follow;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.open;
import static galdetor.software.photo.frame.BuiildingPhotoEditor.BUILD_activity.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesTest {

    @Test
    public void launcherOpensHomeWhoseButtonsOpenFramesAndCreations() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launch intent must resolve to the home screen.
        assertEquals(BUILD_HomeActivity.class.getName(), launch.getComponent().getClassName());
        BUILD_HomeActivity home = Robolectric.buildActivity(BUILD_HomeActivity.class, launch).setup().get();
        // Both buttons are clicked on one home instance. follow takes each started intent in turn,
        // so the second check sees only the creations screen.
        home.findViewById(R.id.btnStart).performClick();
        follow(home, BUILD_FrameActivity.class);
        home.findViewById(R.id.btnCreation).performClick();
        follow(home, BUILD_CreationActivity.class);
    }

    @Test
    public void tappingFrameOpensEditorShowingItWithItsRowMarked() {
        RecyclerView grid = open(BUILD_FrameActivity.class).findViewById(R.id.recyclerView);
        // Twelve frames, shown in two columns.
        assertEquals(12, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());

        // editor(4) taps the fifth grid cell. The editor must show build_bg5, the resource
        // numbered one above the index, and mark row 4 and no other row in its own panel.
        BUILD_MainActivity editor = editor(4);
        assertShows(editor.findViewById(R.id.imageView), R.drawable.build_bg5);
        RecyclerView panel = editor.findViewById(R.id.recyclerViewFrame);
        for (int i = 0; i < 12; i++) {
            assertEquals(i == 4, row(panel, i).findViewById(R.id.imageViewSelected).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void framePanelTogglesReplacesFrameAndBackClosesPanelsFirst() {
        BUILD_MainActivity editor = editor(0);
        RecyclerView framePanel = editor.findViewById(R.id.recyclerViewFrame);
        RecyclerView filterPanel = editor.findViewById(R.id.recyclerViewFilter);
        // A filter panel left open must be hidden when the frame panel opens, and the frame panel
        // slides in with an animation.
        filterPanel.setVisibility(View.VISIBLE);
        editor.clickFrame(null);
        assertEquals(View.VISIBLE, framePanel.getVisibility());
        assertEquals(View.GONE, filterPanel.getVisibility());
        assertTrue(framePanel.getAnimation() != null);

        // Picking row 7 in the panel swaps the picture to build_bg8 and moves the marker to that
        // row.
        row(framePanel, 7).findViewById(R.id.imageView).performClick();
        assertShows(editor.findViewById(R.id.imageView), R.drawable.build_bg8);
        assertEquals(View.VISIBLE, row(framePanel, 7).findViewById(R.id.imageViewSelected).getVisibility());

        // The second click closes the panel and the third opens it again. Back then only closes
        // the panel, and a second Back finishes the editor.
        editor.clickFrame(null);
        assertEquals(View.GONE, framePanel.getVisibility());
        editor.clickFrame(null);
        editor.onBackPressed();
        assertEquals(View.GONE, framePanel.getVisibility());
        assertTrue(!editor.isFinishing());
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
    }

    /**
     * Drawables loaded from one resource share a ConstantState, so assertSame tells whether the
     * ImageView holds that resource without comparing pixels.
     */
    static void assertShows(ImageView view, int drawable) {
        assertSame(view.getContext().getDrawable(drawable).getConstantState(), view.getDrawable().getConstantState());
    }
}
