/*
 * Boots the app the way a user would, for looking at it rather than for checking it.
 * LaunchActivity is built first, and the intent it starts is handed to MainActivity so the main
 * screen gets the same extras. The main looper is then run for about a second before the screen is
 * read. printTexts walks the view tree and prints each shown text, and the decor view is drawn
 * into target/start.png. Native graphics mode gives that draw real pixels.
 */
package com.velsadex.todo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/** Starts the app as a user would (README: mvn -q test -Dtest=StartApp); not a test of its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Robolectric records the activity that LaunchActivity started instead of launching it, so
        // the test has to build that activity itself.
        Intent next = shadowOf(launch).getNextStartedActivity();
        System.out.println("LaunchActivity started: " + next.getComponent().getClassName());
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Twenty rounds of idling with 50 ms sleeps give background loads about one second to post
        // their results to the main thread before the screen is printed and drawn.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        View root = main.getWindow().getDecorView();
        System.out.println("On screen:");
        printTexts(root, "  ");
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen drawn to target/start.png");
    }

    private static void printTexts(View v, String indent) {
        // An invisible or gone view is skipped together with its whole subtree, so only what the
        // user could see is printed.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) System.out.println(indent + t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
