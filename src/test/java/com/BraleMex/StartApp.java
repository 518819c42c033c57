/*
 * Launches the app's entry screen the way a device would and reports its state as text and as an
 * image. The launcher class is resolved from the manifest's launch intent and started with that
 * intent. It then gets about a second of real and looper time so that background loading can post
 * its results before the action bar, tabs and list rows are printed. The screenshot draws the
 * decor view into a bitmap, which relies on the native graphics mode set on the class.
 */
package com.BraleMex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.BraleMex.logic.CallRecordAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, not a test: launches the manifest's launcher activity under Robolectric (the host
 * here), prints what its screen shows and writes a screenshot to target/screen.png. Recordings
 * already in the app's folders are listed; there are none in a fresh run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The cast on the next line expects this class to be MainActivity2; any other launcher
        // fails there with a ClassCastException.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity2 activity = (MainActivity2) Robolectric.buildActivity(launcher, launch).setup().get();
        // 100 rounds of a 10 ms sleep followed by draining the main looper let worker threads
        // finish and their posted results run.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Launcher: " + launcher.getName());
        System.out.println("Bar: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle()
                + " | " + activity.getSupportActionBar().getSubtitle());
        ViewPager pager = activity.findViewById(com.CRFree.R.id.pager);
        StringBuilder tabs = new StringBuilder("Tabs:");
        // The selected tab is wrapped in brackets, so three tabs with the second one selected
        // print as "Tabs: A [B] C".
        for (int i = 0; i < pager.getAdapter().getCount(); i++)
            tabs.append(i == pager.getCurrentItem() ? " [" : " ").append(pager.getAdapter().getPageTitle(i)).append(i == pager.getCurrentItem() ? "]" : "");
        System.out.println(tabs);
        CallRecordAdapter rows = activity.getCurrentFragment().getRecordAdapter();
        System.out.println("Rows: " + rows.getCount());
        for (int i = 0; i < rows.getCount(); i++)
            System.out.println("  " + rows.getItem(i).getName() + "  " + rows.getItem(i).getPhoneNumber() + "  " + rows.getItem(i).getDuration());

        View root = activity.getWindow().getDecorView();
        // Setup has already laid out the decor view, so its width and height give the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
