/*
 * Feeds notification broadcasts to the app the way the push service sends them, then checks the
 * app's response: the order id it stores, the vibration pattern, and which screen a tapped
 * notification starts. setUp reports a running task with HomeActivity on top before each test.
 * push builds and sends the broadcast and idles the main looper, so the receiver has run before
 * anything is checked. order builds order payloads for push.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.velravia.evalet.activity.CouponActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.JifenHomeActivity;
import com.velravia.evalet.activity.NotificationActivity;
import com.velravia.evalet.activity.PayOptionActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.utils.SUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;
import stubserver.StubServer;

import java.util.Collections;

/** Push notifications, handed to the app as the JPush service does: its intents to EvaletReceiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Action strings of the push service's received and opened broadcasts.
     */
    static final String RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    static final String OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /**
     * Vibration pattern expected for an order notification that is kept: a delay, then alternating
     * on and off times in milliseconds.
     */
    private static final long[] BUZZ = {1000, 50, 50, 100, 50};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        // The system reports the app's screen on top of the running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // HomeActivity is reported on top of the running task; one test empties the list to cover
        // the case with no task.
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    /** A notification as JPush hands it over: always its id and text, the payload when sent. */
    static void push(String action, String payload) {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to the app's own receivers, and the app's package also goes
        // in as category.
        Intent intent = new Intent(action).addCategory(app.getPackageName()).setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.NOTIFICATION_ID", 1);
        intent.putExtra("cn.jpush.android.ALERT", "您的订单状态已更新");
        // With no payload the EXTRA entry is left out entirely.
        if (payload != null) {
            intent.putExtra("cn.jpush.android.EXTRA", payload);
        }
        app.sendBroadcast(intent);
        // Idling runs the broadcast's delivery on the main looper before push returns.
        AppHarness.idle();
    }

    static String order(long id, int status) {
        // For example, order(4001, 6) gives
        // {"messageType":"1","vorderid":4001,"desid":11,"status":6}.
        return "{\"messageType\":\"1\",\"vorderid\":" + id + ",\"desid\":11,\"status\":" + status + "}";
    }

    private long[] buzz() {
        // Null when nothing has vibrated since the last reset, which is what the tests assert for
        // dropped pushes.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void aReceivedNotificationStoresItsOrderAndVibratesButStatus6Or7IsDroppedWhilePaying() {
        // With Home on top, a status 6 push is kept: its order id is stored and the phone
        // vibrates.
        push(RECEIVED, order(4001, 6));
        assertEquals("4001", SUtil.getInstance().getOrderId(app));
        assertArrayEquals(BUZZ, buzz());

        // Resetting first means a null pattern later shows the dropped pushes did not vibrate.
        ShadowVibrator.reset();
        AppHarness.launch(PayOptionActivity.class, new Intent(app, PayOptionActivity.class)); // paying
        // With the pay screen open, statuses 6 and 7 for order 4002 are dropped; status 3 for 4003
        // still goes through and replaces the stored id.
        push(RECEIVED, order(4002, 6));
        push(RECEIVED, order(4002, 7));
        assertNull(buzz());
        push(RECEIVED, order(4003, 3));
        assertEquals("4003", SUtil.getInstance().getOrderId(app));
        assertArrayEquals(BUZZ, buzz());
    }

    @Test
    public void anOpenedNotificationOpensTheScreenOfItsType() {
        // Maps each messageType to the screen it must open; every start must carry
        // FLAG_ACTIVITY_NEW_TASK.
        Object[][] types = {{"0", HomeActivity.class}, {"2", CouponActivity.class}, {"7", NotificationActivity.class},
                {"9", PersonalInfoActivity.class}, {"10", JifenHomeActivity.class}};
        for (Object[] type : types) {
            push(OPENED, "{\"messageType\":\"" + type[0] + "\"}");
            Intent screen = AppHarness.nextStarted();
            assertEquals(((Class<?>) type[1]).getName(), screen.getComponent().getClassName());
            assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            // Type 7 opens tab index 1, types 9 and 10 carry the from-push flag, and the extras of
            // types 0 and 2 are not checked.
            if ("7".equals(type[0])) {
                assertEquals(1, screen.getIntExtra("intent_key_tab_index", 0));
            } else if (!"0".equals(type[0]) && !"2".equals(type[0])) {
                assertTrue(screen.getBooleanExtra("key_inetnt_from_push", false));
            }
        }
    }

    @Test
    public void aNotificationOpenedWhileTheAppHasNoTaskStillOpensItsScreen() {
        // No running task at all; an opened push must still start its screen.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
        push(OPENED, "{\"messageType\":\"2\"}");
        assertEquals(CouponActivity.class.getName(), AppHarness.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPushWithoutPayloadStoresNothingVibratesNotAndOpensNothing() {
        push(RECEIVED, null);
        // Without a payload the stored order id stays "" and nothing vibrates; an opened push then
        // starts nothing.
        assertEquals("", SUtil.getInstance().getOrderId(app));
        assertNull(buzz());
        push(OPENED, null);
        assertNull(AppHarness.nextStarted());
    }
}
