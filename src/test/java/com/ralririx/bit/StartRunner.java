/*
 * Runs as a JUnit test but works as a command: it reads system properties, starts one or two
 * activities under Robolectric and lets the main looper run in real time. It then reports the
 * shown activity, any activity it started next, its visible texts and a PNG screenshot on standard
 * output. launch builds and resumes an activity from an intent's component, and printTexts walks
 * the view tree.
 */
package com.ralririx.bit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: launches the manifest's launcher activity, and then the activity named
 * by -Dactivity=..., with string extras from -Dextras=key=value;key=value (as the engine or the system
 * would start it), lets it run for -Dseconds, prints the texts on screen and saves a screenshot
 * under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

    @Test
    public void start() throws Exception {
        android.app.Application context = RuntimeEnvironment.getApplication();
        String name = System.getProperty("activity", "");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // An activity named with a leading dot, such as ".activity.MainActivity", gets the app's
        // package prepended; storage permissions are granted before the launcher starts.
        if (!name.isEmpty()) {
            // the engine starts the other screens from inside the launcher, which comes first
            shadowOf(context).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            launch(intent);
            intent = new Intent().setClassName(context, name.startsWith(".") ? "com.ralririx.bit" + name : name);
        }
        // Pairs are split on ";" and then at the first "=", so "a=b=c" gives key a and value
        // "b=c". An empty property or a pair starting with "=" is skipped, since eq must be above
        // 0.
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        ActivityController<? extends Activity> controller = launch(intent);
        // Defaults to 3 seconds; the main looper is idled every 50 ms so posted and delayed work
        // runs while real time passes.
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "3"));
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Activity shown = controller.get();
        Intent next = shadowOf(shown).getNextStartedActivity();
        System.out.println("== " + shown.getClass().getName() + (shown.isFinishing() ? " (finishing)" : ""));
        if (next != null) System.out.println("== started next: " + next);
        View root = shown.getWindow().getDecorView();
        printTexts(root, "");
        // There is no real window to size the views, so the tree is measured and laid out at 480
        // by 800, the same size as the bitmap it is drawn into.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The file is named after the shown activity's simple class name and written into target,
        // which must already exist.
        File file = new File("target", "screen-" + shown.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        // The component's class is loaded by name; asSubclass throws ClassCastException if it is
        // not an Activity. setup() runs create, start and resume.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void printTexts(View view, String indent) {
        // An INVISIBLE or GONE view hides its whole subtree, so nothing under it is printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, adding one space of indent per level; any TextView subclass with text,
            // buttons included, is printed.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent + " ");
        }
    }
}
