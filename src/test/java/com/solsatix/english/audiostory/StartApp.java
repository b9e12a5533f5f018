/*
 * Launches the app's home screen under Robolectric through AppHost, after the server, a Google
 * account and storage permission are set up, and waits until the story grid's adapter holds at
 * least one item. It then lays the window out at 480x800, prints each visible card's title and
 * text, and saves a PNG of the screen.
 */
package com.solsatix.english.audiostory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The start: launches the app under Robolectric against the server replacement and prints the
 * story cards shown. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.addGoogleAccount();
        AppHost.grantStorage();
        HomeActivity activity = new AppHost().registerServices().launch();
        final RecyclerView grid = activity.findViewById(R.id.rvListStory);
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getAdapter().getItemCount() > 0;
            }
        });
        // Measuring and laying out the decor view at exactly 480x800 gives the RecyclerView a
        // size, so it creates child views only for the cards that fit.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        // Only laid-out children are visited, so cards beyond the screen are not printed even when
        // the adapter holds them.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View card = grid.getChildAt(i);
            System.out.println(((TextView) card.findViewById(R.id.note_title)).getText() + ": "
                    + ((TextView) card.findViewById(R.id.note_text)).getText());
        }
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // folder does not exist.
        File file = new File("target/home.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
