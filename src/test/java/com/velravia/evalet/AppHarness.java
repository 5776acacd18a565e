package com.velravia.evalet;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.view.ViewPager;

import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.SplashActivity;
import com.velravia.evalet.activity.WelcomeActivity;
import com.velravia.evalet.activity.bosch.BoschAnnouncementService;
import com.velravia.evalet.utils.SUtil;
import com.velravia.evalet.widget.calendar.Day;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubserver.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;

/**
 * The host's part in tests and in the start runner: starts activities as the system would,
 * ends the splash video, lets the main looper run while the app waits on the stub server,
 * and reads or draws what a screen shows.
 */
public class AppHarness {

    private static Object hostedApp;
    private static BoschAnnouncementService hostedService;

    /** Starts the activity with its whole lifecycle up to resumed and visible. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        hostServices();
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().visible().get();
    }

    /**
     * Runs the app's bound service as the system would, so that bindService hands its binder
     * to the screens (Robolectric hands none by itself).
     */
    private static void hostServices() {
        Application app = RuntimeEnvironment.getApplication();
        if (hostedApp == app) {
            return;
        }
        hostedApp = app;
        newProcess();
        Intent intent = new Intent(app, BoschAnnouncementService.class);
        hostedService = Robolectric.buildService(BoschAnnouncementService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), hostedService.onBind(intent));
    }

    public interface Screens {
        void shown(Activity screen) throws Exception;
    }

    /**
     * Starts the app from its launcher activity with the stub server up, on a phone whose user
     * granted what the app asks for, and follows each screen it opens to the home screen, as a
     * user who waits, watches the splash and pages through the guide. Returns the home screen.
     */
    public static HomeActivity startToHome(Screens screens) throws Exception {
        StubServer.ensureStarted();
        grant(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        locate(31.2304, 121.4737);
        Activity screen = launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        while (screen != null) {
            settle(1500);
            advance(1000);
            settle(500);
            if (screens != null) {
                screens.shown(screen);
            }
            if (screen instanceof HomeActivity) {
                return (HomeActivity) screen;
            }
            if (screen instanceof SplashActivity) {
                endVideo(screen, R.id.vv_splash);
            } else if (screen instanceof WelcomeActivity) {
                ViewPager pager = screen.findViewById(R.id.viewPager_evalet_welcome);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                idle();
                screen.findViewById(R.id.button_welcome_lastpager).performClick();
            }
            screen = null;
            for (long end = System.currentTimeMillis() + 15000; screen == null && System.currentTimeMillis() < end; ) {
                advance(500);
                settle(50);
                screen = followNext();
            }
        }
        throw new AssertionError("the app stopped before the home screen");
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    @SuppressWarnings("unchecked")
    public static Activity followNext() throws ClassNotFoundException {
        Intent next;
        do {
            next = nextStarted();
            if (next == null) {
                return null;
            }
        } while (next.getComponent() == null);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return launch(cls, next);
    }

    /** Plays the splash video to its end, as the media player would. */
    public static void endVideo(Activity activity, int videoId) {
        VideoView video = activity.findViewById(videoId);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
    }

    /** The user has granted the app these permissions. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The phone's user is logged in (seeded user 13800138000 by default), as after a login. */
    public static long login(String phone) {
        String[] session = StubServer.session(phone).split(",");
        Application app = RuntimeEnvironment.getApplication();
        SUtil.getInstance().setToken(app, session[1]);
        SUtil.getInstance().setUserId(app, Long.parseLong(session[0]));
        return Long.parseLong(session[0]);
    }

    /** The phone's last known network location. */
    public static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
    }

    /**
     * The phone's clock reads about 10:00 (a zone chosen for it), so "today + 2 h" and picked
     * days never cross midnight. Returns the zone to put back.
     */
    public static java.util.TimeZone morning() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        long utc = System.currentTimeMillis() % 86400000L;
        long offset = (10 * 3600000L - utc + 36 * 3600000L) % (24 * 3600000L) - 12 * 3600000L;
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) offset, "Test"));
        return zone;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (server answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets the main looper run for a while of real time, so server answers arrive. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    /** Moves the app's clock on, running what falls due. */
    public static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The text of every shown TextView (buttons included) of the window, one per line. */
    public static String visibleText(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), sb);
            }
        }
    }

    /** Draws the window into target/screens/<name>.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        return file;
    }

    /** The text of the latest dialog while it shows, one TextView per line; "" when none shows. */
    public static String dialogText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /**
     * A new test application stands for a new app process, but Robolectric keeps static fields
     * between tests: drop the app's singletons and dialogs that hold the previous application.
     */
    private static void newProcess() {
        try {
            for (Class<?> holder : new Class<?>[] {com.velravia.evalet.utils.LocationUtil.class,
                    com.velravia.evalet.utils.DialogUtil.class, com.velravia.evalet.utils.FileUtils.class,
                    com.velravia.evalet.utils.DeviceUuidFactory.class, com.velravia.evalet.utils.ClickEffectUtil.class}) {
                for (java.lang.reflect.Field field : holder.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(mod) && !java.lang.reflect.Modifier.isFinal(mod)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // as BaseApplication.onCreate did in this process, which found the old one still set
        com.velravia.evalet.utils.FileUtils.createInstance(RuntimeEnvironment.getApplication());
    }

    /** A reservation of the user's in the server (vorders row, State's conventions). */
    @SuppressWarnings("unchecked")
    public static java.util.Map<String, Object> addVorder(long uid, long status, long valetId) {
        java.util.Map<String, Object> st = StubServer.state();
        synchronized (st) {
            java.util.List<Object> rows = (java.util.List<Object>) st.get("vorders");
            if (rows == null) {
                st.put("vorders", rows = new java.util.ArrayList<Object>());
            }
            long now = System.currentTimeMillis(), id = ((Number) st.get("nextId")).longValue() + 1;
            st.put("nextId", id);
            java.util.Map<String, Object> row = new java.util.LinkedHashMap<String, Object>();
            Object[] kv = {"id", id, "uid", uid, "orderType", "VALET",
                    "bizType", 0L, "status", status, "inValetId", valetId, "inParkId", 0L, "inMeetingId", 0L,
                    "inFlightNo", "", "inPlanTime", now + 3600000L, "outValetId", valetId, "outMeetingId", 0L,
                    "outFlightNo", "", "outPlanTime", 0L, "carNo", "沪A12345", "carBrand", "大众", "createTime", now};
            for (int i = 0; i < kv.length; i += 2) {
                row.put((String) kv[i], kv[i + 1]);
            }
            rows.add(row);
            return row;
        }
    }

    /** Hands the app's startService calls to the hosted Bosch service, as the system would. */
    public static void startServices() {
        Intent started;
        for (int id = 1; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
            if (started.getComponent().getClassName().equals(BoschAnnouncementService.class.getName())) {
                hostedService.onStartCommand(started, 0, id);
            }
        }
    }

    /** As launch, but hands back the controller, to pause and resume the screen as the user leaves and returns. */
    public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        hostServices();
        return Robolectric.buildActivity(cls, intent).setup().visible();
    }

    /** The next activity start the app asked for (not started), or null when none is left. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Drops the activity starts asked for so far (earlier screens' starts). */
    public static void drainStarted() {
        while (nextStarted() != null) {
            // dropped
        }
    }

    /** Hands the finished screen's result to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** Picks today + days in the calendar the screen's row opens and hands it back; returns it as yyyy-MM-dd. */
    public static String pickDay(Activity screen, int row, int days) throws Exception {
        screen.findViewById(row).performClick();
        idle();
        Activity calendar = followNext();
        assertNotNull("nothing started", calendar);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        String day = new SimpleDateFormat("yyyy#MM#dd").format(c.getTime());
        GridView grid = calendar.findViewById(R.id.gv_calendar);
        for (int tries = 0; tries < 2; tries++) {
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (day.equals(((Day) grid.getAdapter().getItem(i)).getDateStr())) {
                    grid.performItemClick(null, i, 0);
                    assertTrue(calendar.isFinishing());
                    returnResult(calendar, screen);
                    return day.replace('#', '-');
                }
            }
            calendar.findViewById(R.id.tv_calendar_next).performClick();
        }
        throw new AssertionError("no day " + day);
    }

    /** Taps the latest dialog's button (view id), as the user would. */
    public static void press(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** The first view of this class in the tree under root (depth first), or null. */
    @SuppressWarnings("unchecked")
    public static <T> T findView(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = findView(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The text of the screen's TextView with this id. */
    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
