// Stand-in for Play Billing 3's SkuDetailsResponseListener (the billing library is not in this build).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
