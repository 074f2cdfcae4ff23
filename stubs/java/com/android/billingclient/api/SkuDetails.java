// Stand-in for Play Billing 3's SkuDetails (the billing library is not in this build).
// Built from the store's product JSON ("productId", "type", "title", "price"); an entry without
// "type" counts as an in-app product.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject fields;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.fields = new JSONObject(json);
    }

    public String getSku() {
        return fields.optString("productId");
    }

    public String getTitle() {
        return fields.optString("title");
    }

    public String getPrice() {
        return fields.optString("price");
    }

    String type() {
        return fields.optString("type", BillingClient.SkuType.INAPP);
    }

    @Override
    public String toString() {
        return "SkuDetails: " + json;
    }
}
