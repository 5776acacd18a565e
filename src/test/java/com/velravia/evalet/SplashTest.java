/*
 * Runs the launch sequence against the stub server. The splash downloads two advert images into a
 * folder on external storage, records their display counts and target, and when its video ends
 * starts either the first-run guide or the advert screen. The guide's last page and the advert's
 * countdown, skip button and return from the browser each lead to HomeActivity. setUp deletes both
 * image files before each test, so every splash run has to fetch them again and the test can tell
 * when the prefetch is done.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.FirstActiveAdviceActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.SplashActivity;
import com.velravia.evalet.activity.WelcomeActivity;
import com.velravia.evalet.utils.FileUtils;
import com.velravia.evalet.utils.SUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Start: splash with the ad prefetch, first-run guide, launch advert. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * URL the advert's image tap must open and the splash must store as the second advert's
     * target.
     */
    private static final String TARGET = "https://m.valet-service.example/m/2/activity/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    private final SUtil sUtil = SUtil.getInstance();
    private File first;
    private File second;

    @Before
    public void phone() {
        StubServer.ensureStarted();
        // Storage and location permissions are granted before any screen starts.
        AppHarness.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Folder the splash saves adverts into; first and second name its two files.
        String dir = FileUtils.getSDCardBasePath(app) + "/evalet/temp/active/";
        first = new File(dir + "adImageFirst.jpg");
        second = new File(dir + "adImageSecond.jpg");
        // With both files deleted, a non-empty file later proves a fresh download.
        first.delete();
        second.delete();
    }

    private static void assertStarts(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /** Launches the splash, waits for its ad prefetch, plays the video out; the screen it starts. */
    private Intent splashThrough() throws Exception {
        Activity splash = AppHarness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The prefetch counts as finished once both files have content.
        AppHarness.waitFor(() -> first.length() > 0 && second.length() > 0);
        AppHarness.drainStarted(); // only what the video's end starts counts
        // Ending the video moves the splash on; the next started intent, or null, is returned.
        AppHarness.endVideo(splash, R.id.vv_splash);
        return nextStarted();
    }

    /** As after an earlier launch of this version: no guide. */
    private void launchedBefore() {
        sUtil.setCount(app, 1);
        SUtil.setVersionCode(app, 4017);
    }

    @Test
    public void splashPrefetchesBothAdsThenTheFirstRunGoesToTheGuide() throws Exception {
        Intent next = splashThrough();
        // Each advert gets a display count of 1, and the second advert's target is stored.
        assertEquals(1, sUtil.getFirstTime(app));
        assertEquals(1, sUtil.getSecondTime(app));
        assertEquals(TARGET, sUtil.getSecondTargeturl(app));
        // With no earlier launch recorded, the splash goes to the guide.
        assertStarts(WelcomeActivity.class, next);
    }

    @Test
    public void guideEndsOnHome() {
        WelcomeActivity guide = AppHarness.launch(WelcomeActivity.class, new Intent());
        ViewGroup dots = guide.findViewById(R.id.ll_welcome_dots_container);
        // Three pages; tapping the third dot moves the pager to index 2, the last page.
        assertEquals(3, dots.getChildCount());
        dots.getChildAt(2).performClick();
        AppHarness.idle();
        assertEquals(2, ((ViewPager) guide.findViewById(R.id.viewPager_evalet_welcome)).getCurrentItem());
        guide.findViewById(R.id.button_welcome_lastpager).performClick();
        Intent home = nextStarted();
        assertStarts(HomeActivity.class, home);
        // Home is started with CLEAR_TOP, and the guide finishes.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(guide.isFinishing());
    }

    @Test
    public void advertShowsBothImagesAndItsTapOpensTheTargetThenHome() throws Exception {
        launchedBefore();
        Intent next = splashThrough();
        assertStarts(FirstActiveAdviceActivity.class, next);
        // Built from the splash's intent with a controller, so its lifecycle can be driven after
        // the browser opens.
        ActivityController<FirstActiveAdviceActivity> controller =
                Robolectric.buildActivity(FirstActiveAdviceActivity.class, next).setup().visible();
        final FirstActiveAdviceActivity ad = controller.get();
        final View countdown = ad.findViewById(R.id.ll_time_and_skip);
        final TextView seconds = ad.findViewById(R.id.time_look);
        // The countdown stays hidden at first, then shows with 1 or 2 seconds left.
        assertEquals(View.GONE, countdown.getVisibility());
        AppHarness.waitFor(() -> countdown.getVisibility() == View.VISIBLE && seconds.getText().toString().matches("[12]"));

        ad.findViewById(R.id.image_advice).performClick();
        Intent browser = nextStarted();
        assertStarts(ActionableBrowserActivity.class, browser);
        assertEquals(TARGET, browser.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
        // Coming back from the browser (pause, stop, restart, resume) sends the advert screen on
        // to Home.
        controller.pause().stop().restart().resume();
        assertStarts(HomeActivity.class, nextStarted());
    }

    @Test
    public void advertWithoutItsImageFolderGoesHome() {
        // setUp already removed both images, so this removes the folder when nothing else is in
        // it; the advert screen then goes home at once and finishes.
        first.getParentFile().delete(); // no image was saved
        FirstActiveAdviceActivity ad = AppHarness.launch(FirstActiveAdviceActivity.class, new Intent());
        assertStarts(HomeActivity.class, nextStarted());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void advertCountdownAndSkipGoHome() throws Exception {
        launchedBefore();
        Map<String, Object> state = StubServer.state();
        @SuppressWarnings("unchecked")
        Map<String, Object> firstAd = ((List<Map<String, Object>>) state.get("ads")).get(0);
        synchronized (state) {
            // A display count of 0 keeps the first advert from being shown; the edit is made under
            // the state lock.
            firstAd.put("times", 0L);
        }
        Intent next = splashThrough();
        // Only the second image: counts 3 down to 0, then home.
        FirstActiveAdviceActivity ad = AppHarness.launch(FirstActiveAdviceActivity.class, next);
        assertEquals("3", ((TextView) ad.findViewById(R.id.time_look)).getText().toString());
        final Intent[] home = {null};
        // A one-slot array holds the intent because a lambda cannot assign a local variable; the
        // intent checked is the one the wait found.
        AppHarness.waitFor(() -> (home[0] = nextStarted()) != null);
        assertStarts(HomeActivity.class, home[0]);

        ad = AppHarness.launch(FirstActiveAdviceActivity.class, next);
        // Skip goes home without waiting for the countdown.
        ad.findViewById(R.id.btn_skip).performClick();
        assertStarts(HomeActivity.class, nextStarted());
    }
}
