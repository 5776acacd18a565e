/*
 * Drives screens that earlier tests never opened, through the home screen, the JS bridge and the
 * booking flow, against the stub server. Each test starts from the same state: a pinned time zone,
 * a logged-in user, location permission and a fixed position, with no cached trip info. Most
 * booking tests begin with webEdit, which stores the booking activity in the book field; the
 * click, waitText, pickHongqiao and pickMeeting helpers then act on it. Assertions then read the
 * server's rows while holding the server's state lock.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.pickDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.widget.BaseJavaScriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import java.util.TimeZone;

import stubserver.StubServer;

/** The parts nothing started before, reached from the screens that now start them. */
@RunWith(RobolectricTestRunner.class)
public class UnreachedTest {

    /**
     * The booking activity the current test drives; every view helper looks its ids up here, so it
     * must be set before they run.
     */
    private Activity book;
    /**
     * The default zone that was in force before AppHarness.morning(), put back in drain so later
     * tests see it.
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = AppHarness.morning();
        StubServer.ensureStarted();
        // Clears cached trip info so that a wait on getTripInfo() != null only passes once this
        // test's own load arrives.
        VariableData.getInstance().setTripInfo(null);
        AppHarness.login("13800138000");
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.locate(31.2304, 121.4737);
    }

    @After
    public void drain() throws Exception {
        // Lets pending background work finish before the zone and trip info are reset under it.
        AppHarness.settle(300);
        TimeZone.setDefault(zone);
        VariableData.getInstance().setTripInfo(null);
    }

    @Test
    public void homeShowsTheCitysTradeAreasAndOpensTheirPages() throws Exception {
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        final ViewGroup panel = home.findViewById(R.id.ll_trad_panel);
        // Three children means both areas and the "more" tile are shown; the trip info check makes
        // sure the home screen's loading is done too.
        AppHarness.waitFor(() -> panel.getChildCount() == 3 && VariableData.getInstance().getTripInfo() != null);
        assertEquals("静安寺商圈\n新天地商圈\n更多商圈\n点击查看\n", text(panel));
        // Drains whatever the launch opened, so the next opened() returns only the URL from the
        // following click.
        opened();

        panel.getChildAt(0).performClick();
        assertEquals("https://m.valet-service.example/m/2/tradeArea/jingan.html", opened());
        // An area not yet open (empty point type) does nothing.
        panel.getChildAt(1).performClick();
        // nextStarted() stays null because no activity was started.
        assertNull(AppHarness.nextStarted());
        panel.getChildAt(2).performClick();
        assertEquals(h5("H5_TRAD_AREA_LIST"), opened());

        // In another city: its own areas, and no more to see.
        AppHarness.locate(39.9, 116.4);
        // Tapping the relocate button makes the screen read the new position and reload that
        // city's areas.
        home.findViewById(R.id.iv_request_location).performClick();
        // The panel now has one area and a "more" tile whose caption says nothing more is coming.
        AppHarness.waitFor(() -> text(panel).equals("三里屯商圈\n更多商圈\n敬请期待\n"));
        panel.getChildAt(1).performClick();
        // The "more" tile of a city with no list starts nothing.
        assertNull(AppHarness.nextStarted());
    }

    @Test
    public void webEditOfTheOutboundLegWithAFlightFindsItsAirportAndSavesTheFlight() throws Exception {
        Map<String, Object> v = webEdit(false);
        waitText(R.id.tv_book_step1_airport, "上海虹桥机场");
        ((TextView) book.findViewById(R.id.et_flight_no)).setText("MU5101");
        // pickDay returns the picked date's text, which is reused to build the expected times
        // below.
        String day = pickDay(book, R.id.ll_book_step1_flight_date, 2);
        click(R.id.btn_book_step1_searchFlight);
        // Departs 08:00 from 虹桥 T2: the car is taken at T2 two hours before.
        waitText(R.id.tv_book_step1_meeting, "T2");
        assertTrue(book.findViewById(R.id.sl_book_step1_valetInfo_container).isShown());
        String text = AppHarness.visibleText(book);
        // The meeting time 06:00 is the 08:00 departure minus two hours.
        assertTrue(text, text.contains(day) && text.contains("06:00:00") && text.contains("上海虹桥机场"));
        click(R.id.btn_book_step1_submit);
        AppHarness.waitFor(() -> "出行信息已修改".equals(ShadowToast.getTextOfLatestToast()));
        // v is the server's own row; holding its lock keeps the server from writing while the
        // fields are read.
        synchronized (StubServer.state()) {
            assertEquals("MU5101", v.get("inFlightNo"));
            assertEquals(101L, v.get("inMeetingId"));
            // at() parses in the default zone, the one pinned by morning(), so these epoch values
            // match the times the app sent.
            assertEquals(at(day + " 06:00"), v.get("inPlanTime"));
            assertEquals(at(day + " 08:00"), v.get("inFlightTime"));
        }
    }

    @Test
    public void aFlightFromAnotherAirportTakesThatAirportsMeetingPoint() throws Exception {
        webEdit(false);
        waitText(R.id.tv_book_step1_airport, "上海虹桥机场");
        ((TextView) book.findViewById(R.id.et_flight_no)).setText("MU5101");
        pickDay(book, R.id.ll_book_step1_flight_date, 2);
        click(R.id.btn_book_step1_searchFlight);
        waitText(R.id.tv_book_step1_meeting, "T2");
        // Departs 首都 T2; 首都 has a T3 point only, so its first point replaces 虹桥's T2.
        ((TextView) book.findViewById(R.id.et_flight_no)).setText("MU5102");
        click(R.id.btn_book_step1_searchFlight);
        waitText(R.id.tv_book_step1_airport, "北京首都机场");
        waitText(R.id.tv_book_step1_meeting, "T3");
    }

    @Test
    public void stepThreeRepicksTheReturnAirportAfterTheFlightLandsElsewhere() throws Exception {
        Map<String, Object> v = webEdit(true);
        waitText(R.id.tv_book_step3_airport, "上海虹桥机场");
        ((TextView) book.findViewById(R.id.edt_book_step3_back_flightNo)).setText("CZ3524");
        String day = pickDay(book, R.id.ll_book_step3_date, 3);
        click(R.id.btn_book_step3_searchFlight);
        // The flight lands at 浦东, not where the car is parked: the move-car tip shows.
        waitText(R.id.tv_book_step3_airport, "上海浦东机场");
        assertTrue(book.findViewById(R.id.tv_book_step3_back_movecar_tip).isShown());

        // The user takes the car back at 虹桥 instead.
        assertEquals("请选择取车机场", pickHongqiao(R.id.ll_book_step3_airport));
        assertEquals("上海虹桥机场", ((TextView) book.findViewById(R.id.tv_book_step3_airport)).getText().toString());
        assertEquals(View.GONE, book.findViewById(R.id.tv_book_step3_back_movecar_tip).getVisibility());
        // Changing the airport clears the meeting point chosen for the previous airport.
        assertEquals("", ((TextView) book.findViewById(R.id.tv_book_step3_meeting)).getText().toString());
        pickMeeting(R.id.ll_book_step3_meeting, "T1");

        click(R.id.btn_book_step3_submit);
        // Submitting with an airport that differs from the flight's landing airport asks for
        // confirmation before saving.
        assertTrue(AppHarness.dialogText().contains("您选择的代泊机场与航班不匹配"));
        AppHarness.press(R.id.btn_dialog_ok);
        // Waits until the save finishes and the trip page is started.
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(h5("H5_TRIP_INDEX"), opened());
        synchronized (StubServer.state()) {
            assertEquals(11L, v.get("outValetId"));
            assertEquals(104L, v.get("outMeetingId"));
            assertEquals("CZ3524", v.get("outFlightNo"));
            assertEquals(at(day + " 17:50"), v.get("outPlanTime"));
        }
    }

    @Test
    public void stepFourOffersThePointsServicesAndBooksTheCheckedOnes() throws Exception {
        // A self-park reservation at 虹桥, today (in 2 h), car as on file, return leg skipped.
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        AppHarness.waitFor(() -> VariableData.getInstance().getTripInfo() != null);
        // The self-park entry opens the booking activity directly, with no web edit.
        home.findViewById(R.id.ll_park_self).performClick();
        book = AppHarness.followNext();
        assertTrue(book instanceof BookAirValetActivity);
        pickHongqiao(R.id.ll_book_step1_airport);
        waitText(R.id.tv_book_step1_meeting, "虹桥P9停车场");
        pickDay(book, R.id.ll_book_step1_date_choose_container, 0);
        click(R.id.btn_book_step1_submit);
        // Step two fills in the plate on file; waiting for it shows the user's car data has
        // loaded.
        waitText(R.id.edt_book_step2_carNo, "A12345");
        click(R.id.btn_book_step2_submit);
        // The header's right button skips the return leg, and the dialog confirms it.
        click(R.id.btn_header_right);
        AppHarness.press(R.id.btn_dialog_ok);

        // Step 4: the point's services (price charged, list price struck) and its free check.
        AppHarness.waitFor(() -> AppHarness.visibleText(book).contains("小保养")
                && AppHarness.visibleText(book).contains("提供：虹桥车美汇"));
        ViewGroup rows = book.findViewById(R.id.ll_free_services_beauty_item_container);
        assertEquals(3, rows.getChildCount());
        String text = AppHarness.visibleText(book);
        // Each service row lists the charged price and then the struck list price, followed by its
        // daily limit.
        assertTrue(text, text.contains("精致洗车\n39.00元\n￥60.00\n") && text.contains("限量：2/天"));
        // Ticks every row except 内饰清洁, so two of the three services are booked.
        for (int i = 0; i < 3; i++) {
            if (!text(rows.getChildAt(i)).startsWith("内饰清洁")) {
                rows.getChildAt(i).findViewById(R.id.cb_free_services_wash).performClick();
            }
        }
        // Drains earlier starts so the assertion after submit sees only the trip page.
        opened();
        click(R.id.btn_book_step4_submit);
        AppHarness.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(h5("H5_TRIP_INDEX"), opened());

        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            Map<?, ?> v = (Map<?, ?>) ((List<?>) state.get("vorders")).get(0); // the one reservation
            assertNotNull(v.get("freeCheck"));
            List<Object> goods = new ArrayList<>();
            for (Object o : (List<?>) state.get("serviceOrders")) {
                Map<?, ?> so = (Map<?, ?>) o;
                // Only service orders tied to this reservation count; each is expected to carry
                // the full plate.
                if (v.get("id").equals(so.get("vorderId"))) {
                    assertEquals("沪A12345", so.get("carNo"));
                    Map<?, ?> line = (Map<?, ?>) ((List<?>) so.get("goods")).get(0);
                    goods.add(((Number) line.get("goodsId")).longValue() + ":" + line.get("price"));
                }
            }
            // Strings sort naturally, which gives a fixed order whichever order the server stored
            // the orders in.
            goods.sort(null);
            assertEquals("[301:3900, 303:39900]", goods.toString());
        }
    }

    // ---- helpers ----

    /**
     * The user has a valet reservation at 虹桥 (no return leg); its web page calls the JS bridge
     * to edit the outbound leg with a flight, or the return leg. Returns the server's row.
     */
    private Map<String, Object> webEdit(boolean back) throws Exception {
        // Adds a reservation row on the server; its id is read below and passed to the bridge.
        Map<String, Object> v = AppHarness.addVorder(1001, -1, 11);
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        // Gives the home screen time to finish its start-up requests before the bridge call.
        AppHarness.settle(300);
        BaseJavaScriptInterface page = new BaseJavaScriptInterface();
        page.setActivity(home);
        long id = (Long) v.get("id");
        // The boolean picks which bridge method opens the booking screen: updateBackInfo for the
        // return leg, updateTripInfo for the outbound one.
        if (back) {
            page.updateBackInfo(id, "0", false);
        } else {
            page.updateTripInfo(id, "0", true);
        }
        book = AppHarness.followNext();
        assertTrue(book instanceof BookAirValetActivity);
        return v;
    }

    private static String h5(String key) {
        return H5UrlBox.getStringData(RuntimeEnvironment.getApplication(), key);
    }

    /** The URL of the in-app browser the app opened last (drains what it asked for). */
    private static String opened() {
        // Stays null when nothing was started, which the home test checks with assertNull.
        String url = null;
        Intent next;
        while ((next = AppHarness.nextStarted()) != null) {
            // Every started intent must be the in-app browser; the loop keeps the last URL.
            assertEquals(ActionableBrowserActivity.class.getName(), next.getComponent().getClassName());
            url = next.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL);
        }
        return url;
    }

    private void click(int id) {
        book.findViewById(id).performClick();
        // Runs the queued main-thread work the click posted, so callers see its result right away.
        AppHarness.idle();
    }

    private void waitText(final int id, final String text) throws Exception {
        AppHarness.waitFor(() -> text.equals(((TextView) book.findViewById(id)).getText().toString()));
    }

    private void answer(Activity child) {
        // A chooser must finish itself after a pick; only then is its result handed back to the
        // booking activity.
        assertTrue(child.isFinishing());
        AppHarness.returnResult(child, book);
    }

    /** Picks 上海虹桥机场 in the airport list the row opens; returns the list's title. */
    private String pickHongqiao(int row) throws Exception {
        click(row);
        Activity pick = AppHarness.followNext();
        final ListView list = pick.findViewById(R.id.lv_choose_airport_list);
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, position(list, "上海虹桥机场"), 0);
        answer(pick);
        // The title is read after answer(), from the finished chooser, whose views are still
        // readable.
        return ((TextView) pick.findViewById(R.id.tv_header_center)).getText().toString();
    }

    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convert view builds a fresh row, so rows that are off screen are
            // read too.
            if (text(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // No matching row fails the test instead of returning a bad index.
        throw new AssertionError("no row " + text);
    }

    /** Taps the row until the chooser pops up with that name (its list loads in the background), then picks. */
    private void pickMeeting(final int row, final String name) throws Exception {
        final GridView[] grid = new GridView[1];
        AppHarness.waitFor(() -> {
            // The popup from before the click is kept so a new one can be told apart from it by
            // identity.
            PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            click(row);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup == before || popup == null || !popup.isShowing()) {
                // No new popup yet: pause before the next poll, which clicks again.
                Thread.sleep(100);
                return false;
            }
            grid[0] = popup.getContentView().findViewById(R.id.gv_plate_list);
            if (!text(grid[0]).contains(name)) {
                // The grid is still loading or shows another list; dismissing it lets the next
                // click open a fresh popup.
                popup.dismiss();
                return false;
            }
            return true;
        });
        // Clicks the radio button in a freshly built view for the named position.
        grid[0].getAdapter().getView(position(grid[0], name), null, grid[0]).findViewById(R.id.rb_city).performClick();
        AppHarness.idle();
    }

    /** The text of the shown TextViews under v, one per line. */
    private static String text(View v) {
        // A view that is not VISIBLE hides its whole subtree, so hidden children add nothing to
        // the text.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Empty TextViews add no line; a view tree holding "A" and "B" gives "A\nB\n".
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(text(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static Long at(String time) throws Exception {
        // Parses in the JVM default zone, which is the zone pinned in setUp.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }
}
