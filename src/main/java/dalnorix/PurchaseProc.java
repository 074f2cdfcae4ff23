/*
 * Wraps a BillingImpl object in a polling interface: each start call (setupStep,
 * getPurchaseItemStep, launchPurchaseFlow, consumeAsync) begins some billing work, and the
 * matching wait or check method returns true once BillingImpl's flags or result fields show that
 * work has finished. setup stores the Activity and claims the single static instance, and endStep
 * releases it. The getters read Purchase and SkuDetails objects held by BillingImpl and return an
 * empty string when the billing object, the list or the entry is absent, so callers cannot tell a
 * missing item from an empty value.
 */
package dalnorix;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PurchaseProc  {
	static final String TAG = "PurchaseProc";
	static final int STEP_INIT=0;
	static final int STEP_SETUP=1;
	static final int STEP_WAIT_SETUP=2;
	static final int STEP_WAIT_INVENTORY=3;
	static final int STEP_LAUNCHPURCHASE=4;
	static final int STEP_WAIT_LAUNCHPURCHASE=5;
	static final int STEP_CONSUME=6;
	static final int STEP_WAIT_CONSUME=7;
	static final int STEP_END=8;
	static final int STEP_ERROR=9;
	private Activity m_Activity = null;
	/**
	 * setup returns early while this is non-null, so only the first setup call after an endStep
	 * initializes fields; endStep sets it back to null.
	 */
	private static PurchaseProc m_Instance=null;

	int m_Step=STEP_INIT;
	int m_Result = 0;
	boolean m_RunFlg = false;
	boolean m_Pause = false;
	boolean m_SetUpFlg = false;
	boolean m_ConsumeOkFlg=false;
	boolean m_InventoryFlg=false;
	boolean m_Pause2=false;
	boolean m_FinishFlg=false;

	Thread m_Thread = null;
	boolean m_ThreadStop = false;

	String m_ErrorMsg = "";
	BillingImpl m_billing = null;
	String m_billingSku = "";
	int m_ErrorCode = 0;
	boolean m_Error = false;
	List<String> m_SkusList =null;
	
	
	static final int RC_REQUEST = 10001;

	/**
	 * Looks up the purchase for any SKU already in BillingImpl's purchase data, unlike
	 * GetPurchaseJson, which reads the SKU last passed to launchPurchaseFlow.
	 */
	public String GetInventoryJson(String skuName){
		 if(m_billing!=null){
			 Purchase purchase =m_billing.getPurchase(skuName);
			 if(purchase!=null)
			 {
				 return purchase.getOriginalJson();
			 }
		 }
		return "";
	}
	public String GetInventorySignature(String skuName){
		if(m_billing!=null){
			Purchase purchase = m_billing.getPurchase(skuName);
			if(purchase!=null){
				return purchase.getSignature();
			}
		}
		return "";
	}
	public String GetInventoryOrderId(String skuName){
		if(m_billing!=null){
			Purchase purchase = m_billing.getPurchase(skuName);
			if(purchase!=null){
				return purchase.getOrderId();
			}
		}
		return "";
	}
	/**
	 * m_billingSku is set by launchPurchaseFlow, so this reads the purchase from the most recent
	 * launch.
	 */
	public String GetPurchaseJson(){
		if(m_billingSku!=null && m_billingSku!=""){
			Purchase purchase = m_billing.getPurchase(m_billingSku);
			if(purchase!=null){
				return purchase.getOriginalJson();
			}
		}
		return "";
	}
	public String GetSignature(){
		if(m_billingSku!=null && m_billingSku!=""){
			Purchase purchase = m_billing.getPurchase(m_billingSku);
			if(purchase!=null){
				return purchase.getSignature();
			}
		}
		return "";
	}
	public String GetOrderId(){
		if(m_billingSku!=null && m_billingSku!=""){
			Purchase purchase = m_billing.getPurchase(m_billingSku);
			if(purchase!=null){
				return purchase.getOrderId();
			}
		}
		return "";
	}
	/**
	 * Replaces the list contents rather than appending; m_SkusList is created in setup and set to
	 * null in endStep, so this needs a setup call first.
	 */
	public void SetSkusList(String[] Skus){
		m_SkusList.clear();
		for(String sku:Skus){
			m_SkusList.add(sku);
		}
	}
	public int GetSkuDetailNum(){
		if(m_billing!=null && m_billing.m_skudetailsList!=null){
			return m_billing.m_skudetailsList.size();
		}
		return 0;
	}
	public String GetSkuDetailProductID(String sku){
		if(m_billing!=null && m_billing.m_skudetailsList!=null){
			com.android.billingclient.api.SkuDetails skudetail = m_billing.getSkuDetails(sku);
			if(skudetail!=null){
				return skudetail.getSku();
			}
		}
		return "";
	}
	public String GetSkuDetailTitle(String sku){
		if(m_billing!=null && m_billing.m_skudetailsList!=null){
			com.android.billingclient.api.SkuDetails skudetail = m_billing.getSkuDetails(sku);
			if(skudetail!=null){
				// strip a trailing "(...)" from the title
				Pattern ptn = Pattern.compile("\\(.*\\)$");
				Matcher mat = ptn.matcher(skudetail.getTitle());
				return mat.replaceAll("");
			}
		}
		return "";
	}
	public String GetSkuDetailPrice(String sku){
		if(m_billing!=null && m_billing.m_skudetailsList!=null){
			com.android.billingclient.api.SkuDetails skudetail = m_billing.getSkuDetails(sku);
			if(skudetail!=null){
				String r = skudetail.getPrice();
				// Every non-digit is dropped, including separators and currency signs, so "¥1,200"
				// becomes "1200" and "$4.99" becomes "499".
				r = r.replaceAll("[^0-9]", "");// keep digits only
		        return r;
			}
		}
		return "";
	}
	public String GetSkuDetailPriceStr(String sku){
		if(m_billing!=null && m_billing.m_skudetailsList!=null){
			com.android.billingclient.api.SkuDetails skudetail = m_billing.getSkuDetails(sku);
			if(skudetail!=null){
		        return skudetail.getPrice();
			}
		}
		return "";
	}
	public String GetInventoryeItemId(String sku){
		if(m_billing!=null){
			Purchase purchase = m_billing.getPurchase(sku);
			if(purchase!=null){
				return purchase.getSku();
			}
		}
		return "";
	}
	public String GetPurchaseItemId(){
		if(m_billing!=null && m_billing.m_purchases!=null && m_billing.m_purchases.size()>0){
			// Only the first entry of the purchase list is read, whatever its order.
			Purchase p = (Purchase) m_billing.m_purchases.get(0);
			return p.getSku();
		}
		return "";
	}
	public void SetInventoryFlg(boolean flg){
		m_InventoryFlg=flg;
	}
	public void SetConsumeOkFlg(boolean flg){
		m_ConsumeOkFlg=flg;
	}
	public boolean GetTreadActive(){
		return m_RunFlg;
	}
	public boolean ChkError(){
		return m_Error;
	}
	public String GetErrorMsg(){
		// Refreshes the cached message from the billing result when one exists; otherwise returns
		// the last cached text, which setup, endStep and DestroyThread reset to "".
		if(m_billing.m_Result!=null){
			m_ErrorMsg = m_billing.m_Result.getDebugMessage();
		}
		return m_ErrorMsg;
	}
	public int GetErrorCode(){
		if(m_billing.m_Result!=null){
			m_ErrorCode = m_billing.m_Result.getResponseCode();
		}
		return m_ErrorCode;
	}
	public void SetError(boolean _Error){
		m_Error = _Error;
	}

	/**
	 * A second call while an instance is registered changes nothing, including the stored
	 * Activity.
	 */
	public void setup(Activity act)
	{
		if( m_Instance!=null )
			return;
		m_Instance=this;
		m_Step = STEP_INIT;
		m_RunFlg = false;
		m_Pause = false;
		m_Pause2 = false;
		m_SetUpFlg=false;
		m_Activity = act;
		m_InventoryFlg=false;
		m_ConsumeOkFlg=false;
		m_Thread = null;
		m_ThreadStop = false;
		m_ErrorMsg = "";
		m_ErrorCode = 0;
	    m_SkusList = new ArrayList<String>();
	}

	/**
	 * Creates a fresh BillingImpl and clears m_FinishFlg so that waitGetPurchaseItem issues the
	 * SKU query again.
	 */
	public void getPurchaseItemStep(){
		m_FinishFlg = false;
		m_billing = new BillingImpl();
	}
	/**
	 * Polled repeatedly: once the service link is up, the first poll issues the query for
	 * m_SkusList and still returns false, and every later poll reports whether that query has
	 * finished.
	 */
	public boolean waitGetPurchaseItem(){
		if( m_FinishFlg ) {
		   return m_billing.isFinishedQuerySkuDetailsBySkuList();
		}
		if( m_billing.m_bIsLinkBillingService ) {
			m_billing.querySkuDetailsBySkuList(m_SkusList);
			m_FinishFlg = true;
		}
		return false;
	}

	public void setupStep(){
		m_billing = new BillingImpl();
	}
	/**
	 * Each poll that sees the service link refreshes the purchase list again before returning
	 * true.
	 */
	public boolean waitSetup(){
		boolean result = false;
		if( m_billing.m_bIsLinkBillingService ) {
			m_billing.updatePurchaseList();
			result = true;
		}
		Log.d("PurchaseProc.java", "emptyInventoryPurchace "+result);
		return result;
	}
	
	/**
	 * True as soon as the purchase list exists, even when it holds no purchases.
	 */
	public boolean emptyInventoryPurchace(){
		boolean result = false;
		if(m_billing.m_purchases!=null) {
			result = true;
		}
		Log.d("PurchaseProc.java", "emptyInventoryPurchace "+result);
		return result;
	}
	public boolean emptyInventoryPurchaceItemID(String item){
		if(m_billing!=null && m_billing.getPurchase(item)!=null) {
			return true;
		}
		return false;
	}
	public int emptyInventoryPurchaceNum(){
		if(m_billing!=null && m_billing.m_purchases!=null) {
			return m_billing.m_purchases.size();
		}
		return 0;
	}
	public String getEmptyInventoryPurchaceProductID(int id){
		// An index at or past the list size returns "".
		if(m_billing!=null && m_billing.m_purchases!=null && id<m_billing.m_purchases.size()) {
			Purchase p = (Purchase) m_billing.m_purchases.get(id);
			if(p!=null)
			{
				return p.getSku();
			}
		}
		return "";
	}
	/**
	 * Unlike DestroyThread, this also clears the static instance and the SKU list so setup can run
	 * again; m_billing is kept.
	 */
	public void endStep(){
		Log.d("PurchaseProc.java", "endStep");
		m_RunFlg = false;
		m_Step = STEP_INIT;
		m_Pause = false;
		m_Pause2 = false;
		m_SetUpFlg=false;
		m_ConsumeOkFlg=false;
		m_Error = false;
		m_ErrorMsg = "";
		m_ErrorCode = 0;
		m_Instance=null;
		m_SkusList = null;
	}

	public void launchPurchaseFlow(String m_sku){
		Log.d("PurchaseProc", "launchPurchaseFlow start <"+m_sku+">");
		// Stored before starting so that GetPurchaseJson, GetSignature and GetOrderId refer to
		// this SKU.
		m_billingSku = m_sku;
		m_billing.startPurchase(m_billingSku,m_Activity);
		Log.d("PurchaseProc", "launchPurchaseFlow end");
	}
	/**
	 * Completion is taken to be the moment BillingImpl stores any result, success or failure.
	 */
	public boolean waitlaunchPurchaseFlow(){
		if( m_billing.m_Result!=null ) {
			return true;
		}
		return false;
	}
	public boolean emptyPurchase(){
		if( m_billing.m_Result!=null && m_billing.m_skudetails!=null ) {
			return true;
		}
		return false;
	}
	
	
	public void consumeAsync (String m_tokenKey ) {
		Log.d("PurchaseProc", "consumeAsync start <"+m_tokenKey+">");
		if( m_billing!=null) {
			m_billing.consumePurchase(m_tokenKey);
		}
		Log.d("PurchaseProc", "consumeAsync end");
		return;
	}
	public boolean waitconsumeAsync () {
		Log.d("PurchaseProc", "waitconsumeAsync start");
		boolean result = false;
		if( m_billing!=null) {
			result = m_billing.isFinishedConsumePurchase();
		}
		Log.d("PurchaseProc", "waitconsumeAsync end "+result);
		return result;
	}
	/**
	 * Uses the same consume path as consumeAsync, so waitinventoryconsumeAsync and
	 * waitconsumeAsync report the same completion.
	 */
	public void inventoryconsumeAsync (String m_tokenKey ) {
		Log.d("PurchaseProc", "inventoryconsumeAsync");
		consumeAsync(m_tokenKey);
		Log.d("PurchaseProc", "inventoryconsumeAsync end");
		return;
	}
	public boolean waitinventoryconsumeAsync () {
		return waitconsumeAsync();
	}

	public void DestroyThread(){
		m_RunFlg = false;
		m_Step = STEP_INIT;
		m_Pause = false;
		m_Pause2 = false;
		m_SetUpFlg=false;
		m_ConsumeOkFlg=false;
		m_Error = false;
		m_ErrorMsg = "";
		m_ErrorCode = 0;
	}
	
	/**
	 * Only logs the call and reports the result as not handled.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		return false;
	}
	
	public boolean ChkEndSetup(){
		return m_SetUpFlg;
	}
	public boolean ChkNeedPayLoad(){
		return false;
	}

}
