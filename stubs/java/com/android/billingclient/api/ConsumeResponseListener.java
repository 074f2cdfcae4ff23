// Stand-in for Play Billing 3's ConsumeResponseListener (the billing library is not in this build).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
