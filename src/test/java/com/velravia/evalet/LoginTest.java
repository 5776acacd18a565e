/*
 * Drives the login flow end to end under Robolectric against the in-process stub server. Screens
 * are launched, clicked and followed through the AppHarness helpers, and each outcome is checked
 * on screen, in the app's stored session (SUtil) and in the stub's shared state map (users,
 * tokens, devices, SMS codes, device reports). setUp starts the stub before every test. The
 * private helpers at the bottom read that state map only while holding its lock. requestCode and
 * submit wrap the tap sequences the tests repeat.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.LoginActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.activity.SplashActivity;
import com.velravia.evalet.service.UpdateJPAliasService;
import com.velravia.evalet.utils.DeviceUuidFactory;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.SUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application shared by every test; the stored session, the H5 table and the
     * started-service queue are all read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test talks to the stub, directly or through the screens, so it is started before
        // any activity is launched.
        StubServer.ensureStarted();
        // Location is granted for every test; SMS and phone-state access are granted only in the
        // tests that need them.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void loginFromMineWithTheIssuedCodeComesBackLoggedIn() throws Exception {
        HomeActivity home = launch(HomeActivity.class, new Intent());
        // The H5 table counts as loaded once H5_PROTOCOL is non-empty; the protocol-link check
        // below compares against that value, so it must be in place first.
        waitFor(() -> !H5UrlBox.getStringData(app, "H5_PROTOCOL").isEmpty());
        home.findViewById(R.id.rll_tab_mine).performClick();
        idle();
        home.findViewById(R.id.tv_login).performClick();
        // Home is paused by hand while login covers it; the resume further down is what lets Mine
        // reload with the new user.
        controller(home).pause();
        LoginActivity login = (LoginActivity) followNext();

        // The protocol link opens the H5 page
        login.findViewById(R.id.text_loginfragment_protocol).performClick();
        // Only the start request's target class and its intent_key_url extra are checked.
        Intent web = nextStarted();
        assertEquals(ActionableBrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(H5UrlBox.getStringData(app, "H5_PROTOCOL"), web.getStringExtra("intent_key_url"));

        // Typed digit by digit, the phone reads "### #### ####"; the code starts the 60-s countdown
        EditText phone = login.findViewById(R.id.ed_loginfragment_shoujihao);
        // Appending one character at a time fires the text change per keystroke, so the spaces are
        // inserted as a user would see them: the 11 digits 13712340001 end up grouped 3-4-4 as 137
        // 1234 0001.
        for (char c : "13712340001".toCharArray()) {
            phone.append(String.valueOf(c));
        }
        assertEquals("137 1234 0001", phone.getText().toString());
        Button send = login.findViewById(R.id.btn_loginfragment_securitycode);
        send.performClick();
        // Waiting on the 秒 suffix covers the round trip to the stub before the countdown starts.
        waitFor(() -> send.getText().toString().endsWith("秒"));
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isEnabled());
        // Worked through: the countdown starts at 60 s, so 30000 ms later it reads 30秒, and
        // another 30000 ms brings it to zero, where it shows 验证 and is enabled again.
        advance(30000);
        assertEquals("30秒", send.getText().toString());
        advance(30000);
        assertEquals("验证", send.getText().toString());
        assertTrue(send.isEnabled());

        // The first login creates the user
        assertNull(user("13712340001"));
        // The code is read back from the stub, which records the code it issued for each phone.
        submit(login, StubServer.lastSmsCode("13712340001"));
        waitFor(login::isFinishing);
        // The stored user id must equal the id the stub gave the new user; num turns whatever
        // Number type the stub stored into a long.
        assertEquals(num(user("13712340001").get("id")), SUtil.getInstance().getUserId(app));

        // Back on Mine, logged in: the user's phone shows and the login prompt is gone
        controller(home).resume();
        waitFor(() -> visibleText(home).contains("13712340001"));
        assertFalse(home.findViewById(R.id.tv_login).isShown());
    }

    @Test
    public void leavingLoginGoesBackOrHomeWhenItIsTheOnlyScreen() throws Exception {
        // Started on its own, with no screen beneath it.
        LoginActivity alone = launch(LoginActivity.class, new Intent());
        // With nothing under it, tapping the header's left icon finishes login and starts Home.
        alone.findViewById(R.id.iv_header_left).performClick();
        assertTrue(alone.isFinishing());
        assertEquals(HomeActivity.class.getName(), followNext().getClass().getName());
        // The first login is taken through to destroy before the second launch, so the two cases
        // don't share a screen.
        controller(alone).pause().stop().destroy();

        // Opened over that Home, back just closes it
        LoginActivity over = launch(LoginActivity.class, new Intent());
        over.onBackPressed();
        assertTrue(over.isFinishing());
        // No start request follows: back only closes this login.
        assertNull(followNext());
    }

    @Test
    public void logOutAfterConfirmStopsPushClearsCookiesAndUserAndOpensLogin() throws Exception {
        login("13800138000");
        // Push is resumed first, so the stopped state asserted later can only come from log out.
        JPushInterface.resumePush(app);
        assertFalse(JPushInterface.isPushStopped(app));
        // A cookie is set so that hasCookies can only turn false if log out clears it.
        CookieManager.getInstance().setCookie("https://m.valet-service.example", "sid=1001");
        // Offline: log out needs no server, and the screen then skips its member-detail call
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PersonalInfoActivity info = launch(PersonalInfoActivity.class, new Intent());

        info.findViewById(R.id.btn_personal_info_exit).performClick();
        // Cancel on the confirm dialog must leave the session untouched, so the token is still
        // there.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_cancle).performClick();
        assertFalse(TextUtils.isEmpty(SUtil.getInstance().getToken(app)));

        info.findViewById(R.id.btn_personal_info_exit).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertTrue(JPushInterface.isPushStopped(app));
        assertFalse(CookieManager.getInstance().hasCookies());
        assertTrue(TextUtils.isEmpty(SUtil.getInstance().getToken(app)));
        assertEquals(0, SUtil.getInstance().getUserId(app));
        assertTrue(info.isFinishing());
        // After log out the next screen is the login screen itself, not Home.
        assertEquals(LoginActivity.class.getName(), followNext().getClass().getName());
    }

    @Test
    public void anSmsHoldingTheCodeFillsItIn() throws Exception {
        // This is the only test here that grants the app SMS access, and it does so before launch.
        grant(Manifest.permission.READ_SMS);
        LoginActivity login = launch(LoginActivity.class, new Intent());
        // The SMS provider gets the message and tells its observers
        shadowOf(login.getContentResolver()).setCursor(Uri.parse("content://sms/inbox"),
                sms("\u3010e\u4ee3\u6cca\u3011您的登录验证码：4821，5分钟内有效"));
        // The change is reported for a single row under the inbox, while the cursor set above is
        // registered on the inbox URI itself.
        login.getContentResolver().notifyChange(Uri.parse("content://sms/inbox/7"), null);
        // idle lets the observer's callback and its query run before the field is read.
        idle();
        // Only the four digits of the body end up in the code field; the rest of the message text
        // is left out.
        assertEquals("4821", ((EditText) login.findViewById(R.id.ed_loginfragment_yanzhengma)).getText().toString());
    }

    @Test
    public void afterLoginThePushAliasIsTheUserAndTheServerGetsTheDeviceId() throws Exception {
        // The SIM's number fills the phone field
        grant(Manifest.permission.READ_PHONE_STATE);
        // The SIM number carries a +86 prefix; the field shows it without the prefix and grouped
        // 3-4-4, so +8613712340002 becomes 137 1234 0002.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613712340002");
        LoginActivity login = launch(LoginActivity.class, new Intent());
        assertEquals("137 1234 0002", ((EditText) login.findViewById(R.id.ed_loginfragment_shoujihao)).getText().toString());
        requestCode(login);
        submit(login, StubServer.lastSmsCode("13712340002"));
        waitFor(login::isFinishing);
        // The new user's id is what the push alias and the device report are matched against.
        long uid = num(user("13712340002").get("id"));

        // The server had no device for this new user, so the service sends it this one
        runNextService(UpdateJPAliasService.class);
        // Both conditions must hold together: the push alias is the user id as text, and the stub
        // logged exactly one report pairing this user with this device's id.
        waitFor(() -> String.valueOf(uid).equals(JPushInterface.getAlias()) && updates(uid) == 1);
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneOpensTheRedirect() throws Exception {
        // The redirect goes in through the launch intent and must come back unchanged as the
        // browser's intent_key_url after login.
        String redirect = "https://m.valet-service.example/m/2/uc/myCoupon.html";
        LoginActivity login = launch(LoginActivity.class,
                new Intent().putExtra("key_inetnt_redirect", redirect));
        ((EditText) login.findViewById(R.id.ed_loginfragment_shoujihao)).setText("13712340003");
        requestCode(login);
        String code = StubServer.lastSmsCode("13712340003");
        // This builds a wrong code that is still four digits: one is added modulo 10000 and the
        // result is zero-padded, so 0481 becomes 0482 and 9999 wraps to 0000. It can never equal
        // the right code.
        submit(login, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the screen open and stores no token.
        assertFalse(login.isFinishing());
        assertTrue(TextUtils.isEmpty(SUtil.getInstance().getToken(app)));

        // The same screen then takes the right code, so the first failure must leave it usable.
        submit(login, code);
        waitFor(login::isFinishing);
        // followNext yields the activity started once login finishes, here the browser on the
        // redirect.
        Activity web = followNext();
        assertEquals(ActionableBrowserActivity.class, web.getClass());
        assertEquals(redirect, web.getIntent().getStringExtra("intent_key_url"));
    }

    @Test
    public void phoneAndUntickedAgreementKeepTheButtonsOff() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        EditText phone = login.findViewById(R.id.ed_loginfragment_shoujihao);
        Button send = login.findViewById(R.id.btn_loginfragment_securitycode);
        Button submit = login.findViewById(R.id.button_loginfragment_denglu);
        CheckBox agree = login.findViewById(R.id.checkBox_loginfragment_protag);
        ((EditText) login.findViewById(R.id.ed_loginfragment_yanzhengma)).setText("1234");
        // The code field already holds four digits, so only the phone and the agreement decide the
        // state of the buttons.
        assertFalse(send.isEnabled());
        assertFalse(agree.isChecked());
        // Seven digits are not a full number, so the code button stays off.
        phone.setText("1371234");
        assertFalse(send.isEnabled());

        // A full number enables the code button; the server refuses one that is no mobile number
        phone.setText("23712340004");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the button is enabled again, and the stub recorded no code for the
        // number.
        assertTrue(send.isEnabled());
        assertNull(StubServer.lastSmsCode("23712340004"));

        // Login needs the agreement ticked
        assertFalse(submit.isEnabled());
        // With a full phone and a code, ticking enables login and unticking disables it again.
        agree.performClick();
        assertTrue(submit.isEnabled());
        agree.performClick();
        assertFalse(submit.isEnabled());
        // With the phone emptied, ticking the agreement is not enough: login needs both.
        phone.setText("");
        agree.performClick();
        assertFalse(submit.isEnabled());
    }

    @Test
    public void startUpKeepsALiveTokenAndClearsADeadOne() throws Exception {
        // The id of the signed-in user is kept to compare after start-up.
        long uid = login("13800138000");
        // A MAIN launch of the splash screen takes the app's start-up path.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // With a live token, start-up starts UpdateJPAliasService and keeps the user.
        Intent service = nextService();
        assertEquals(UpdateJPAliasService.class.getName(), service.getComponent().getClassName());
        assertEquals(uid, SUtil.getInstance().getUserId(app));

        // The server ended the session
        login("13800138000");
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            ((Map<?, ?>) state.get("tokens")).remove(SUtil.getInstance().getToken(app));
        }
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        // The clearing happens only after a server round trip, so the test waits on the user id
        // instead of checking at once.
        waitFor(() -> SUtil.getInstance().getUserId(app) == 0);
        assertTrue(TextUtils.isEmpty(SUtil.getInstance().getToken(app)));
        // Once the dead token is cleared, the auto-login flag is off too.
        assertFalse(VariableData.getInstance().isNeedAutoLogin());
    }

    @Test
    public void aCodeAskedByAnUnpreparedDevicePreparesItAgainThenTheNextAskSendsIt() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        waitFor(LoginTest::prepared); // the screen prepares the device on create
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            ((Map<?, ?>) state.get("devices")).clear(); // the server forgot it: the code request gets 2020
        }
        EditText phone = login.findViewById(R.id.ed_loginfragment_shoujihao);
        phone.setText("13712340005");
        Button send = login.findViewById(R.id.btn_loginfragment_securitycode);
        send.performClick();
        // The 2020 answer makes the screen prepare the device again, so the stub holds it once
        // more.
        waitFor(LoginTest::prepared);
        assertNull(StubServer.lastSmsCode("13712340005"));
        assertEquals("验证", send.getText().toString()); // no countdown, and the button stays off
        assertFalse(send.isEnabled());

        // Editing the number enables it again, and now the code goes out
        phone.setText("13712340005");
        requestCode(login);
        assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
        // The stub issues four-digit codes.
        assertTrue(StubServer.lastSmsCode("13712340005").matches("\\d{4}"));
    }

    @Test
    public void aLoginTheServerNeverAnswersClosesItsProgressDialog() throws Exception {
        LoginActivity login = launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.ed_loginfragment_shoujihao)).setText("13712340006");
        requestCode(login);
        String code = StubServer.lastSmsCode("13712340006");
        // From here on the stub sends no answers, so only the app's own handling can close the
        // dialog.
        StubServer.answering(false);
        submit(login, code);
        // The dialog is open straight after the tap, before any reply could arrive.
        assertTrue(login.mProgressDialog.isShowing());
        waitFor(() -> !login.mProgressDialog.isShowing());
    }

    // ---- helpers ----

    private void requestCode(LoginActivity login) throws Exception {
        // Taps the code button and waits for the 秒 countdown text, which shows the stub accepted
        // the request; callers then read the code from the stub.
        Button send = login.findViewById(R.id.btn_loginfragment_securitycode);
        send.performClick();
        waitFor(() -> send.getText().toString().endsWith("秒"));
    }

    /** Types the code, ticks the agreement and taps 登录. */
    private void submit(LoginActivity login, String code) {
        ((EditText) login.findViewById(R.id.ed_loginfragment_yanzhengma)).setText(code);
        // Tick only when unticked: a second performClick would untick the box and leave login
        // disabled, which matters when submit runs twice on one screen.
        CheckBox agree = login.findViewById(R.id.checkBox_loginfragment_protag);
        if (!agree.isChecked()) {
            agree.performClick();
        }
        Button submit = login.findViewById(R.id.button_loginfragment_denglu);
        // The button must already be enabled, so a failure here points at the form rather than at
        // the server.
        assertTrue(submit.isEnabled());
        submit.performClick();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> controller(Activity activity) {
        // Reads the controller held in the activity shadow's controller field by reflection, so
        // pause and resume can be driven on activities launched through the harness.
        return (ActivityController<Activity>) ReflectionHelpers.getField(shadowOf(activity), "controller");
    }

    /** The next start of UpdateJPAliasService the app asked for. */
    private Intent nextService() throws Exception {
        // A one-element array lets the lambda store the intent it polled, since lambdas can't
        // assign local variables.
        Intent[] next = new Intent[1];
        // Each poll takes the next queued service start, so starts of other services are dropped
        // until one for UpdateJPAliasService appears.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
                && next[0].getComponent().getClassName().equals(UpdateJPAliasService.class.getName()));
        return next[0];
    }

    /** Runs the next service the app started, as the system would. */
    private void runNextService(Class<UpdateJPAliasService> cls) throws Exception {
        Intent intent = nextService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Creates the service and calls startCommand with flags 0 and start id 1, as for a first
        // start.
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    /** The server's device-id updates of this user to this phone's id. */
    private static int updates(long uid) {
        // Counts, under the state lock, the device reports whose uid equals the user id as text
        // and whose deviceId equals this app's device uuid. Reports for other users or devices are
        // ignored, and duplicates for the same pair raise the count above 1.
        Map<String, Object> state = StubServer.state();
        int n = 0;
        synchronized (state) {
            for (Object o : (List<?>) state.get("deviceReports")) {
                Map<?, ?> r = (Map<?, ?>) o;
                if (String.valueOf(uid).equals(r.get("uid")) && DeviceUuidFactory.getDeviceUuid(
                        RuntimeEnvironment.getApplication()).equals(r.get("deviceId"))) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The server holds this phone's device as prepared for SMS codes. */
    private static boolean prepared() {
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            Map<?, ?> devices = (Map<?, ?>) state.get("devices");
            // A missing devices map counts as not prepared instead of throwing.
            return devices != null && devices.containsKey(DeviceUuidFactory.getDeviceUuid(RuntimeEnvironment.getApplication()));
        }
    }

    /**
     * Searches the stub's users list in order by phone; it returns null when no user has that
     * phone, which is how the first-login test tells that the user is new.
     */
    private static Map<?, ?> user(String phone) {
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            for (Object o : (List<?>) state.get("users")) {
                if (phone.equals(((Map<?, ?>) o).get("phone"))) {
                    return (Map<?, ?>) o;
                }
            }
        }
        return null;
    }

    /**
     * Stored ids may be any Number subtype, so they are compared as long.
     */
    private static long num(Object o) {
        return ((Number) o).longValue();
    }

    /** The newest inbox row, as the SMS provider answers the observer's query. */
    private static BaseCursor sms(String body) {
        // A minimal cursor: moveToFirst always succeeds and only the body column exists (index 0,
        // any other name gives -1). getString returns the body for any index, and close does
        // nothing.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return "body".equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return body;
            }

            @Override
            public void close() {
            }
        };
    }
}
