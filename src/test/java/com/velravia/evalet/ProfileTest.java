/*
 * Drives the profile screens end to end against the stub server and checks both what the screens
 * show and the server's rows. The avatar path runs from the profile through the portrait editor, a
 * gallery pick and the crop screen, then back to the editor for the upload. The nickname, birthday
 * and car editors are filled in, saved, and then opened fresh to check that the saved values come
 * back prefilled. Each test logs in first and reads user and car rows from the shared state map,
 * taking a lock on the map when it scans or edits a list.
 */
package com.velravia.evalet;

import static com.velravia.evalet.AppHarness.followNext;
import static com.velravia.evalet.AppHarness.launch;
import static com.velravia.evalet.AppHarness.returnResult;
import static com.velravia.evalet.AppHarness.text;
import static com.velravia.evalet.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velravia.evalet.activity.CarInfoEditActivity;
import com.velravia.evalet.activity.ClipImageActivity;
import com.velravia.evalet.activity.EditHeadPortraitActivity;
import com.velravia.evalet.activity.PersonalEditActivity;
import com.velravia.evalet.activity.PersonalInfoActivity;
import com.velravia.evalet.quicklocationbar.SortData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {
    /**
     * The stub server's data as one map; the tests read user and car rows from it and change
     * entries in it to shape later replies.
     */
    private final Map<String, Object> state = StubServer.state();

    @Test
    public void cropAndUploadAnAvatarThatItsUrlServesBack() throws Exception {
        long uid = AppHarness.login("13800138000");
        PersonalInfoActivity info = openProfile();
        EditHeadPortraitActivity edit = cropPhoto(info);
        // Saving starts the upload; success is seen only through the toast the app shows
        // afterwards.
        edit.findViewById(R.id.tv_edit_header_save).performClick();
        waitFor(() -> "头像保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = (String) user(uid).get("portraitUrl");
        // The stored URL must name the user's folder and a 14-digit file name, e.g. for uid 7
        // ".../user/7/<14 digits>.jpg".
        assertTrue(url, url.matches("http://img-cdn\\.example/user/" + uid + "/\\d{14}\\.jpg"));
        // The editor keeps its local crop in portraitPath; the bytes served at the URL must equal
        // that file byte for byte, so the upload carried exactly the crop.
        byte[] cropped = read(new FileInputStream((String) ReflectionHelpers.getField(edit, "portraitPath")));
        assertArrayEquals(cropped, read(new URL(url).openStream()));

        edit.findViewById(R.id.iv_edit_header_left).performClick();
        // Passing the editor's result back is what lets the profile take over the new URL into its
        // portraitUrl field.
        returnResult(edit, info);
        assertEquals(url, ReflectionHelpers.getField(info, "portraitUrl"));
        ImageView avatar = info.findViewById(R.id.civ_personal_info_headportrait);
        // The avatar only counts as loaded once it holds a bitmap whose centre is the blue test
        // photo.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && isPhoto(((BitmapDrawable) avatar.getDrawable()).getBitmap()));
    }

    @Test
    public void anUploadTheServerRefusesKeepsTheOldAvatar() throws Exception {
        long uid = AppHarness.login("13800138000");
        // Read before the upload so the end can show that a refused upload leaves the row as it
        // was.
        Object before = user(uid).get("portraitUrl");
        Map<String, Object> qiniu = map("qiniu");
        // The change must come before the editor opens, because cropPhoto waits for the token the
        // editor fetches then.
        qiniu.put("ttlSeconds", -60L); // the server hands out tokens already expired
        EditHeadPortraitActivity edit = cropPhoto(openProfile());
        edit.findViewById(R.id.tv_edit_header_save).performClick();
        waitFor(() -> "图片上传失败，请拍照后重试！".equals(ShadowToast.getTextOfLatestToast()));
        // The server row still holds the earlier value after the failure toast.
        assertEquals(before, user(uid).get("portraitUrl"));
    }

    @Test
    public void saveANicknameAndBirthday() throws Exception {
        AppHarness.login("13800138000");
        PersonalInfoActivity info = openProfile();
        info.findViewById(R.id.rl_personal_info_detail).performClick();
        // The detail row opens the personal editor, taken as the next started activity.
        PersonalEditActivity edit = (PersonalEditActivity) followNext();
        EditText nick = edit.findViewById(R.id.et_user_nick);
        // The nickname is loaded from the server, so the test waits for it before typing its own.
        waitFor(() -> nick.getText().length() > 0);
        nick.setText("小陈");
        edit.findViewById(R.id.ll_age_range).performClick();
        AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from zero, so (1992, 2, 15) is 15 March, shown as "1992-03-15".
        AppHarness.findView(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1992, 2, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the dialog's callback update the date label before it is read.
        AppHarness.idle();
        assertEquals("1992-03-15", text(edit, R.id.tv_age_range));
        edit.findViewById(R.id.btn_header_right).performClick();
        // The editor finishes once the save is accepted; only then is the toast checked.
        waitFor(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        returnResult(edit, info);
        assertEquals("小陈", text(info, R.id.tv_personal_info_username));
        // The profile shows the decade label derived from the 1992 birth year, not the date
        // itself.
        assertEquals("90后", text(info, R.id.tv_personal_info_age));

        // A fresh editor must load the saved date and nickname again.
        PersonalEditActivity again = launch(PersonalEditActivity.class, null);
        waitFor(() -> "1992-03-15".equals(text(again, R.id.tv_age_range)));
        assertEquals("小陈", text(again, R.id.et_user_nick));
    }

    @Test
    public void anEmptyNicknameKeepsTheNameAndAnEmptyFormIsNotSent() throws Exception {
        long uid = AppHarness.login("13800138000");
        // Read first so the end can show that a cleared nickname does not replace the name.
        Object name = user(uid).get("name");
        PersonalEditActivity edit = launch(PersonalEditActivity.class, null);
        EditText nick = edit.findViewById(R.id.et_user_nick);
        waitFor(() -> nick.getText().length() > 0);
        nick.setText("");
        edit.findViewById(R.id.btn_header_right).performClick();
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Save still reports success, yet the name in the row is unchanged.
        assertEquals(name, user(uid).get("name"));

        // Logging in with another number gives a user whose profile fields are all empty.
        AppHarness.login("13600000001"); // a new user: nothing filled in
        PersonalEditActivity empty = launch(PersonalEditActivity.class, null);
        // The form is ready once its tips text starts with the prompt shown to a new user.
        waitFor(() -> text(empty, R.id.tv_tips).startsWith("完善"));
        EditText emptyNick = empty.findViewById(R.id.et_user_nick);
        // Typing and then clearing leaves the field empty after an edit, so the refusal covers an
        // emptied field and not only an untouched one.
        emptyNick.setText("x");
        emptyNick.setText("");
        empty.findViewById(R.id.btn_header_right).performClick();
        // The refusal toast is expected right after the click, with no wait for a reply.
        assertEquals("请先至少填写一项", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGradeTheAppDoesNotKnowShowsItsNameAsItIs() throws Exception {
        AppHarness.login("13800138000");
        // Every grade in the server list gets a code the app does not know, so the user's grade is
        // unknown whatever it was; the list is edited under the state lock.
        synchronized (state) {
            for (Map<String, Object> grade : (List<Map<String, Object>>) state.get("grades")) {
                grade.put("code", "BLACK");
                grade.put("name", "黑卡");
            }
        }
        PersonalInfoActivity info = openProfile();
        // The profile falls back to the grade name exactly as the server sent it.
        assertEquals("黑卡", text(info, R.id.tv_personal_info_curgrade));
    }

    @Test
    public void saveACarAndSeeItPrefilled() throws Exception {
        long uid = AppHarness.login("13600000002"); // no car yet
        PersonalInfoActivity info = openProfile();
        info.findViewById(R.id.ll_personal_info_carinfo).performClick();
        CarInfoEditActivity car = (CarInfoEditActivity) followNext();
        GridView colors = car.findViewById(R.id.gv_color_area);
        // The colour grid and the brand list must both have loaded before any pick is made.
        waitFor(() -> colors.getAdapter().getCount() > 0 && !((List<?>) ReflectionHelpers.getField(car, "carBandList")).isEmpty());
        car.findViewById(R.id.ll_car_area).performClick();
        // The plate region comes from the selection popup the area row opened.
        pick("京");
        ((EditText) car.findViewById(R.id.et_car_no)).setText("b67890");
        car.findViewById(R.id.ll_city_resident).performClick();
        // The brand row opens a list screen; the matching entry is clicked there and its result is
        // handed back to the car editor.
        Activity brands = followNext();
        ListView list = brands.findViewById(R.id.quicklocation_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("奔驰".equals(((SortData) list.getAdapter().getItem(i)).getName())) {
                list.performItemClick(null, i, i);
            }
        }
        returnResult(brands, car);
        car.findViewById(R.id.ll_age_range).performClick();
        pick("2020年");
        // getView(4) builds the fifth colour cell; the reopened editor must hold this choice as
        // carColorId "5".
        colors.getAdapter().getView(4, null, colors).findViewById(R.id.iv_color_pick).performClick(); // 红色
        car.findViewById(R.id.btn_header_right).performClick();
        waitFor(car::isFinishing);
        returnResult(car, info);
        // The profile's car line shows the saved brand.
        assertEquals("奔驰", text(info, R.id.tv_personal_info_carinfo));

        CarInfoEditActivity again = launch(CarInfoEditActivity.class, null);
        // The number typed as "b67890" comes back upper-cased.
        waitFor(() -> "B67890".equals(text(again, R.id.et_car_no)));
        assertEquals("京", text(again, R.id.tv_car_area));
        assertEquals("奔驰", text(again, R.id.tv_car_band));
        assertEquals("2020年", text(again, R.id.tv_car_years));
        assertEquals("5", ReflectionHelpers.getField(again, "carColorId"));
        // The server stores the region and number joined, "京" + "B67890" giving "京B67890".
        assertEquals("京B67890", carOf(uid).get("carNo"));
    }

    @Test
    public void aBadPlateNumberIsNotSaved() throws Exception {
        long uid = AppHarness.login("13800138000");
        CarInfoEditActivity car = launch(CarInfoEditActivity.class, null);
        EditText no = car.findViewById(R.id.et_car_no);
        // The current plate number must have loaded before it is recorded.
        waitFor(() -> no.getText().length() > 0);
        // The plate as stored: region label followed by number, e.g. "京" + "B67890" is "京B67890".
        String plate = text(car, R.id.tv_car_area) + no.getText();
        // "A123" is refused at once with a toast, and the editor stays open.
        no.setText("A123");
        car.findViewById(R.id.btn_header_right).performClick();
        assertEquals("请输入有效的车牌号", ShadowToast.getTextOfLatestToast());
        assertFalse(car.isFinishing());
        // Settling gives any request that was sent time to reach the server before the row is
        // compared; it must still hold the old plate.
        AppHarness.settle(300);
        assertEquals(plate, carOf(uid).get("carNo"));
    }

    // ---- helpers ----

    private PersonalInfoActivity openProfile() throws Exception {
        PersonalInfoActivity info = launch(PersonalInfoActivity.class, new Intent());
        // The profile counts as loaded once the phone field shows 11 characters, the length of the
        // login numbers used here, e.g. "13800138000".
        waitFor(() -> text(info, R.id.tv_personal_info_phone).length() == 11);
        return info;
    }

    /** Avatar → album (the host's gallery hands a photo) → crop → back on the editor, ready to save. */
    private EditHeadPortraitActivity cropPhoto(PersonalInfoActivity info) throws Exception {
        // Camera and storage permissions are granted up front, before the album button is tapped.
        AppHarness.grant(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        info.findViewById(R.id.civ_personal_info_headportrait).performClick();
        EditHeadPortraitActivity edit = (EditHeadPortraitActivity) followNext();
        // The editor fetches an upload token when it opens; the crop goes ahead only once
        // qiniu_token holds one.
        waitFor(() -> !"".equals(ReflectionHelpers.getField(edit, "qiniu_token")));
        edit.findViewById(R.id.btn_edit_from_album).performClick();
        Intent album = AppHarness.nextStarted();
        // The album button must start a PICK intent; the test answers it itself.
        assertEquals(Intent.ACTION_PICK, album.getAction());
        // the gallery hands back a content Uri of a photo
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        // One flat colour, rgb(30, 120, 200), so any crop of the 600×800 photo still has a
        // recognisable centre pixel.
        photo.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // A content Uri in the external images collection; the content resolver shadow serves the
        // JPEG bytes for it.
        Uri picked = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // Handing the pick result to the editor as the gallery would is what opens the crop
        // screen.
        shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
        ClipImageActivity clip = (ClipImageActivity) followNext();
        clip.findViewById(R.id.tv_clip_ok).performClick();
        // Confirming the crop finishes the crop screen straight away.
        assertTrue(clip.isFinishing());
        returnResult(clip, edit);
        // The save button must be enabled once the crop is back.
        assertTrue(edit.findViewById(R.id.tv_edit_header_save).isEnabled());
        return edit;
    }

    /** The blue of the photo the gallery handed over (JPEG, so roughly). */
    private static boolean isPhoto(Bitmap b) {
        // Samples the centre pixel; because JPEG shifts colours a little, each channel may be off
        // by up to 15, so (38, 115, 207) passes and (50, 120, 200) fails.
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        return Math.abs(Color.red(c) - 30) < 16 && Math.abs(Color.green(c) - 120) < 16 && Math.abs(Color.blue(c) - 200) < 16;
    }

    /** Taps the entry of the open selection popup (plate region, purchase year). */
    private static void pick(String label) {
        // Both the region popup and the year popup show a gv_plate_list grid of rb_city radio
        // buttons; the most recently shown popup is the one searched.
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GridView grid = content.findViewById(R.id.gv_plate_list);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each cell's view is built from the adapter and its radio label compared with the
            // wanted one.
            RadioButton button = grid.getAdapter().getView(i, null, grid).findViewById(R.id.rb_city);
            if (label.equals(button.getText().toString())) {
                button.performClick();
                return;
            }
        }
        // No cell matched; the missing label becomes the failure message.
        throw new AssertionError(label);
    }

    private static byte[] read(InputStream in) throws Exception {
        // Closes the stream it was given, including URL streams.
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1.
            for (int n; (n = i.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String key) {
        // Returns the stored map itself, so putting into it changes the shared state.
        return (Map<String, Object>) state.get(key);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> row(String list, String field, long value) {
        // Scans under the state lock and returns the first row whose numeric field equals value,
        // or null if none does; comparing via longValue lets both Integer and Long ids match.
        synchronized (state) {
            for (Map<String, Object> r : (List<Map<String, Object>>) state.get(list)) {
                if (((Number) r.get(field)).longValue() == value) {
                    return r;
                }
            }
        }
        return null;
    }

    private Map<String, Object> user(long uid) {
        return row("users", "id", uid);
    }

    private Map<String, Object> carOf(long uid) {
        // The first car row whose uid column matches the user.
        return row("userCars", "uid", uid);
    }
}
