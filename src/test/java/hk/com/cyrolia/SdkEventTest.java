/*
 * Checks that EventTracker calls reach the analytics and attribution SDKs, using the log lines
 * those SDKs write under the test runner, read per tag in order. Each parameter list shows up as a
 * map sorted by key. The second test checks that printSDKInfo writes the version name to standard
 * output.
 */
package hk.com.cyrolia;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(GameTestRunner.class)
public class SdkEventTest {

    private static List<String> log(String tag) {
        // Keeps only the message text of each entry, in the order it was logged.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void eventsReachAnalyticsAndAttribution() throws Exception {
        Game.start();
        EventTracker.setUserIDToFirebase("player1");
        // A level-up call becomes a level_up event with the number under the key "level".
        EventTracker.sendLevelUpToFirebbase(7);
        EventTracker.sendEventToFirebase("e0");
        EventTracker.sendEventToFirebase("e1", "k1", "v1");
        EventTracker.sendEventToFirebase("e2", "k1", "v1", "k2", "v2");
        EventTracker.sendEventToFirebase("e3", "k1", "v1", "k2", "v2", "k3", "v3");
        EventTracker.sendEventToFirebase("e5", "k1", "v1", "k2", "v2", "k3", "v3", "k4", "v4", "k5", "v5");
        EventTracker.sendEventToFirebase("e6", "k1", "v1", "k2", "v2", "k3", "v3", "k4", "v4", "k5", "v5", "k6", "v6");
        // The fifteen ints become MainCard1 to MainCard5 and then two SubCards per main card, and
        // the second string is stored under Type. Because the map prints in key order, Type comes
        // last even though it was passed second.
        EventTracker.sendEditTeamToFirebase("team", "pvp", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15);
        EventTracker.sendEventToAdjust("tok1");
        EventTracker.sendRevenueToAdjust("tok2", 1.5, "HKD");
        assertEquals(List.of("setUserId player1", "logEvent level_up {level=7}", "logEvent e0 {}", "logEvent e1 {k1=v1}",
                "logEvent e2 {k1=v1, k2=v2}", "logEvent e3 {k1=v1, k2=v2, k3=v3}",
                "logEvent e5 {k1=v1, k2=v2, k3=v3, k4=v4, k5=v5}", "logEvent e6 {k1=v1, k2=v2, k3=v3, k4=v4, k5=v5, k6=v6}",
                "logEvent team {MainCard1=1, MainCard2=2, MainCard3=3, MainCard4=4, MainCard5=5, SubCard1_1=6, SubCard1_2=7, "
                        + "SubCard2_1=8, SubCard2_2=9, SubCard3_1=10, SubCard3_2=11, SubCard4_1=12, SubCard4_2=13, "
                        + "SubCard5_1=14, SubCard5_2=15, Type=pvp}"), log("FirebaseAnalytics"));
        // Revenue calls append the amount and the currency to the logged token.
        assertEquals(List.of("trackEvent tok1", "trackEvent tok2 revenue 1.5 HKD"), log("Adjust"));
    }

    @Test
    public void printSDKInfoPrintsTheVersion() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured as UTF-8 because the printed text is not ASCII. The finally block
        // puts the real stream back even if the call throws, so later tests still print normally.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            CyroliaSDKHelper.printSDKInfo();
        } finally {
            System.setOut(out);
        }
        // trim drops the line break that follows the printed text.
        assertEquals("版本名稱:2.0", new String(printed.toByteArray(), UTF_8).trim());
    }
}
