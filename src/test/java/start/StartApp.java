/*
 * Finds the app's launcher activity through the package manager and starts it, or points it at a
 * file with a VIEW intent. It then alternates real-time sleeps with main-looper steps so both
 * background queues and UI callbacks get to run. Finally it lays the window out at a fixed phone
 * size, draws it into a bitmap, and walks the visible view tree to write one indented line per
 * view.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (not a test: surefire's default includes don't match it).
 * Launches the app's launcher activity under Robolectric with the real Application class,
 * optionally with a VIEW intent for -Dstart.file, lets it settle, and writes
 * -Dstart.out (default target/start) .png (screenshot) and .txt (shown views: class, id, text).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app, and get(0) takes the first launcher entry. It
        // throws IndexOutOfBoundsException if the manifest declares none.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        String file = System.getProperty("start.file", "");
        // An empty property keeps the launcher intent, pinned to the resolved class. Otherwise a
        // VIEW intent carries a file URI built from the absolute path, and setClass sends it
        // straight to the launcher activity whatever its intent filters say.
        Intent intent = file.isEmpty() ? launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(file).getAbsoluteFile())).setClass(RuntimeEnvironment.getApplication(), main);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(main, intent).setup();
        // Thirty rounds of a 100 ms sleep and a 100 ms idle give about 3 s to each side.
        for (int i = 0; i < 30; i++) {  // background queues run in real time, the main looper in steps
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        Activity activity = controller.get();
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // The window is measured with exact specs and laid out, so the screenshot and the bounds
        // in the text dump always come out at 1080x1920.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The class runs in NATIVE graphics mode, so drawing here produces real pixels.
        root.draw(new Canvas(bitmap));
        String out = System.getProperty("start.out", "target/start");
        // For the default "target/start" this creates "target". An existing folder is left as it
        // is.
        new File(out).getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(out + ".png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (PrintWriter txt = new PrintWriter(out + ".txt", "UTF-8")) {
            list(root, "", txt);
        }
    }

    private static void list(View view, String indent, PrintWriter out) {
        // Invisible and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() == View.NO_ID ? "" : " #" + idName(view);
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Each line has the form "android.widget.TextView #title \"Hi\" [0,48 1080x96]". Left and
        // top are relative to the parent.
        out.println(indent + view.getClass().getName() + id + text + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) list(group.getChildAt(i), indent + "  ", out);
        }
    }

    /**
     * Ids that do not come from resources, such as generated ones, make getResourceEntryName throw
     * Resources.NotFoundException, and the number itself is printed instead.
     */
    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
