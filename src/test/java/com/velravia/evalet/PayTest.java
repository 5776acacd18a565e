/*
 * Robolectric tests of the payment screens. Each test seeds service orders straight into the
 * server's state map, opens a screen and checks both the screen text and the state rows the server
 * wrote. setUp logs in a fixed user and keeps that user's row (id 1001), whose balance the tests
 * expect to start at 20000 fen. All reads and writes of the state go through find, rows and order
 * while holding the map's lock. next waits until the app starts an activity of a given class and
 * then takes its intent.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.State.m;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.CashierActivity;
import com.velravia.evalet.activity.GoodsDetailActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.PayActivity;
import com.velravia.evalet.activity.PayOptionActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.wxapi.WXPayEntryActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Payment: confirm list, discounts, balance and zero pay, Alipay and WeChat, mall cashier. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The same map object the server serves from, so changes by either side are seen by the other.
     */
    private Map<String, Object> state;
    /**
     * The user's row map itself, not a copy, so balance changes the server makes are read from it.
     */
    private Map<String, Object> user;

    @Before
    public void setUp() {
        state = StubServer.state();
        AppHarness.login("13800138000");
        synchronized (state) {
            user = find("users", "id", 1001L);
        }
    }

    @Test
    public void balancePayOfTwoOrdersTurnsThemPaidAndLowersTheBalance() throws Exception {
        // 3900 + 9900 = 13800 fen, shown as ￥138.00.
        long wash = order("WASH", 301, "精致洗车", 3900);
        long beauty = order("BEAUTY", 302, "内饰清洁", 9900);
        PayActivity pay = openPay(wash + "," + beauty, "138.00");
        assertTrue(text(pay).contains("￥138.00"));
        // With 20000 fen held and 13800 due, the balance option starts checked.
        assertTrue(((android.widget.CompoundButton) pay.findViewById(R.id.rb_pay_yue)).isChecked());

        pay.findViewById(R.id.btn_pay_submit).performClick();
        // Presses OK on the confirm dialog that the submit tap is expected to open.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent detail = next(ActionableBrowserActivity.class);

        synchronized (state) {
            Map<String, Object> payment = find("payments", "orderIds", wash + "," + beauty);
            assertTrue(detail.getStringExtra("intent_key_url").endsWith("paymentDetail?paymentId=" + payment.get("id")));
            assertEquals(13800L, payment.get("fee"));
            assertEquals("BALANCE", payment.get("payType"));
            assertEquals("PAID", find("serviceOrders", "id", wash).get("status"));
            assertEquals("PAID", find("serviceOrders", "id", beauty).get("status"));
            // 20000 − 13800 = 6200 fen remain.
            assertEquals(20000L - 13800L, user.get("balance"));
            assertEquals(13800L, find("walletLogs", "uid", 1001L).get("amount"));
        }
        assertTrue(pay.isFinishing());
    }

    @Test
    public void balanceTooLowIsRefusedAndTheScreenOffersOnlinePay() throws Exception {
        long id = order("WASH", 301, "精致洗车", 3900);
        PayActivity pay = openPay(String.valueOf(id), "39.00");
        synchronized (state) {
            // 3800 < 3900, so the server is expected to refuse although the screen loaded with
            // enough balance.
            user.put("balance", 3800L); // spent elsewhere after the screen loaded
        }
        pay.findViewById(R.id.btn_pay_submit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        // A refused balance payment is expected to lead to the orders list.
        next(OrderRecodeActivity.class);
        assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
        synchronized (state) {
            assertEquals("INIT", find("serviceOrders", "id", id).get("status"));
            assertEquals(3800L, user.get("balance"));
        }

        pay = openPay(String.valueOf(id), "39.00");
        // On reopening, the screen marks the balance as too low and preselects Alipay instead.
        assertTrue(text(pay).contains("钱包余额支付(余额不足)"));
        assertTrue(((android.widget.CompoundButton) pay.findViewById(R.id.rb_pay_alipay)).isChecked());
    }

    @Test
    public void zeroTotalIsPaidWithoutMoney() throws Exception {
        long id = order("WASH", 301, "免费洗车", 0);
        PayActivity pay = openPay(String.valueOf(id), "0.00");
        // A total of 0 shows the no-payment button in place of the submit flow.
        assertTrue(text(pay).contains("0元，无需支付"));
        pay.findViewById(R.id.btn_no_need_pay).performClick();
        Intent detail = next(ActionableBrowserActivity.class);
        synchronized (state) {
            Map<String, Object> payment = find("payments", "orderIds", String.valueOf(id));
            assertEquals("ZERO", payment.get("payType"));
            assertTrue(detail.getStringExtra("intent_key_url").endsWith("paymentId=" + payment.get("id")));
            assertEquals("PAID", find("serviceOrders", "id", id).get("status"));
            // The balance stays at its starting 20000 fen.
            assertEquals(20000L, user.get("balance"));
        }
    }

    @Test
    public void pointsAndACouponLowerALinesPriceAndCanBeTakenOff() throws Exception {
        long id = order("WASH", 301, "精致洗车", 3900);
        PayActivity pay = openPay(String.valueOf(id), "39.00");
        pay.findViewById(R.id.btn_choose_payop).performClick();
        final PayOptionActivity op = (PayOptionActivity) AppHarness.followNext();

        // points: 1500 held, 1000 (10 yuan) usable on the line
        op.findViewById(R.id.ll_pay_op_jifen).performClick();
        // 1000 points are offered as 10.00 yuan off this line.
        waitText(op, "可抵用现金10.00元");
        op.findViewById(R.id.btn_use_jifen).performClick();
        // 3900 − 1000 = 2900 fen, that is ￥29.00.
        waitClosed(op, "￥29.00");
        // The discount is stored in fen on the goods line itself.
        assertEquals(1000L, line(id).get("discount"));
        op.findViewById(R.id.ll_pay_op_jifen).performClick();
        // Opening the points panel again offers to undo them, and the undo removes the discount
        // field.
        waitText(op, "不使用积分");
        op.findViewById(R.id.btn_use_jifen).performClick();
        waitClosed(op, "￥39.00");
        assertNull(line(id).get("discount"));

        // the wash coupon covers the wash
        op.findViewById(R.id.ll_pay_op_quan).performClick();
        waitText(op, "精致洗车券");
        op.findViewById(R.id.ll_selecte_panel).performClick();
        op.findViewById(R.id.iv_close_pay_op).performClick();
        // The coupon covers the whole 39.00, so the line drops to ￥0.00 and coupon 7001 becomes
        // BIND.
        waitClosed(op, "￥0.00");
        assertEquals("BIND", find("coupons", "id", 7001L).get("status"));
        op.findViewById(R.id.ll_pay_op_quan).performClick();
        waitText(op, "精致洗车券");
        op.findViewById(R.id.ll_selecte_panel).performClick();
        op.findViewById(R.id.iv_close_pay_op).performClick();
        // Selecting the coupon again takes it off, and its status returns to VALID.
        waitClosed(op, "￥39.00");
        assertEquals("VALID", find("coupons", "id", 7001L).get("status"));
    }

    @Test
    public void pointsStopAtTheCapAndACouponOnlyFitsItsService() throws Exception {
        long id = order("MAINTENANCE", 303, "小保养", 39900);
        PayActivity pay = openPay(String.valueOf(id), "399.00");
        pay.findViewById(R.id.btn_choose_payop).performClick();
        PayOptionActivity op = (PayOptionActivity) AppHarness.followNext();
        op.findViewById(R.id.ll_pay_op_jifen).performClick();
        // A 39900 fen line still gets only 1000 points, the cap.
        waitText(op, "本次将自动为您扣除1000积分");
        op.findViewById(R.id.btn_use_jifen).performClick();
        // 39900 − 1000 = 38900 fen, that is ￥389.00.
        waitClosed(op, "￥389.00");

        // the wash coupon is not offered for a maintenance line
        op.findViewById(R.id.ll_pay_op_quan).performClick();
        waitText(op, "sorry，您还木有卡券哦~");
        assertFalse(text(op).contains("精致洗车券"));
    }

    @Test
    public void goodsDetailShowsTheLineAndItsDiscount() throws Exception {
        // reached from a row of the confirm screen
        long id = order("WASH", 301, "精致洗车", 3900);
        PayActivity pay = openPay(String.valueOf(id), "39.00");
        android.support.v7.widget.RecyclerView rows = pay.findViewById(R.id.rcv_pay_order_detail);
        // Taps the first line of the confirm screen's list to open its detail.
        rows.getChildAt(0).performClick();
        GoodsDetailActivity detail = (GoodsDetailActivity) AppHarness.followNext();
        waitText(detail, "实际应付：39.00元");
        // The detail shows the order number as "M" followed by the order id.
        assertTrue(text(detail).contains("订  单  号：M" + id));
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        long id = order("WASH", 301, "精致洗车", 3900);
        PayActivity pay = openPay(String.valueOf(id), "39.00");
        pay.findViewById(R.id.rb_pay_weixin).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        // WeChat is not installed in the test environment, so a toast appears and no activity
        // starts.
        assertEquals("您尚未安装微信客户端，请选择其他支付方式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).peekNextStartedActivity());

        AppHarness.advance(4000); // the phone is up a while: PayTask refuses calls in its first 3 s ("重复请求")
        pay.findViewById(R.id.rb_pay_alipay).performClick();
        pay.findViewById(R.id.btn_pay_submit).performClick();
        // followNext takes the activity that the Alipay submit started.
        final Activity ali = AppHarness.followNext();
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ali.isFinishing();
            }
        });
        synchronized (state) {
            Map<String, Object> trade = find("trades", "orderIds", String.valueOf(id));
            assertEquals("ALIPAY", trade.get("payType"));
            // That activity finishing without payment leaves the trade unpaid and the order INIT.
            assertEquals(false, trade.get("paid"));
            assertEquals("INIT", find("serviceOrders", "id", id).get("status"));
        }
    }

    @Test
    public void mallCashierAlipayLeavesTheTradeUnpaidAndGoesBackToTheMall() throws Exception {
        // Stores the mall index URL, which the cashier is expected to open after the payment ends.
        H5UrlBox.setStringData(app(), "H5_MALL_INDEX", "https://m.valet-service.example/m/2/mall/index.html");
        Intent intent = new Intent(app(), CashierActivity.class) // as the mall page's callMallOrderPay opens it
                .putExtra("key_inetnt_mall_pay_params", "{\"orderNo\":\"MO1\",\"fee\":\"2500\"}")
                .putExtra("key_inetnt_mall_pay_title", "洗车卡");
        CashierActivity cashier = AppHarness.launch(CashierActivity.class, intent);
        assertTrue(text(cashier).contains("洗车卡"));
        cashier.findViewById(R.id.ll_pay_weixin).performClick();
        assertEquals("您尚未安装微信客户端，请选择其他支付方式", ShadowToast.getTextOfLatestToast());

        AppHarness.advance(4000);
        cashier.findViewById(R.id.ll_pay_alipay).performClick();
        final Activity ali = AppHarness.followNext();
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ali.isFinishing();
            }
        });
        synchronized (state) {
            Map<String, Object> trade = find("trades", "mallOrderNo", "MO1");
            assertEquals(2500L, trade.get("amount"));
            assertEquals(false, trade.get("paid"));
        }
        assertEquals("type_pay_status_cancle", shadowOf(ali).getResultIntent().getStringExtra("key_inetnt_order_status"));
        // The test hands the finished activity's result back to the cashier itself, so the
        // cashier's result handling runs.
        shadowOf(cashier).receiveResult(shadowOf(cashier).getNextStartedActivityForResult().intent,
                shadowOf(ali).getResultCode(), shadowOf(ali).getResultIntent());
        assertEquals("https://m.valet-service.example/m/2/mall/index.html", next(ActionableBrowserActivity.class).getStringExtra("intent_key_url"));
    }

    @Test
    public void aTradeMarkedPaidEndsThePollingOnThePaymentDetail() throws Exception {
        long id = order("WASH", 301, "精致洗车", 3900);
        Intent intent = new Intent(app(), WXPayEntryActivity.class);
        intent.putExtra("key_inetnt_pay_type", "type_pay_weixin");
        intent.putExtra("key_inetnt_pay_channel", "type_pay_channel_service");
        intent.putExtra("key_inetnt_bzorder_id", String.valueOf(id));
        intent.putExtra("key_inetnt_bzorder_price", "3900");
        // Opens the WeChat entry screen directly, with the same extras that start a service order
        // payment.
        final WXPayEntryActivity wx = AppHarness.launch(WXPayEntryActivity.class, intent);
        AppHarness.waitFor(new Callable<Boolean>() { // the pay request came back and went to WeChat
            public Boolean call() {
                // The dialog closing marks the end of the pay request, after which the trade row
                // exists.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        final String tradeNo;
        synchronized (state) {
            tradeNo = (String) find("trades", "orderIds", String.valueOf(id)).get("tradeNo");
        }
        // Delivers the successful pay response as a new intent, as the SDK would.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(wx, wechatPaid());
        waitText(wx, "正在同步支付结果...");
        for (int i = 0; i < 3; i++) { // unpaid: it polls again at 1, 3, 6 s
            // Each round lets pending work finish for 300 ms, then moves the clock 10 s, enough to
            // reach the next poll.
            AppHarness.settle(300);
            AppHarness.advance(10000);
        }
        assertNull(shadowOf(app()).peekNextStartedActivity());
        // markTradePaid returns true only if it found the trade.
        assertTrue(StubServer.markTradePaid(tradeNo));
        AppHarness.waitFor(new Callable<Boolean>() { // the next poll finds it paid
            public Boolean call() {
                // The clock moves on every check, so later polls get their turn while waiting.
                AppHarness.advance(1000);
                return shadowOf(app()).peekNextStartedActivity() != null;
            }
        });
        Intent detail = next(ActionableBrowserActivity.class);
        synchronized (state) {
            Object pid = find("payments", "orderIds", String.valueOf(id)).get("id");
            // The detail URL carries the id of the payment row created once the trade counted as
            // paid.
            assertEquals("https://m.parking-app.example/m/2/order/paymentDetail?paymentId=" + pid,
                    detail.getStringExtra("intent_key_url"));
            assertEquals("PAID", find("serviceOrders", "id", id).get("status"));
        }
        assertTrue(wx.isFinishing());
    }

    // ---- helpers ----

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** WeChat's answer to a pay request that went through. */
    private static Intent wechatPaid() {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        Bundle b = new Bundle();
        // errCode 0 is copied into the bundle, so the response reads as a success.
        resp.toBundle(b);
        Intent i = new Intent(app(), WXPayEntryActivity.class).putExtras(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        i.putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 0x27000D00)
                .putExtra("_mmessage_appPackage", "com.tencent.mm").putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        return i;
    }

    private long order(String type, long goodsId, String name, long price) {
        synchronized (state) {
            long id = ((Number) state.get("nextId")).longValue() + 1;
            state.put("nextId", id + 1);
            Map<String, Object> line = m("orderGoodsId", id + 1, "goodsId", goodsId, "name", name, "price", price);
            List<Object> goods = new ArrayList<>();
            goods.add(line);
            rows("serviceOrders").add(m("id", id, "uid", 1001L, "serviceType", type, "name", name, "status", "INIT",
                    "valetOrderId", 0L, "position", "上海虹桥机场", "createTime", System.currentTimeMillis(),
                    "icon", "", "combinePay", true, "payable", true, "detailUrl", "", "goods", goods,
                    "services", new ArrayList<Object>()));
            return id;
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> line(long orderId) {
        synchronized (state) {
            // Returns the order's first goods line, the only one order() creates.
            return (Map<String, Object>) ((List<Object>) find("serviceOrders", "id", orderId).get("goods")).get(0);
        }
    }

    /** The confirm screen as the orders list opens it, once it shows the total. */
    private PayActivity openPay(String ids, String total) throws Exception {
        Intent intent = new Intent(app(), PayActivity.class).putExtra("key_inetnt_orderid_list", ids);
        PayActivity pay = AppHarness.launch(PayActivity.class, intent);
        // The screen counts as open only once its total is shown.
        waitText(pay, "￥" + total);
        return pay;
    }

    /** Waits for the app to start this activity; returns its intent. */
    private static Intent next(final Class<?> cls) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent queued, so nextStarted below can take it.
                Intent i = shadowOf(app()).peekNextStartedActivity();
                return i != null && cls.getName().equals(i.getComponent().getClassName());
            }
        });
        return AppHarness.nextStarted();
    }

    /** Waits for the line's new price; the panel then fades out (300 ms) as the user sees. */
    private static void waitClosed(Activity op, String price) throws Exception {
        // The surrounding newlines require the price to be a whole line of text.
        waitText(op, "\n" + price + "\n");
        // 500 ms is longer than the 300 ms fade, so the panel is closed before the next tap.
        AppHarness.advance(500);
    }

    private static void waitText(final Activity a, final String s) throws Exception {
        AppHarness.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text(a).contains(s);
            }
        });
    }

    private static String text(Activity a) {
        return AppHarness.visibleText(a);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> rows(String key) {
        // Creates the list on first access, so find on an empty key returns null.
        Object v = state.get(key);
        if (v == null) {
            state.put(key, v = new ArrayList<Object>());
        }
        return (List<Map<String, Object>>) v;
    }

    /** The last row of the list whose field equals the value, or null. */
    private Map<String, Object> find(String key, String field, Object value) {
        Map<String, Object> found = null;
        for (Map<String, Object> r : rows(key)) {
            Object v = r.get(field);
            // Numbers are compared by longValue, so an Integer matches a Long; other values use
            // equals. The last match wins.
            if (v != null && (value instanceof Number ? ((Number) v).longValue() == ((Number) value).longValue() : value.equals(v))) {
                found = r;
            }
        }
        return found;
    }
}
