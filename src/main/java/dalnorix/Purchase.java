/*
 * Parses a purchase record's JSON text into fields, keeping the raw JSON and signature beside
 * them. The opt* getters turn missing keys into "" or 0, so only malformed JSON throws
 * JSONException from the constructor.
 */
package dalnorix;

import org.json.JSONException;
import org.json.JSONObject;

class Purchase {
    String m_ItemType;
    String m_OrderId;
    String m_PackageName;
    String m_Sku;
    long m_PurchaseTime;
    int m_PurchaseState;
    String m_DeveloperPayload;
    String m_Token;
    String m_OriginalJson;
    String m_Signature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        m_ItemType = itemType;
        m_OriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(m_OriginalJson);
        m_OrderId = o.optString("orderId");
        m_PackageName = o.optString("packageName");
        m_Sku = o.optString("productId");
        m_PurchaseTime = o.optLong("purchaseTime");
        m_PurchaseState = o.optInt("purchaseState");
        m_DeveloperPayload = o.optString("developerPayload");
        // Takes "token" first, then "purchaseToken", and gives "" if neither key is present.
        m_Token = o.optString("token", o.optString("purchaseToken"));
        m_Signature = signature;
    }

    public String getItemType() { return m_ItemType; }
    public String getOrderId() {
        // A missing orderId reads as "", so in that case the purchase token serves as the
        // identifier.
        if( m_OrderId.isEmpty() ) {
            return m_Token;
        }
        return m_OrderId;
    }
    public String getPackageName() { return m_PackageName; }
    public String getSku() { return m_Sku; }
    public long getPurchaseTime() { return m_PurchaseTime; }
    public int getPurchaseState() { return m_PurchaseState; }
    public String getDeveloperPayload() { return m_DeveloperPayload; }
    public String getToken() { return m_Token; }
    public String getOriginalJson() { return m_OriginalJson; }
    public String getSignature() { return m_Signature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + m_ItemType + "):" + m_OriginalJson; }

}
