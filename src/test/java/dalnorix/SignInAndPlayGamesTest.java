/*
 * Checks two flows the engine polls on a running game. First, URLs delivered as new VIEW intents,
 * which the activity keeps and, for the callback scheme, parses into six sign-in fields. Second,
 * the Play Games connection, whose connected flag, response flag and last result code follow
 * login, the achievement board's result, sign-in resolution results and logout. Everything is read
 * back through CCallJavaFunc getters.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.games.Games;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The sign-in callback URL and Play Games, as the engine polls them. */
@RunWith(GameTestRunner.class)
public class SignInAndPlayGamesTest {

    /**
     * This instance is made before the activity starts, yet it reads what the activity later
     * receives, so its getters read shared state rather than anything this instance holds.
     */
    private final CCallJavaFunc engine = new CCallJavaFunc();

    /**
     * Joins the six fields with |, so one string checks all of them, and an empty field shows as
     * two bars in a row.
     */
    private String fields() {
        return String.join("|", engine.GetMC_AccessToken(), engine.GetMC_TokenType(), engine.GetMC_IdToken(),
                engine.GetMC_ExpiresIn(), engine.GetMC_State(), engine.GetMC_PlatformId());
    }

    @Test
    public void callbackUrlFillsTheSignInFieldsAndAnotherUrlIsOnlyKept() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        // Cleared first, so a true read after the intent can only come from this callback.
        engine.SetReceivedMCDataFlag(false);
        String callback = "shinomas://callback?access_token=at1&token_type=Bearer&id_token=it1&expires_in=3600"
                + "&state=st&platform_id=7";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
        assertTrue(engine.IsReceiveMCData());
        assertEquals(callback, engine.GetURLSchemeURL());
        // Each query parameter lands in its own field; for example, platform_id=7 makes the last
        // field 7.
        assertEquals("at1|Bearer|it1|3600|st|7", fields());

        engine.SetReceivedMCDataFlag(false);
        String other = "https://example.org/back?access_token=x";
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(other)));
        // Any VIEW URL is kept as the last URL, but only the callback scheme raises the flag and
        // touches the fields.
        assertEquals(other, engine.GetURLSchemeURL());
        assertFalse(engine.IsReceiveMCData());
        assertEquals("at1|Bearer|it1|3600|st|7", fields());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("shinomas://callback?state=s2")));
        assertTrue(engine.IsReceiveMCData());
        // A callback without the other parameters empties those fields rather than keeping their
        // previous values. The flag was still false before this intent, so this true is new.
        assertEquals("||||s2|", fields());
        Game.end(controller);
    }

    @Test
    public void playGamesLoginResultAchievementsAndLogout() throws Exception {
        // The unlocked ids live in static state, so they are cleared before this test lists them.
        Games.Achievements.resetForTest();
        ActivityController<ShinoMas> controller = Game.start();
        ShinoMas activity = controller.get();
        assertFalse(engine.IsConnectedToAchievementServer());
        assertEquals(spActivity.RESULT_NONE, engine.GetAchievementServerError());

        // Login connects at once, but no server response has been recorded yet.
        assertTrue(engine.LoginAchievementServer());
        assertTrue(engine.IsConnectedToAchievementServer());
        assertFalse(engine.IsAchievementServerResponsed());
        assertTrue(engine.UnlockAchievement("ach_first_win"));
        assertEquals(List.of("ach_first_win"), Games.Achievements.getUnlockedIdsForTest());

        assertTrue(engine.ShowAchievementBoard());
        ShadowActivity.IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9002, board.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", board.intent.getAction());
        // the board closed because the player signed out there (10001): disconnected
        shadowOf(activity).receiveResult(board.intent, 10001, null);
        assertTrue(engine.IsAchievementServerResponsed());
        assertFalse(engine.IsConnectedToAchievementServer());

        // a sign-in resolution's result code reaches the engine; only OK connects again
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, engine.GetAchievementServerError());
        assertFalse(engine.IsConnectedToAchievementServer());
        activity.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, engine.GetAchievementServerError());
        assertTrue(engine.IsConnectedToAchievementServer());

        // Logout disconnects and resets the error to RESULT_NONE, the value it had before any
        // login.
        assertTrue(engine.LogoutAchievementServer());
        assertFalse(engine.IsConnectedToAchievementServer());
        assertEquals(spActivity.RESULT_NONE, engine.GetAchievementServerError());
        Game.end(controller);
    }
}
