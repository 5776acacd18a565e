/*
 * Drives the home screen and the error paths of the server's answer envelope against the stub
 * server, with location granted and set to a fixed point before each test. Tests launch
 * HomeActivity, then wait on visible text, stored settings or stub state to see that banners,
 * city, unread mark, H5 table and version check arrived. Other tests make the stub drop a token or
 * stop answering and check that the app clears the login or closes its pull-to-refresh. Stub state
 * is read and changed inside synchronized blocks on the state map.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.drainStarted;
import static com.velravia.evalet.AppHarness.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.PickCityActivity;
import com.velravia.evalet.activity.SplashActivity;
import com.velravia.evalet.entity.CityData;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.SUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Home screen and the answer envelope's error paths, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads what the app stored: city id, token, user id and newest message id.
     */
    private final SUtil sUtil = SUtil.getInstance();

    @Before
    public void phone() {
        StubServer.ensureStarted();
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        // Home reads this point and must resolve it to city id 1 with its name in the trip line.
        AppHarness.locate(31.2304, 121.4737);
    }

    /**
     * An empty intent; home relies on no extras.
     */
    private HomeActivity home() {
        return AppHarness.launch(HomeActivity.class, new Intent());
    }

    /**
     * Unchecked cast of a keyed row of stub state, changed in place by tests to alter later
     * answers.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> stateRow(String key) {
        return (Map<String, Object>) StubServer.state().get(key);
    }

    @Test
    public void homeShowsBannersCityUnreadMarkAndTripLine() throws Exception {
        AppHarness.login("13800138000");
        final HomeActivity home = home();
        // The trip line text and stored city id 1 both come from the location lookup, so both are
        // awaited.
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("您在上海，目前尚无行程安排")
                && sUtil.getCityId(home) == 1);

        ViewGroup banners = home.findViewById(R.id.icv_indexfragment_view);
        // Banner views are tagged with their image URL, so finding a tag shows that banner was
        // built.
        assertTrue(banners.findViewWithTag("http://img-cdn.example/banner/valet.png") != null);
        assertTrue(banners.findViewWithTag("http://img-cdn.example/banner/wash.png") != null);

        ImageView mark = home.findViewById(R.id.iv_message);
        // The mark's color and the stored id 104 show the unread-message answer was applied.
        assertEquals(0xFFE53935, ((GradientDrawable) mark.getDrawable()).getColor().getDefaultColor());
        assertEquals("104", sUtil.getNewMessageId(home));
    }

    @Test
    public void bannerTapOpensTheBrowserOnItsUrl() throws Exception {
        final HomeActivity home = home();
        final View[] banner = {null};
        // The assignment inside the lambda keeps the found view for the click below.
        AppHarness.waitFor(() -> (banner[0] = home.findViewById(R.id.icv_indexfragment_view)
                .findViewWithTag("http://img-cdn.example/banner/valet.png")) != null);
        // Drained so the next started intent is the banner's.
        drainStarted();
        banner[0].performClick();
        Intent browser = nextStarted();
        assertEquals(ActionableBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("https://m.valet-service.example/m/2/activity/index.html",
                browser.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
    }

    @Test
    public void relocatingShowsTheNewCity() throws Exception {
        final HomeActivity home = home();
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("您在上海"));
        // A second point, which the app must resolve to city id 2.
        AppHarness.locate(39.9, 116.4);
        home.findViewById(R.id.iv_request_location).performClick();
        // A progress dialog is shown while locating and is gone once the city is shown.
        assertTrue(AppHarness.dialogText().contains("正在获取定位..."));
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("您在北京") && sUtil.getCityId(home) == 2);
        AppHarness.waitFor(() -> AppHarness.dialogText().isEmpty());
    }

    @Test
    public void aCityPickedFromTheListIsStoredAtOnce() throws Exception {
        PickCityActivity pick = AppHarness.launch(PickCityActivity.class, null);
        GridView grid = pick.findViewById(R.id.gv_cityList);
        AppHarness.waitFor(() -> grid.getChildCount() > 1);
        // Picks an item that is not the current city, e.g. if item 0 is the stored city then item
        // 1, so the stored id has to change.
        int i = ((CityData) grid.getAdapter().getItem(0)).getId() == sUtil.getCityId(pick) ? 1 : 0;
        grid.getChildAt(i).findViewById(R.id.rb_city).performClick();
        assertEquals(((CityData) grid.getAdapter().getItem(i)).getId(), sUtil.getCityId(pick));
    }

    @Test
    public void callingServiceDialsWithThePermissionOnly() throws Exception {
        HomeActivity home = home();
        // Granted after launch so only the click's call is tested.
        AppHarness.grant(Manifest.permission.CALL_PHONE);
        drainStarted();
        home.findViewById(R.id.call_service).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());

        // Denied: the app asks, the user says no, no call is made.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        home.findViewById(R.id.call_service).performClick();
        // Without the permission the click requests it instead of calling.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Delivers the denial as the system would, with the request code the app used.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CALL_PHONE}, new int[] {PackageManager.PERMISSION_DENIED});
        AppHarness.idle();
        assertEquals("暂无拨打电话的权限", ShadowToast.getTextOfLatestToast());
        // Drains every remaining intent to show that none of them is a call.
        for (Intent next; (next = nextStarted()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(next.getAction()));
        }
    }

    @Test
    public void homeStartFillsTheH5TableReportsTheDeviceAndChecksTheVersionSilently() throws Exception {
        final long uid = AppHarness.login("13800138000");
        final HomeActivity home = home();
        // Waits for both the version answer and the H5 table.
        AppHarness.waitFor(() -> SUtil.getNewVersionCode(home) == 4017
                && !H5UrlBox.getStringData(home, "H5_MALL_INDEX").isEmpty());
        assertEquals("https://m.valet-service.example/m/2/mall/index.html", H5UrlBox.getStringData(home, "H5_MALL_INDEX"));
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> reports = (List<Map<String, Object>>) state.get("deviceReports");
            // The newest device report carries the logged-in user's id as a string.
            assertEquals(String.valueOf(uid), reports.get(reports.size() - 1).get("uid"));
        }
        // Lets pending work finish; an equal version must leave no dialog.
        AppHarness.settle(300);
        assertEquals("", AppHarness.dialogText());

        // A newer version on the server: the same check offers the update.
        Map<String, Object> version = stateRow("appVersion");
        synchronized (state) {
            // A higher server version makes the next launch's check show the update dialog.
            version.put("currentVersion", 4018L);
        }
        home();
        AppHarness.waitFor(() -> AppHarness.dialogText().contains("版本更新"));
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesTheApp() throws Exception {
        // The splash is launched first so the exit can be shown to finish it too.
        Activity splash = AppHarness.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        HomeActivity home = home();
        home.onBackPressed();
        // The first back only shows a toast; a second back within two seconds finishes home and
        // the splash.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertTrue(splash.isFinishing());
    }

    // ---- the answer envelope ----

    @Test
    public void status4000ClearsTheStoredLoginAndOpensLogin() throws Exception {
        AppHarness.login("13800138000");
        Map<String, Object> state = StubServer.state();
        // Dropping the token on the stub makes the next answer carry status 4000.
        synchronized (state) {
            ((Map<?, ?>) state.get("tokens")).remove(sUtil.getToken(RuntimeEnvironment.getApplication()));
        }
        final HomeActivity home = home();
        // The app clears the stored token and user id, then opens login.
        AppHarness.waitFor(() -> sUtil.getToken(home) == null && sUtil.getUserId(home) == 0);
        boolean toLogin = false;
        // Scans every started intent, because home starts others too.
        for (Intent next; (next = nextStarted()) != null; ) {
            toLogin |= next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }
        assertTrue(toLogin);
    }

    @Test
    public void aNetworkFailureReachesHomeAsMinusOneAndClosesTheRefresh() throws Exception {
        final HomeActivity home = home();
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("您在上海"));
        // From here the stub stops answering, so the refresh can only end through the failure
        // path.
        StubServer.answering(false);
        ViewGroup scroll = home.findViewById(R.id.sv_home_container);
        // The pull-to-refresh header is the first child of the scroll view's content.
        final View header = ((ViewGroup) scroll.getChildAt(0)).getChildAt(0);
        pull(scroll, 130);
        // The pull started a refresh; only the failure's -1 can close it now.
        assertTrue(AppHarness.visibleText(home).contains("加载中"));
        // After the failure the toast appears and the header margin returns to minus its height,
        // hiding it.
        AppHarness.waitFor(() -> "网络异常，请检查网络!".equals(ShadowToast.getTextOfLatestToast())
                && headerMargin(header) == -header.getHeight());
    }

    /**
     * Each poll advances the clock 20 ms so the header's hide animation moves on.
     */
    private static int headerMargin(View header) {
        AppHarness.advance(20);
        return ((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin;
    }

    /**
     * Touch down at y=100, moves in 10 px steps to 100+dy and up; dy=130 gives 14 moves from 100
     * to 230.
     */
    private static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 100; y <= 100 + dy; y += 10) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
        AppHarness.idle();
    }
}
