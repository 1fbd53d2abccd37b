/*
 * Renders in Robolectric's native graphics mode, so drawing the decor view into a bitmap gives
 * real pixels. The started class is not fixed in the code: it is read from the manifest's launch
 * intent, so the output follows whatever activity the manifest names.
 */
package my.teltevia.oneworks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.RuntimeEnvironment.getApplication;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import my.teltevia.oneworks.services.BaseActivity;

/**
 * Starts the app as a user would: the manifest's launcher activity under Robolectric, with the
 * stub server running and one location fix; writes target/start.png and prints the texts on
 * screen. Run it with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = getApplication().getPackageManager()
                .getLaunchIntentForPackage(getApplication().getPackageName());
        // The launch intent names the class only as a string, so the class is loaded by name and
        // cast without a check, which is why unchecked warnings are suppressed.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        // fix takes a BaseActivity, so a launcher activity of any other kind starts without a
        // location fix.
        if (activity instanceof BaseActivity) {
            fix((BaseActivity) activity, KL_LATITUDE, KL_LONGITUDE);
        }
        // The wait ends once a dialog appears or after about three seconds, so a start that raises
        // no dialog still gets its screenshot.
        final long until = System.currentTimeMillis() + 3000;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null || System.currentTimeMillis() > until;
            }
        });

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws if either
        // side is 0, so the window must already be laid out by setup.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + type.getSimpleName() + "; screen written to target/start.png. Texts on screen:");
        print(root);
        // A dialog draws in its own window, outside the activity's decor view, so its texts are
        // printed separately and only while it is still showing.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Walks the view tree depth first. A view that is not VISIBLE is skipped together with all its
     * children, and empty texts are left out.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
