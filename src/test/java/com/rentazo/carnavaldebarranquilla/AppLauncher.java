/*
 * Runs MainActivity through its tabs under Robolectric's native graphics on a 360x640dp xhdpi
 * screen, so each capture is real pixels at 720x1280. Each pass switches the pager, waits, lays
 * out and draws the decor view into a bitmap, writes the bitmap, then walks the tab's view tree
 * for text.
 */
package com.rentazo.carnavaldebarranquilla;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentazo.carnavaldebarranquilla.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command, not a test: does the host's part only. It builds MainActivity as
 * Robolectric does, lets the main looper run while the tabs load from the servers, then saves a
 * PNG of each of the five tabs in target/screenshots and prints the texts each shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        File dir = new File("target/screenshots");
        dir.mkdirs();
        for (int tab = 0; tab < 5; tab++) {
            // Passing false switches the page without animation, so the wait below is spent on
            // loading rather than scrolling.
            activity.mViewPager.setCurrentItem(tab, false);
            // The first tab gets 6000 ms and each later tab 2000 ms.
            Wait.idle(tab == 0 ? 6000 : 2000);
            View root = activity.getWindow().getDecorView();
            // Measuring and laying out again at the current size brings in the content that
            // arrived during the wait before drawing.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Every tab needs a custom view with a tabTitle TextView, or this line throws.
            CharSequence title = ((TextView) activity.mTabIndicator.getTabAt(tab).getCustomView()
                    .findViewById(R.id.tabTitle)).getText();
            // The title goes into the file name, as in tab0-<title>.png.
            File png = new File(dir, "tab" + tab + "-" + title + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("== Tab " + tab + " (" + title + "): " + png);
            // This takes the fragment manager's list to be in tab order, index for index.
            printTexts(activity.getSupportFragmentManager().getFragments().get(tab).getView());
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, even a child that is itself
        // VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed, and a view that is also a ViewGroup still has its children
        // walked.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
