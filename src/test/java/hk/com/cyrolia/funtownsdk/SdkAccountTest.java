/*
 * Account tests that drive the SDK's own screens against the local API server through Api. The
 * member centre, FTUserInfoActivity, shows one DataButton per adapter, and its data field names
 * the adapter. row() finds a button by that name, and connected() reads its left drawable to tell
 * whether that account is bound. The tests cover adapter registration, stable session UIDs,
 * binding Facebook through a login result, and Cyrolia login with its failure paths. They also
 * check the register form's validation order and its refusal of a second use of the same account.
 */
package hk.com.cyrolia.funtownsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import hk.com.cyrolia.CyroliaSDKHelper;
import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(GameTestRunner.class)
public class SdkAccountTest {

    private static String message() {
        // Reads the most recent alert dialog. If no dialog has been shown yet, this throws.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static DataButton row(FTUserInfoActivity info, String type) {
        for (DataButton button : Api.views(info, DataButton.class)) {
            // Returns the first button whose data equals the type, or null. Returning null lets
            // until() poll while the rows are still being built.
            if (type.equals(button.data)) {
                return button;
            }
        }
        return null;
    }

    private static boolean connected(DataButton button) {
        // Index 0 is the left drawable. The row counts as connected only when that drawable was
        // made from ft_connected.
        return shadowOf(button.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ft_connected;
    }

    @Test
    public void addConnectionAdapterRegistersCyroliaAndFacebookByTheirTypeIds() throws Exception {
        Api.start();
        // The map is cleared first so that only these three calls count.
        CyroliaSDK.sharedInstance().connectionAdapterDict.clear();
        CyroliaSDKHelper.addConnectionAdapter(0);
        CyroliaSDKHelper.addConnectionAdapter(1);
        // Type id 2 registers nothing, so three calls leave two entries, keyed by the names
        // "cyrolia" and "facebook".
        CyroliaSDKHelper.addConnectionAdapter(2);
        Map<String, ConnectionAdapter> adapters = CyroliaSDK.sharedInstance().connectionAdapterDict;
        assertEquals(2, adapters.size());
        assertTrue(adapters.get("cyrolia") instanceof CyroliaConnectionAdapter);
        assertTrue(adapters.get("facebook") instanceof FacebookConnectionAdapter);
    }

    @Test
    public void sessionGetsAStableUidAndWithoutOneTheScreensShowTheRetryAlert() throws Exception {
        Api.start();
        String uid = Api.player("session");
        assertTrue(uid.startsWith("U"));
        assertNotEquals(uid, Api.player("session2"));
        // Repeating the first gid returns the first UID, even after a different player in between.
        assertEquals(uid, Api.player("session"));

        // An empty gid leaves the session unstarted.
        CyroliaSDKHelper.startSession("shinomas", "s1", "", true, true);
        assertFalse(CyroliaSDKHelper.isSessionStarted());
        CyroliaSDKHelper.openCyroliaUserInfo();
        Api.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("請確認設備網絡狀態良好後重試。", message());
        // Without a session, the member centre is not opened; only the alert appears.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The test makes no further call, yet the session ends up started with the UID of the
        // earlier "session" player.
        Api.until(CyroliaSDKHelper::isSessionStarted);
        assertEquals(uid, CyroliaSDK.sharedInstance().getUserCyroliaID());
    }

    @Test
    public void memberCentreShowsEachAdapterConnectedOrNotAndConnectsFacebook() throws Exception {
        Api.start();
        String uid = Api.player("member");
        // Clearing the current token means no Facebook login is already present.
        AccessToken.setCurrentAccessToken(null);
        CyroliaSDKHelper.openCyroliaUserInfo();
        FTUserInfoActivity info = Api.open(FTUserInfoActivity.class);
        Api.until(() -> row(info, "facebook") != null && row(info, "cyrolia") != null);
        assertEquals(2, Api.views(info, DataButton.class).size());
        // The adapter's label is the view with id 1 inside the button's parent row.
        assertEquals("Facebook", ((TextView) ((View) row(info, "facebook").getParent()).findViewById(1)).getText().toString());
        assertFalse(connected(row(info, "facebook")));
        assertFalse(connected(row(info, "cyrolia")));

        row(info, "facebook").performClick();
        Intent login = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The login screen's result is faked here, with extras carrying the Facebook user ID and
        // access token.
        shadowOf(info).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-member").putExtra("access_token", "token"));
        Api.until(() -> connected(row(info, "facebook")));
        // The last request binds that Facebook ID to this player's UID. The Cyrolia row stays
        // unbound.
        Map<String, String> bind = Api.last();
        assertEquals("facebook", bind.get("type"));
        assertEquals("fb-member", bind.get("userid"));
        assertEquals(uid, bind.get("uid"));
        assertFalse(connected(row(info, "cyrolia")));

        // the server's binding_account, read afresh by a new member centre
        CyroliaSDK.sharedInstance().connectionAdapterStatusDict.clear();
        CyroliaSDKHelper.openCyroliaUserInfo();
        FTUserInfoActivity again = Api.open(FTUserInfoActivity.class);
        Api.until(() -> row(again, "facebook") != null);
        assertTrue(connected(row(again, "facebook")));
        assertFalse(connected(row(again, "cyrolia")));
    }

    @Test
    public void loginConnectsARegisteredPairAndAFailureResetsTheTokenAndBack() throws Exception {
        Api.start();
        Api.player("login-owner");
        // registering starts from the member centre, as in the app
        CyroliaSDKHelper.openCyroliaUserInfo();
        Api.open(FTUserInfoActivity.class);
        boolean[] done = new boolean[1];
        // A one-slot array lets the callback record success, because a lambda cannot assign a
        // local variable.
        CyroliaSDK.sharedInstance().registerCyroliaAccount("owner", "secret1", "o@x.hk", ok -> done[0] = ok);
        Game.waitFor(() -> done[0]);
        // A second player now logs in to the owner account, which binds that account to the second
        // player's UID.
        String uid = Api.player("login");
        CyroliaSDKHelper.openCyroliaUserInfo();
        FTUserInfoActivity info = Api.open(FTUserInfoActivity.class);
        Api.until(() -> row(info, "cyrolia") != null);
        row(info, "cyrolia").performClick();
        FTUserLoginActivity login = Api.open(FTUserLoginActivity.class);
        List<EditText> fields = Api.views(login, EditText.class);
        // Index 1 is the login button in the layout order that views() returns.
        Button loginButton = Api.views(login, Button.class).get(1);
        // the keyboard takes the password field as one
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, fields.get(1).getInputType());

        fields.get(0).setText("owner");
        fields.get(1).setText("wrong1");
        loginButton.performClick();
        // While the request is in flight, back is disabled and a back press does not close the
        // screen.
        assertFalse(login.backButton.isEnabled());
        login.onBackPressed();
        assertFalse(login.isFinishing());
        Api.until(() -> login.backButton.isEnabled());
        // A failed login clears the saved token. The alert shows the server's code in brackets.
        assertNull(FTLoginAccessToken.currentAccessToken().userID);
        assertNull(FTLoginAccessToken.currentAccessToken().password);
        assertEquals("請聯絡客戶服務中心回報錯誤。 (-103)", message());
        assertFalse(login.isFinishing());

        // the server out of reach: a failure too
        Api.server.stop();
        // Nulling the field lets serve() start a new server in the finally block, so later tests
        // have one even if an assertion here fails.
        Api.server = null;
        try {
            // The password field still holds the wrong one.
            fields.get(0).setText("owner");
            loginButton.performClick();
            assertFalse(login.backButton.isEnabled());
            Api.until(() -> login.backButton.isEnabled());
            assertEquals("無法連接", message());
            assertNull(FTLoginAccessToken.currentAccessToken().userID);
        } finally {
            Api.serve();
        }

        // The account field still holds "owner", so only the password changes.
        fields.get(1).setText("secret1");
        loginButton.performClick();
        Api.until(login::isFinishing);
        Map<String, String> bind = Api.last();
        assertEquals("cyrolia", bind.get("type"));
        assertEquals(uid, bind.get("uid"));
        // The member centre opened earlier updates its Cyrolia row in place.
        Api.until(() -> connected(row(info, "cyrolia")));
    }

    @Test
    public void registerFormShowsTheFirstBrokenRuleOnlyThenRegistersAndReturnsOk() throws Exception {
        ShinoMas game = Api.start();
        String uid = Api.player("register");
        CyroliaSDKHelper.openCyroliaUserInfo();
        FTUserInfoActivity info = Api.open(FTUserInfoActivity.class);
        Api.until(() -> row(info, "cyrolia") != null);
        row(info, "cyrolia").performClick();
        FTUserLoginActivity login = Api.open(FTUserLoginActivity.class);
        // Button index 2 opens the register screen for a result.
        Api.views(login, Button.class).get(2).performClick();
        Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
        // That screen was started for a result, so it is built by hand from the recorded intent.
        FTRegisterActivity register = Robolectric.buildActivity(FTRegisterActivity.class, intent).setup().get();
        // The register screen takes the game's requested orientation.
        assertEquals(game.getRequestedOrientation(), register.getRequestedOrientation());
        List<EditText> fields = Api.views(register, EditText.class);
        Button registerButton = Api.views(register, Button.class).get(1);
        String[][] forms = {
            // account, password, repeat, email: each breaks its rule and all later ones
            {"1 bcdefghijklmn", "ab c", "z", "", "未能成功註冊！\n請檢查並確定已填寫所有項目。"},
            {"1 bcdefghijklmn", "ab c", "z", "bad", "帳戶及密碼不可包含空格"},
            {"1bcd", "abc", "z", "bad", "帳號限以英文字母為首, 請填寫12個字元以內英文或數字組合而成的帳號"},
            {"abcdefghijklm", "abc", "z", "bad", "帳號限以英文字母為首, 請填寫12個字元以內英文或數字組合而成的帳號"},
            {"newuser", "abc", "z", "bad", "請填寫 6～8 個字元以內英文或數字組合而成的密碼"},
            {"newuser", "abc123", "abc124", "bad", "「確認密碼」不正確"},
            {"newuser", "abc123", "abc123", "bad", "請輸入正確的電郵地址"},
        };
        for (String[] form : forms) {
            // Each submit must add exactly one dialog. This shows only the first broken rule is
            // reported: an empty email gives the fill-all message, even though every other field
            // is also wrong. "abcdefghijklm" has 13 letters, so it fails on length, while "1bcd"
            // fails on its first character.
            int shown = ShadowDialog.getShownDialogs().size();
            for (int i = 0; i < 4; i++) {
                fields.get(i).setText(form[i]);
            }
            registerButton.performClick();
            Api.until(() -> ShadowDialog.getShownDialogs().size() > shown);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertEquals(form[4], message());
        }
        // The other fields still hold the last row's values, which pass every rule.
        fields.get(3).setText("new.user@example.com.hk");
        registerButton.performClick();
        assertFalse(register.backButton.isEnabled());
        Api.until(register::isFinishing);
        // The registration is sent with this player's UID and leaves the Cyrolia account
        // connected.
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        Map<String, String> sent = Api.last();
        assertEquals("/register.php", sent.get("path"));
        assertEquals("newuser", sent.get("userid"));
        assertEquals("new.user@example.com.hk", sent.get("email"));
        assertEquals(uid, sent.get("uid"));
        assertTrue(CyroliaSDK.sharedInstance().isConnectedPlatform("cyrolia"));
        Api.until(() -> connected(row(info, "cyrolia")));
        // Handing RESULT_OK back to the login screen closes it as well.
        shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());

        // the same account again is refused: the form stays, and back works again
        FTRegisterActivity again = Robolectric.buildActivity(FTRegisterActivity.class, intent).setup().get();
        fields = Api.views(again, EditText.class);
        String[] form = {"newuser", "abc123", "abc123", "n@x.hk"};
        for (int i = 0; i < 4; i++) {
            fields.get(i).setText(form[i]);
        }
        Api.views(again, Button.class).get(1).performClick();
        // The refusal's code arrives at the end of the alert. Back is then enabled again, and the
        // form stays open until back is pressed.
        Api.until(() -> message().endsWith("(-202)"));
        Api.until(() -> again.backButton.isEnabled());
        assertFalse(again.isFinishing());
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }
}
