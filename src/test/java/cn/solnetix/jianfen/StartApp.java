/*
 * Walks a first-time start under Robolectric's native graphics on a 360dp by 720dp xhdpi screen:
 * splash, consent after the main looper idles 300 ms, then home, its practice card and the me tab.
 * For each screen it prints the texts found by the base test's texts helper and saves a PNG drawn
 * from the window's decor view.
 */
package cn.solnetix.jianfen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import cn.solnetix.jianfen.activity.SplashActivity;

/**
 * The README's start command (mvn -B test -Dtest=StartApp; left out of the plain test run): a
 * first-time user starts the app, agrees on the consent screen, reaches home and opens the "me"
 * tab. Each screen's texts are printed and its picture written under target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws IOException {
        System.out.println("Backend stand-in: " + System.getProperty("jianfen.server"));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("1-splash", splash);
        // Advances the main looper clock by 300 ms so the splash's delayed step runs and starts
        // the next screen.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Activity consent = next(splash);
        show("2-consent", consent);
        click(consent, R.id.llTSBottom1);
        Activity home = next(consent);
        waitFor(() -> true);
        show("3-home-first-run-guide", home);
        ((android.view.ViewGroup) home.findViewById(R.id.llExciseBg)).getChildAt(0).performClick();
        waitFor(() -> true);
        show("4-home-practice", home);
        click(home, R.id.llBottomTabTab3);
        waitFor(() -> true);
        show("5-home-me", home);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // 720 by 1440 pixels is 360dp by 720dp at xhdpi's factor of 2, matching the @Config
        // qualifiers, so the laid-out view fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1440, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1440);
        Bitmap bitmap = Bitmap.createBitmap(720, 1440, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is not checked; if the folder cannot be made, opening the file
        // throws instead.
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        // Line breaks inside texts are flattened, so each screen prints as one line of texts
        // separated by |.
        System.out.println("   " + String.join(" | ", texts(root)).replace("\n", " "));
        System.out.println("   picture: " + file.getPath());
    }
}
