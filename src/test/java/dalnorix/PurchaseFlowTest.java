/*
 * Takes one PurchaseProc session through setup, inventory, consuming, SKU details, a purchase and
 * a failed consume, in that order. Each step is started by one call and then polled with its wait
 * method, as the engine would poll it. Billing answers arrive as tasks on the main looper, so each
 * wait reads false until idle runs them. BillingClient's test hooks supply the owned purchases and
 * SKU details that the service answers with.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/** In-app purchase as the engine polls it, on the billing stand-in (which answers unpaid). */
@RunWith(GameTestRunner.class)
public class PurchaseFlowTest {

    /**
     * Runs the main-looper tasks posted so far, which is where the billing answers are delivered.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setupInventorySkuDetailsUnpaidPurchaseAndConsume() throws Exception {
        // BillingClient keeps its test data in static state, so it is reset before this test adds
        // any.
        BillingClient.resetForTest();
        ActivityController<ShinoMas> controller = Game.start();
        ShinoMas activity = controller.get();
        // The session is deleted in the finally block, so a failed assertion still ends it.
        PurchaseProc purchase = activity.createPurchase();
        try {
            // setup: connected only once the service answered; the inventory is empty
            activity.purchaseSetupStep();
            assertFalse(purchase.waitSetup());
            idle();
            assertTrue(purchase.waitSetup());
            assertTrue(purchase.emptyInventoryPurchace());
            assertEquals(0, purchase.emptyInventoryPurchaceNum());

            // an owned, unconsumed purchase shows in the inventory
            String json = "{\"productId\":\"gem100\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"tok1\"}";
            // The owned purchase shows only after a second setup step, because the inventory is
            // read during setup.
            BillingClient.addOwnedPurchaseForTest(new Purchase(json, "sig1"));
            activity.purchaseSetupStep();
            idle();
            assertTrue(purchase.waitSetup());
            assertEquals(1, purchase.emptyInventoryPurchaceNum());
            assertEquals("gem100", purchase.getEmptyInventoryPurchaceProductID(0));
            assertTrue(purchase.emptyInventoryPurchaceItemID("gem100"));
            assertEquals(json, purchase.GetInventoryJson("gem100"));
            assertEquals("sig1", purchase.GetInventorySignature("gem100"));
            assertEquals("GPA.1", purchase.GetInventoryOrderId("gem100"));

            // consume it: done once the service answered OK (it answers ITEM_NOT_OWNED to another token)
            purchase.inventoryconsumeAsync("gem100");
            assertFalse(purchase.waitinventoryconsumeAsync());
            idle();
            assertTrue(purchase.waitinventoryconsumeAsync());
            assertEquals(BillingResponseCode.OK, purchase.GetErrorCode());

            // SKU details: title without its trailing "(...)", price digits only; unknown SKUs left out
            BillingClient.addSkuDetailsForTest(new SkuDetails(
                    "{\"productId\":\"gem100\",\"title\":\"100 Gems (Game)\",\"price\":\"NT$1,290\"}"));
            purchase.SetSkusList(new String[] {"gem100", "gem999"});
            purchase.getPurchaseItemStep();
            // SKU details need two idle rounds; the wait still reads false after the first.
            assertFalse(purchase.waitGetPurchaseItem());
            idle();
            assertFalse(purchase.waitGetPurchaseItem());
            idle();
            assertTrue(purchase.waitGetPurchaseItem());
            assertEquals(1, purchase.GetSkuDetailNum());
            assertEquals("gem100", purchase.GetSkuDetailProductID("gem100"));
            // Only the parenthesised suffix is cut, so "100 Gems (Game)" keeps the space before it
            // and becomes "100 Gems ". The price "NT$1,290" keeps only its digits, giving 1290.
            assertEquals("100 Gems ", purchase.GetSkuDetailTitle("gem100"));
            assertEquals("1290", purchase.GetSkuDetailPrice("gem100"));
            assertEquals("NT$1,290", purchase.GetSkuDetailPriceStr("gem100"));
            // gem999 has no details, so it is left out of the count of 1, and its title reads as
            // empty rather than null.
            assertEquals("", purchase.GetSkuDetailTitle("gem999"));

            // a purchase ends unpaid: error code and text, nothing bought
            activity.purchaselaunchPurchaseFlow("gem100", "");
            assertFalse(purchase.waitlaunchPurchaseFlow());
            idle();
            assertTrue(purchase.waitlaunchPurchaseFlow());
            assertEquals(BillingResponseCode.USER_CANCELED, purchase.GetErrorCode());
            assertEquals("No purchase was made", activity.purchaseGetErrorMsg());
            // An unpaid purchase leaves both the purchase JSON and the item id empty.
            assertEquals("", purchase.GetPurchaseJson());
            assertEquals("", purchase.GetPurchaseItemId());

            // consuming what is not owned ends at once with an error
            purchase.consumeAsync("gem100");
            assertTrue(purchase.waitconsumeAsync());
            assertEquals(BillingResponseCode.DEVELOPER_ERROR, purchase.GetErrorCode());
        } finally {
            activity.deletePurchase();
        }
        // a new purchase session is set up afresh (its SKU list exists only after setup)
        activity.createPurchase().SetSkusList(new String[] {"gem100"});
        activity.deletePurchase();
        Game.end(controller);
    }
}
