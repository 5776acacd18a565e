package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.followNext;
import static com.velravia.evalet.AppHarness.launch;
import static com.velravia.evalet.AppHarness.login;
import static com.velravia.evalet.AppHarness.visibleText;
import static com.velravia.evalet.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.widget.EvaletPullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Orders (jobs F1-F9, E3): in progress, paid, cancelled, service detail, cancel, rate. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    @Test
    public void cancellingAReservationMovesItToTheCancelledTab() throws Exception {
        long uid = login("13900070001");
        insert("vorders", m("uid", uid, "orderType", "VALET", "bizType", 0L, "status", -1L, "inValetId", 11L,
                "inPlanTime", System.currentTimeMillis() + 86400000L, "outPlanTime", 0L, "carNo", "沪A12345",
                "createTime", System.currentTimeMillis()));
        final OrderRecodeActivity orders = launch(OrderRecodeActivity.class, new Intent());
        waitFor(() -> visibleText(orders).contains("代客泊车\n代泊预约\n上海虹桥机场"));

        clickIn(orders, "代客泊车", R.id.tv_service_cancel);
        confirm();
        waitFor(() -> !visibleText(orders).contains("代客泊车"));
        orders.findViewById(R.id.ll_tab_three).performClick();
        waitFor(() -> visibleText(orders).contains("代客泊车\n上海虹桥机场"));

        // Back goes Home and opens the tab the list names (Mine).
        orders.findViewById(R.id.iv_header_left).performClick();
        HomeActivity home = (HomeActivity) followNext();
        AppHarness.idle();
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("3").isVisible());
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("0").isVisible());
    }

    /** The shown list: an order tab's, or the service detail's. */
    private static ListView list(Activity screen) {
        View v = screen.findViewById(R.id.eptf_historyorder);
        return ((EvaletPullToRefreshListView) (v != null ? v : screen.findViewById(R.id.eptf_suborder_detail_list)))
                .getRefreshableView();
    }

    /** Clicks the view with this id inside the shown list row whose text has the given words. */
    private static void clickIn(Activity screen, String words, int id) {
        ListView list = list(screen);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text(row).contains(words)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row with " + words);
    }

    private static String text(View v) {
        if (v instanceof android.widget.TextView) {
            return ((android.widget.TextView) v).getText() + "\n";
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
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Adds a row with a fresh id to the server's list, as the area that makes such rows would. */
    @SuppressWarnings("unchecked")
    private static long insert(String key, Map<String, Object> row) {
        Map<String, Object> st = StubServer.state();
        synchronized (st) {
            long id = ((Number) st.get("nextId")).longValue() + 1;
            st.put("nextId", id);
            row.put("id", id);
            List<Object> rows = (List<Object>) st.get(key);
            if (rows == null) {
                st.put(key, rows = new ArrayList<>());
            }
            rows.add(row);
            return id;
        }
    }
}
