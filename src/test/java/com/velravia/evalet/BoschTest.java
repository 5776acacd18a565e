/*
 * Robolectric tests that drive the app's in-car screens by switching a shared head-unit SDK
 * singleton between connected and disconnected, and by setting whether it can place calls and
 * announce. Each test checks which activity starts next, what the head unit recorded, which dialog
 * shows, or what the stub server's order records make the screens display. The SDK is reset before
 * and after every test so connection state, capabilities and the last dialled number never leak
 * between tests. Audio tests record each focus change as text and poll for it, because announcing
 * runs on the app's own timer.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.nextStarted;
import static com.velravia.evalet.AppHarness.press;
import static com.velravia.evalet.AppHarness.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bosch.myspin.serversdk.AudioFocusListener;
import com.bosch.myspin.serversdk.MySpinServerSDK;
import com.bosch.myspin.serversdk.audiomanagement.AudioRequestResult;
import com.bosch.myspin.serversdk.audiomanagement.AudioStatus;
import com.bosch.myspin.serversdk.audiomanagement.AudioType;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.bosch.BoschCityListActivity;
import com.velravia.evalet.activity.bosch.BoschHomeActivity;
import com.velravia.evalet.activity.bosch.BoschOrderDetailActivity;
import com.velravia.evalet.activity.bosch.BoschValetPointActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import stubserver.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** In-car mode: the host plugs the phone into a head unit (the mySPIN stand-in) and pulls it out. */
@RunWith(RobolectricTestRunner.class)
public class BoschTest {

    /**
     * Application context used to build explicit intents and to fetch the system services whose
     * shadows the tests adjust.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One SDK instance is shared by the whole process, so anything set on it stays until reset is
     * called.
     */
    private final MySpinServerSDK car = MySpinServerSDK.sharedInstance();

    @Before
    public void setUp() {
        // Screens load cities, orders and drivers from the stub server, so it has to be running
        // before any screen opens.
        StubServer.ensureStarted();
        car.reset();
    }

    @After
    public void tearDown() {
        // Resetting again keeps a test that ends connected from switching screens in whatever runs
        // next.
        car.reset();
    }

    /**
     * Passing null opens the screen with a plain explicit intent for that class.
     */
    private <T extends Activity> T open(Class<T> cls, Intent intent) {
        T screen = AppHarness.launch(cls, intent == null ? new Intent(app, cls) : intent);
        // Without this drain, nextStarted would return intents raised during launch rather than
        // those caused by the click under test.
        AppHarness.drainStarted(); // what earlier steps started
        return screen;
    }

    /**
     * Adds an order for user uid with the given status and returns the server's own record, so
     * later puts on the map change what the server reports.
     */
    private Map<String, Object> order(long uid, long status) {
        return AppHarness.addVorder(uid, status, 11);
    }

    private static String dialogText() {
        TextView msg = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_bosch_msg);
        // Returns an empty string when the latest dialog has no message view, so contains checks
        // fail instead of throwing.
        return msg == null ? "" : msg.getText().toString();
    }

    @Test
    public void connectingOpensTheCarHomeAndDisconnectingTheHomeScreen() throws Exception {
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        HomeActivity phone = open(HomeActivity.class, null);
        car.setConnected(true);
        // Runs queued main-thread work so the connection callback has reached the activity before
        // the asserts.
        AppHarness.idle();
        assertTrue(phone.isFinishing());
        Intent switched = nextStarted();
        assertEquals(BoschHomeActivity.class.getName(), switched.getComponent().getClassName());

        // Launches the car home with the exact intent the switch produced.
        Activity carHome = AppHarness.launch(BoschHomeActivity.class, switched);
        car.setConnected(true); // already on the car side: stays
        assertFalse(carHome.isFinishing());
        HomeActivity other = open(HomeActivity.class, null);
        car.setConnected(false);
        AppHarness.idle();
        assertTrue(carHome.isFinishing());
        assertFalse(other.isFinishing()); // already on the phone side: stays
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void carHomeCallsServiceThroughTheHeadUnitOrOpensTheCurrentOrder() throws Exception {
        car.setConnected(true);
        // The first flag lets the head unit place calls and the second leaves announcing off, so
        // book dials through the car and getLastCallNumber records the number.
        car.setCapabilities(true, false);
        BoschHomeActivity home = open(BoschHomeActivity.class, null);
        home.findViewById(R.id.iv_home_book).performClick(); // no order (logged out): call service
        assertEquals("4000000000", car.getLastCallNumber());
        home.findViewById(R.id.iv_home_airport).performClick();
        assertEquals(BoschCityListActivity.class.getName(), nextStarted().getComponent().getClassName());

        long uid = AppHarness.login("13800138000");
        final String id = String.valueOf(order(uid, 0).get("id"));
        final BoschHomeActivity withOrder = open(BoschHomeActivity.class, null);
        // The current order loads asynchronously, so the test polls until the order button becomes
        // visible.
        AppHarness.waitFor(() -> withOrder.findViewById(R.id.iv_home_order).getVisibility() == View.VISIBLE);
        // With an order present, book and order both open that order's detail, and the id travels
        // as a string under the key exactly as the app spells it.
        for (int button : new int[] {R.id.iv_home_book, R.id.iv_home_order}) {
            withOrder.findViewById(button).performClick();
            Intent detail = nextStarted();
            assertEquals(BoschOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(id, detail.getStringExtra("key_inetnt_order_id"));
        }
    }

    @Test
    public void aHeadUnitThatCannotCallOffersThePhoneDialer() throws Exception {
        // Capabilities stay at their reset values, so the head unit cannot call and the app must
        // offer the phone dialer instead.
        car.setConnected(true);
        AppHarness.grant(Manifest.permission.CALL_PHONE);
        // CALL_PHONE permission plus a ready SIM let the app fire ACTION_CALL itself.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        BoschHomeActivity home = open(BoschHomeActivity.class, null);
        home.findViewById(R.id.iv_home_book).performClick();
        assertTrue(dialogText().contains("车载不支持拨打电话"));
        press(R.id.btn_dialog_bosch_cancle);
        // Cancel closes the dialog and starts nothing.
        assertNull(nextStarted());
        home.findViewById(R.id.iv_home_book).performClick();
        press(R.id.btn_dialog_bosch_ok);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        // The dialer path bypasses the head unit, so it records no number.
        assertNull(car.getLastCallNumber());
    }

    @Test
    public void citiesAreListedAndCachedThenACitysValetPointsOfferACallToBook() throws Exception {
        car.setConnected(true);
        car.setCapabilities(true, false);
        final BoschCityListActivity cities = open(BoschCityListActivity.class, null);
        final GridView grid = cities.findViewById(R.id.gv_cityList_bosch);
        // Both counts are awaited because getChildAt returns null until the grid has laid out its
        // children.
        AppHarness.waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        assertEquals("上海", ((TextView) grid.getChildAt(0).findViewById(R.id.rb_city_bosch)).getText().toString());
        grid.getChildAt(0).findViewById(R.id.rb_city_bosch).performClick();
        Intent picked = nextStarted();
        // The first city's id from the stub arrives as a long extra; 0 is returned only when the
        // extra is missing.
        assertEquals(1L, picked.getLongExtra("key_inetnt_city_id", 0));

        // Opened again, the list shows at once from the cache, with no progress dialog.
        BoschCityListActivity again = AppHarness.launch(BoschCityListActivity.class, new Intent(app, BoschCityListActivity.class));
        // Asserting without waitFor shows the three cities came from the cache rather than a new
        // request.
        assertEquals(3, ((GridView) again.findViewById(R.id.gv_cityList_bosch)).getAdapter().getCount());
        // Passes when no dialog was ever created or when the latest one is closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Reusing the picked intent hands the valet point screen the chosen city id.
        final BoschValetPointActivity points = AppHarness.launch(BoschValetPointActivity.class, picked);
        final LinearLayout rows = points.findViewById(R.id.ll_valetpoint_list_container);
        // Each valet point is added as a child row of this LinearLayout, so three rows means all
        // points arrived.
        AppHarness.waitFor(() -> rows.getChildCount() == 3);
        assertEquals("上海虹桥机场", ((TextView) rows.getChildAt(0).findViewById(R.id.rb_city_bosch)).getText().toString());
        assertEquals("代泊 首日免费，之后50元/天", text(points, R.id.tv_valetpoint_pricetip));
        points.findViewById(R.id.ll_valetpoint_book).performClick();
        assertEquals("4000000000", car.getLastCallNumber());
    }

    @Test
    public void aPushedReservationOpensItsDetailWhichGetsADriverAssignedAndCallsThem() throws Exception {
        car.setConnected(true);
        car.setCapabilities(true, false);
        long uid = AppHarness.login("13800138000");
        // The record stores the id as a Long; other tests stringify it because the detail screen
        // takes it as a string extra.
        long id = (Long) order(uid, -1).get("id");
        PushTest.push(PushTest.RECEIVED, PushTest.order(id, -1));
        // Follows the intent the push started and returns the activity it opened.
        final BoschOrderDetailActivity detail = (BoschOrderDetailActivity) AppHarness.followNext();
        AppHarness.waitFor(() -> text(detail, R.id.tv_bosch_orderdetail_status).equals("订单状态：代泊预约"));
        assertEquals("汇合点：T2", text(detail, R.id.tv_bosch_orderdetail_address));
        assertEquals("已到达汇合点", text(detail, R.id.tv_bosch_orderdetail_btntip));

        // In the reservation state the operate button reports arrival; the server then assigns a
        // driver and the same button turns into a call to that driver.
        detail.findViewById(R.id.ll_bosch_orderdetail_operate).performClick();
        AppHarness.waitFor(() -> text(detail, R.id.tv_bosch_orderdetail_status).equals("订单状态：接车代泊员已分配"));
        assertEquals("代泊员：王师傅", text(detail, R.id.tv_bosch_orderdetail_driver));
        detail.findViewById(R.id.ll_bosch_orderdetail_operate).performClick();
        assertEquals("13900000001", car.getLastCallNumber());
    }

    @Test
    public void whenEveryDriverIsBusyTheRetryDialogCallsAgain() throws Exception {
        car.setConnected(true);
        long uid = AppHarness.login("13800138000");
        // Both Shanghai drivers are out on other customers' orders.
        Map<String, Object> st = StubServer.state();
        // Keeps the other customers' records so one can later be marked done.
        List<Map<String, Object>> others = new ArrayList<Map<String, Object>>();
        for (long driver : new long[] {501, 502}) {
            Map<String, Object> other = order(99, 1);
            // Every edit to server state here is made while holding the state map's lock.
            synchronized (st) {
                other.put("designatorId", driver);
            }
            others.add(other);
        }
        String id = String.valueOf(order(uid, -1).get("id"));
        final BoschOrderDetailActivity detail = open(BoschOrderDetailActivity.class,
                new Intent(app, BoschOrderDetailActivity.class).putExtra("key_inetnt_order_id", id));
        AppHarness.waitFor(() -> text(detail, R.id.tv_bosch_orderdetail_status).equals("订单状态：代泊预约"));
        detail.findViewById(R.id.ll_bosch_orderdetail_operate).performClick();
        // The busy dialog appears only after a server round trip, so the test waits until it is
        // showing with that text.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText().contains("泊哥已忙翻"));

        synchronized (st) {
            others.get(1).put("status", 10L); // that driver's job is done
        }
        // OK on the busy dialog asks for a driver again, and this time the freed driver is found.
        press(R.id.btn_dialog_bosch_ok);
        AppHarness.waitFor(() -> text(detail, R.id.tv_bosch_orderdetail_driver).equals("代泊员：李师傅"));
        assertEquals("订单状态：接车代泊员已分配", text(detail, R.id.tv_bosch_orderdetail_status));
    }

    @Test
    public void offlineTheCarHomeShowsOneNoNetworkDialogAndOpensNothing() throws Exception {
        car.setConnected(true);
        // With no active network the app treats itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BoschHomeActivity home = open(BoschHomeActivity.class, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("当前网络不可用", ((TextView) shown.findViewById(R.id.tv_dialog_bosch_title)).getText().toString());
        assertEquals("请检查您的网络环境", dialogText());
        assertEquals("知道了", ((TextView) shown.findViewById(R.id.btn_dialog_bosch_ok)).getText().toString());
        assertEquals(View.GONE, shown.findViewById(R.id.btn_dialog_bosch_cancle).getVisibility());

        // While it shows, a tap opens neither the cities nor a second dialog
        home.findViewById(R.id.iv_home_airport).performClick();
        // The same dialog object proves the tap neither stacked a second dialog nor replaced the
        // first.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(nextStarted());
        press(R.id.btn_dialog_bosch_ok);
        // The single OK button closes the dialog; cancel was hidden in the offline variant.
        assertFalse(shown.isShowing());

        // Once closed, the next tap shows it again, and the order still does not open
        home.findViewById(R.id.iv_home_order).performClick();
        // After closing, a tap builds a new dialog object rather than reshowing the old one.
        assertNotSame(shown, ShadowDialog.getLatestDialog());
        assertEquals("请检查您的网络环境", dialogText());
        assertNull(nextStarted());
        // Closing it here keeps a showing dialog from being carried by that static field into
        // later tests.
        press(R.id.btn_dialog_bosch_ok); // DialogUtil keeps the open one in a static field
    }

    /** A connected head unit that can announce; the audio focus changes it sees. */
    private List<String> headUnitAudio() {
        // Every media source reports a 1500 ms duration, so playback ends once the clock has
        // advanced that far.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        // The listener may append while the test polls with contains, so the list is synchronized.
        final List<String> unit = Collections.synchronizedList(new ArrayList<String>());
        car.addAudioFocusListener(new AudioFocusListener() {
            @Override
            public void onAudioFocusChanged(AudioType type, AudioStatus status, AudioRequestResult result) {
                // Produces text such as "Announcement Open", which the tests match through the
                // enum names.
                unit.add(type + " " + status);
            }
        });
        // The head unit may announce but not call, and this is set before connecting.
        car.setCapabilities(false, true);
        car.setConnected(true);
        return unit;
    }

    @Test
    public void whileConnectedTheServiceAnnouncesWithTheHeadUnitsAudioFocus() throws Exception {
        final List<String> unit = headUnitAudio();
        open(BoschHomeActivity.class, null);
        // Announcing does not begin until the services the screen requested are started.
        AppHarness.startServices();
        // The first announcement comes 5 s after announcing starts (the app's own timer, real time).
        AppHarness.waitFor(() -> unit.contains("Announcement Open"));
        AppHarness.waitFor(() -> { // the sound plays to its end, then focus goes back
            // Each poll advances the clock 500 ms, so after three polls the 1500 ms sound has
            // finished and focus can be released.
            AppHarness.advance(500);
            return unit.contains("Announcement Closed");
        });
        // Disconnecting halts the announcement timer so it does not keep running into later tests.
        car.setConnected(false); // pulled out: the announcements stop
    }

    @Test
    public void leavingTheScreenStopsTheAnnouncementsAndComingBackStartsThemAgain() throws Exception {
        List<String> unit = headUnitAudio();
        ActivityController<BoschHomeActivity> home =
                AppHarness.start(BoschHomeActivity.class, new Intent(app, BoschHomeActivity.class));
        AppHarness.startServices();
        home.pause().stop(); // the user leaves before the first announcement (5 s)
        // Waiting 6.5 s passes the 5 s mark with margin, so a missing Open shows that stopping
        // cancelled the pending announcement.
        AppHarness.settle(6500);
        assertFalse(unit.contains("Announcement Open"));
        home.restart().resume(); // and comes back
        // Services are started again because resuming issues a fresh request.
        AppHarness.startServices();
        AppHarness.waitFor(() -> unit.contains("Announcement Open"));
        home.pause().stop();
    }

    @Test
    public void openingAnotherCarScreenKeepsTheAnnouncements() throws Exception {
        List<String> unit = headUnitAudio();
        ActivityController<BoschHomeActivity> home =
                AppHarness.start(BoschHomeActivity.class, new Intent(app, BoschHomeActivity.class));
        // The calls follow Android's order when one screen covers another: the old one pauses, the
        // new one starts, and only then does the old one stop.
        home.pause();
        ActivityController<BoschCityListActivity> cities =
                AppHarness.start(BoschCityListActivity.class, new Intent(app, BoschCityListActivity.class));
        home.stop(); // the screen below stops once the new one shows
        AppHarness.startServices();
        AppHarness.waitFor(() -> unit.contains("Announcement Open"));
        // Stopping the last car screen ends announcing.
        cities.pause().stop();
    }
}
