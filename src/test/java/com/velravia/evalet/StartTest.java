package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        HomeActivity home = start();
        assertEquals(SplashActivity.class, screens.get(0));
        assertEquals(WelcomeActivity.class, screens.get(1));
        assertTrue(AppHarness.visibleText(home).contains("机场代泊"));

        // The guide shows once; a later launch goes home (through the launch advert it fetched).
        start();
        assertFalse(screens.contains(WelcomeActivity.class));
        assertEquals(HomeActivity.class, screens.get(screens.size() - 1));
    }
}
