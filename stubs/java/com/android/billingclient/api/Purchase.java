// Stand-in for Play Billing 3's Purchase (the billing library is not in this build).
// Built from the store's purchase JSON and its signature. "purchaseState" 0 (or absent) means
// purchased; anything else (such as pending) reads as state 0, not PURCHASED.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String json;
    private final String signature;
    private final JSONObject fields;

    public Purchase(String json, String signature) throws JSONException {
        this.json = json;
        this.signature = signature;
        this.fields = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return fields.optString("orderId");
    }

    public String getSku() {
        return fields.optString("productId");
    }

    public String getPurchaseToken() {
        return fields.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return fields.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : 0;
    }

    public boolean isAcknowledged() {
        return fields.optBoolean("acknowledged", false);
    }

    @Override
    public String toString() {
        return "Purchase: " + json;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
