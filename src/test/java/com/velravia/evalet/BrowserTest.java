/*
 * Drives the in-app browser screen under Robolectric with the stub server running, a stored
 * version code and no known trip before each test. The helpers open the screen on a URL and drain
 * what was already started. They then feed links to the app's WebViewClient and report loads and
 * titles to its clients, so the screen reacts as if a page were running. Each test then checks
 * what the shadow recorded: the last loaded URL and its Edaibo header, reload and goBack counts,
 * which header buttons are visible, and which intents were started. The last test starts from
 * HomeActivity instead, checking which server-provided page each home link opens.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.CashierActivity;
import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.EvaluateActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.OrderRecodeActivity;
import com.velravia.evalet.activity.ParkLotMapActivity;
import com.velravia.evalet.activity.PayActivity;
import com.velravia.evalet.activity.WalletYuEActivity;
import com.velravia.evalet.activity.book.BookAirValetActivity;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.widget.BaseJavaScriptInterface;
import com.velravia.evalet.widget.EWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import stubserver.StubServer;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The in-app browser. Robolectric's WebView runs no page, so each test plays the page: it
 * navigates through the app's WebViewClient, reports history and title, and calls the bridge
 * object the app put on window.edaiboAppJsApi.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Start page for most tests; once it is reported as loaded it is the first history entry, so
     * back from it closes the screen.
     */
    private static final String TRIP = "https://m.valet-service.example/m/2/trip/index.html";
    /**
     * Second page used to grow the history to two entries; the same URL is handed to the bridge's
     * openHtmlPage.
     */
    private static final String DETAIL = "https://m.valet-service.example/m/2/valet/info.html?vOrderId=7";
    /**
     * Base of the second host; the route table appends uc/ and login paths to it, and the
     * logged-in login test adds login.html.
     */
    private static final String M = "https://m.demo-valet.example/m/2/";

    /**
     * The same application context serves for building intents and for reading what the app stored
     * in SUtil and H5UrlBox.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The browser's requests go to the stub server, which must be up before any screen
        // launches.
        StubServer.ensureStarted();
        // The Edaibo header's v=4017 and the bridge's getVersionCode both read this stored value
        // back.
        SUtil.setVersionCode(app, 4017); // as the splash stores it at every launch
        // VariableData is a singleton shared by all tests in the JVM, so a trip left by one test
        // would change where the trip tab and link lead in another.
        VariableData.getInstance().setTripInfo(null); // a fresh process knows no trip yet
    }

    /**
     * Launches the browser with the URL extra, then drains earlier intents so the test's
     * nextStarted calls see only what its own steps start.
     */
    private ActionableBrowserActivity open(String url) {
        Intent intent = new Intent(app, ActionableBrowserActivity.class);
        intent.putExtra(ActionableBrowserActivity.INTENT_KEY_URL, url);
        ActionableBrowserActivity browser = AppHarness.launch(ActionableBrowserActivity.class, intent);
        AppHarness.drainStarted(); // what earlier steps started
        return browser;
    }

    /**
     * The screen's EWebView; its shadow records loads, extra headers, goBack and reload counts,
     * the installed clients and the registered JavaScript objects.
     */
    private static EWebView web(Activity browser) {
        return browser.findViewById(R.id.webView_linkhtml);
    }

    /** A link on the page is followed: WebView asks the app's client first. */
    private static boolean navigate(Activity browser, String url) {
        // Calls the client exactly as WebView would; true means the app took the link itself, by
        // loading it with headers, by starting another screen, or by loading other content. idle
        // then runs posted main-looper work so started intents and view changes are visible.
        boolean handled = shadowOf(web(browser)).getWebViewClient().shouldOverrideUrlLoading(web(browser), url);
        AppHarness.idle();
        return handled;
    }

    /** The page at url has loaded: it enters the history and reports its title. */
    private static void loaded(Activity browser, String url, String title, boolean isNew) {
        // isNew is false when going back, because that entry is already in the history and pushing
        // it again would make the screen think there is more to go back through.
        ShadowWebView page = shadowOf(web(browser));
        if (isNew) {
            page.pushEntryToHistory(url);
        }
        // The visited-history callback is where the screen rechecks canGoBack to choose between
        // the refresh and close buttons; the title callback fills the header text.
        page.getWebViewClient().doUpdateVisitedHistory(web(browser), url, false);
        page.getWebChromeClient().onReceivedTitle(web(browser), title);
        AppHarness.idle();
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheUsersIdAndTokenAndAnotherSitesLinkOpensInTheBrowser() {
        // Logging in gives a user id and token, without which there is no header to check.
        AppHarness.login("13800138000");
        ActionableBrowserActivity browser = open(TRIP);
        ShadowWebView page = shadowOf(web(browser));
        String other = "https://other-site.example/landing.html";
        // A foreign link returns true yet stays out of the view: it goes to the system with
        // ACTION_VIEW, and the last loaded URL is still the start page.
        assertTrue(navigate(browser, other)); // not in this view, with the bridge
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse(other), outside.getData());
        assertEquals(TRIP, page.getLastLoadedUrl());
        // A link on an app host is loaded in the view, and that load carries the Edaibo header.
        assertTrue(navigate(browser, "https://m.parking-app.example/m/2/order/paymentDetail?paymentId=1"));
        assertTrue(page.getLastAdditionalHttpHeaders().get("Edaibo").startsWith("u="));
        // A foreign URL given as the screen's start page loads without the header, so the header
        // depends on the host, not on how the page was reached.
        page = shadowOf(web(open(other))); // a page the server names
        assertNull(page.getLastAdditionalHttpHeaders().get("Edaibo"));
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as not shown.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the object the screen registered for page script; tests call methods missing from
     * the declared type through reflection.
     */
    private static Object bridge(Activity browser) {
        return shadowOf(web(browser)).getJavascriptInterface("edaiboAppJsApi");
    }

    @Test
    public void pageOpensWithTheAppHeaderGoesBackRefreshesShowsTitleClosesAndDials() throws Exception {
        // The returned id is the u= value expected in the header below.
        long uid = AppHarness.login("13800138000");
        ActionableBrowserActivity browser = open(TRIP);
        ShadowWebView page = shadowOf(web(browser));
        assertEquals(TRIP, page.getLastLoadedUrl());
        // Header format u=<uid>;t=<token>;c=2;v=<stored version>; with the version stored in setUp
        // this ends in v=4017.
        String header = "u=" + uid + ";t=" + SUtil.getInstance().getToken(app) + ";c=2;v=4017";
        assertEquals(header, page.getLastAdditionalHttpHeaders().get("Edaibo"));
        // With one history entry the header shows refresh and hides close.
        loaded(browser, TRIP, "行程助手", true);
        assertEquals("行程助手", ((TextView) browser.findViewById(R.id.tv_header_center)).getText().toString());
        assertTrue(shown(browser, R.id.iv_refresh));
        assertFalse(shown(browser, R.id.btn_close));

        // A link loads in place with the header; with history, close replaces refresh.
        assertTrue(navigate(browser, DETAIL));
        assertEquals(DETAIL, page.getLastLoadedUrl());
        assertEquals(header, page.getLastAdditionalHttpHeaders().get("Edaibo"));
        loaded(browser, DETAIL, "订单详情", true);
        assertEquals("订单详情", ((TextView) browser.findViewById(R.id.tv_header_center)).getText().toString());
        assertTrue(shown(browser, R.id.btn_close));
        assertFalse(shown(browser, R.id.iv_refresh));

        // Back steps back through the web history, not out of the screen.
        browser.findViewById(R.id.iv_header_left).performClick();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(browser.isFinishing());
        loaded(browser, TRIP, "行程助手", false);
        assertTrue(shown(browser, R.id.iv_refresh));
        // Counted first so the assertion measures only the refresh click.
        int reloads = page.getReloadInvocations();
        browser.findViewById(R.id.iv_refresh).performClick();
        assertEquals(reloads + 1, page.getReloadInvocations());

        // A tel: link dials.
        assertTrue(navigate(browser, "tel:4000000000"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Back at the first page closes the screen; so does close from a later page.
        browser.findViewById(R.id.iv_header_left).performClick();
        assertTrue(browser.isFinishing());
        // A second screen checks that close also finishes it from the second page.
        ActionableBrowserActivity other = open(TRIP);
        loaded(other, TRIP, "行程助手", true);
        navigate(other, DETAIL);
        loaded(other, DETAIL, "订单详情", true);
        other.findViewById(R.id.btn_close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheErrorPageWhoseRetryReloads() throws Exception {
        ActionableBrowserActivity browser = open(TRIP);
        ShadowWebView page = shadowOf(web(browser));
        // A host-lookup failure makes the screen load its bundled error page, whose query carries
        // the failed URL encoded and isOkNetwork=Y.
        page.getWebViewClient().onReceivedError(web(browser), WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", TRIP);
        assertEquals("file:///android_asset/html/error.html?loadUrl=" + URLEncoder.encode(TRIP, "utf-8")
                + "&isOkNetwork=Y", page.getLastLoadedUrl());
        // Opening the asset throws if the error page is not packaged, so this proves the loaded
        // file exists.
        browser.getAssets().open("html/error.html").close();
        assertFalse(browser.isFinishing());

        // The error page's retry button calls errorReload on the bridge.
        int reloads = page.getReloadInvocations();
        // Invoked by name, as the page's retry button would call it; idle then lets any
        // main-thread work it posts run before reload is counted.
        bridge(browser).getClass().getMethod("errorReload").invoke(bridge(browser));
        AppHarness.idle();
        assertEquals(reloads + 1, page.getReloadInvocations());
    }

    @Test
    public void webLinksOpenTheirNativeScreensAndTheBrowserCloses() throws Exception {
        String mall = "https://m.valet-service.example/m/2/mall/index.html";
        H5UrlBox.setStringData(app, "H5_MALL_INDEX", mall); // as Home stores the server's table
        Object[][] routes = {
                {"app://myBalance", WalletYuEActivity.class},
                {M + "uc/myCoupon", CouponActivity.class},
                {M + "uc/myMessage", NotificationActivity.class},
                {M + "uc/myOrderList", OrderRecodeActivity.class},
                {"https://m-test.demo-valet.example/m/12/homePage", HomeActivity.class},
                {M + "uc/score/index.html", JifenHomeActivity.class},
                {"app://valetHome", HomeActivity.class},
                {"app://mallHome", ActionableBrowserActivity.class},
                {"app://airportValet?deliveryChannel=ctrip&extra1=A1&extra2=B2", BookAirValetActivity.class},
                {M + "login.html?redirect=" + URLEncoder.encode(TRIP, "utf-8"), LoginActivity.class},
                {"https://m-test02.demo-valet.example/m/2/hv/login", LoginActivity.class},
        };
        // A fresh browser for each row, because every route here finishes the screen that followed
        // it.
        for (Object[] route : routes) {
            ActionableBrowserActivity browser = open(TRIP);
            assertTrue(navigate(browser, (String) route[0]));
            Intent target = nextStarted();
            // The link is the assertion message, so a failure names the route.
            assertEquals((String) route[0], ((Class<?>) route[1]).getName(), target.getComponent().getClassName());
            assertTrue((String) route[0], browser.isFinishing());
            if (route[0].equals("app://mallHome")) {
                assertEquals(mall, target.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
            } else if (((String) route[0]).contains("redirect")) {
                assertEquals(TRIP, target.getStringExtra("key_inetnt_redirect"));
            }
        }
        // After the loop the airportValet row's query values have been stored in SUtil and the
        // airport-valet flag set.
        assertEquals("ctrip", SUtil.getInstance().getDeliveryChannel(app));
        assertEquals("A1", SUtil.getInstance().getExtra1(app));
        assertEquals("B2", SUtil.getInstance().getExtra2(app));
        assertTrue(VariableData.getInstance().isAirportValet());
    }

    @Test
    public void anUnknownAppUrlOrALoginLinkWhileLoggedInOpensNoScreen() {
        ActionableBrowserActivity browser = open(TRIP);
        assertTrue(navigate(browser, "app://somethingNew?x=1"));
        assertNull(nextStarted());
        assertFalse(browser.isFinishing());
        assertEquals("app://somethingNew?x=1", shadowOf(web(browser)).getLastLoadedUrl());

        AppHarness.login("13800138000");
        // The same login link that opened LoginActivity when logged out now opens nothing; the
        // view is instead given HTML with a title through loadDataWithBaseURL.
        assertTrue(navigate(browser, M + "login.html"));
        assertNull(nextStarted());
        assertFalse(browser.isFinishing());
        assertTrue(shadowOf(web(browser)).getLastLoadDataWithBaseURL().data.contains("<title>"));
    }

    @Test
    public void pageScriptCallsReachTheAppThroughTheBridge() throws Exception {
        ActionableBrowserActivity browser = open(TRIP);
        BaseJavaScriptInterface js = (BaseJavaScriptInterface) bridge(browser);
        js.toast("已复制");
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        // A city id set as an int comes back from the bridge as the string "2".
        VariableData.getInstance().setSelectedCityId(2);
        assertEquals("2", js.getCityId());
        assertEquals(4017, js.getVersionCode());

        // The JSON parameters and title pass unchanged to the cashier screen.
        js.callMallOrderPay("商城订单", "{\"orderCode\":\"MC1\"}", "MC1");
        Intent cashier = nextStarted();
        assertEquals(CashierActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("{\"orderCode\":\"MC1\"}", cashier.getStringExtra("key_inetnt_mall_pay_params"));
        assertEquals("商城订单", cashier.getStringExtra("key_inetnt_mall_pay_title"));

        // Both calls open the booking screen flagged as coming from HTML5. The back call with "0"
        // and true gives order type VALET, step 3 and the freight flag; the trip call with "1"
        // gives PARK and step 1. Each order id arrives as a string.
        js.updateBackInfo(88, "0", true);
        Intent back = nextStarted();
        js.updateTripInfo(89, "1", false);
        Intent trip = nextStarted();
        for (Intent step : new Intent[] {back, trip}) {
            assertEquals(BookAirValetActivity.class.getName(), step.getComponent().getClassName());
            assertTrue(step.getBooleanExtra("key_flag_from_html5", false));
        }
        assertEquals("VALET", back.getStringExtra("key_order_type"));
        assertEquals(3, back.getIntExtra("key_step_index_html5", 0));
        assertTrue(back.getBooleanExtra("key_include_fright_html5", false));
        assertEquals("88", back.getStringExtra("key_vorder_id_html5"));
        assertEquals("PARK", trip.getStringExtra("key_order_type"));
        assertEquals(1, trip.getIntExtra("key_step_index_html5", 0));
        assertEquals("89", trip.getStringExtra("key_vorder_id_html5"));

        // Position type, name and coordinates pass into the map screen's extras.
        js.showOnMap("AIRPORT", "上海虹桥机场", 31.1979, 121.3363);
        Intent map = nextStarted();
        assertEquals(ParkLotMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("AIRPORT", map.getStringExtra("key_position_type"));
        assertEquals("上海虹桥机场", map.getStringExtra("key_parkname"));
        assertEquals(31.1979, map.getDoubleExtra("key_latitude", 0), 1e-9);

        // The comma-separated id list passes as it is, marked as coming from HTML.
        js.gotoPayPage("301,302");
        Intent pay = nextStarted();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("301,302", pay.getStringExtra("key_inetnt_orderid_list"));
        assertTrue(pay.getBooleanExtra("key_isfrom_html_flag", false));

        // openHtmlPage starts a new browser with FLAG_ACTIVITY_NEW_TASK rather than loading into
        // this view.
        js.openHtmlPage(DETAIL);
        Intent html = nextStarted();
        assertEquals(ActionableBrowserActivity.class.getName(), html.getComponent().getClassName());
        assertEquals(DETAIL, html.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
        assertTrue((html.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // A paid order's page offers the rating screen.
        assertFalse(shown(browser, R.id.ll_bottom_panel));
        // Invoked by name through reflection, as with errorReload; order "66" with status "INIT"
        // makes the rating button appear.
        js.getClass().getMethod("setEvaluationInfo", String.class, String.class).invoke(js, "66", "INIT");
        AppHarness.idle();
        assertTrue(shown(browser, R.id.btn_go_evaluate));
        // The click passes the order id to the rating screen and finishes the browser.
        browser.findViewById(R.id.btn_go_evaluate).performClick();
        Intent rate = nextStarted();
        assertEquals(EvaluateActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals("66", rate.getStringExtra("key_inetnt_order_id"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aFileInputOpensTheChooserAndHandsThePickedFileToThePageAndLocationIsGranted() {
        ActionableBrowserActivity browser = open(TRIP);
        WebChromeClient chrome = shadowOf(web(browser)).getWebChromeClient();
        final boolean[] granted = {false};
        // The prompt is answered with allow=true for the page's origin.
        chrome.onGeolocationPermissionsShowPrompt(TRIP, (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);

        // Single-element arrays let the lambda record what it received.
        final Uri[][] picked = {null};
        final int[] calls = {0};
        ValueCallback<Uri[]> input = value -> {
            calls[0]++;
            picked[0] = value;
        };
        assertTrue(chrome.onShowFileChooser(web(browser), input, null));
        ShadowActivity.IntentForResult chooser = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());

        // A cancel leaves the page's callback untouched here.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, calls[0]);
        Uri file = Uri.parse("content://media/external/images/media/42");
        // An OK result with data reaches the callback once, as a one-element array holding the
        // picked URI.
        shadowOf(browser).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(1, calls[0]);
        assertArrayEquals(new Uri[] {file}, picked[0]);
    }

    @Test
    public void homeShortcutsAndTheMallAndTripTabsOpenTheServersPages() throws Exception {
        // Home needs the location permission before it loads the server's H5 table.
        AppHarness.grant(Manifest.permission.ACCESS_FINE_LOCATION);
        final HomeActivity home = AppHarness.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Waits until the table has been fetched and stored, so the clicks below have URLs to
        // open.
        AppHarness.waitFor(() -> !H5UrlBox.getStringData(home, "H5_TRIP_INDEX").isEmpty());
        @SuppressWarnings("unchecked")
        Map<String, Object> h5 = (Map<String, Object>) StubServer.state().get("h5");
        AppHarness.drainStarted(); // what the home screen started
        // Parallel arrays: the charge shortcut and the mall tab both open the mall page.
        int[] views = {R.id.ll_activity, R.id.ll_charge, R.id.rll_tab_mall, R.id.rll_tab_trip};
        String[] keys = {"H5_INDEX_ACTIVITY", "H5_MALL_INDEX", "H5_MALL_INDEX", "H5_TRIP_INDEX"};
        for (int i = 0; i < views.length; i++) {
            home.findViewById(views[i]).performClick();
            Intent page = nextStarted();
            assertEquals(ActionableBrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(h5.get(keys[i]), page.getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
        }
        // The trip page is reloaded fresh when the browser shows it.
        assertTrue(SUtil.getForceReloadFlag(app, false));
        assertEquals(h5.get("H5_TRIP_INDEX"), SUtil.getReloadUrl(app));
        // Logged out, the trip line's link asks for a login.
        home.findViewById(R.id.tv_service_change).performClick();
        // Logged out, the link goes to login and marks stored data to be cleared.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(VariableData.getInstance().isNeedClearData());

        // Logged in with a city (S) valet trip, the trip tab and link open that order's page.
        long uid = AppHarness.login("13800138000");
        // Adds a valet order for this user on the stub; its id becomes the vOrderId in the
        // expected URL.
        Map<String, Object> trip = AppHarness.addVorder(uid, 0, 13);
        long id = (Long) trip.get("id");
        final HomeActivity again = AppHarness.launch(HomeActivity.class, new Intent(app, HomeActivity.class));
        // Waits until the relaunched home has loaded the trip and found a route for it.
        AppHarness.waitFor(() -> VariableData.getInstance().getTripInfo() != null
                && VariableData.getInstance().getTripInfo().isHaveRoute());
        AppHarness.drainStarted(); // what the home screen started
        // Detail page plus the order id, e.g. an id of 5 gives the H5_DAIBO_INFO URL followed by
        // ?vOrderId=5; the tab and the link must both open it.
        String order = h5.get("H5_DAIBO_INFO") + "?vOrderId=" + id;
        again.findViewById(R.id.rll_tab_trip).performClick();
        assertEquals(order, nextStarted().getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
        again.findViewById(R.id.tv_service_change).performClick();
        assertEquals(order, nextStarted().getStringExtra(ActionableBrowserActivity.INTENT_KEY_URL));
    }
}
