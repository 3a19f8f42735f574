/*
 * Robolectric entry point that starts whichever activity the manifest marks as the launcher, found
 * through the package manager rather than a fixed class. It prints the text of every shown
 * TextView in the window, then renders the whole decor view into a PNG. The output path is
 * relative to the working directory, so a target directory must already exist there or the
 * FileOutputStream throws.
 */
package galdetor.software.photo.frame.BuiildingPhotoEditor;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric is its host (README: the start command; not part of the
 * test run): opens the launcher activity from the manifest, prints the texts on its screen and
 * saves its window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Loads the class named in the launch intent's component; asSubclass throws if it is not
        // an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity from create through resume, and visible attaches its window so
        // the views are laid out and have a size.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
        System.out.println("Started " + screen.getSimpleName());
        View window = activity.getWindow().getDecorView();
        printTexts(window);
        // A window not yet laid out would have width or height 0, and createBitmap throws on a
        // zero size.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/start.png");
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so texts inside hidden or gone containers are skipped.
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks the tree depth first, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
