/*
 * Runs the app's start path as a test so its screen can be inspected. It sets the busnavi.server
 * property to the local server's address, then builds the launcher activity. Each activity that
 * the previous one started is built in turn, until none is left. After each start, the main looper
 * and background work get time to settle. At the end it prints the visible texts of the last
 * activity and draws its decor view into target/start.png; NATIVE graphics mode is what lets the
 * drawing produce real pixels.
 */
package jp.co.privivik.busnavi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start, with Robolectric as the host: starts the stand-in server, points the app at it,
 * launches the activity the manifest names for MAIN/LAUNCHER (and each one it starts, as the
 * system would), lets the main looper settle, prints the texts on screen and saves a screenshot
 * to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        // Set before any activity is built, so the app reads the server address when it first
        // needs it.
        System.setProperty("busnavi.server", server.url());
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Follows the chain of recorded starts; activity keeps the last one built, so the
        // screenshot shows where the chain ends.
        while (intent != null) {
            System.out.println("== start " + intent);
            // An intent with no component names no class to build, so it is only printed and the
            // loop moves to the next recorded start.
            if (intent.getComponent() != null) {
                activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup().get();
                settle();
            }
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, which the w360dp-h640dp-xhdpi
        // qualifiers set.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /**
     * Thirty rounds, each with 100 ms of looper time and a 50 ms real sleep: about 3 s of app time
     * and 1.5 s of wall time. The sleep lets background threads post results that the next idle
     * then runs.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view) {
        // A view that is not visible ends the walk for its whole subtree, so hidden screens and
        // tabs print nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
