/*
 * Launches the phone or watch app under Robolectric the way the home screen would, prints the
 * texts its first screen shows and saves a PNG of that screen. The -Dstart property picks the app,
 * launcherActivity maps it to a class name, and the manifest is checked for that class as a
 * launcher entry before the activity is built. printTexts then walks the view tree, and the decor
 * view is drawn into a bitmap that is written into the build folder.
 */
package de.brimetia.network;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command (README): starts an app the way the launcher does, prints the texts its screen
 * shows and writes a picture of the screen to start-&lt;app&gt;.png in the build folder.
 * <pre>mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=phone|watch]</pre>
 * The normal test run leaves it out (surefire excludes in pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** The launcher activity of each app. */
    private static String launcherActivity(String app) {
        // Any value other than phone or watch throws, so a mistyped -Dstart fails before anything
        // is launched.
        switch (app) {
            case "phone":
                return "de.brimetia.network.ActivityMain";
            case "watch":
                return "de.brimetia.network.WearMain";
            default:
                throw new IllegalArgumentException("-Dstart=" + app + ": use phone or watch");
        }
    }

    @Test
    public void start() throws Exception {
        // With no -Dstart given, the phone app is started.
        String app = System.getProperty("start", "phone");
        String wanted = launcherActivity(app);
        Context context = RuntimeEnvironment.getApplication();

        // The launcher's intent, resolved against the manifest
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        // Lists every activity of this package that the manifest declares for MAIN/LAUNCHER; only
        // an entry whose full class name equals wanted is used.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launch, 0);
        String activityName = null;
        for (ResolveInfo info : found) {
            if (info.activityInfo.name.equals(wanted)) {
                activityName = info.activityInfo.name;
            }
        }
        // Fails when the chosen app's activity is not a launcher entry, e.g. -Dstart=watch with no
        // launcher entry for WearMain.
        assertNotNull("no MAIN/LAUNCHER activity " + wanted + " in the manifest", activityName);
        // Makes the intent explicit, so the activity receives the same component the launcher
        // would name.
        launch.setClassName(context, activityName);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(activityName);
        // setup() runs the activity through create, start and resume, and idling the main looper
        // runs work it posted, so the screen shows its loaded state.
        Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("=== " + app + " app: " + activity.getClass().getSimpleName() + " ===");
        printTexts(root);

        // createBitmap rejects a zero width or height, so this needs setup() to have laid out the
        // window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // <build folder>/test-classes/robolectric.properties
        File buildDir = new File(ClassLoader.getSystemResource("robolectric.properties").toURI()).getParentFile().getParentFile();
        File png = new File(buildDir, "start-" + app + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen picture: " + png.getPath() + " ===");
    }

    /** Prints each text that is visible on the screen, in layout order. */
    private static void printTexts(View view) {
        // A view that is not shown or has no visible area on screen is skipped along with its
        // whole subtree.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank or whitespace-only texts are not printed.
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(text);
            }
        } else if (view.getContentDescription() != null && view.isClickable()) {
            System.out.println("[" + view.getContentDescription() + "]");
        }
        // Children are visited depth-first in child index order, which gives the printed order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
