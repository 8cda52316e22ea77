/*
 * Launches the app against the server replacement and prints where it lands: the activity's name
 * and, when a tab pager is shown, each tab's title, the texts of each row of the free list and the
 * marquee text. It then draws the whole window into a bitmap and saves it as
 * target/screenshot.png.
 */
package com.bu.unitedteamfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric, its host here, against the server replacement and the
 * Google Play billing stand-in (not a test: mvn test does not run it).
 * Run with: mvn -B test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        System.out.println("== " + activity.getClass().getSimpleName());
        final ViewPager pager = activity.findViewById(R.id.pager);
        if (pager != null) {
            // Waits until the free list has rows, since they come from the server's reply. An
            // activity without a pager is only named.
            waitFor(() -> ((RecyclerView) pager.findViewById(R.id.recycler_viewFree)).getChildCount() > 0);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                System.out.println("tab " + i + ": " + pager.getAdapter().getPageTitle(i));
            }
            RecyclerView list = pager.findViewById(R.id.recycler_viewFree);
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("row " + i + ": " + texts(list.getChildAt(i)));
            }
            System.out.println("marquee: " + ((TextView) pager.findViewById(R.id.tvAppMarquee)).getText());
        }

        View decor = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets draw paint real pixels into this bitmap, which takes the decor
        // view's size after layout.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
