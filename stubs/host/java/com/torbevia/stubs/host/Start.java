/*
 * The start: Robolectric as the host phone. It launches the app from its launcher intent
 * (SplashScreen, with LigazMobileApp as the application), with the analyzer stand-in switched on
 * and in range, lets the splash time pass and shows what the user then sees: the screen reached,
 * its visible texts, and a picture of it in target/start-screen.png. Run it with
 *     mvn -B test -Dtest=Start
 * It is not part of the test run.
 */
package com.torbevia.stubs.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbevia.stubs.analyzer.Analyzer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        Analyzer analyzer = new Analyzer();
        host.bluetoothOn();
        host.inRange(analyzer.install());
        host.allowPermissions();

        host.launch();
        System.out.println("Launched: " + host.current().getClass().getSimpleName());
        host.run(2500);

        Activity screen = host.current();
        System.out.println("Screen reached: " + screen.getClass().getSimpleName() + " - " + screen.getTitle());
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        System.out.println("Visible texts:");
        printTexts(root);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
        analyzer.close();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
