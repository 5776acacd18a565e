/*
 * Checks the Mine tab of the home screen, logged out and logged in, against the stub server.
 * mineTab and pull are shared with MessageTest: mineTab starts the stub, opens Home, waits for the
 * H5 table and switches to Mine, while pull replays a drag gesture on a view. clicked, assertOpens
 * and assertOpensPage tap a row and inspect the start request it produced; page rows are checked
 * against the URL stored under an H5 key.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.MyWalletActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.activity.SettingActivity;
import com.velravia.evalet.utils.H5UrlBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MineTest {

    /** The home screen with its H5 table loaded, on the Mine tab. */
    static HomeActivity mineTab() throws Exception {
        StubServer.ensureStarted();
        final HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        // H5_PROTOCOL being non-empty marks the H5 table as loaded, and page rows read their URLs
        // from that table.
        AppHarness.waitFor(() -> !H5UrlBox.getStringData(home, "H5_PROTOCOL").isEmpty());
        home.findViewById(R.id.rll_tab_mine).performClick();
        AppHarness.idle();
        return home;
    }

    /** A finger pulls the view down (or up) by 600 px, as a user refreshing. */
    static void pull(View v, boolean down) {
        // One DOWN, then twelve MOVEs of 50 px each (600 px in all) 10 ms apart, then an UP at 200
        // ms, all at the view's horizontal centre.
        long t = SystemClock.uptimeMillis();
        // A pull down starts 100 px from the top and a pull up 100 px from the bottom, so the drag
        // stays inside the view.
        float x = v.getWidth() / 2f, y = down ? 100 : v.getHeight() - 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 12; i++) {
            y += down ? 50 : -50;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
        // One second of clock time lets the release and the refresh it triggers run.
        AppHarness.advance(1000);
    }

    private static Intent clicked(HomeActivity home, int id) {
        // Returns the start request the tap produced, after letting the main looper run.
        home.findViewById(id).performClick();
        AppHarness.idle();
        return AppHarness.nextStarted();
    }

    private static void assertOpens(HomeActivity home, int id, Class<?> screen) {
        assertEquals(screen.getName(), clicked(home, id).getComponent().getClassName());
    }

    private static void assertOpensPage(HomeActivity home, int id, String h5Key) {
        Intent page = clicked(home, id);
        assertEquals(ActionableBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The page URL must be the one held under the given H5 key in the loaded table.
        assertEquals(H5UrlBox.getStringData(home, h5Key), page.getStringExtra("intent_key_url"));
    }

    @Test
    public void loggedOutTheCardShowsPlaceholdersAndGatedRowsAskForLogin() throws Exception {
        HomeActivity home = mineTab();
        String text = AppHarness.visibleText(home);
        // The expected string checks the card's placeholder lines in order, separated by line
        // breaks.
        assertTrue(text, text.contains("欢迎您!\n请点击头像\n登录/注册\nVIP等级\n登录后方可查看等级\n倍"));
        // While logged out, each of these four views starts LoginActivity.
        assertOpens(home, R.id.tv_login, LoginActivity.class);
        assertOpens(home, R.id.iv_minefragment_headerpic, LoginActivity.class);
        assertOpens(home, R.id.ll_minefragment_historyorder, LoginActivity.class);
        assertOpens(home, R.id.ll_minefragment_wallet, LoginActivity.class);
    }

    @Test
    public void loggedInTheCardComesFromTheServerAndAPullRefreshesIt() throws Exception {
        AppHarness.login("13800138000");
        final HomeActivity home = mineTab();
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("陈先生"));
        String text = AppHarness.visibleText(home);
        // Name, phone, grade, points to the next grade and multiplier all come from the stub's
        // user data.
        assertTrue(text, text.contains("陈先生\n13800138000\n白银会员\n再累计1200积分升级为黄金会员\n1.2倍"));
        assertTrue(text, text.contains("1免") && text.contains("2次/月"));
        // A silver grade colours the level text with silver_grade.
        assertEquals(home.getColor(R.color.silver_grade),
                ((TextView) home.findViewById(R.id.tv_card_level)).getCurrentTextColor());

        Map<String, Object> state = StubServer.state();
        // The first stub user's name is changed under the state lock; only a refresh can bring it
        // to the screen.
        synchronized (state) {
            ((List<Map<String, Object>>) state.get("users")).get(0).put("name", "陈总");
        }
        // A downward pull on the refresh view reloads the card.
        pull(home.findViewById(R.id.ptrs_minefragment_refresh), true);
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("陈总\n"));
    }

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        AppHarness.login("13800138000");
        final HomeActivity home = mineTab();
        AppHarness.waitFor(() -> AppHarness.visibleText(home).contains("陈先生"));
        Intent info = clicked(home, R.id.rll_u_info);
        assertEquals(PersonalInfoActivity.class.getName(), info.getComponent().getClassName());
        // The info screen receives the current avatar URL as prePortrait.
        assertEquals("http://img-cdn.example/user/1001/avatar.png", info.getStringExtra("prePortrait"));
        assertOpens(home, R.id.ll_minefragment_historyorder, OrderRecodeActivity.class);
        assertOpens(home, R.id.ll_minefragment_wallet, MyWalletActivity.class);
        assertOpens(home, R.id.ll_minefragment_message, NotificationActivity.class);
        assertOpens(home, R.id.rll_setting, SettingActivity.class);
        assertOpensPage(home, R.id.ll_minefragment_welfare, "H5_MEMBER_WELFARE");
        assertOpensPage(home, R.id.ll_minefragment_brand, "H5_PARTNER_BRAND");
        assertOpensPage(home, R.id.ll_card_level, "H5_DENGJI_JIESHAO");
        // All three privilege rows open the same H5 page.
        for (int id : new int[] {R.id.rll_privilege_jifen, R.id.rll_privilege_chaoshi, R.id.rll_privilege_hongbao}) {
            assertOpensPage(home, id, "H5_DENGJI_TEQUAN_JIESHAO");
        }
    }
}
