package com.bu.unitedteamfree;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubs.AppServerReplacement;

/**
 * The app's start under Robolectric, its host here (not a test: mvn test does not run it).
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppServerReplacement server = AppHost.startServer(AppServerReplacement.readDataFile());
        try {
            AppHost.setDeviceId("start-device");
            AppHost.bindBilling(AppHost.unpaidBilling());
            Activity activity = AppHost.launch();
            final ViewPager pager = activity.findViewById(R.id.pager);
            boolean listed = pager != null && AppHost.waitFor(() -> {
                RecyclerView list = pager.findViewById(R.id.recycler_viewFree);
                return list != null && list.getChildCount() > 0;
            });

            System.out.println("== " + activity.getClass().getSimpleName() + (listed ? "" : " (no free tips arrived)"));
            if (pager != null) {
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
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty()) text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
