/*
 * Checks the settings screen's version row and its page links, and the app's update paths, by
 * changing the stub server's version data before each check. settings() reaches the screen from
 * the mine tab, serverSets edits the server's maps under its lock, and checkForDialog taps the
 * version row and returns the dialog that the server's answer opens. The download test then runs
 * the update service by hand and follows it to the install request.
 */
package com.velravia.evalet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.velravia.evalet.activity.ActionableBrowserActivity;
import com.velravia.evalet.activity.HomeActivity;
import com.velravia.evalet.activity.SettingActivity;
import com.velravia.evalet.service.AutoUpdateService;
import com.velravia.evalet.utils.H5UrlBox;
import com.velravia.evalet.utils.SUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class UpdateTest {

    /** The server's state map under key gets field = value. */
    private void serverSets(String key, String field, Object value) {
        // The server thread reads the same maps, so writes are made while holding its lock.
        Map<String, Object> state = StubServer.state();
        synchronized (state) {
            ((Map<String, Object>) state.get(key)).put(field, value);
        }
    }

    /** Mine tab -> settings. */
    private static SettingActivity settings() throws Exception {
        HomeActivity home = MineTest.mineTab();
        home.findViewById(R.id.rll_setting).performClick();
        return (SettingActivity) AppHarness.followNext();
    }

    private static Intent clicked(SettingActivity s, int id) {
        s.findViewById(id).performClick();
        AppHarness.idle();
        // Returns the activity intent the click started, or null if there was none.
        return AppHarness.nextStarted();
    }

    /** Taps the version row and waits for the dialog the answer opens. */
    private static Dialog checkForDialog(SettingActivity s) throws Exception {
        s.findViewById(R.id.layout_setting_version_container).performClick();
        // Both conditions are needed, because an older dialog from the same run may still be
        // reported as the latest.
        AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog d, int id) {
        View v = d.findViewById(id);
        // null stands for a view that is not shown, so a test can check captions and hidden
        // buttons the same way.
        return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
    }

    @Test
    public void settingsShowTheVersionNameAndOpenTheirPages() throws Exception {
        SettingActivity s = settings();
        // The version shown comes from the app's own version name, not from the server.
        assertEquals("4.0.17", ((TextView) s.findViewById(R.id.text_setting_curversion)).getText().toString());
        int[] rows = {R.id.layout_setting_protocol_container, R.id.layout_setting_quetions, R.id.layout_setting_about_container};
        String[] keys = {"H5_PROTOCOL", "H5_QUESTIONS", "H5_ABOUT_EDAIBO"};
        for (int i = 0; i < rows.length; i++) {
            Intent page = clicked(s, rows[i]);
            assertEquals(ActionableBrowserActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(H5UrlBox.getStringData(s, keys[i]), page.getStringExtra("intent_key_url"));
        }
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        SettingActivity s = settings();
        ShadowToast.reset();
        s.findViewById(R.id.layout_setting_version_container).performClick();
        AppHarness.waitFor(() -> "当前已是最新版，无需更新".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aNewerVersionOffersAnUpdateThatDownloadsAndInstallsTheApk() throws Exception {
        AppHarness.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SettingActivity s = settings();
        // A current version above the app's makes the check offer an optional update.
        serverSets("appVersion", "currentVersion", 4018L);
        Dialog d = checkForDialog(s);
        assertEquals("版本更新", text(d, R.id.tv_dialog_title));
        assertEquals("下次吧", text(d, R.id.btn_dialog_cancle));
        d.findViewById(R.id.btn_dialog_ok).performClick();

        Intent start;
        // Skips the other services the screens start until the update service's intent turns up.
        do { // (the screens also start the Bosch service)
            start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!start.getComponent().getClassName().equals(AutoUpdateService.class.getName()));
        assertEquals("http://cdn.example/apk/evalet_4017.apk", start.getStringExtra("key_inetnt_url"));
        NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
        // Holding the server's lock stalls the download answer, so the progress notification is
        // still up when it is checked.
        synchronized (StubServer.state()) { // holds the server's answer: the download is under way
            Robolectric.buildService(AutoUpdateService.class, start).create().startCommand(0, 1);
            assertNotNull(shadowOf(nm).getNotification(1234).contentView);
        }

        final Intent[] install = new Intent[1];
        AppHarness.waitFor(() -> { // the install request, past the home screen's permission requests
            Intent next = AppHarness.nextStarted();
            // Keeps the latest ACTION_VIEW intent and ignores other starts, such as the permission
            // requests.
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apkFile = new File(install[0].getData().getPath());
        assertEquals(s.getFilesDir(), apkFile.getParentFile()); // not in shared storage, where others may swap it
        byte[] apk = Files.readAllBytes(apkFile.toPath());
        // An APK is a ZIP archive, so its first two bytes are 'P' and 'K'.
        assertArrayEquals(new byte[] {'P', 'K'}, new byte[] {apk[0], apk[1]});
        // Once the download is done, its progress notification has been removed.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void belowTheLastSupportedVersionTheUpdateIsForced() throws Exception {
        SettingActivity s = settings();
        serverSets("appVersion", "currentVersion", 4020L);
        // An app below lastSupportVersion gets a forced update: a different title and no cancel
        // choice.
        serverSets("appVersion", "lastSupportVersion", 4018L);
        Dialog d = checkForDialog(s);
        assertEquals("强制版本更新", text(d, R.id.tv_dialog_title));
        assertEquals("立即更新", text(d, R.id.btn_dialog_ok));
        assertTrue(d.findViewById(R.id.btn_dialog_cancle) == null
                || d.findViewById(R.id.btn_dialog_cancle).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anyAnswerWithStatus2100OpensTheUpdateDialog() throws Exception {
        SettingActivity s = settings();
        SUtil.setVersionCode(s, 4017); // as the splash stores it on each launch
        // With stored version 4017 below minVersion 4018, the server answers 2100, which opens the
        // low-version dialog from any request.
        serverSets("versionGate", "minVersion", 4018L);
        Dialog d = checkForDialog(s);
        assertEquals("当前版本过低，请更新后使用", text(d, R.id.tv_dialog_msg));
        assertEquals("更新", text(d, R.id.btn_dialog_ok));
        d.findViewById(R.id.btn_dialog_ok).performClick();
        Intent page = AppHarness.nextStarted();
        assertEquals(ActionableBrowserActivity.class.getName(), page.getComponent().getClassName());
        // The dialog's button opens the download page instead of starting the update service.
        assertEquals("https://m.valet-service.example/m/2/download.html", page.getStringExtra("intent_key_url"));
    }
}
