/*
 * Runs the whole start from the launcher to HomeActivity twice and checks which screens appeared:
 * the first launch passes through the splash and the guide, and a later one goes from the splash
 * straight home. start clears screens and then records the class of each shown screen in order, so
 * each run is checked on its own.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.SplashActivity;
import com.velravia.evalet.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final List<Class<?>> screens = new ArrayList<Class<?>>();

    private HomeActivity start() throws Exception {
        screens.clear();
        return AppHarness.startToHome(new AppHarness.Screens() {
            @Override
            public void shown(Activity screen) {
                screens.add(screen.getClass());
            }
        });
    }

    @Test
    public void firstLaunchShowsTheGuideThenHomeAndLaterLaunchesGoStraightHome() throws Exception {
        // No launch advert is running (the advert's own path is SplashTest's).
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            // With the list empty the server offers no advert, so nothing appears between the
            // splash and the next screen.
            state.put("ads", new ArrayList<Object>());
        }
        HomeActivity home = start();
        assertEquals(SplashActivity.class, screens.get(0));
        assertEquals(WelcomeActivity.class, screens.get(1));
        // The home screen must show the airport valet service label.
        assertTrue(AppHarness.visibleText(home).contains("机场代泊"));

        start();
        // The second start shows only two screens: the splash, then Home.
        assertEquals(2, screens.size());
        assertEquals(HomeActivity.class, screens.get(1));
    }
}
