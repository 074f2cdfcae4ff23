// Stand-in for Play Billing 3's PurchasesUpdatedListener (the billing library is not in this build).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
