/*
 * Covers the wallet's red packets, coupons, exchange codes, red-packet magic and coupon transfer,
 * checking both the screens and the stub server's state map. Before a test opens a screen, its
 * helpers arrange server rows by taking the map's lock: add creates coupons, magicUsedThisMonth
 * sets this month's conversion count, and code, user and coupon find rows for editing or checks.
 * Screen helpers open pickers, return their results and read the latest showing dialog's text.
 * uid, set at login, ties every server row to the signed-in user.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.followNext;
import static com.velravia.evalet.AppHarness.launch;
import static com.velravia.evalet.AppHarness.returnResult;
import static com.velravia.evalet.AppHarness.visibleText;
import static com.velravia.evalet.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.ExchangeActivity;
import com.velravia.evalet.activity.HongBaoActivity;
import com.velravia.evalet.activity.HongBaoMofaActivity;
import com.velravia.evalet.activity.MyWalletActivity;
import com.velravia.evalet.activity.PickHongBaoActivity;
import com.velravia.evalet.activity.WalletYuEActivity;
import com.velravia.evalet.entity.CouponListData;
import com.velravia.evalet.entity.HongBaoData;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;
import com.velravia.evalet.zxing.BarcodeScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The stub server's shared map; every read or edit here takes its lock, because the server
     * thread changes it too.
     */
    private final Map<String, Object> state = StubServer.state();
    private long uid;

    @Before
    public void logIn() {
        // The logged-in user's id, used as the owner of added coupons and to find the user's rows.
        uid = AppHarness.login("13800138000");
    }

    @Test
    public void exchangeACodeShowsTheRedPacketAndCountsIt() throws Exception {
        int before = redPackets();
        MyWalletActivity wallet = launch(MyWalletActivity.class, null);
        // The wallet's count must match the server's valid red packets before the exchange.
        count(wallet, before);
        wallet.findViewById(R.id.rll_hongbao).performClick();
        HongBaoActivity packets = (HongBaoActivity) followNext();
        packets.findViewById(R.id.btn_header_right).performClick();
        ExchangeActivity exchange = (ExchangeActivity) followNext();
        ((EditText) exchange.findViewById(R.id.et_hongbao_code)).setText("HB1000");
        exchange.findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> dialogText().contains("10元红包兑换成功"));
        dialog().findViewById(R.id.btn_dialog_ok).performClick();
        // Confirming the success dialog closes the exchange screen.
        assertTrue(exchange.isFinishing());

        MyWalletActivity again = launch(MyWalletActivity.class, null);
        // A freshly launched wallet shows one more packet, the one the code gave.
        count(again, before + 1);
        again.findViewById(R.id.rll_hongbao).performClick();
        Activity list = followNext();
        waitFor(() -> visibleText(list).contains("兑换码HB1000兑换"));
    }

    @Test
    public void aShortUnknownOrUsedCodeIsRefused() throws Exception {
        // Marks the code as used on the server, so exchanging it later gives the "已被使用" message.
        code("LOUNGE1").put("used", true);
        ExchangeActivity exchange = launch(ExchangeActivity.class, null);
        EditText field = exchange.findViewById(R.id.et_hongbao_code);
        field.setText("A1");
        assertFalse(exchange.findViewById(R.id.btn_exchange).isEnabled());
        // The input drops symbols, so "A1-" becomes "A1", which is still too short to enable the
        // button.
        field.setText("A1-"); // the symbol is filtered out, two characters stay
        assertEquals("A1", field.getText().toString());
        assertFalse(exchange.findViewById(R.id.btn_exchange).isEnabled());
        CouponActivity coupons = launch(CouponActivity.class, null);
        ((EditText) coupons.findViewById(R.id.et_coupon_code)).setText("A1-");
        assertFalse(coupons.findViewById(R.id.btn_coupon_code).isEnabled());
        // Both codes are long enough to send; the server refuses one as used and one as unknown,
        // each with its own message.
        for (String[] c : new String[][] {{"LOUNGE1", "兑换码LOUNGE1已被使用"}, {"NOSUCH9", "兑换码NOSUCH9不存在"}}) {
            field.setText(c[0]);
            exchange.findViewById(R.id.btn_exchange).performClick();
            waitFor(() -> dialogText().contains("兑换失败") && dialogText().contains(c[1]));
        }
    }

    @Test
    public void convertARedPacketAndSeeTheBalance() throws Exception {
        long id = add("REDBAG", 1200, 0);
        magicUsedThisMonth(0);
        long balance = num(user().get("balance"));
        HongBaoMofaActivity magic = pickInMagic(id);
        magic.findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> {
            // Advances the clock on each poll, so the conversion's delayed steps run until the
            // result dialog appears.
            AppHarness.advance(200);
            return dialogText().contains("转换成功");
        });
        // The packet's 1200 shows as 12.00元 and converts to 6.00元 of balance, half its face value.
        assertTrue(dialogText().contains("12.00元红包已转换为6.00元余额"));
        dialog().findViewById(R.id.btn_dialog_cancle).performClick(); // 查看余额
        Activity yue = followNext();
        assertTrue(yue instanceof WalletYuEActivity);
        // Formats the balance plus 600 as yuan and fen; 1234 + 600 = 1834 gives "18.34".
        String expected = String.format("%d.%02d", (balance + 600) / 100, (balance + 600) % 100);
        waitFor(() -> expected.equals(((TextView) yue.findViewById(R.id.tv_balance)).getText().toString()));
        // The converted packet is spent on the server.
        assertEquals("USED", coupon(id).get("status"));
    }

    @Test
    public void theMonthsQuotaSpentRefusesAConversion() throws Exception {
        long id = add("REDBAG", 800, 0);
        int quota = quota();
        // One conversion left, so the magic screen allows the pick.
        magicUsedThisMonth(quota - 1); // one left
        long balance = num(user().get("balance"));
        HongBaoMofaActivity magic = pickInMagic(id);
        // Raising the count after the pick makes the server refuse, even though the screen still
        // allowed it.
        magicUsedThisMonth(quota); // spent meanwhile on another phone
        magic.findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> {
            AppHarness.advance(200);
            return dialogText().contains("转换失败");
        });
        assertTrue(dialogText().contains("本月红包魔法次数已用完"));
        // A refused conversion leaves both the balance and the packet unchanged.
        assertEquals(balance, num(user().get("balance")));
        assertEquals("VALID", coupon(id).get("status"));

        HongBaoMofaActivity again = launch(HongBaoMofaActivity.class, null);
        waitFor(() -> visibleText(again).contains("本月还剩0次"));
        assertFalse(again.findViewById(R.id.btn_exchange).isEnabled());
    }

    @Test
    public void transferACouponToAnotherPhone() throws Exception {
        // The session string's first comma-separated field is the other user's id.
        long to = Long.parseLong(StubServer.session("13900139000").split(",")[0]);
        long id = add("SERVICE_COUPON", 3900, 1);
        transfer(id, "13900139000");
        waitFor(() -> "转赠成功".equals(ShadowToast.getTextOfLatestToast()));
        // The coupon now belongs to the receiver and counts one transfer, within its limit of one.
        assertEquals(to, num(coupon(id).get("ownerId")));
        assertEquals(1L, num(coupon(id).get("xferTimes")));
    }

    @Test
    public void transferToAnUnknownPhoneIsRefused() throws Exception {
        long id = add("SERVICE_COUPON", 3900, 1);
        transfer(id, "13711112222");
        waitFor(() -> "手机号13711112222尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        // The refused transfer leaves the coupon with its first owner.
        assertEquals(uid, num(coupon(id).get("ownerId")));
    }

    @Test
    public void scanACodeImageToAddItsCoupon() throws Exception {
        AppHarness.grant(Manifest.permission.CAMERA);
        CouponActivity coupons = launch(CouponActivity.class, null);
        coupons.findViewById(R.id.iv_coupon_scan_code).performClick();
        BarcodeScanActivity scan = (BarcodeScanActivity) followNext();
        // Feeds one synthetic preview frame; decoding the code finishes the scanner with its
        // result.
        scan.onPreviewFrame(qrFrame("VIP500", 640, 480), null);
        assertTrue(scan.isFinishing());
        returnResult(scan, coupons);
        waitFor(() -> dialogText().contains("代泊服务券\"，已存入您的账户！"));
        ListView list = couponList(coupons);
        CouponListData top = null;
        // Walks from the end so that top ends at the first coupon item, skipping any header or
        // footer rows.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            top = list.getItemAtPosition(i) instanceof CouponListData ? (CouponListData) list.getItemAtPosition(i) : top;
        }
        assertEquals("VIP500", top.getShortCode());
        assertEquals(uid, top.getOwnerId());
    }

    @Test
    public void aCouponPageThatArrivesAfterTheTabChangedStaysWithItsOwnTab() throws Exception {
        long valid = add("SERVICE_COUPON", 3900, 1);
        long used = add("SERVICE_COUPON", 2900, 1);
        coupon(used).put("status", "USED");
        CouponActivity coupons = launch(CouponActivity.class, null);
        ListView list = couponList(coupons);
        // The valid tab shows first; each wait confirms its tab's list has loaded before the next
        // tap.
        waitFor(() -> row(list, valid) != null);
        coupons.findViewById(R.id.ll_tab_two).performClick();
        waitFor(() -> row(list, used) != null);
        coupons.findViewById(R.id.ll_tab_one).performClick();
        EvaletPullToRefreshListView pull = coupons.findViewById(R.id.eptf_coupon_list);
        // Holding the lock delays the refresh answer until the tab is back on "used", so the reply
        // lands after the switch.
        synchronized (state) { // the pull's answer comes once the used tab shows again
            pull.startRefreshList();
            coupons.findViewById(R.id.ll_tab_two).performClick();
        }
        waitFor(() -> !pull.isRefreshing());
        // The late reply did not put the other tab's coupons into the shown list.
        assertTrue(holds(list, used));
        assertFalse(holds(list, valid));
        coupons.findViewById(R.id.ll_tab_one).performClick();
        assertTrue(holds(list, valid));
    }

    // ---- helpers ----

    /** Opens the magic screen from the red packets and picks the packet in the picker. */
    private HongBaoMofaActivity pickInMagic(long id) throws Exception {
        HongBaoActivity packets = launch(HongBaoActivity.class, null);
        // The magic entry is only shown once the packets screen has loaded.
        waitFor(() -> packets.findViewById(R.id.rll_mofa).getVisibility() == View.VISIBLE);
        packets.findViewById(R.id.rll_mofa).performClick();
        HongBaoMofaActivity magic = (HongBaoMofaActivity) followNext();
        // The remaining-count text shows the screen's quota data has arrived.
        waitFor(() -> visibleText(magic).contains("本月还剩"));
        magic.findViewById(R.id.iv_hongbao).performClick();
        PickHongBaoActivity pick = (PickHongBaoActivity) followNext();
        ListView list = pick.findViewById(R.id.lv_hongbao_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Picks the row whose packet id matches, so other packets the user owns are passed
            // over.
            if (((HongBaoData) list.getAdapter().getItem(i)).getId() == id) {
                list.performItemClick(null, i, i);
            }
        }
        returnResult(pick, magic);
        // After the pick, the screen asks the user to confirm converting it to balance.
        assertTrue(visibleText(magic).contains("确认转换为余额"));
        return magic;
    }

    /** Opens the coupons, taps the coupon's transfer button and sends it to the phone. */
    private void transfer(long id, String phone) throws Exception {
        CouponActivity coupons = launch(CouponActivity.class, null);
        ListView list = couponList(coupons);
        waitFor(() -> row(list, id) != null);
        // The dialog opened by the row's transfer button takes the receiving phone number.
        row(list, id).findViewById(R.id.btn_share).performClick();
        ((EditText) dialog().findViewById(R.id.et_phone)).setText(phone);
        dialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    /** The shown row of the coupon, or null. */
    private static View row(ListView list, long id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child views cover only the shown rows, so the first visible position is added to map
            // a child to its adapter item.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof CouponListData && ((CouponListData) item).getId() == id) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Whether the list's adapter holds the coupon. */
    private static boolean holds(ListView list, long id) {
        // Checks all adapter items, shown or not, unlike row().
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof CouponListData && ((CouponListData) item).getId() == id) {
                return true;
            }
        }
        return false;
    }

    private static ListView couponList(CouponActivity coupons) {
        return ((EvaletPullToRefreshListView) coupons.findViewById(R.id.eptf_coupon_list)).getRefreshableView();
    }

    /** A camera preview frame (NV21, 640x480) showing a QR code of the text. */
    private static byte[] qrFrame(String text, int w, int h) throws Exception {
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a w*h luma plane followed by w*h/2 bytes of interleaved chroma; 640x480 gives
        // 460800 bytes.
        byte[] frame = new byte[w * h * 3 / 2];
        // 128 is neutral chroma, so the chroma half stays grey.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Centres the 300x300 code; for 640x480 the offset is (170, 90).
                int qx = x - (w - 300) / 2, qy = y - (h - 300) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
                // Dark modules get luma 16 and all else 235, the black and white levels of
                // video-range luma.
                frame[y * w + x] = (byte) (dark ? 16 : 235);
            }
        }
        return frame;
    }

    private static void count(MyWalletActivity wallet, int n) throws Exception {
        TextView view = wallet.findViewById(R.id.tv_hongbao);
        // The wallet writes the count followed by 个, so 3 packets show as "3个".
        waitFor(() -> view.getText().toString().equals(n + "个"));
    }

    /** The user's valid red packets on the server. */
    private int redPackets() {
        int n = 0;
        synchronized (state) {
            for (Map<String, Object> c : list("coupons")) {
                // Counts coupons owned by this user whose type is REDBAG and whose status is
                // VALID.
                n += num(c.get("ownerId")) == uid && "REDBAG".equals(c.get("couponType")) && "VALID".equals(c.get("status")) ? 1 : 0;
            }
        }
        return n;
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // With no dialog showing, a blank view stands in, so dialogText() returns "" and waits
        // keep polling.
        return d == null || !d.isShowing() ? new View(org.robolectric.RuntimeEnvironment.getApplication()) : d.getWindow().getDecorView();
    }

    private static String dialogText() {
        View v = dialog();
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            // Buttons are TextViews too, so their captions are included; visibility is not checked
            // here.
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    // ---- server state (arranged as earlier use would have left it) ----

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> list(String key) {
        // The server stores rows as lists of maps under each key.
        return (List<Map<String, Object>>) state.get(key);
    }

    private Map<String, Object> code(String shortCode) {
        synchronized (state) {
            for (Map<String, Object> c : list("activationCodes")) {
                if (shortCode.equals(c.get("shortCode"))) {
                    return c;
                }
            }
        }
        // A missing row fails the test at once.
        throw new AssertionError(shortCode);
    }

    private Map<String, Object> user() {
        synchronized (state) {
            for (Map<String, Object> u : list("users")) {
                if (num(u.get("id")) == uid) {
                    return u;
                }
            }
        }
        throw new AssertionError(uid);
    }

    private Map<String, Object> coupon(long id) {
        synchronized (state) {
            for (Map<String, Object> c : list("coupons")) {
                if (num(c.get("id")) == id) {
                    return c;
                }
            }
        }
        throw new AssertionError(id);
    }

    /** A valid coupon (or red packet) the user received earlier; its id. */
    private long add(String type, long fen, long maxXfer) {
        synchronized (state) {
            // Ids come from the server's own nextId counter, so they never clash with rows the
            // server creates.
            long id = num(state.get("nextId")) + 1;
            state.put("nextId", id);
            Map<String, Object> c = new LinkedHashMap<>();
            long now = System.currentTimeMillis();
            for (Object[] kv : new Object[][] {{"id", id}, {"ownerId", uid}, {"couponType", type},
                    {"couponName", "测试券" + id}, {"facePrice", fen}, {"status", "VALID"}, {"source", "NORMAL"},
                    {"bingeValidityTime", now - 86400000L}, {"endValidityTime", now + 90 * 86400000L},
                    {"maxXferTimes", maxXfer}, {"xferTimes", 0L}, {"shortCode", ""}, {"description", "测试"}}) {
                c.put((String) kv[0], kv[1]);
            }
            list("coupons").add(c);
            return id;
        }
    }

    /** Magic conversions a month for the user's grade. */
    private int quota() {
        synchronized (state) {
            int magic = 0;
            for (Map<String, Object> g : list("grades")) {
                // The last grade in list order whose minScore the user's score reaches wins; with
                // minScores 0 and 100, a score of 150 takes the second grade's magic count.
                magic = num(user().get("gradeScore")) >= num(g.get("minScore")) ? (int) num(g.get("magic")) : magic;
            }
            return magic;
        }
    }

    /** The user has made n magic conversions this month. */
    private void magicUsedThisMonth(int n) {
        synchronized (state) {
            // Creates the log list if the server has none yet.
            if (state.get("walletLogs") == null) {
                state.put("walletLogs", new java.util.ArrayList<Map<String, Object>>());
            }
            for (Iterator<Map<String, Object>> it = list("walletLogs").iterator(); it.hasNext(); ) {
                Map<String, Object> log = it.next();
                // Removes this user's earlier conversion logs (those with a coupon id), so the
                // count becomes exactly n.
                if (num(log.get("uid")) == uid && num(log.get("couponId")) > 0) {
                    it.remove();
                }
            }
            for (int i = 0; i < n; i++) {
                Map<String, Object> log = new LinkedHashMap<>();
                log.put("uid", uid);
                log.put("couponId", 1L);
                // Timestamped now, so each log falls in the current month.
                log.put("createTime", Calendar.getInstance().getTimeInMillis());
                list("walletLogs").add(log);
            }
        }
    }

    private static long num(Object o) {
        // Server values may be numbers or strings; both become a long.
        return o instanceof Number ? ((Number) o).longValue() : Long.parseLong(String.valueOf(o));
    }
}
