/*
 * Robolectric end-to-end tests of the booking screen, run against the in-process stub server. Each
 * test drives the real screens as a user would: header rows, child pick activities, popup grids,
 * the calendar and time dialogs. It then checks both what the screen shows and the reservation row
 * the server stored in its shared state map. The field book holds the booking screen opened by
 * open() or webEdit(), and every step helper acts on it, so one of those two must run first. The
 * state map is read and written only while holding its lock, since the server answers on other
 * threads.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.pickDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.ParkLotMapActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.VariableData;
import com.velravia.evalet.widget.BaseJavaScriptInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    /**
     * The default zone from before morning() changed it; tearDown puts it back.
     */
    private TimeZone zone;
    /**
     * Set by open() or webEdit(); waitText, pickAirport, pickMeeting, pickBrand, pickTime and
     * answer all work on this screen.
     */
    private Activity book;

    /**
     * The phone's clock reads about 10:00 (a zone chosen for it), so "today + 2 h" and the
     * picked days never cross midnight; the seeded user is logged in with no reservation.
     */
    @Before
    public void setUp() {
        // morning() picks a zone whose clock reads about 10:00 now, so a time two hours ahead and
        // tomorrow's date keep the dates these tests compute.
        zone = AppHarness.morning();
        StubServer.ensureStarted();
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            // The list is created only when the state has none, so webEdit and find can cast and
            // iterate it.
            state.putIfAbsent("vorders", new ArrayList<Object>());
        }
        // Cleared so that open() waits for the home screen's own fresh trip answer, not a value
        // left from an earlier test.
        VariableData.getInstance().setTripInfo(null);
        AppHarness.login("13800138000");
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        AppHarness.locate(31.2304, 121.4737);
    }

    @After
    public void tearDown() throws Exception {
        // Lets answers still in flight reach the main looper while the test's zone is still set.
        AppHarness.settle(300);
        TimeZone.setDefault(zone);
        VariableData.getInstance().setTripInfo(null);
    }

    @Test
    public void valetBookingFromHomeCreatesTheReservationAndHomeThenGuardsTheTrip() throws Exception {
        // The valet entry on home; open() waits until home knows the user has no trip.
        open(R.id.ll_park_new);

        // Step 1: airport, meeting point, date (tomorrow), time.
        pickAirport(R.id.ll_book_step1_airport, "上海虹桥机场");
        pickMeeting(R.id.ll_book_step1_meeting, "T2");
        // Tomorrow as yyyy-MM-dd; at() later turns it plus "10:30" into the expected inPlanTime.
        String day1 = pickDay(book, R.id.ll_book_step1_date_choose_container, 1);
        pickTime(R.id.ll_book_step1_planTime, 10, 30);
        click(book, R.id.btn_book_step1_submit);

        // Step 2: the user's car is filled in; the user enters another plate and brand.
        waitText(R.id.edt_book_step2_carNo, "A12345");
        // pickMeeting serves any row whose chooser is the plate-list popup; here it picks the
        // plate's province.
        pickMeeting(R.id.ll_book_step2_city, "京");
        ((TextView) book.findViewById(R.id.edt_book_step2_carNo)).setText("B66666");
        pickBrand("特斯拉");
        click(book, R.id.btn_book_step2_submit);

        // Step 3: return meeting point, date (the day after), time, then book.
        pickMeeting(R.id.ll_book_step3_meeting, "T1");
        String day2 = pickDay(book, R.id.ll_book_step3_back_date_choose, 2);
        pickTime(R.id.ll_book_step3_planTime_choose, 18, 0);
        click(book, R.id.btn_book_step3_submit);

        // Step 4: arrive by that time at that place.
        waitFor(() -> AppHarness.visibleText(book).contains("预约成功"));
        String text = AppHarness.visibleText(book);
        // Step 4 shows the meeting deadline as day1 + " 10:30:00 前".
        assertTrue(text, text.contains(day1 + " 10:30:00 前"));
        assertTrue(text, text.contains("上海虹桥机场"));
        assertTrue(text, text.contains("T2(T2航站楼出发层8号门)"));

        // The last row of uid 1001 in the server state.
        Map<?, ?> v = reservation();
        assertEquals(-1L, v.get("status"));
        assertEquals("VALET", v.get("orderType"));
        // The stub's ids for these picks differ by direction: T2 is 101 inbound and 102 outbound,
        // T1 is 103 inbound and 104 outbound, as the other tests assert too.
        assertEquals(11L, v.get("inValetId"));
        assertEquals(101L, v.get("inMeetingId"));
        assertEquals(104L, v.get("outMeetingId"));
        assertEquals(at(day1 + " 10:30"), v.get("inPlanTime"));
        assertEquals(at(day2 + " 18:00"), v.get("outPlanTime"));
        assertEquals("京B66666", v.get("carNo"));
        assertEquals("特斯拉", v.get("carBrand"));

        // Home shows the trip, and a new booking meets the guard.
        final HomeActivity shown = AppHarness.launch(HomeActivity.class, new Intent());
        AppHarness.waitFor(() -> AppHarness.visibleText(shown).contains("代泊预约"));
        click(shown, R.id.ll_park_self);
        assertTrue(dialogText().contains("您尚在行程中"));
        // A null result shows the guard started no activity.
        assertEquals(null, AppHarness.followNext());
    }

    @Test
    public void selfParkBookingShowsTheCarParkOnTheMapAndMaySkipTheReturnLeg() throws Exception {
        open(R.id.ll_park_self);
        pickAirport(R.id.ll_book_step1_airport, "上海虹桥机场");
        // The point's one car park is chosen for the user; the list shows it and its map.
        waitText(R.id.tv_book_step1_meeting, "虹桥P9停车场");
        click(book, R.id.ll_book_step1_meeting);
        Activity parks = started();
        final ListView list = parks.findViewById(R.id.lv_car_park);
        waitFor(() -> list.getAdapter().getCount() == 1);
        Locale locale = Locale.getDefault();
        // Only getView runs under German, since that is where the row's map image URL is written.
        // The dotted form asserted below, 121.324 → "121.324000", shows the coordinates are not
        // written with decimal commas. The finally block restores the locale even if getView
        // throws.
        Locale.setDefault(Locale.GERMANY); // a phone set to German writes decimal commas
        View row;
        try {
            row = list.getAdapter().getView(0, null, list);
        } finally {
            Locale.setDefault(locale);
        }
        // ImageLoader reports the URI it is loading into that image view.
        String image = ImageLoader.getInstance().getLoadingUriForView((ImageView) row.findViewById(R.id.iv_park_img));
        assertTrue(image, image.contains("center=121.324000,31.195500&zoom=18&markers=121.324000,31.195500&"));
        row.findViewById(R.id.iv_park_img).performClick();
        Activity map = AppHarness.followNext();
        assertTrue(map instanceof ParkLotMapActivity);
        assertTrue(AppHarness.visibleText(map).contains("停车场名称：虹桥P9停车场"));
        BaiduMap baidu = ((MapView) map.findViewById(R.id.map_baidu_parklot)).getMap();
        // The first overlay on the map is the car park's marker.
        LatLng marker = ((MarkerOptions) baidu.getOverlays().get(0)).getPosition();
        assertEquals(31.1955, marker.latitude, 1e-9);
        assertEquals(121.324, marker.longitude, 1e-9);
        // The map screen zooms to 15, while the static image above uses zoom 18.
        assertEquals(15f, baidu.getMapStatus().zoom, 0);
        // Tapping the check panel picks this car park and finishes the list; answer() hands its
        // result back to the booking screen.
        row.findViewById(R.id.rll_park_check_panel).performClick();
        answer(parks);

        // Today: the time becomes now + 2 h.
        long now = System.currentTimeMillis();
        // Day offset 0 is today; with no pickTime, the screen sets the time itself.
        pickDay(book, R.id.ll_book_step1_date_choose_container, 0);
        click(book, R.id.btn_book_step1_submit);
        waitText(R.id.edt_book_step2_carNo, "A12345");
        click(book, R.id.btn_book_step2_submit);

        // Step 3: skip the return leg; the reservation is made at once.
        click(book, R.id.btn_header_right);
        assertTrue(dialogText().contains("若您目前还不确认回程时间"));
        AppHarness.press(R.id.btn_dialog_ok);
        waitFor(() -> AppHarness.visibleText(book).contains("预约成功"));
        assertTrue(AppHarness.visibleText(book).contains("上海市闵行区申贵路1500号"));
        Map<?, ?> v = reservation();
        assertEquals("PARK", v.get("orderType"));
        assertEquals(1L, v.get("bizType"));
        assertEquals(201L, v.get("inParkId"));
        // An outPlanTime of 0 means the reservation has no return leg.
        assertEquals(0L, v.get("outPlanTime"));
        assertEquals("沪A12345", v.get("carNo"));
        // The brand comes from the user's car on the server, as stored there.
        assertEquals("宝马  白色", v.get("carBrand"));
        long plan = (Long) v.get("inPlanTime") - now;
        // 7200000 ms is two hours; the range accepts 1 h 59 min to 2 h 1 min after now, allowing
        // for the minute rounding and for time the test spends.
        assertTrue("plan in " + plan, plan > 7140000 && plan <= 7200000 + 60000);

        // Step 4's links: more services, then the trip page.
        click(book, R.id.tv_book_step4_service_more);
        // openedUrl takes the oldest queued start, so these two clicks must be checked in this
        // order.
        assertEquals(h5("H5_CARE_INDEX"), openedUrl());
        click(book, R.id.btn_book_step4_submit);
        assertEquals(h5("H5_TRIP_INDEX"), openedUrl());
        assertTrue(book.isFinishing());
    }

    @Test
    public void webEditOfTheOutboundLegPrefillsStepOneAndSavesIt() throws Exception {
        String day = webEdit("updateTripInfo");
        // "T2" shows step 1 was filled from the seeded row's inMeetingId 101.
        waitText(R.id.tv_book_step1_meeting, "T2");
        String text = AppHarness.visibleText(book);
        assertTrue(text, text.contains("上海虹桥机场") && text.contains(day) && text.contains("10:30:00"));
        pickMeeting(R.id.ll_book_step1_meeting, "T1");
        pickTime(R.id.ll_book_step1_planTime, 11, 45);
        click(book, R.id.btn_book_step1_submit);
        // The save is only shown as a toast, so the test waits for that text.
        waitFor(() -> "出行信息已修改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(h5("H5_TRIP_INDEX"), openedUrl());
        Map<?, ?> v = reservation();
        // 103 is T1 for the outbound leg.
        assertEquals(103L, v.get("inMeetingId"));
        assertEquals(at(day + " 11:45"), v.get("inPlanTime"));
    }

    @Test
    public void webEditOfTheReturnLegFindsTheFlightAndAddsTheLeg() throws Exception {
        String day = searchReturnFlight("MU5102");
        waitText(R.id.tv_book_step3_meeting, "T2");
        String text = AppHarness.visibleText(book);
        assertTrue(text, text.contains("上海虹桥机场") && text.contains(day) && text.contains("14:40:00"));
        click(book, R.id.btn_book_step3_submit);
        // peekNextStartedActivity leaves the start queued, so openedUrl can still take it.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(h5("H5_TRIP_INDEX"), openedUrl());
        Map<?, ?> v = reservation();
        assertEquals("MU5102", v.get("outFlightNo"));
        assertEquals(102L, v.get("outMeetingId"));
        assertEquals(11L, v.get("outValetId"));
        // The stored time is the found flight's 14:40 on the searched day.
        assertEquals(at(day + " 14:40"), v.get("outPlanTime"));
    }

    @Test
    public void anUnknownFlightIsToldAndTheUserPlansTheReturnByHand() throws Exception {
        searchReturnFlight("ZZ9999");
        waitFor(() -> "未查询到该航班信息，请核对航班号和日期".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the flight details stay hidden and the hand-picked return date row
        // shows instead.
        assertEquals(View.GONE, book.findViewById(R.id.ll_book_step3_flightInfo_container).getVisibility());
        assertEquals(View.VISIBLE, book.findViewById(R.id.ll_book_step3_back_date_choose).getVisibility());
        // The row seeded by webEdit still has no return leg.
        assertEquals(0L, reservation().get("outPlanTime"));
    }

    @Test
    public void refusedAlongTheWay_fullPointTooSoonBadPlateAndAPointFilledMeanwhile() throws Exception {
        // Four refusals, one after another; after each, the user stays on the same step and goes
        // on with a valid choice.
        open(R.id.ll_park_new);
        // A full point can't be picked.
        click(book, R.id.ll_book_step1_airport);
        Activity pick = started();
        final ListView list = pick.findViewById(R.id.lv_choose_airport_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(text(list.getAdapter().getView(position(list, "上海浦东机场"), null, list)).contains("车位已满"));
        list.performItemClick(null, position(list, "上海浦东机场"), 0);
        assertTrue(dialogText().contains("车位已满,暂不能预约"));
        // The chooser stays open after a refused pick, so the next pick works in the same list.
        assertTrue(!pick.isFinishing());
        list.performItemClick(null, position(list, "上海虹桥机场"), 0);
        answer(pick);
        pickMeeting(R.id.ll_book_step1_meeting, "T2");

        // A plan time 1 h ahead is refused; tomorrow is taken.
        pickDay(book, R.id.ll_book_step1_date_choose_container, 0);
        // One hour from now in the morning zone, e.g. 11:05 at 10:05, which is less than the two
        // hours the screen requires.
        Calendar soon = Calendar.getInstance();
        soon.add(Calendar.HOUR_OF_DAY, 1);
        pickTime(R.id.ll_book_step1_planTime, soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
        click(book, R.id.btn_book_step1_submit);
        assertEquals("该时间不支持预约，请提前两小时", ShadowToast.getTextOfLatestToast());
        // The step's submit button still showing means the screen stayed on step 1.
        assertTrue(book.findViewById(R.id.btn_book_step1_submit).isShown());
        pickDay(book, R.id.ll_book_step1_date_choose_container, 1);
        pickTime(R.id.ll_book_step1_planTime, 9, 0);
        click(book, R.id.btn_book_step1_submit);

        // A plate that isn't one is refused.
        final TextView carNo = book.findViewById(R.id.edt_book_step2_carNo);
        waitText(R.id.edt_book_step2_carNo, "A12345");
        // This value is refused with "请输入正确的车牌号"; "A54321" below is accepted.
        carNo.setText("12345A");
        click(book, R.id.btn_book_step2_submit);
        assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
        assertTrue(book.findViewById(R.id.btn_book_step2_submit).isShown());
        carNo.setText("A54321");
        click(book, R.id.btn_book_step2_submit);

        // The point fills up before the user books: the server refuses, nothing is created.
        pickMeeting(R.id.ll_book_step3_meeting, "T2");
        pickDay(book, R.id.ll_book_step3_back_date_choose, 3);
        pickTime(R.id.ll_book_step3_planTime_choose, 20, 0);
        // Point 11 is marked not free only after the user chose it, so the refusal comes from the
        // server on the final request.
        setDaibo(11, false);
        click(book, R.id.btn_book_step3_submit);
        waitFor(() -> "车位已满,暂不能预约".equals(ShadowToast.getTextOfLatestToast()));
        // "完成预约" still showing means the screen stayed on step 3.
        assertTrue(AppHarness.visibleText(book).contains("完成预约"));
        // No row of user 1001 was stored.
        assertEquals(null, find(1001));
    }

    /** From the reservation's web page: the return flight (in 3 days) is searched; returns its date. */
    private String searchReturnFlight(String flightNo) throws Exception {
        // This bridge method opens the booking screen at the return-leg step.
        webEdit("updateBackInfo");
        waitText(R.id.tv_book_step3_airport, "上海虹桥机场");
        ((TextView) book.findViewById(R.id.edt_book_step3_back_flightNo)).setText(flightNo);
        // This is the flight search's date row, not ll_book_step3_back_date_choose, the
        // hand-picked return date.
        String day = pickDay(book, R.id.ll_book_step3_date, 3);
        click(book, R.id.btn_book_step3_searchFlight);
        return day;
    }

    // ---- steps as the user does them ----

    /**
     * The user has a valet reservation (tomorrow 10:30 at 虹桥 T2, no return leg); its web page
     * calls the JS bridge method, which opens the booking screen. Returns tomorrow's date.
     */
    private String webEdit(String method) throws Exception {
        // Tomorrow as now + 24 h; at about 10:00 in the morning zone this is surely the next date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            List<Object> vorders = (List<Object>) state.get("vorders");
            Map<String, Object> v = new java.util.HashMap<String, Object>();
            // Seeded row 99001 for uid 1001: inbound T2 (101) at tomorrow 10:30, no return leg
            // (outPlanTime 0).
            Object[] kv = {"id", 99001L, "uid", 1001L, "orderType", "VALET", "bizType", 0L, "status", -1L,
                    "inValetId", 11L, "inParkId", 0L, "inMeetingId", 101L, "inFlightNo", "", "inFlightTime", 0L,
                    "inPlanTime", at(day + " 10:30"), "outValetId", 11L, "outMeetingId", 0L, "outFlightNo", "",
                    "outFlightTime", 0L, "outPlanTime", 0L, "carNo", "沪A12345", "carBrand", "宝马", "createTime", 0L};
            for (int i = 0; i < kv.length; i += 2) {
                v.put((String) kv[i], kv[i + 1]);
            }
            vorders.add(v);
        }
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        // Gives home time to load before the bridge is called.
        AppHarness.settle(300);
        // The page's JavaScript method is called directly, with no web view, bound to the home
        // screen as its activity.
        BaseJavaScriptInterface page = new BaseJavaScriptInterface();
        page.setActivity(home);
        // Looked up by name, so one helper serves both updateTripInfo and updateBackInfo.
        BaseJavaScriptInterface.class.getMethod(method, long.class, String.class, boolean.class)
                .invoke(page, 99001L, "0", false);
        // The bridge call asked for an activity start; followNext launches it.
        book = AppHarness.followNext();
        assertTrue(book instanceof BookAirValetActivity);
        return day;
    }

    private static String h5(String key) {
        // The URL the app keeps under that key, so the test compares against the app's own
        // setting.
        return com.velravia.evalet.utils.H5UrlBox.getStringData(RuntimeEnvironment.getApplication(), key);
    }

    /** The URL of the in-app browser the app just opened. */
    private static String openedUrl() {
        // nextStarted removes the start from the queue, so each call checks a different start.
        Intent next = AppHarness.nextStarted();
        assertNotNull("nothing opened", next);
        assertEquals(ActionableBrowserActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL);
    }

    /** Home's entry (logged in, no trip), then the booking screen it opens. */
    private void open(int entry) throws Exception {
        HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent());
        // setUp cleared the trip info, so this passes only after home's own answer arrives saying
        // there is no route.
        AppHarness.waitFor(() -> VariableData.getInstance().getTripInfo() != null
                && !VariableData.getInstance().getTripInfo().isHaveRoute());
        click(home, entry);
        book = AppHarness.followNext();
        assertTrue(book instanceof BookAirValetActivity);
    }

    /**
     * Sets the daibo flag of the valet point with this id in the server's valetPoints list.
     */
    private static void setDaibo(long point, boolean free) {
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            for (Object o : (List<?>) state.get("valetPoints")) {
                if (((Number) ((Map<?, ?>) o).get("id")).longValue() == point) {
                    ((Map<String, Object>) o).put("daibo", free);
                }
            }
        }
    }

    private void waitText(int id, String text) throws Exception {
        // Passes only on an exact text match.
        waitFor(() -> text.equals(((TextView) book.findViewById(id)).getText().toString()));
    }

    /** AppHarness.waitFor, telling the last toast and the screen when it times out. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        try {
            AppHarness.waitFor(condition);
        } catch (AssertionError e) {
            // Replaces the timeout error with the latest toast and the screen's visible text.
            throw new AssertionError("toast: " + ShadowToast.getTextOfLatestToast() + "\nscreen: " + AppHarness.visibleText(book));
        }
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        AppHarness.idle();
    }

    /** The activity the app just started (for a result); answer() hands its result back. */
    private Activity started() throws Exception {
        Activity child = AppHarness.followNext();
        assertNotNull("nothing started", child);
        return child;
    }

    private void answer(Activity child) {
        // A child that answered has called finish.
        assertTrue(child.isFinishing());
        AppHarness.returnResult(child, book);
    }

    private void pickAirport(int row, final String name) throws Exception {
        click(book, row);
        Activity pick = started();
        final ListView list = pick.findViewById(R.id.lv_choose_airport_list);
        // The list is filled from the server; waits until it has at least one row.
        AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        list.performItemClick(null, position(list, name), 0);
        answer(pick);
    }

    private static int position(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A row matches if its item's string equals the text or its built row view's text
            // contains it, so "T2" matches "T2(T2航站楼出发层8号门)". The first match wins.
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))
                    || text(list.getAdapter().getView(i, null, (ViewGroup) list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps the row until the chooser pops up (its list loads in the background), then picks. */
    private void pickMeeting(final int row, String name) throws Exception {
        final PopupWindow[] popup = new PopupWindow[1];
        // The popup from before the click; a new popup must be a different object.
        final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The chooser may not open until its list has loaded, so each try clicks again and sleeps
        // 100 ms; AppHarness.waitFor idles between tries and gives up after 15 s.
        AppHarness.waitFor(() -> {
            click(book, row);
            popup[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup[0] == before || popup[0] == null || !popup[0].isShowing()) {
                Thread.sleep(100);
                return false;
            }
            return true;
        });
        GridView grid = popup[0].getContentView().findViewById(R.id.gv_plate_list);
        // Builds a fresh row view for the matching position and clicks its rb_city button.
        grid.getAdapter().getView(position(grid, name), null, grid).findViewById(R.id.rb_city).performClick();
        AppHarness.idle();
    }

    private void pickBrand(final String brand) throws Exception {
        click(book, R.id.tv_book_step2_carBrand);
        Activity pick = started();
        // The letter bar: touching "T" shows it over the list.
        View bar = pick.findViewById(R.id.city_loactionbar);
        // A touch at 20.5/27 of the bar's height is the middle of the 21st of 27 equal slots; with
        // a 540 px bar that is y = 410. The assertion below shows that slot is "T".
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 20.5f / 27, 0));
        assertEquals("T", ((TextView) pick.findViewById(R.id.tv_quicklocation_dialog)).getText().toString());
        ListView list = pick.findViewById(R.id.quicklocation_list);
        list.performItemClick(null, position(list, brand), 0);
        answer(pick);
    }

    private void pickTime(int row, int hour, int minute) {
        click(book, row);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The time dialog is an AlertDialog; its TimePicker is found by a depth-first search.
        TimePicker picker = AppHarness.findView(dialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        // The new time takes effect only through the positive button.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Unlike AppHarness.dialogText, empty TextViews add a line too; callers only use contains.
        return text(d.getWindow().getDecorView());
    }

    private static String text(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private static Long at(String time) throws Exception {
        // Parsed in the current default zone, which is the morning zone the app also uses.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime();
    }

    /** The user's reservation on the server. */
    private static Map<?, ?> reservation() {
        Map<?, ?> found = find(1001);
        assertNotNull("no reservation", found);
        return found;
    }

    private static Map<?, ?> find(long uid) {
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            Map<?, ?> found = null;
            for (Object o : (List<?>) state.get("vorders")) {
                // Later rows overwrite earlier ones, so the last row of that user is returned.
                if (((Number) ((Map<?, ?>) o).get("uid")).longValue() == uid) {
                    found = (Map<?, ?>) o;
                }
            }
            return found;
        }
    }
}
