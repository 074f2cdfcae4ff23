// Stand-in for Play Billing 3's BillingClient (the billing library is not in this build).
// Nothing can be bought here: it answers unpaid. There are no owned purchases and no products
// unless a test's own call adds them (the *ForTest methods below), and a launched purchase flow
// ends with USER_CANCELED. Like the real service, every listener is called later, posted to the
// main looper, never from inside the call that asked.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    // The store's side, shared by every client in the process. Filled only by the test hooks.
    private static final Object lock = new Object();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<SkuDetails> catalogue = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    /**
     * The context is ignored; Play Billing's builder keeps it to bind to the Play Store's billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always finishes setup with OK and never calls onBillingServiceDisconnected, unlike the real
     * client, which can report a failed setup or a lost connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    /** In-app purchases owned and not yet consumed; SERVICE_DISCONNECTED before setup finished. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new Purchase.PurchasesResult(disconnected(), null);
        }
        List<Purchase> list = new ArrayList<>();
        if (SkuType.INAPP.equals(skuType)) {
            synchronized (lock) {
                list.addAll(owned);
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    /** The known products among the asked SKUs, of the asked type; unknown SKUs are left out. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final boolean ready = connected;
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (lock) {
            for (SkuDetails details : catalogue) {
                if (params.skus.contains(details.getSku()) && details.type().equals(params.type)) {
                    found.add(details);
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (ready) {
                    listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
                } else {
                    listener.onSkuDetailsResponse(disconnected(), null);
                }
            }
        });
    }

    /**
     * Returns OK when the flow could start; the purchases listener then hears USER_CANCELED, as
     * nothing can be paid here. A flow that cannot start (not connected, unknown product, product
     * already owned) returns that code, and the listener hears it too.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult outcome;
        BillingResult returned;
        if (!connected) {
            outcome = returned = disconnected();
        } else if (!inCatalogue(params.skuDetails)) {
            outcome = returned = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase");
        } else if (isOwned(params.skuDetails.getSku())) {
            outcome = returned = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
        } else {
            returned = result(BillingResponseCode.OK, "");
            outcome = result(BillingResponseCode.USER_CANCELED, "No purchase was made");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(outcome, null);
            }
        });
        return returned;
    }

    /** Removes the owned purchase with that token (OK); ITEM_NOT_OWNED when there is none. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult outcome;
        if (!connected) {
            outcome = disconnected();
        } else {
            boolean removed = false;
            synchronized (lock) {
                for (int i = 0; i < owned.size(); i++) {
                    if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                        owned.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
            outcome = removed ? result(BillingResponseCode.OK, "")
                    : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(outcome, params.purchaseToken);
            }
        });
    }

    /** Test-only: makes the purchase owned (in-app), as if it had been paid elsewhere. */
    public static void addOwnedPurchaseForTest(Purchase purchase) {
        synchronized (lock) {
            owned.add(purchase);
        }
    }

    /** Test-only: adds a product to the catalogue that SKU queries and purchase flows read. */
    public static void addSkuDetailsForTest(SkuDetails details) {
        synchronized (lock) {
            catalogue.add(details);
        }
    }

    /** Test-only: empties the owned purchases and the catalogue. */
    public static void resetForTest() {
        synchronized (lock) {
            owned.clear();
            catalogue.clear();
        }
    }

    private static boolean inCatalogue(SkuDetails details) {
        if (details == null) {
            return false;
        }
        synchronized (lock) {
            for (SkuDetails known : catalogue) {
                if (known.getSku().equals(details.getSku()) && known.type().equals(details.type())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isOwned(String sku) {
        synchronized (lock) {
            for (Purchase purchase : owned) {
                if (purchase.getSku().equals(sku)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected");
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build() does not require it. Play Billing 3's build() instead throws
         * IllegalArgumentException when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }
}
