package com.velravia.evalet;

import android.app.Activity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host (Robolectric) from its launcher activity to the home
 * screen, printing each screen's text and drawing it to target/screens/. Run it with the
 * README's start command; the test suite does not pick it up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        final int[] step = {0};
        AppHarness.startToHome(new AppHarness.Screens() {
            @Override
            public void shown(Activity screen) throws Exception {
                String name = ++step[0] + "-" + screen.getClass().getSimpleName();
                System.out.println("== " + name + " ==");
                System.out.print(AppHarness.visibleText(screen));
                System.out.println("-> " + AppHarness.screenshot(screen, name));
            }
        });
    }
}
