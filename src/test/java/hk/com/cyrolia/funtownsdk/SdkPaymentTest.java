/*
 * Tests the SDK's payment paths against the local API server. Enquiry and sale-channel pages are
 * loaded with query fields and an MD5 checksum, and their WebViewClients close the screen or hand
 * URLs to other apps. Store payment verification reports its outcome to the engine, which the
 * tests read from WrapJNI's debug text. When reports fail, the payments are kept in preferences
 * and sent again later. The server's fail() switch forces error answers for that last case.
 */
package hk.com.cyrolia.funtownsdk;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dalnorix.WrapJNI;

import hk.com.cyrolia.CyroliaSDKHelper;
import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(GameTestRunner.class)
public class SdkPaymentTest {

    private static String md5(String s) throws Exception {
        // signum 1 keeps the digest positive, and %032x restores leading zeros that BigInteger
        // drops. For example, a digest starting with byte 0x0f still prints as "0f".
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    private static int count(String text, String line) {
        // A limit of -1 keeps the trailing empty piece, so the number of pieces minus one is the
        // number of matches. For example, "aXbX" split on "X" gives three pieces, so the count is
        // 2. The line argument is a regular expression.
        return text.split(line, -1).length - 1;
    }

    @Test
    public void enquiryAndSaleChannelPagesCarryTheirChecksumsAndHandleTheirUrls() throws Exception {
        Api.start();
        String uid = Api.player("web");
        CyroliaSDKHelper.openCyroliaCustomerEnquiry();
        FTCSEnquiryActivity enquiry = Api.open(FTCSEnquiryActivity.class);
        WebView web = Api.views(enquiry, WebView.class).get(0);
        Uri url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("https://enquirytools.gameportal.example/mobile_login.php", url.buildUpon().clearQuery().toString());
        assertEquals(uid, url.getQueryParameter("fdUID"));
        assertEquals("shinomas", url.getQueryParameter("gametype"));
        assertEquals("s1", url.getQueryParameter("server"));
        assertEquals("1.0", url.getQueryParameter("gameversion"));
        assertEquals("Android", url.getQueryParameter("platform"));
        // The checksum joins the fields in the order UID, server, platform, version, which differs
        // from their order in the query. It ends with the MD5 of ts rather than ts itself.
        assertEquals(md5("UserEnquiry:" + uid + "s1Android1.0" + md5(url.getQueryParameter("ts"))), url.getQueryParameter("cs"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Other pages on the enquiry site load normally. A URL carrying ftCdAccept is claimed and
        // closes the screen.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://enquirytools.gameportal.example/list.php"));
        assertFalse(enquiry.isFinishing());
        assertTrue(client.shouldOverrideUrlLoading(web, "https://enquirytools.gameportal.example/x.php?ftCdAccept=fail"));
        assertTrue(enquiry.isFinishing());

        CyroliaSDKHelper.openCyroliaSaleChannel();
        FTSaleChannelActivity sale = Api.open(FTSaleChannelActivity.class);
        web = Api.views(sale, WebView.class).get(0);
        url = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals("https://opgtest.gameportal.example/entry.php", url.buildUpon().clearQuery().toString());
        assertEquals("web", url.getQueryParameter("platform"));
        assertEquals(uid, url.getQueryParameter("uid"));
        assertEquals("s1", url.getQueryParameter("server"));
        assertEquals("true", url.getQueryParameter("sandbox"));
        assertEquals("shinomas", url.getQueryParameter("gametype"));
        String timezone = url.getQueryParameter("timezone");
        assertEquals(java.util.TimeZone.getDefault().getID(), timezone);
        // The timezone is plain in the query but URL-encoded inside the checksum. For example, a
        // zone ID such as Asia/Hong_Kong enters the hash with "%2F" in place of the slash.
        assertEquals(md5("openpaygate" + uid + "s1" + url.getQueryParameter("ts") + URLEncoder.encode(timezone, "UTF-8")),
                url.getQueryParameter("cs"));

        client = shadowOf(web).getWebViewClient();
        client.onPageFinished(web, "https://opgtest.gameportal.example/result.php?protocol=ftpayres");
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script, script.startsWith("javascript:window.location = 'openpay://'"));
        assertFalse(client.shouldOverrideUrlLoading(web, "https://opgtest.gameportal.example/next.php"));
        assertFalse(sale.isFinishing());

        // octopus:// goes to the app that takes it, and without one a toast asks for it
        assertTrue(client.shouldOverrideUrlLoading(web, "octopus://pay?id=1"));
        // The toast is only shown once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("請安裝八達通應用程式。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        ResolveInfo octopusApp = new ResolveInfo();
        octopusApp.activityInfo = new ActivityInfo();
        octopusApp.activityInfo.packageName = "octopus.app";
        octopusApp.activityInfo.name = "octopus.app.Pay";
        shadowOf(sale.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("octopus://pay?id=1")), octopusApp);
        assertTrue(client.shouldOverrideUrlLoading(web, "octopus://pay?id=1"));
        assertEquals(Uri.parse("octopus://pay?id=1"), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // the result page's text comes back as openpay://: the screen closes, RESULT_OK for a captured payment only
        assertTrue(client.shouldOverrideUrlLoading(web, "openpay://" + Uri.encode("{\"paymentStatus\":\"Captured\"}")));
        assertEquals(script, shadowOf(web).getLastLoadedUrl());
        assertTrue(sale.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sale).getResultCode());
        CyroliaSDKHelper.openCyroliaSaleChannel();
        FTSaleChannelActivity declined = Api.open(FTSaleChannelActivity.class);
        web = Api.views(declined, WebView.class).get(0);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "openpay://" + Uri.encode("{\"paymentStatus\":\"Declined\"}")));
        assertTrue(declined.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(declined).getResultCode());
    }

    @Test
    public void verifyAnswersReachTheEngineAsSuccessDuplicateAndRefusal() throws Exception {
        Api.start();
        String uid = Api.player("verify");
        // Starts the engine debug record that getDBG reads.
        WrapJNI.initDBG();
        CyroliaSDKHelper.verifyInAppPayment("GPA.verify", "{\"productId\":\"gem\"}", "signature", "gem");
        Game.waitFor(() -> WrapJNI.getDBG().contains("nativeVerifyInAppPaymentCallback 1"));
        Map<String, String> sent = Api.last();
        assertEquals("/payloadValidationKit.php", sent.get("path"));
        assertEquals("GPA.verify", sent.get("oid"));
        // The payload is sent Base64 encoded, and appid is the game's package name.
        assertEquals("{\"productId\":\"gem\"}", new String(Base64.decode(sent.get("payload"), Base64.DEFAULT), UTF_8));
        assertEquals(uid, sent.get("uid"));
        assertEquals("verify", sent.get("gid"));
        assertEquals("hk.com.cyrolia.sk", sent.get("appid"));

        // the same order again: -502, which is a success too
        CyroliaSDKHelper.verifyInAppPayment("GPA.verify", "{\"productId\":\"gem\"}", "signature", "gem");
        // The record is cumulative, so the check waits for a second success line rather than any
        // success line.
        Game.waitFor(() -> count(WrapJNI.getDBG(), "nativeVerifyInAppPaymentCallback 1") == 2);

        // without a session the UID is missing, so the stand-in's checksum differs: refused
        CyroliaSDKHelper.startSession("shinomas", "s1", "", true, true);
        CyroliaSDKHelper.verifyInAppPayment("GPA.refused", "{}", "signature", "gem");
        Game.waitFor(() -> WrapJNI.getDBG().contains("nativeVerifyInAppPaymentCallback 0"));
        // The refusal adds a 0 line and no further success.
        assertEquals(2, count(WrapJNI.getDBG(), "nativeVerifyInAppPaymentCallback 1"));
    }

    /**
     * Makes the server answer 503, reports one payment, and waits until the total number of 503
     * log lines reaches failures. That count runs over the whole test, so callers pass a running
     * total. The finally block restores normal answers even if the wait fails.
     */
    private static void reportWhileTheServerFails(String orderId, int failures) throws Exception {
        Api.server.fail(503);
        try {
            CyroliaSDKHelper.reportInAppPayment(orderId, "{}", "signature", "gem");
            Game.waitFor(() -> ShadowLog.getLogsForTag("CyroliaSDK").stream().filter(log -> log.msg.equals("Error Code:503")).count() == failures);
            Thread.sleep(200); // the answer's listener runs right after that log line
        } finally {
            Api.server.fail(0);
        }
    }

    @Test
    public void reportKeepsPaymentsThroughAServerFailureAndTheResendRemovesThem() throws Exception {
        Api.start();
        Api.player("report");
        CyroliaSDK sdk = CyroliaSDK.sharedInstance();
        // the first payment is reported without a session, so it is kept without a UID
        CyroliaSDKHelper.startSession("shinomas", "s1", "", true, true);
        reportWhileTheServerFails("GPA.nouid", 1);
        String uid = Api.player("report");
        // the kept payment is sent again beside the new one: 3 failed answers in all
        reportWhileTheServerFails("GPA.report", 3);
        // Records come back in the order they were kept, and the one reported without a session
        // has no UID.
        List<PaymentRecord> kept = sdk.getPaymentRecordFromPreference();
        assertEquals(2, kept.size());
        assertNull(kept.get(0).cyroliaID);
        assertEquals("GPA.report", kept.get(1).orderID);
        assertEquals(uid, kept.get(1).cyroliaID);

        // Resends every kept payment and waits until the store is empty.
        CyroliaSDKHelper.reportInPendingAppPayment();
        Game.waitFor(() -> sdk.getPaymentRecordFromPreference().isEmpty());
        // GPA.report went out twice: once in the failed report and once in the resend, and the
        // resend still carries the UID.
        List<Map<String, String>> sent = Api.server.requests().stream().filter(r -> "GPA.report".equals(r.get("oid"))).collect(Collectors.toList());
        assertEquals(2, sent.size());
        assertEquals(uid, sent.get(1).get("uid"));
    }
}
