/*
 * Robolectric tests that drive the order-record screen against an in-process server whose shared
 * state map the helpers seed before each screen starts. Each test logs a user in through
 * AppHarness and writes rows into StubServer.state() while holding its lock. It then starts
 * OrderRecodeActivity and waits until the screen text matches what the seeded rows should show.
 * Rows are located by their flattened visible text, built depth-first from visible TextViews, so
 * matches depend on the order of those texts and their line breaks. Taps go through clickIn,
 * clickRow and confirm, and pause().resume() on the controller stands for returning to the list.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.followNext;
import static com.velravia.evalet.AppHarness.launch;
import static com.velravia.evalet.AppHarness.login;
import static com.velravia.evalet.AppHarness.visibleText;
import static com.velravia.evalet.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.State.m;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velravia.evalet.activity.EvaluateActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.PayActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.entity.PaymentOrderData;
import com.velravia.evalet.fragment.DoingOrderFragment;
import com.velravia.evalet.fragment.FinishOrderFragment;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Orders: in progress, paid, cancelled, service detail, cancel, rate. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void cancellingAReservationMovesItToTheCancelledTab() throws Exception {
        // login returns the user id that owns the seeded rows; each test uses a different phone
        // number, so each works on its own user.
        long uid = login("13900070001");
        // The reservation is seeded before the screen starts, so the first load already contains
        // it.
        vorder(uid, -1);
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        // The newlines require the title, the type and the place as consecutive lines of the
        // screen text, in this order.
        waitFor(() -> visibleText(orders).contains("代客泊车\n代泊预约\n上海虹桥机场"));

        // Taps the cancel control inside the 代客泊车 row; confirm then presses OK on the dialog this
        // tap is expected to open.
        clickIn(orders, "代客泊车", R.id.tv_service_cancel);
        confirm();
        // Waiting for the row to leave the list ensures the cancel has been handled before the tab
        // changes.
        waitFor(() -> !visibleText(orders).contains("代客泊车"));
        orders.findViewById(R.id.ll_tab_three).performClick();
        waitFor(() -> visibleText(orders).contains("代客泊车\n上海虹桥机场"));

        // Back goes Home and opens the tab the list names (Mine).
        orders.findViewById(R.id.iv_header_left).performClick();
        // followNext returns the activity that the back tap started, which must be HomeActivity
        // for the cast to succeed.
        HomeActivity home = (HomeActivity) followNext();
        // Idling lets the home screen finish its fragment transaction before the visibility of the
        // fragments is read.
        AppHarness.idle();
        // Fragment tag "3" must be shown and tag "0" hidden, so home opened the tab that the list
        // named.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("3").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("0").isVisible());
    }

    @Test
    public void cancellingAServiceLineLowersThePriceAndTheLastCancelsTheOrder() throws Exception {
        long uid = login("13900070002");
        // The two goods cost 10000 and 5000 fen. service() gives line 打蜡 id 2, fee 10000 and step
        // 12, and gives line 镀膜 id 1, fee 5000 and step 11.
        insert("serviceOrders", m("uid", uid, "serviceType", "BEAUTY", "name", "美容套餐", "status", "INIT",
                "valetOrderId", 0L, "position", "上海虹桥机场", "createTime", System.currentTimeMillis(), "icon", "",
                "combinePay", false, "payable", false, "detailUrl", "",
                "goods", list(m("name", "打蜡", "price", 10000L), m("name", "镀膜", "price", 5000L)),
                "services", list(service(2, "打蜡"), service(1, "镀膜"))));
        ActivityController<OrderRecodeActivity> screen = AppHarness.start(OrderRecodeActivity.class, new Intent());
        final OrderRecodeActivity orders = screen.get();
        waitFor(() -> visibleText(orders).contains("美容套餐\n服务中\n上海虹桥机场"));
        // 10000 + 5000 = 15000 fen, which shows as ￥150.00.
        assertTrue(visibleText(orders).contains("￥150.00"));

        clickRow(orders, "美容套餐");
        final Activity detail = followNext();
        waitFor(() -> visibleText(detail).contains("镀膜"));
        // Cancels the 打蜡 line, whose fee is 10000, leaving only the 5000 fen line.
        clickIn(detail, "打蜡", R.id.tv_cancle_order);
        confirm();
        waitFor(() -> text(row(list(detail), "打蜡")).contains("已取消"));
        // The other line still offers its own cancel action, so only the tapped line changed.
        assertTrue(text(row(list(detail), "镀膜")).contains("取消订单"));
        // A step's 详情 opens its page in the browser.
        clickIn(detail, "镀膜", R.id.tv_step_detail);
        // The 镀膜 line was built by service(1, ...), so its step id is 1 + 10 = 11, which the URL
        // must end with.
        assertTrue(followNext().getIntent().getStringExtra("intent_key_url")
                .endsWith("/uc/order/stepDetail.html?stepId=11"));
        detail.finish();
        // Returning to the list must show 15000 − 10000 = 5000 fen, that is ￥50.00.
        screen.pause().resume(); // back on the list
        waitFor(() -> visibleText(orders).contains("￥50.00"));

        // Cancelling the last line cancels the order.
        clickRow(orders, "美容套餐");
        final Activity again = followNext();
        waitFor(() -> visibleText(again).contains("镀膜"));
        // Cancels the only remaining line; the order is expected to move to the cancelled tab
        // after the return below.
        clickIn(again, "镀膜", R.id.tv_cancle_order);
        confirm();
        waitFor(() -> text(row(list(again), "镀膜")).contains("已取消"));
        again.finish();
        screen.pause().resume();
        orders.findViewById(R.id.ll_tab_three).performClick();
        waitFor(() -> visibleText(orders).contains("美容套餐\n上海虹桥机场"));
    }

    @Test
    public void ratingAPaidOrderRecordsItOnce() throws Exception {
        long uid = login("13900070003");
        // Passing "INIT" sets the item's evaluate field to INIT, which the list is expected to
        // show as 去评价.
        long id = payment(uid, 1, "INIT");
        ActivityController<OrderRecodeActivity> screen = AppHarness.start(OrderRecodeActivity.class, new Intent());
        final OrderRecodeActivity orders = screen.get();
        // Nothing in progress: the first load opens the paid tab.
        waitFor(() -> visibleText(orders).contains("P0001\n去评价\n精致洗车"));
        // The fee of 1250 fen shows as ￥12.50.
        assertTrue(visibleText(orders).contains("￥12.50"));

        clickRow(orders, "P0001");
        Activity page = followNext();
        // The detail page URL must carry the payment id that insert returned.
        assertTrue(page.getIntent().getStringExtra("intent_key_url").endsWith("/order/paymentDetail?paymentId=" + id));
        // The page tells the app the order awaits rating, as its script does.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.webView_linkhtml))
                .getJavascriptInterface("edaiboAppJsApi");
        // The interface's class is not known here, so the method is found by reflection. The id is
        // passed as a string, as a page script would pass it.
        bridge.getClass().getMethod("setEvaluationInfo", String.class, String.class).invoke(bridge, "" + id, "INIT");
        // Idling lets the app act on the bridge call before the evaluate button is tapped.
        AppHarness.idle();
        page.findViewById(R.id.btn_go_evaluate).performClick();
        final Activity rate = followNext();
        // This choice is what the list later shows as 差评.
        rate.findViewById(R.id.imageView_evaluate_no).performClick();
        rate.findViewById(R.id.button_evalute_submit).performClick();
        // The rate screen finishing is the sign that the submit succeeded.
        waitFor(rate::isFinishing);
        assertEquals("评价成功！", ShadowToast.getTextOfLatestToast());
        screen.pause().resume();
        waitFor(() -> visibleText(orders).contains("差评"));

        // A second rating is refused.
        final Activity again = launch(EvaluateActivity.class,
                new Intent().putExtra("key_inetnt_order_id", "" + id));
        again.findViewById(R.id.button_evalute_submit).performClick();
        waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open instead of finishing.
        assertFalse(again.isFinishing());
    }

    @Test
    public void cancelIsRefusedOnceAValetHasTheCar() throws Exception {
        long uid = login("13900070004");
        // The status 2 row shows as 已接车 and the status 1 row as 接车中. Only the latter offers
        // cancel, as the two assertions below check.
        vorder(uid, 2);
        long picking = vorder(uid, 1);
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        waitFor(() -> visibleText(orders).contains("接车中"));
        assertEquals(View.GONE, row(list(orders), "已接车").findViewById(R.id.tv_service_cancel).getVisibility());
        assertEquals(View.VISIBLE, row(list(orders), "接车中").findViewById(R.id.tv_service_cancel).getVisibility());

        // The valet takes the car while the list is open: the server refuses the cancel.
        Map<String, Object> st = StubServer.state();
        // Takes the same lock on the state map that insert takes while changing a row.
        synchronized (st) {
            for (Object v : (List<?>) st.get("vorders")) {
                // Ids are stored as some Number, so they are compared through longValue. The
                // matched row gets status 2L, the value of the 已接车 row, while the screen still
                // shows 接车中.
                if (((Number) ((Map<?, ?>) v).get("id")).longValue() == picking) {
                    ((Map<String, Object>) v).put("status", 2L);
                }
            }
        }
        clickIn(orders, "接车中", R.id.tv_service_cancel);
        confirm();
        // The refusal arrives only as a toast with this text.
        waitFor(() -> "泊车员已接车，订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        orders.findViewById(R.id.ll_tab_three).performClick();
        // The cancelled tab shows only its empty-state 马上代泊 and no 代客泊车 row, so the refused cancel
        // moved nothing there.
        waitFor(() -> visibleText(orders).contains("马上代泊"));
        assertFalse(visibleText(orders).contains("代客泊车"));
    }

    @Test
    public void paidOrdersPageEightAtATimeToTheEnd() throws Exception {
        long uid = login("13900070005");
        // Seeds 11 payments, P0001 to P0011. payTime grows by 60000 ms per n, so P0011 is the
        // newest.
        for (int n = 1; n <= 11; n++) {
            payment(uid, n, "NONE");
        }
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        // The first page holds eight rows.
        waitFor(() -> rows(orders) == 8);
        assertTrue(visibleText(orders).contains("P0011")); // newest first

        final EvaletPullToRefreshListView ptr = orders.findViewById(R.id.eptf_historyorder);
        // The next page brings 11 − 8 = 3 rows, fewer than eight, so no more data is expected.
        pullUp(ptr);
        waitFor(() -> rows(orders) == 11 && !ptr.isRefreshing());
        assertFalse(ptr.isHasMoreData()); // a short page is the last
        ListView list = list(orders);
        // The header count plus 10 is the eleventh order row, which is the oldest, P0001.
        assertEquals("P0001", ((PaymentOrderData) list.getItemAtPosition(list.getHeaderViewsCount() + 10)).getOrderNo());
    }

    @Test
    public void aPaidPageThatFailedIsAskedForAgainOnTheNextPull() throws Exception {
        long uid = login("13900070008");
        for (int n = 1; n <= 11; n++) {
            payment(uid, n, "NONE");
        }
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        waitFor(() -> rows(orders) == 8);
        final EvaletPullToRefreshListView ptr = orders.findViewById(R.id.eptf_historyorder);
        // The second page's request fails while the server is not answering.
        StubServer.answering(false); // the server can't be reached for page 2
        pullUp(ptr);
        // The failed load must end the refresh state before the second pull can start a new one.
        waitFor(() -> !ptr.isRefreshing());
        StubServer.answering(true);
        pullUp(ptr);
        // Reaching 11 rows shows that page 2 was asked for again rather than skipped.
        waitFor(() -> rows(orders) == 11 && !ptr.isRefreshing());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void combinePayAddsUpOnlyPayableOrders() throws Exception {
        long uid = login("13900070006");
        // Only orders with both combinePay and payable true are expected to get a checkbox: here
        // 洗车 (1250 fen) and 打蜡 (800 fen).
        long wash = order(uid, "洗车", 1250, true, true);
        long wax = order(uid, "打蜡", 800, true, true);
        order(uid, "保养", 39900, true, false);
        order(uid, "轮胎", 500, false, true);
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        waitFor(() -> rows(orders) == 4);
        assertEquals(View.GONE, row(list(orders), "保养").findViewById(R.id.cb_check_service).getVisibility());
        assertEquals(View.GONE, row(list(orders), "轮胎").findViewById(R.id.cb_check_service).getVisibility());
        // The pay button stays disabled while nothing is checked.
        assertFalse(orders.findViewById(R.id.btn_go_pay).isEnabled());

        clickIn(orders, "洗车", R.id.cb_check_service);
        clickIn(orders, "打蜡", R.id.cb_check_service);
        // 1250 + 800 = 2050 fen shows as ￥20.50.
        assertTrue(visibleText(orders).contains("总价：￥20.50\n已勾选了2项服务"));
        orders.findViewById(R.id.btn_go_pay).performClick();
        Intent pay = shadowOf(orders).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The ids are compared as sets, so their order in the comma-joined extra does not matter.
        assertEquals(new HashSet<>(Arrays.asList(wash + "", wax + "")),
                new HashSet<>(Arrays.asList(pay.getStringExtra("key_inetnt_orderid_list").split(","))));
    }

    @Test
    public void loggedOutSeesTheLoginPromptAndAnEmptyListOffersABooking() throws Exception {
        // No user is logged in; the server is only started, so the screen opens in its logged-out
        // state.
        StubServer.ensureStarted();
        ActivityController<OrderRecodeActivity> screen = AppHarness.start(OrderRecodeActivity.class, new Intent());
        final OrderRecodeActivity orders = screen.get();
        waitFor(() -> visibleText(orders).contains("登录后查看订单"));
        orders.findViewById(R.id.btn_historyorder_login).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(orders).getNextStartedActivity().getComponent().getClassName());

        login("13900070007");
        // Stands for coming back from the login screen, now with a user who has no orders.
        screen.pause().resume(); // back from logging in
        // Nothing in progress: the first load opens the paid tab; the user goes back to 进行中.
        waitFor(() -> shown(orders) instanceof FinishOrderFragment && visibleText(orders).contains("马上代泊"));
        orders.findViewById(R.id.ll_tab_one).performClick();
        waitFor(() -> shown(orders) instanceof DoingOrderFragment && visibleText(orders).contains("没有代泊订单\n马上代泊"));
        // The booking button is looked up in the shown fragment's own view.
        shown(orders).getView().findViewById(R.id.btn_valet_now).performClick();
        Intent book = shadowOf(orders).getNextStartedActivity();
        assertEquals(BookAirValetActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("VALET", book.getStringExtra("key_order_type"));
    }

    /** Adds a reservation of the user at 上海虹桥机场 in this status; its id. */
    private static long vorder(long uid, long status) {
        // inPlanTime is one day (86400000 ms) after now. The id comes from insert.
        return insert("vorders", m("uid", uid, "orderType", "VALET", "bizType", 0L, "status", status, "inValetId", 11L,
                "inPlanTime", System.currentTimeMillis() + 86400000L, "outPlanTime", 0L, "carNo", "沪A12345",
                "createTime", System.currentTimeMillis()));
    }

    /**
     * Seeds a one-line WASH service order priced in fen, with no service lines. combinePay and
     * payable decide whether the list offers its checkbox.
     */
    private static long order(long uid, String name, long fen, boolean combinePay, boolean payable) {
        return insert("serviceOrders", m("uid", uid, "serviceType", "WASH", "name", name, "status", "INIT",
                "valetOrderId", 0L, "position", "上海虹桥机场", "createTime", System.currentTimeMillis(), "icon", "",
                "combinePay", combinePay, "payable", payable, "detailUrl", "",
                "goods", list(m("name", name, "price", fen)), "services", list()));
    }

    private static Fragment shown(OrderRecodeActivity orders) {
        // Returns whichever fragment currently occupies the list container, which tells the tabs
        // apart.
        return orders.getSupportFragmentManager().findFragmentById(R.id.layout_orderlist_container);
    }

    /** Order rows the shown tab holds. */
    private static int rows(Activity screen) {
        ListView list = list(screen);
        // The adapter count includes header and footer views, so both are subtracted. For example,
        // 10 entries with 1 header and 1 footer give 8 rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Drags the list up until its end shows, then once more past the footer, as the user pulls for more. */
    private static void pullUp(EvaletPullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Drags start at the horizontal centre, 20 px above the bottom edge.
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 20;
        boolean atEnd = false;
        // At most 10 drags are made. atEnd is read before each drag, so once the last item shows,
        // one more drag is made and the loop stops.
        for (int drag = 0; drag < 10 && !atEnd; drag++) {
            atEnd = list.getLastVisiblePosition() == list.getCount() - 1;
            long t = SystemClock.uptimeMillis();
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                // Ten moves of 30 px each, 50 ms apart, make a 300 px upward drag over 500 ms; the
                // up event follows at 600 ms.
                ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
            }
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, y - 300, 0));
            // Advancing the clock by 1000 ms lets the scroll settle and any triggered load run
            // before the next check.
            AppHarness.advance(1000);
        }
    }

    /** Adds a paid payment of 12.50 for the user, numbered P000n, with one item rated as given. */
    private static long payment(long uid, int n, String evaluate) {
        // For example, String.format("P%04d", 3) gives "P0003". Every payment has a fee of 1250
        // fen, and payTime rises by 60000 ms per n.
        return insert("payments", m("uid", uid, "orderIds", "", "orderNo", String.format("P%04d", n), "fee", 1250L,
                "payTime", 1796000000000L + n * 60000L, "payType", "BALANCE",
                "items", list(m("name", "精致洗车", "icon", "", "evaluate", evaluate))));
    }

    private static Map<String, Object> service(long n, String name) {
        // The fee is 5000 × n fen and the only step's id is n + 10. cancelable is true, so each
        // line can be cancelled.
        return m("id", n, "name", name, "type", "BEAUTY", "status", "INIT", "cancelable", true,
                "planTime", "2026-12-28 10:00", "stopTime", "", "fee", 5000L * n,
                "steps", list(m("id", n + 10, "name", "施工", "statusDisplay", "待开始", "stopTime", "")));
    }

    private static List<Object> list(Object... rows) {
        // The result is a resizable ArrayList rather than the fixed-size list from Arrays.asList.
        return new ArrayList<>(Arrays.asList(rows));
    }

    /** The shown list: an order tab's, or the service detail's. */
    private static ListView list(Activity screen) {
        View v = screen.findViewById(R.id.eptf_historyorder);
        // On the service detail screen the order list view is absent, so the detail list is used
        // instead.
        return ((EvaletPullToRefreshListView) (v != null ? v : screen.findViewById(R.id.eptf_suborder_detail_list)))
                .getRefreshableView();
    }

    /** Taps the shown list row whose text has the given words. */
    private static void clickRow(Activity screen, String words) {
        ListView list = list(screen);
        View row = row(list, words);
        // The position comes from the row view itself, so header views are accounted for. The item
        // id passed is 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    private static View row(ListView list, String words) {
        // Only children currently attached to the list are searched. If no row matches, an
        // AssertionError ends the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).contains(words)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + words);
    }

    /** Clicks the view with this id inside the shown list row whose text has the given words. */
    private static void clickIn(Activity screen, String words, int id) {
        row(list(screen), words).findViewById(id).performClick();
    }

    private static String text(View v) {
        // Hidden or gone views add nothing, so a gone cancel button does not change what a row's
        // text contains.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            // Each visible TextView adds its text followed by a newline, in depth-first child
            // order.
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(text(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Taps 确定 on the app's confirm dialog. */
    private static void confirm() {
        // Presses OK on the most recently created alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    /** Adds a row with a fresh id to the server's list, as the area that makes such rows would. */
    @SuppressWarnings("unchecked")
    private static long insert(String key, Map<String, Object> row) {
        Map<String, Object> st = StubServer.state();
        synchronized (st) {
            // The new id is one past nextId, for example nextId 5 gives the row id 6 and nextId
            // becomes 6.
            long id = ((Number) st.get("nextId")).longValue() + 1;
            st.put("nextId", id);
            row.put("id", id);
            List<Object> rows = (List<Object>) st.get(key);
            if (rows == null) {
                // The first insert under a key creates its list.
                st.put(key, rows = new ArrayList<>());
            }
            rows.add(row);
            return id;
        }
    }
}
