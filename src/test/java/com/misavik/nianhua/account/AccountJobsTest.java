/*
 * Robolectric tests of AccountManagerUI for a user freshly registered on the shared API server and
 * logged in. Each edit dialog must change the screen, the session's User and the server's record
 * together. Blank input is refused with a toast, and a server refusal leaves all three unchanged.
 * A picked photo ends up uploaded as a 200 by 200 picture, and logout asks first and then clears
 * session and server token.
 */
package com.misavik.nianhua.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.misavik.nianhua.R;
import com.misavik.nianhua.TestEnv;
import com.misavik.nianhua.ui.AccountManagerUI;
import com.misavik.nianhua.ui.LoginUI;
import com.misavik.nianhua.ui.bean.User;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import session.SessionManager;

/** The account screen: profile fields, avatar and logout, each kept only once the server accepts. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The token issued at login; stored() looks the user up on the server by it.
     */
    private String token;
    private AccountManagerUI ui;

    @Before
    public void setUp() throws Exception {
        TestEnv.server();
        // A new user per test keeps one test's edits out of another's starting values.
        token = TestEnv.loginAs(TestEnv.registerUser("账号测试"));
        ui = Robolectric.buildActivity(AccountManagerUI.class).setup().get();
    }

    /**
     * Null once the server no longer knows the token, which the logout test relies on.
     */
    private JsonObject stored() {
        return TestEnv.server().userByToken(token);
    }

    private String shown(int id) {
        return ((TextView) ui.findViewById(id)).getText().toString();
    }

    /** Taps a row and confirms its dialog with the text typed, or the sex radio button checked (0: none). */
    private void edit(int row, String text, int sex) {
        ui.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Text wins over sex; null text with sex 0 confirms the dialog with nothing entered or
        // checked, as the empty sex row does.
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.et_input)).setText(text);
        } else if (sex != 0) {
            dialog.findViewById(sex).performClick();
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void fieldsChangeOnScreenInSessionAndOnServer() {
        assertEquals("账号测试", shown(R.id.tv_nickname));
        edit(R.id.rlNickName, "花影", 0);
        edit(R.id.rlPhone, "13900000009", 0);
        edit(R.id.rlSignatur, "一花一世界", 0);
        edit(R.id.rlSex, null, R.id.rb_female);
        // All four fields are joined by spaces and compared at once, so the wait ends only when
        // every edit's server answer has been applied on screen.
        TestEnv.idleUntil(() -> "花影 13900000009 一花一世界 女".equals(shown(R.id.tv_nickname) + " "
                + shown(R.id.tv_phone) + " " + shown(R.id.tv_signatur) + " " + shown(R.id.tv_sex)), 5000);
        User user = SessionManager.getInstance().getUser();
        assertEquals("花影 13900000009 一花一世界 女",
                user.getNickname() + " " + user.getTel() + " " + user.getFeeling() + " " + user.getSex());
        // Read straight from the server, not through the app.
        JsonObject s = stored();
        assertEquals("花影 13900000009 一花一世界 女", s.get("nickname").getAsString() + " " + s.get("tel").getAsString()
                + " " + s.get("feeling").getAsString() + " " + s.get("sex").getAsString());
    }

    @Test
    public void emptyValuesAreRejectedAndServerRefusalChangesNothing() {
        // Each pair is a row and the string resource of its empty-value toast.
        int[][] rows = {{R.id.rlNickName, R.string.nickname_nil}, {R.id.rlPhone, R.string.tel_nil},
                {R.id.rlSignatur, R.string.feeling_nil}, {R.id.rlSex, R.string.sex_nil}};
        for (int[] row : rows) {
            // Two spaces check that whitespace counts as empty; the toast is read without idling,
            // so it comes from the dialog's own check.
            edit(row[0], row[0] == R.id.rlSex ? null : "  ", 0);
            assertEquals(ui.getString(row[1]), ShadowToast.getTextOfLatestToast());
        }
        // Not blank, so it passes the dialog and reaches the server, whose refusal arrives later
        // as a toast.
        edit(R.id.rlPhone, "not a phone", 0);
        TestEnv.idleUntil(() -> "手机号格式不正确".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The phone stays empty on screen, in the session and on the server, and the registered
        // nickname is untouched.
        assertEquals("", shown(R.id.tv_phone));
        assertEquals("", SessionManager.getInstance().getUser().getTel());
        assertEquals("", stored().get("tel").getAsString());
        assertEquals("账号测试", stored().get("nickname").getAsString());
    }

    @Test
    public void pickedAvatarIsCroppedUploadedAndShown() throws Exception {
        // A 300 by 200 magenta PNG in the cache dir, returned below as the picker's choice.
        File photo = new File(ui.getCacheDir(), "photo.png");
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String before = SessionManager.getInstance().getUser().getAvatar();
        ui.findViewById(R.id.rlAvatar).performClick();
        // The avatar row starts the image picker for a result; that result is then delivered by
        // hand for the same Intent.
        Intent picker = shadowOf(ui).getNextStartedActivityForResult().intent;
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());

        ImageItem item = new ImageItem();
        item.path = photo.getPath();
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(item);
        shadowOf(ui).receiveResult(picker, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
        ImageView avatar = (ImageView) ui.findViewById(R.id.user_avatar);
        // Waits until the session's avatar URL has changed and Glide has drawn a loaded picture,
        // not a placeholder.
        TestEnv.idleUntil(() -> !before.equals(SessionManager.getInstance().getUser().getAvatar())
                && TestEnv.glideShown(avatar), 10000);

        String url = SessionManager.getInstance().getUser().getAvatar();
        assertEquals(stored().get("avatar").getAsString(), url);
        // Read back over HTTP from the URL the server stored; the 300 by 200 photo arrives as 200
        // by 200, so it was cropped square.
        BufferedImage uploaded = ImageIO.read(new URL(url));
        assertEquals(200, uploaded.getWidth());
        assertEquals(200, uploaded.getHeight());
        // The mask keeps the top two bits of each channel, so magenta 0xFF00FF gives 0xC000C0 even
        // after small colour shifts from scaling or re-encoding.
        assertEquals(0xC000C0, uploaded.getRGB(100, 100) & 0xC0C0C0); // the picked magenta photo
    }

    @Test
    public void logoutAfterConfirmationClearsSessionAndOpensLogin() {
        // Declining the dialog leaves the user logged in.
        ui.findViewById(R.id.tv_logout).performClick();
        TestEnv.confirm(false);
        assertTrue(SessionManager.getInstance().getUser() != null);

        ui.findViewById(R.id.tv_logout).performClick();
        TestEnv.confirm(true);
        TestEnv.idleUntil(ui::isFinishing, 5000);
        assertNull(SessionManager.getInstance().getUser());
        // After the confirmed logout the server no longer resolves the token.
        assertNull(stored());
        assertEquals(LoginUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
    }
}
