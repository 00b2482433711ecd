/*
 * Edits the profile on UserInfoActivity and checks each change both on screen and in the cloud
 * record that UserApi.getUserInfo returns for the login token. start() logs in, opens the screen
 * and waits until the phone label shows Hosts.PHONE, so every test begins with the profile loaded.
 * Each edit goes through its dialog and is confirmed by saved(), which waits for the success toast
 * and then resets ShadowToast so each save starts from no recorded toasts. The avatar tests use
 * pick(), which runs from the icon row through the gallery result to the crop request. Native
 * graphics mode makes the bitmaps really draw and compress.
 */
package cn.calvito.lskj.activity.leftmenu.user;

import static cn.calvito.le_android_sdk.Hosts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.calvito.lskj.activity.leftmenu.MenuHosts;
import cn.calvito.lskj.utils.UserApi;

import com.huayilighting.smart.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** The user profile: nickname, sex, birthday, address and the avatar, kept by the cloud. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {
    private MenuHosts m;
    private String token;
    /**
     * Opened in start(); the text and saved helpers read from it.
     */
    private UserInfoActivity profile;

    @Before
    public void start() throws Exception {
        m = MenuHosts.start();
        token = m.logIn();
        profile = MenuHosts.open(UserInfoActivity.class);
        assertTrue(waitFor(() -> text(R.id.user_phone_txt).equals(cn.calvito.le_android_sdk.Hosts.PHONE)));
    }

    @After
    public void stop() {
        m.stop();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private JSONObject cloud() throws Exception {
        return UserApi.getUserInfo(token);
    }

    private void saved() {
        assertTrue(MenuHosts.waitForToast(profile.getString(R.string.user_edit_success)));
        ShadowToast.reset();
    }

    @Test
    public void sexThenNickname() throws Exception {
        profile.findViewById(R.id.user_sex_llayout).performClick();
        Dialog sex = MenuHosts.dialog();
        // The group is reached as the parent of the first radio button, and child 1 is the second
        // option.
        RadioGroup choice = (RadioGroup) sex.findViewById(R.id.dialog_sex_rad_0_btn).getParent();
        choice.getChildAt(1).performClick();
        sex.findViewById(R.id.dialog_sex_ok_btn).performClick();
        saved();
        // Choosing the second option shows the female label.
        assertTrue(waitFor(() -> text(R.id.user_sex_txt).equals(profile.getString(R.string.user_female))));

        profile.findViewById(R.id.user_nike_name_llayout).performClick();
        Dialog name = MenuHosts.dialog();
        EditText edit = name.findViewById(R.id.dialog_edit_name_edit);
        edit.setText("一二三四五六七");
        name.findViewById(R.id.dialog_edit_btn_ok).performClick();
        // A seven-character name is rejected: the error is set on the field and the dialog stays
        // open.
        assertEquals(profile.getString(R.string.user_input_name_too_long), edit.getError().toString());
        assertTrue(name.isShowing());
        edit.setText("小明");
        name.findViewById(R.id.dialog_edit_btn_ok).performClick();
        saved();
        assertTrue(waitFor(() -> text(R.id.user_nike_name_txt).equals("小明")));
        // The cloud keeps the nickname under name.
        assertEquals("小明", cloud().getString("name"));
        // Renaming keeps the sex the profile holds.
        assertEquals("1", cloud().getString("sex"));
    }

    @Test
    public void addressAndBirthday() throws Exception {
        profile.findViewById(R.id.user_country_llayout).performClick();
        Dialog address = MenuHosts.dialog();
        ((EditText) address.findViewById(R.id.dialog_edit_name_edit)).setText("上海");
        address.findViewById(R.id.dialog_edit_btn_ok).performClick();
        saved();
        assertTrue(waitFor(() -> text(R.id.user_country_txt).equals("上海")));

        profile.findViewById(R.id.user_brithday_llayout).performClick();
        DatePickerDialog birthday = (DatePickerDialog) MenuHosts.dialog();
        // DatePicker months are zero-based, so 4 is May, and the saved text 1990-5-1 has no zero
        // padding.
        birthday.updateDate(1990, 4, 1);
        birthday.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        saved();
        assertTrue(waitFor(() -> text(R.id.user_brithday_txt).equals("1990-5-1")));
        assertEquals("1990-5-1", cloud().getString("age"));
        // The cloud key is spelled addess; the address saved earlier is still there after the
        // birthday edit.
        assertEquals("上海", cloud().getString("addess"));
    }

    /** Picks the photo in the gallery and gives the crop the screen asks for. */
    private ShadowActivity.IntentForResult pick(Bitmap photo) throws Exception {
        // Grants storage read and marks external storage mounted, so neither check stops the photo
        // flow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        profile.findViewById(R.id.user_icon_llayout).performClick();
        MenuHosts.dialog().findViewById(R.id.dialog_select_photos).performClick();
        // The gallery request is taken from the started-for-result queue; its intent is passed
        // back with the result so the screen can match it to its request.
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery with the file URI of the PNG just written.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        final ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
        // The crop request starts only after the picked image is processed, so this polls; the
        // array holds the value the lambda sets.
        assertTrue(waitFor(() -> (crop[0] = shadowOf(profile).getNextStartedActivityForResult()) != null));
        assertEquals("com.android.camera.action.CROP", crop[0].intent.getAction());
        return crop[0];
    }

    @Test
    public void anAvatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        ShadowActivity.IntentForResult crop = pick(photo);

        Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(Color.RED);
        // The crop answers with the bitmap in the data extra, which the screen then uploads.
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        saved();
        // optString with a null default makes a missing photo key fail the assertion.
        assertNotNull(cloud().optString("photo", null));
    }

    @Test
    public void aDetailedSquarePhotoIsStillCropped() throws Exception {
        // A square photo is not scaled down, and this one's size and fine detail keep it over
        // 100 KB even at the lowest JPEG quality.
        int side = 3000;
        // 3000 × 3000 gives 9,000,000 ints for the pixel buffer.
        int[] pixels = new int[side * side];
        // A fixed seed keeps the noise identical on every run.
        Random grain = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Each pixel is fully opaque with a random 24-bit colour.
            pixels[i] = 0xFF000000 | grain.nextInt(0x1000000);
        }
        // The test passes once pick still reaches the crop request for this large photo.
        pick(Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888));
    }
}
