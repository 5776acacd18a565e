/*
 * Checks the message centre reached from the Mine tab: the notice list and its paging, the
 * personal list and the screen each message type opens, the login prompt shown without a valid
 * session, and the unread marks on Home and Mine. messages() walks from Mine to the centre through
 * MineTest.mineTab. list, rows, title and tap unwrap the pull-to-refresh list, so rows are read
 * and tapped by their index in the app's own adapter. Message data comes from the stub's state
 * map, which one test extends under its lock.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.entity.NotificationData;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class MessageTest {

    /** Mine tab -> message row -> the message centre, on the given tab. */
    private static NotificationActivity messages(int tab) throws Exception {
        // mineTab also starts the stub, so this class needs no setUp.
        HomeActivity home = MineTest.mineTab();
        home.findViewById(R.id.ll_minefragment_message).performClick();
        NotificationActivity screen = (NotificationActivity) AppHarness.followNext();
        // Only 1 switches to the second tab; any other value leaves the centre on its first tab,
        // the notices.
        if (tab == 1) {
            screen.findViewById(R.id.ll_tab_two).performClick();
            AppHarness.idle();
        }
        return screen;
    }

    private static ListView list(NotificationActivity s, int id) {
        // The pull wrapper's inner ListView is the one that holds the adapter and takes item
        // clicks.
        return ((EvaletPullToRefreshListView) s.findViewById(id)).getRefreshableView();
    }

    /** The app's own adapter (the pull list wraps it with its header and footer). */
    private static ListAdapter rows(ListView l) {
        // The cast relies on the pull list having added a header or footer, which makes its
        // adapter a HeaderViewListAdapter; indices here exclude those rows.
        return ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
    }

    private static String title(ListView l, int i) {
        return ((NotificationData) rows(l).getItem(i)).getTitle();
    }

    /** Taps row i and returns the screen it asks for. */
    private static Intent tap(ListView l, int i) {
        // Row i sits after the header views in the full list, so with one header, row 0 is
        // position 1; the same position also serves as the id.
        int p = i + l.getHeaderViewsCount();
        l.performItemClick(l.getAdapter().getView(p, null, l), p, p);
        AppHarness.idle();
        // Returns the start request from the tap rather than the screen it opens.
        return AppHarness.nextStarted();
    }

    @Test
    public void noticesLoadTenAtATimeToTheEndAndARowOpensItsPage() throws Exception {
        NotificationActivity s = messages(0);
        final ListView l = list(s, R.id.eptf_sys_notification_list);
        // Ten rows make one full first page.
        AppHarness.waitFor(() -> rows(l).getCount() == 10);
        assertEquals("隐私政策更新", title(l, 0));

        EvaletPullToRefreshListView ptr = s.findViewById(R.id.eptf_sys_notification_list);
        assertTrue(ptr.isHasMoreData()); // a full page: there may be more
        // Scrolls 200 px at a time, with 20 ms to settle, until the last row is visible.
        while (l.getLastVisiblePosition() < l.getCount() - 1) { // the user scrolls to the end and pulls up
            l.scrollListBy(200);
            AppHarness.advance(20);
        }
        MineTest.pull(ptr, false);
        // The second page brings two more rows, 12 in all.
        AppHarness.waitFor(() -> rows(l).getCount() == 12);
        assertEquals("自助停车上线", title(l, 11));
        assertFalse(ptr.isHasMoreData()); // a short page was the last

        // Row 11 is the last loaded notice; its page URL comes from the stub's data.
        Intent page = tap(l, 11);
        assertEquals(ActionableBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://m.valet-service.example/m/2/activity/index.html", page.getStringExtra("intent_key_url"));
    }

    @Test
    public void personalMessagesAreTheUsersOwnAndEachTypeOpensItsScreen() throws Exception {
        // Personal messages belong to a user, so a login comes first.
        AppHarness.login("13800138000");
        NotificationActivity s = messages(1);
        final ListView l = list(s, R.id.eptf_personal_message_list);
        AppHarness.waitFor(() -> rows(l).getCount() == 4);
        // Entry i of opens and titles describes row i, in list order.
        Class<?>[] opens = {ActionableBrowserActivity.class, JifenHomeActivity.class, PersonalInfoActivity.class, CouponActivity.class};
        String[] titles = {"代泊服务评价", "积分到账", "会员等级提升", "优惠券已到账"};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], title(l, i));
            assertEquals(opens[i].getName(), tap(l, i).getComponent().getClassName());
        }
    }

    @Test
    public void loggedOutTheMessageTabAsksForLogin() throws Exception {
        NotificationActivity s = messages(1);
        View prompt = s.findViewById(R.id.layout_personalmsg_logout);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        s.findViewById(R.id.btn_personalmsg_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                AppHarness.nextStarted().getComponent().getClassName());
        s.finish();

        // A login the server no longer knows: its 4000 answer brings the same prompt.
        SUtil.getInstance().setToken(s, "expired");
        SUtil.getInstance().setUserId(s, 1001);
        // Launched directly on tab index 1, the personal tab.
        final NotificationActivity again = AppHarness.launch(NotificationActivity.class,
                new Intent().putExtra(NotificationActivity.INTENT_KEY_TAB_INDEX, 1));
        AppHarness.waitFor(() -> again.findViewById(R.id.layout_personalmsg_logout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.layout_personalmsg_list).getVisibility());
        // The session is cleared: getToken gives null here, not just an empty string.
        assertNull(SUtil.getInstance().getToken(again));
    }

    @Test
    public void theUnreadMarksOnHomeAndMineFollowTheLatestMessageId() throws Exception {
        AppHarness.login("13800138000");
        final HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        final ImageView icon = home.findViewById(R.id.iv_message);
        // The message icon is matched by the resource id its drawable was created from.
        AppHarness.waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.menu_has_message);
        // 104 is the largest id across the stub's notices and this user's messages.
        assertEquals("104", SUtil.getInstance().getNewMessageId(home)); // the newest of notices and own messages

        // A personal message arrives on the server: the Mine tab marks the new id.
        Map<String, Object> state = StubServer.state();
        // A message for user 1001 with an id above 104, so it becomes the latest.
        Map<String, Object> news = new HashMap<String, Object>();
        news.put("id", 20500L);
        news.put("uid", 1001L);
        news.put("title", "积分到账");
        synchronized (state) {
            ((List<Map<String, Object>>) state.get("userMessages")).add(news);
        }
        home.findViewById(R.id.rll_tab_mine).performClick();
        AppHarness.idle();
        final View badge = home.findViewById(R.id.tv_minefragment_messageinfo);
        // The Mine badge appears once the newer id is seen, and the stored id moves to 20500.
        AppHarness.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("20500", SUtil.getInstance().getNewMessageId(home));
    }
}
