/*
 * Wraps the Google Play Billing client so that callers can poll its asynchronous results. The
 * constructor starts the connection, and the rest waits until m_bIsLinkBillingService turns true.
 * Each operation follows the same pattern: a start method clears the shared fields (m_Result, the
 * SKU and purchase lists, and the finish flags), then a library callback fills them in later.
 * Callers check isFinishedQuerySkuDetailsBySkuList, isFinishedConsumePurchase or m_Result, then
 * read the stored lists. All operations share these fields, so only one operation should run at a
 * time.
 */
package dalnorix

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.SkuType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Receives purchase results from launchBillingFlow through onPurchasesUpdated, and consume results
 * through onConsumeResponse.
 */
class BillingImpl: PurchasesUpdatedListener, ConsumeResponseListener
{
    val TAG:String = javaClass.simpleName

    @JvmField var m_billingClient: BillingClient

    // Set to true whenever setup reports back, even when setup failed. Set to false on disconnect,
    // and nothing here reconnects.
    @JvmField var m_bIsLinkBillingService:Boolean = false

    @JvmField var m_skudetails: SkuDetails? = null
    @JvmField var m_skudetailsList: MutableList<SkuDetails>? = null
    @JvmField var m_skus: List<String>? = null
    // Exposed through isFinishedQuerySkuDetailsBySkuList rather than as a JVM field, and only set
    // to true at the end of the query callback.
    var m_finished_skudetailsList:Boolean = false
    @JvmField var m_purchases: List<Purchase>? = null

    // Latest result of whichever operation ran last. Null means the operation that most recently
    // cleared it has not reported yet.
    @JvmField var m_Result: BillingResult? = null
    // True from the moment consumeAsync is issued until onConsumeResponse runs.
    @JvmField var m_entryConsume:Boolean = false


    init {
        Log.d(TAG, "アプリ内課金セットアップ開始 start")

        // BillingClientのインスタンス作成 ＆ 課金処理時のコールバックを登録
        m_billingClient = BillingClient.newBuilder(spActivity.ms_spActivity).setListener(this).enablePendingPurchases().build()
        // BillingClientと課金サービス(Google Play)を接続
        m_billingClient.startConnection(object : BillingClientStateListener {
            /** 課金サービス接続後の処理 */
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Stored whatever the response code is, so m_Result.responseCode tells whether the
                // connection is usable.
                m_Result = billingResult
                m_bIsLinkBillingService = true
                Log.d(TAG, "onBillingSetupFinished 課金サービス接続完了 <${billingResult.debugMessage}>")
            }

            /** 課金サービス解除時の処理 */
            override fun onBillingServiceDisconnected() {
                m_bIsLinkBillingService = false
                Log.d(TAG, "onBillingServiceDisconnected 課金サービス解除")
            }
        })

        Log.d(TAG, "アプリ内課金セットアップ開始 end")
    }

    // Runs after launchBillingFlow and on other purchase updates. Only the OK code touches
    // m_purchases, but every code ends up in m_Result.
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage

        Log.d(TAG, "onPurchasesUpdated: $responseCode $debugMessage")

        when (responseCode) {
            BillingResponseCode.OK -> {
                if (purchases == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list")
                    processPurchases(null)
                } else {
                    processPurchases(purchases)
                }
            }
            BillingResponseCode.USER_CANCELED -> {
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase")
            }
            BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item")
            }
            BillingResponseCode.DEVELOPER_ERROR -> {
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                )
            }
            BillingResponseCode.ERROR -> {
                Log.d(TAG, "onPurchasesUpdated: 致命的なエラーが発生")
            }
            BillingResponseCode.SERVICE_TIMEOUT -> {
                Log.d(TAG, "onPurchasesUpdated: 購入処理タイムアウトしました")
            }
            else -> {}
        }
        // Assigned after processPurchases, so m_purchases is already replaced by the time a poller
        // sees a non-null m_Result.
        m_Result = billingResult
    }

    // Copies a non-null list into a fresh mutable list. A null list leaves the previous
    // m_purchases as it was.
    fun processPurchases(purchasesList: List<Purchase>?) {
        if (purchasesList != null) {
            m_purchases = mutableListOf<Purchase>()
            (m_purchases as MutableList<Purchase>?)?.addAll(purchasesList)
        }
        Log.d(TAG, "processPurchases: ${purchasesList?.size} purchase(s)")

        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed")
            return
        }

        // The acknowledgement count is only logged and does not change any state.
        if (purchasesList != null) {
            logAcknowledgementStatus(purchasesList)
        }
    }

    fun isUnchangedPurchaseList(purchasesList: List<Purchase>?): Boolean {
        return false
    }

    // Returns before the query finishes, so func runs later from the library callback. The list
    // passed to func may be null.
    fun querySkuDetails(skus: List<String>, func: (Int, List<SkuDetails>?) -> Unit) {
        Log.d(TAG, "querySkuDetails start")

        // SkuDetailsParams に skuのリストタイプ(SkuType.INAPP), リストを設定，SKUをqueryする
        val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(SkuType.INAPP)
        // The first lambda parameter is a BillingResult, and only its integer code is passed on.
        m_billingClient.querySkuDetailsAsync(params.build()) { responseCode, skuDetailsList ->
            // skuDetailsListはnullになる場合がある
            func(responseCode.responseCode, skuDetailsList)
        }

        Log.d(TAG, "querySkuDetails end")
    }

    // Clears the old list, result and flag first, so stale details cannot be read while the new
    // query is in flight.
    fun querySkuDetailsBySkuList(skus: List<String>) {
        m_skudetailsList = null
        m_skus = skus

        m_Result = null
        m_finished_skudetailsList = false

        querySkuDetails(skus) { responseCode, skuDetailsList ->
            Log.d(TAG, "skus< $skus >")
            Log.d(TAG, "querySkuDetailsBySkuList -> querySkuDetails -> lamda start")
            Log.d(TAG, "responseCode($responseCode)")

            // On a non-OK code or a null list, m_skudetailsList stays null, but the finished flag
            // still turns true and m_Result carries the code.
            if (responseCode == BillingResponseCode.OK && skuDetailsList!=null) {
                Log.d(TAG, "sku($skus) -> skuDetails($skuDetailsList)")
                m_skudetailsList = mutableListOf<SkuDetails>()
                m_skudetailsList?.addAll(skuDetailsList)
            }
            Log.d(TAG, "querySkuDetailsBySkuList -> querySkuDetails -> lamda end")

            // Only the response code is kept, so the debug message is lost here.
            m_Result = BillingResult.newBuilder().setResponseCode(responseCode).build()
            m_finished_skudetailsList = true
        }
    }

    fun isFinishedQuerySkuDetailsBySkuList():Boolean
    {
        return m_finished_skudetailsList
    }

    // Returns null while a query is pending or after a query that failed. Otherwise it returns the
    // first detail whose sku matches, and caches it in m_skudetails.
    fun getSkuDetails(sku:String):SkuDetails?
    {
        if (isFinishedQuerySkuDetailsBySkuList()==false || m_skudetailsList==null)
        {
            m_skudetails = null
            return null
        }

        m_skudetails = m_skudetailsList?.find { s ->
            s?.sku == sku
        }

        return m_skudetails
    }

    private fun logAcknowledgementStatus(purchasesList: List<Purchase>) {
        var ack_yes = 0
        var ack_no = 0
        for (purchase in purchasesList) {
            if (purchase.isAcknowledged) {
                ack_yes++
            } else {
                ack_no++
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=$ack_yes unacknowledged=$ack_no")
    }

    /**
     * SKU(Product ID)を指定して該当のアイテムを購入する
     */
    fun startPurchase(sku:String, activity: Activity)
    {
        // Looks up the single SKU's details and launches the purchase flow from that callback. The
        // purchase outcome then reaches m_Result through onPurchasesUpdated.
        val skus = listOf(sku)
        m_skus = skus
        m_skudetails = null
        m_purchases = null
        m_Result = null

        Log.d(TAG, "startPurchase start")

        querySkuDetails(skus) { responseCode, skuDetailsList ->

            Log.d(TAG, "startPurchase -> querySkuDetails -> lamda start")
            Log.d(TAG, "responseCode($responseCode)")

            // 購入リクエストを発行できなかった場合はこの結果を m_Result に設定する
            var result: BillingResult? = BillingResult.newBuilder().setResponseCode(responseCode).build()

            // On a failed lookup, m_Result gets that code and no flow is launched.
            if (responseCode != BillingResponseCode.OK) {
                Log.d(TAG, "startPurchase() Response Error")
            }
            else {
                Log.d(TAG, "sku($skus) -> skuDetails($skuDetailsList)")

                // With an OK code but an empty or null list, m_Result becomes OK even though no
                // purchase screen opened. For example, an unknown SKU would give code 0 here.
                if (skuDetailsList==null || skuDetailsList.isEmpty()) {
                    // SkuDetailsが無い場合は結果を設定して処理を抜ける
                } else {
                    //SkuDetails から SKUで該当のSkuDetailsを抽出
                    m_skudetails = skuDetailsList.firstOrNull { s -> s?.sku == sku }

                    if (m_skudetails == null) {
                        //SKUが一致しなかった場合は結果を設定して処理を抜ける
                    } else {
                        // 購入リクエスト発行:BillingClient.launchBillingFlow()
                        val flowParams = BillingFlowParams.newBuilder().setSkuDetails(m_skudetails!!).build()
                        m_billingClient.launchBillingFlow(activity, flowParams)
                        // Leaving result null keeps m_Result null, so pollers wait for
                        // onPurchasesUpdated instead of seeing the lookup's OK.
                        result = null
                    }
                }
            }

            // Set only when no billing flow was launched.
            if (result!=null) m_Result = result

            Log.d(TAG, "startPurchase -> querySkuDetails -> lamda end")
         }

        Log.d(TAG, "startPurchase end")
    }

    /**
     * Purchaseリスト更新
     */
    fun updatePurchaseList()
    {
        Log.d(TAG, "updatePurchaseList() start")

        // 現在の所持アイテムリストを取得
        val result = m_billingClient.queryPurchases(SkuType.INAPP)

        // Reads the client's cached purchases synchronously. On a non-OK code, m_purchases keeps
        // its prior value, which is null when called from consumePurchase.
        if (result.responseCode == BillingResponseCode.OK) {
            m_purchases = result.purchasesList
        }

        Log.d(TAG, "updatePurchaseList() end. ($m_purchases)")
    }

    /**
     * 未消費アイテムリストから SKU(Product ID)を指定して該当のアイテムを購入リストから取得
     */
    fun getPurchase(sku:String):Purchase?
    {
        // 該当アイテムが購入されているかチェック
        var purchase = m_purchases?.find { it.sku == sku }

        // Returns the first purchase with a matching sku, or null if the list is null or has no
        // match.
        Log.d(TAG, "getPurchase($sku) <$purchase> / <$m_purchases>")

        return purchase
    }

    /**
     * 未消費アイテムの消費
     * SKU(Product ID)を指定して該当のアイテムを消費
     */
    fun consumePurchase(sku:String)
    {
        // Order matters here. Fields are reset, the purchase list is refreshed, and then the
        // matching purchase is consumed only if its state is PURCHASED. Pending purchases are
        // therefore skipped.
        Log.d(TAG, "consumePurchase <$sku> start")

        m_skus = listOf<String>(sku)
        m_purchases = null
        m_Result = null
        m_entryConsume = false

        // 現在の所持アイテムリストを更新
        updatePurchaseList()

        // 該当アイテムが購入されているかチェック
        var purchase = getPurchase(sku)

        var params:ConsumeParams? = null

        if (purchase!=null)
        {
            if (purchase!!.purchaseState == Purchase.PurchaseState.PURCHASED)
            {
                // 未消費アイテムの消費
                params = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                m_billingClient.consumeAsync(params, this)
                m_entryConsume = true
            }
        }
        else if (sku.contains("android.test.purchased"))
        {
            // Builds a purchase token from "inapp:", the package name and the sku, for use when no
            // cached purchase matched.
            val ss = "inapp:${spActivity.ms_spActivity.packageName}$sku"
            // 未消費アイテムの消費
            params = ConsumeParams.newBuilder().setPurchaseToken(ss).build()
            m_billingClient.consumeAsync(params, this)
            m_entryConsume = true
        }

        // When nothing was sent to consumeAsync, the call finishes at once with DEVELOPER_ERROR,
        // so pollers do not wait forever.
        if (!m_entryConsume) m_Result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.DEVELOPER_ERROR).build()

        Log.d(TAG, "consumePurchase <$sku : $m_entryConsume> end")
    }

    fun isFinishedConsumePurchase():Boolean
    {
        // True once no consume is outstanding and a result exists. For example, right after
        // consumeAsync it reads (false, null) and returns false. After the callback it reads
        // (false, result) and returns true.
        return (!m_entryConsume && m_Result != null)
    }

    /**
     * アイテム消費時のコールバック(billingClient.consumeAsync で登録)
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        Log.d(TAG, "onConsumeResponse start <$purchaseToken>")
        m_Result = billingResult
        Log.d(TAG, "m_Result(${m_Result?.responseCode}) <${m_Result?.debugMessage}>")
        Log.d(TAG, "onConsumeResponse end")

        // Cleared after m_Result is stored, so isFinishedConsumePurchase never reports completion
        // with a null result.
        m_entryConsume = false
    }

    // companion object: このクラスに対応する static な（を模した）オブジェクトを定義
    companion object {
        /**
         * These hold the same integers as the library's BillingResponseCode values, so
         * m_Result.responseCode can be compared against them.
         */
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8

        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
    }
}
