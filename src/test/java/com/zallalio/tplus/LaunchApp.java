/*
 * Starts the app's launcher activity under Robolectric with native graphics, prints the visible
 * texts of its window and saves a picture of it. The launcher is found by resolving a
 * main/launcher intent limited to the app's own package. The activity is then built with setup()
 * and the main looper is idled, so posted startup work has run. After that, printTexts walks the
 * decor view and the same view is drawn into a bitmap.
 */
package com.zallalio.tplus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher would: mvn -q -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * Prints the texts on the first screen and saves target/launch.png. No Surefire pattern matches
 * this name, so the normal test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // If the package declares no launcher activity, the list is empty and get(0) throws, so
        // the run stops here.
        ResolveInfo info = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        Class<? extends android.app.Activity> launcher =
                Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class);
        // setup() carries the activity through create, start, resume and visible, so the decor
        // view is laid out before it is measured below. The launcher intent is handed in as the
        // activity's own intent.
        android.app.Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs messages queued during startup, so texts set from posted work are in place before
        // printing.
        ShadowLooper.idleMainLooper();

        View decor = activity.getWindow().getDecorView();
        System.out.println("Launcher activity: " + launcher.getName());
        printTexts(decor);

        // The bitmap takes the decor view's laid-out size, and draw paints the whole view tree
        // onto it.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, which under Maven is the
        // project folder that holds target.
        File png = new File("target/launch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first. It prints a TextView's text, or its hint in brackets when the
     * text is empty. For any other view it prints the content description in parentheses.
     */
    private static void printTexts(View view) {
        // Returning before the recursion skips an invisible or gone view together with all of its
        // children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView with no hint prints nothing but is still descended into if it is a
            // group.
            if (text.getText().length() > 0) System.out.println("  " + text.getText());
            else if (text.getHint() != null) System.out.println("  [" + text.getHint() + "]");
        } else if (view.getContentDescription() != null) {
            System.out.println("  (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
