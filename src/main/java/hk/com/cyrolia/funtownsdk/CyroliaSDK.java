package hk.com.cyrolia.funtownsdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Time;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CyroliaSDK {

	/**
	 * Created eagerly when the class loads, so sharedInstance always returns this same object and
	 * the fields below act as process-wide state.
	 */
	private static CyroliaSDK _instance = new CyroliaSDK();
	
	/**
	 * Set once by sdkInitialize and never replaced while non-null; Intents, activity starts and
	 * package lookups use it directly rather than through getContext.
	 */
	private Context context = null;
	/**
	 * Package-private so other classes in the package can set it; getContext prefers it over
	 * context, so dialogs and preference access use it when present.
	 */
	Context activityContext = null;
	int screenOrientation = 0;
	
	/**
	 * Chooses the test hosts in getAPIURL and getPaymentGatewayUrl and turns on ftlog output;
	 * startSession assigns it.
	 */
	private boolean developmentMode = false;
	
	String gameType = "";
	String gameServer = "";
	String userInGameID = "";
	/**
	 * Volatile because startSession's response callback writes it on an HTTP thread while callers
	 * read it on their own threads; null or empty means no session.
	 */
	volatile String userCyroliaID = "";
	/**
	 * Holds the advertising ID once sdkInitialize's background lookup finishes; until then, or
	 * when the lookup fails, it stays empty.
	 */
	String deviceID = "";
	
	/**
	 * Keyed by each adapter's getPlatformTypeID; connectPlatform and fetchConnectedInfo look
	 * adapters up here.
	 */
	HashMap<String, ConnectionAdapter> connectionAdapterDict = new HashMap<String, ConnectionAdapter>();
	/**
	 * A concurrent map because fetchConnectedInfo, connectPlatform and registerCyroliaAccount
	 * write it from HTTP threads; the value records whether that platform's account is linked.
	 */
	ConcurrentHashMap<String, Boolean> connectionAdapterStatusDict = new ConcurrentHashMap<String, Boolean>();
	
	//Utility Functions//
	Context getContext() {
		// Prefers activityContext when one has been set and falls back to the context stored by
		// sdkInitialize.
		if ( activityContext != null ) {
			return activityContext;
		}
		else {
			return context;
		}
	}
	
	//Singleton//
	public static CyroliaSDK sharedInstance() {
		return _instance;
	}
	static void ftlog(String message) {
		// Reads the flag from the singleton, so nothing is logged before startSession has set
		// developmentMode to true.
		if ( CyroliaSDK.sharedInstance().developmentMode == true ) {
			Log.d("CyroliaSDK", message);
		}
	}
	
	private void retryStartSession() {
		// Reuses the fields saved by the last startSession that passed validation and keeps
		// userCyroliaID; if none ever passed, the fields are still empty and startSession returns
		// at once.
		startSession(gameType, gameServer, userInGameID, developmentMode, false);
	}
	private void showRetryAlert() {
		// Posted to the main looper because callers may be on any thread and an AlertDialog has to
		// be built and shown on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
	        public void run() {
	        	new AlertDialog.Builder(getContext())
		        .setTitle("無法連接")
		        .setMessage("請確認設備網絡狀態良好後重試。")
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            // Empty on purpose: the positive button only dismisses the dialog.
		            public void onClick(DialogInterface dialog, int which) { 
		            }
		         })
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .show();
	        }
		});
	}
	
	//Network Stuff//
	private String getAPIURL(String apiPath) {
		String prefixPath = "https://";
		
		String developmentModeStartPath = "mobileapitest.gameportal.example";
		String releaseModeStartPath = "mobileapi.gameportal.example";
		String middlePath = "/";
		String endPath = apiPath;
		
		// Example: with developmentMode false and apiPath "register.php", the result is the
		// scheme, then the release host, then "/register.php".
		return prefixPath + (developmentMode == false ? releaseModeStartPath : developmentModeStartPath) +  middlePath + endPath;
	}
	private void sendRequest(final HttpUriRequest httpRequest, final ResponseHandler handler) {
    	
    	// Each request gets its own thread, and the handler is called on that thread, not on the
    	// caller's thread or the main thread.
    	new Thread(new Runnable() {
			public void run() {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpResponse response = httpclient.execute(httpRequest);
					// Only status 200 counts as success, and the body is read only when there is a
					// handler; any other status is passed on as text, so 404 gives "Error
					// Code:404".
					if ( response.getStatusLine().getStatusCode() == 200 ) {
						if ( handler != null ) {
							String stringResponse = EntityUtils.toString(response.getEntity());
							handler.onResponsed(stringResponse, null);
						}
					}
					else {
						if ( handler != null ) {
							handler.onResponsed(null, "Error Code:" + response.getStatusLine().getStatusCode());
						}
					}
				}
				catch (IOException ex) {
					// Transport failures reach the handler as a non-null error message, which the
					// callbacks below treat as a network failure.
					ftlog(ex.toString());
					if ( handler != null ) {
						handler.onResponsed(null, ex.toString());
					}
				}
				catch (Exception ex) {
					// Any other exception, including one thrown from inside the handler, is only
					// logged and the handler is not called again.
					ftlog(ex.toString());
				}
			}
		}).start();
    }
	private void sendGetRequest(String baseURL, List<NameValuePair> nameValuePairs, ResponseHandler handler) {
    	ftlog("get url : " + baseURL);
    	
    	// Uri.Builder percent-encodes each name and value and keeps them in list order.
    	Uri.Builder builder = Uri.parse(baseURL).buildUpon();
    	for (NameValuePair nameValuePair : nameValuePairs) {
    		builder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
    	}
    	HttpGet httpGet = new HttpGet(builder.build().toString());
    	sendRequest(httpGet, handler);
    }
    private void sendPostRequest(String baseURL, List<NameValuePair> nameValuePairs, ResponseHandler handler) {
    	ftlog("post url : " + baseURL);
    	
    	HttpPost httpPost = new HttpPost(baseURL);
    	try {
			// Sends the pairs as a UTF-8 form body; if the encoding is rejected, the request still
			// goes out, without a body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			ftlog(e.toString());
		}
    	sendRequest(httpPost, handler);
    }
	

	//API//
    public void sdkInitialize(final Context taskContext, final int cyroliaOrientation) {
    	// Only the first call has an effect; later calls keep the original context and
    	// orientation.
    	if ( context != null ) {
    		return;
    	}
    	context = taskContext;
    	screenOrientation = cyroliaOrientation;
    	
    	// The advertising-ID lookup blocks, so it runs in doInBackground off the main thread, and
    	// onPostExecute writes the result back on the main thread.
    	new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String idString = null;
				
				try {
					idString = AdvertisingIdClient.getAdvertisingIdInfo(taskContext).getId();	
				} catch (GooglePlayServicesNotAvailableException e) {
					ftlog(e.toString());
				} catch (GooglePlayServicesRepairableException e) {
					ftlog(e.toString());
				} catch (IOException e) {
					ftlog(e.toString());
				} catch (Exception e) {
					ftlog(e.toString());
				}
				
				// Every failure path above leaves idString null, which is turned into an empty
				// string here.
				return idString == null ? "" : idString;
			}
			
			@Override
			protected void onPostExecute(String result) {
				_instance.deviceID = result;
			}
			
		}.execute();
    }
    public void addConnectionAdapter(ConnectionAdapter adapter) {
    	// A later adapter with the same platform type ID replaces the earlier one.
    	connectionAdapterDict.put(adapter.getPlatformTypeID(), adapter);
    }
    public void startSession(final String gameType, final String serverName, final String inGameUserID, final boolean useDevelopmentMode, boolean resetUserCyroliaID) {
    	// The reset happens before the started check, so passing true forces a fresh server lookup
    	// even when a session already exists; with false, a started session returns right away.
    	if ( resetUserCyroliaID == true ) {
    		userCyroliaID = null;
    	}
    	
    	if ( isSessionStarted() == true ) {
    		return;
    	}
    	else if ( gameType == null || gameType.isEmpty() ) {
    		return;
    	}
    	else if ( serverName == null || serverName.isEmpty() ) {
    		return;
    	}
    	else if ( inGameUserID == null || inGameUserID.isEmpty() ) {
    		return;
    	}
    	
    	this.gameType = gameType;
    	this.gameServer = serverName;
		this.userInGameID = inGameUserID;
		this.developmentMode = useDevelopmentMode;
		
		String tempManufacturerString = Build.MANUFACTURER;
		String tempMobileModelString = Build.MODEL;
		String tempMobileModelVersionString = "";
		// Avoids repeating the maker's name: manufacturer "Foo" with model "Foo Bar" gives "Foo
		// Bar", while model "Bar" gives "Foo Bar".
		if ( tempMobileModelString.startsWith(tempManufacturerString) ) {
			tempMobileModelVersionString = tempMobileModelString;
		}
		else {
			tempMobileModelVersionString = tempManufacturerString + " " + tempMobileModelString;
		}
		final String deviceType = tempMobileModelVersionString;
		
		// The plain JSON text of gid and server feeds the checksum, and only its encrypted copy
		// goes into the request.
		String gameDataString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject = jsonObject
					.put("gid", inGameUserID)
					.put("server", serverName);
			gameDataString = jsonObject.toString();
		} catch (JSONException e) {
			ftlog(e.toString());
			return;
		}
		// Key and IV both come from the MD5 text of gameType: the first 16 characters become the
		// key and the next 16 the IV, so getMD5 must return at least 32 characters or substring
		// throws.
		String tempString = ApiCrypt.getMD5(gameType);
		String encryptedKey = tempString.substring(0, 16);
		String encryptedIV = tempString.substring(16, 32);
		final String encryptedGameDataString = ApiCrypt.encryptDataByAES128(gameDataString, encryptedKey, encryptedIV);
		
		// Unix time in seconds, passed only into the checksum.
		final long ts = System.currentTimeMillis() / 1000L;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type",           "GETUIDBYGID"));
		nameValuePairs.add(new BasicNameValuePair("platform",       "Android"));
		nameValuePairs.add(new BasicNameValuePair("gametype",       gameType));
		nameValuePairs.add(new BasicNameValuePair("userid",         ""));
		nameValuePairs.add(new BasicNameValuePair("passwd",         ""));
		nameValuePairs.add(new BasicNameValuePair("uid",            ""));
		nameValuePairs.add(new BasicNameValuePair("cs",             ApiCheckSum.getAPICheckSum(gameType, "", "", "", "GETUIDBYGID", gameDataString, ts)));
		nameValuePairs.add(new BasicNameValuePair("nickname",       ""));
		nameValuePairs.add(new BasicNameValuePair("email",          ""));
		nameValuePairs.add(new BasicNameValuePair("access_token",   "GETUIDBYGID"));
		nameValuePairs.add(new BasicNameValuePair("gamedata",       encryptedGameDataString));
		nameValuePairs.add(new BasicNameValuePair("logintype",      ""));
		// Whatever deviceID holds at this moment is sent, which is empty if sdkInitialize's lookup
		// has not finished yet.
		nameValuePairs.add(new BasicNameValuePair("device_token",   deviceID));
		nameValuePairs.add(new BasicNameValuePair("device_type",    deviceType));
		
		ftlog( "Start Session Parameter : " + nameValuePairs.toString() );
		
		// This lookup is sent as GET with query parameters, unlike the other account calls, which
		// POST.
		sendGetRequest(getAPIURL("bindingAccount.php"), nameValuePairs, new ResponseHandler() {

			@Override
			public void onResponsed(final String jsonString, final String errorMessage) {
				if ( errorMessage == null ) {
					
					ftlog(jsonString);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if ( jsonObject.has("return_code") ) {
							int resultCode = jsonObject.getInt("return_code");
							if ( resultCode != 0 ) {
								// A non-zero code is only logged; userCyroliaID keeps its old
								// value, so the session stays unstarted and the open methods will
								// retry.
								ftlog( "[Result Code:" + resultCode + "] " + jsonObject.getString("error_message") );
							}
							else {
								// Success stores the UID, which makes isSessionStarted true; this
								// write happens on the HTTP thread.
								userCyroliaID = jsonObject.getString("UID");
								
							}
						}
						else {
							ftlog("返回Json格式有誤");
						}
						
					} catch (JSONException e) {
						ftlog(e.toString());
					}
					
				}
				else {
					ftlog(errorMessage);
				}
				
			}
		});
    }
    public boolean isSessionStarted() {
    	// Null, which a reset produces, and empty both count as no session.
    	if ( userCyroliaID == null ) {
    		return false;
    	}
    	else if ( userCyroliaID.isEmpty() ) {
    		return false;
    	}
    	else {
    		return true;
    	}
    }
    public String getUserCyroliaID() {
    	return userCyroliaID;
    }
    public void openCyroliaUserInfo() {
    	// Without a session, a new startSession is fired and the alert is shown at once without
    	// waiting for its answer, so the user has to try again after it succeeds.
    	if ( isSessionStarted() == false ) {
    		retryStartSession();
    		showRetryAlert();
    		return;
    	}
    	// Uses the context from sdkInitialize, so sdkInitialize must have run before any of the
    	// open methods.
    	Intent intent = new Intent(context, FTUserInfoActivity.class);
    	context.startActivity(intent);
    }	
    public void openCyroliaSaleChannel() {
    	if ( isSessionStarted() == false ) {
    		retryStartSession();
    		showRetryAlert();
    		return;
    	}
		Intent intent = new Intent(context, FTSaleChannelActivity.class);
		context.startActivity(intent);
    }
    public void openCyroliaCustomerEnquiry() {
    	if ( isSessionStarted() == false ) {
    		retryStartSession();
    		showRetryAlert();
    		return;
    	}
		Intent intent = new Intent(context, FTCSEnquiryActivity.class);
		context.startActivity(intent);
    }
    public void reportInAppPayment(String orderId, String payload, String signature, String sku) {
    	// Copies the current session fields into the record, so a queued retry later sends the
    	// same identities even if the session has changed since.
    	String cyroliaUID = userCyroliaID;
    	String gameID = userInGameID;
    	String serverString = gameServer;
    	
    	PaymentRecord paymentRecord = new PaymentRecord(orderId, payload, signature, sku, cyroliaUID, gameID, serverString);
    	reportInAppPayment(paymentRecord);
    }	
    public void reportOldInAppPayment() {
   		// Passing null adds nothing and only re-sends whatever is already queued.
   		reportInAppPayment(null);
    }	
    private void reportInAppPayment(final PaymentRecord newPaymentRecord) {
    	
    	final Vector<PaymentRecord> paymentRecords;
    	// The queue read, add and write happen under this object's lock, which the completion
    	// callbacks also take, so a removal and an addition cannot overwrite each other's update.
    	synchronized (this) {
			paymentRecords = getPaymentRecordFromPreference();
    		if ( newPaymentRecord != null ) {
		    	paymentRecords.add(newPaymentRecord);
		    	storePaymentRecordToPreference(paymentRecords);	
	    	}
    	}
			
    	// Iterates a local copy taken under the lock, and each record starts its own request in
    	// parallel.
    	for ( int i = 0; i < paymentRecords.size(); i++ ) {
    		final PaymentRecord record = paymentRecords.elementAt(i);
    		// resend is false only for the record just added, which is the last element; for
    		// example, two queued records plus a new one are sent with resend 1, 1 and 0.
    		verifyInAppPayment(record.orderID, record.payload, record.signature, record.sku, record.cyroliaID, record.inGameID, newPaymentRecord != null && i == paymentRecords.size() - 1 ? false : true, record.gameServer, new VerifyInAppPaymentListenter() {
				@Override
				public void onComplete(boolean verifyOK, VerifyInAppPaymentResult verifyInAppPaymentResult) {
					synchronized (CyroliaSDK.this) {
						// A record is dropped on success, on duplicate and on a server-side error,
						// and kept only after a network error so the next call retries it.
						if ( verifyInAppPaymentResult != VerifyInAppPaymentResult.VIAP_NETWORK_ERROR ) {
							Vector<PaymentRecord> paymentRecords = getPaymentRecordFromPreference();
							// Vector.remove matches by equals, and the list just re-read holds
							// freshly parsed PaymentRecord objects, so the match depends on
							// PaymentRecord's equals.
							paymentRecords.remove(record);
							storePaymentRecordToPreference(paymentRecords);
						}							
					}
				}
			});
    	}
    	
    }
    
    public void verifyInAppPayment(String orderId, String payload, String signature, String sku, VerifyInAppPaymentListenter listener) {
    	// Fills in the current session's UID, in-game ID and server and always sends resend as
    	// false.
    	verifyInAppPayment(orderId, payload, signature, sku, userCyroliaID, userInGameID, false, gameServer, listener);
    }
    public void verifyInAppPayment(final String orderId, final String payload, final String signature, final String sku, final String cyroliaUID, final String gameID, final boolean resend, final String serverString, final VerifyInAppPaymentListenter listener) {
    	String url = getAPIURL("payloadValidationKit.php");
    	final long ts = System.currentTimeMillis() / 1000L;
    	
    	// The app's version name is a required field; if the package lookup fails, the method
    	// returns without calling the listener.
    	PackageManager packageManager = context.getPackageManager();
    	PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			ftlog(e.toString());
			return;
		}
    	
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("appid", context.getPackageName()));
    	nameValuePairs.add(new BasicNameValuePair("oid", orderId));
    	// Base64.DEFAULT ends its output with a newline, which trim removes before the value is
    	// sent.
    	nameValuePairs.add(new BasicNameValuePair("payload", new String(Base64.encode(payload.getBytes(), Base64.DEFAULT)).trim()));
    	nameValuePairs.add(new BasicNameValuePair("signature", signature));
    	nameValuePairs.add(new BasicNameValuePair("sku", sku));
    	nameValuePairs.add(new BasicNameValuePair("uid", cyroliaUID));
    	nameValuePairs.add(new BasicNameValuePair("platform", "ANDROID"));
    	nameValuePairs.add(new BasicNameValuePair("appver", packageInfo.versionName));
    	nameValuePairs.add(new BasicNameValuePair("ts", Long.toString(ts)));
    	nameValuePairs.add(new BasicNameValuePair("gametype", gameType));
    	nameValuePairs.add(new BasicNameValuePair("gid", gameID));
    	nameValuePairs.add(new BasicNameValuePair("resend", resend ? "1" : "0"));
    	nameValuePairs.add(new BasicNameValuePair("server", serverString));
    	
    	// Sorting by name fixes the checksum order as appid, appver, gametype, gid, oid, payload,
    	// platform, resend, server, signature, sku, ts, uid.
    	Collections.sort(nameValuePairs, new Comparator<NameValuePair>() {
			@Override
			public int compare(NameValuePair lhs, NameValuePair rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}
		});
    	
    	// The checksum text is the package name followed by every value in sorted order, with ts
    	// replaced by its MD5.
    	StringBuilder tempString = new StringBuilder();
    	tempString.append(context.getPackageName());
    	for ( NameValuePair nameValuePair : nameValuePairs) {
    		if ( nameValuePair.getName().equals("ts") ) {
    			tempString.append(ApiCrypt.getMD5(nameValuePair.getValue()));
    		}
    		else {
    			tempString.append(nameValuePair.getValue());
    		}
    	}
    	
    	// cs is added only after the text is built, so its own value is not part of the hash; it
    	// ends up last in the body.
    	nameValuePairs.add(new BasicNameValuePair("cs", ApiCrypt.getSHA256(tempString.toString())));
    	
    	sendPostRequest(url, nameValuePairs, new ResponseHandler() {

			@Override
			public void onResponsed(final String jsonString, final String errorMessage) {
				if ( errorMessage == null ) {
					
					ftlog(jsonString);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if ( jsonObject.has("return_code") ) {
							int resultCode = jsonObject.getInt("return_code");
							// -502: the order ID was already verified before
							if ( resultCode == -502 ) {
								if ( listener != null ) {
									listener.onComplete(true, VerifyInAppPaymentResult.VIAP_SUCCESS_DUPLICATE);
								}
							}
							else if ( resultCode != 0 ) {
								ftlog( jsonObject.getString("error_message") );
								if ( listener != null ) {
									listener.onComplete(false, VerifyInAppPaymentResult.VIAP_ERROR);
								}
							}
							else {
								if ( listener != null ) {
									listener.onComplete(true, VerifyInAppPaymentResult.VIAP_SUCCESS);
								}
							}
						}
						else {
							ftlog("返回Json格式有誤");
							if ( listener != null ) {
								listener.onComplete(false, VerifyInAppPaymentResult.VIAP_ERROR);
							}
						}
						
					} catch (JSONException e) {
						// A body that fails to parse is reported as a network error, so a queued
						// record stays queued and is sent again next time.
						ftlog(e.toString());
						if ( listener != null ) {
							listener.onComplete(false, VerifyInAppPaymentResult.VIAP_NETWORK_ERROR);
						}
					}
					
				}
				else {
					ftlog(errorMessage);
					if ( listener != null ) {
						listener.onComplete(false, VerifyInAppPaymentResult.VIAP_NETWORK_ERROR);
					}
				}
				
			}
		});
    }
    public void printSDKInfo() {
    	// Printed straight to standard output, so it appears whether or not development mode is
    	// on.
    	System.out.println("版本名稱:2.0");
    }
    
    
    //Link Component//
    private static String urlEncodeUTF8(String s) {
    	try {
    	    // On failure the input is returned unencoded.
    	    return URLEncoder.encode(s, "UTF-8");
    	}
    	catch (UnsupportedEncodingException e) {
    	    ftlog(e.toString());
    	}
		return s;    	    
	}
    /**
     * A functionCode of 0 adds nothing to the message; for example message "x" with code -3 shows
     * "x (-3)".
     */
    void showAlertView(final String message, final int functionCode) {
    	new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
	        public void run() {
				new AlertDialog.Builder(getContext())
		        .setTitle("發生錯誤")
		        .setMessage(message + (functionCode == 0 ? "" : " (" + functionCode + ")" ))
		        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            }
		         })
		        .setIcon(android.R.drawable.ic_dialog_alert)
		        .show();
	        }
		});
    }

    //Event Key Value//
    void storePaymentRecordToPreference(Vector<PaymentRecord> paymentRecords) {
    	// The whole queue is rewritten each time, as Base64 of a JSON array, under key "FTPRQ" in
    	// a private preference file of the same name.
    	SharedPreferences prefs = getContext().getSharedPreferences("FTPRQ", 0);
    	SharedPreferences.Editor editor = prefs.edit();
    	
    	String encodedString = "";
    	try {
			JSONArray jsonArray = new JSONArray();
			for ( int i = 0; i < paymentRecords.size(); i++ ) {
				JSONObject obj = new JSONObject();
				
				obj.put("orderID", paymentRecords.elementAt(i).orderID);
				obj.put("payload", paymentRecords.elementAt(i).payload);
				obj.put("signature", paymentRecords.elementAt(i).signature);
				obj.put("sku", paymentRecords.elementAt(i).sku);
				obj.put("cyroliaID", paymentRecords.elementAt(i).cyroliaID);
				obj.put("inGameID", paymentRecords.elementAt(i).inGameID);
				obj.put("gameServer", paymentRecords.elementAt(i).gameServer);
				
				jsonArray.put(obj);
			}
			
			// If building the JSON throws, encodedString stays empty and that empty value is
			// stored, which reads back as an empty queue.
			encodedString = Base64.encodeToString(jsonArray.toString().getBytes(), Base64.DEFAULT);
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	
    	editor.putString("FTPRQ", encodedString);
    	// commit writes synchronously, so the next getPaymentRecordFromPreference on any thread
    	// sees this list.
    	editor.commit();
    }
    Vector<PaymentRecord> getPaymentRecordFromPreference() {
    	Vector<PaymentRecord> paymentRecords = new Vector<PaymentRecord>();
    	
    	Context context = getContext();
    	SharedPreferences prefs = context.getSharedPreferences("FTPRQ", 0);
    	String encodedString = prefs.getString("FTPRQ", "");
    	
    	// A missing or empty entry means an empty queue.
    	if ( encodedString.equals("") == false ) {
    		try {
				JSONArray jsonArray = new JSONArray(new String(Base64.decode(encodedString, Base64.DEFAULT)));
				for ( int i = 0; i < jsonArray.length(); i++ ) {
					JSONObject obj = (JSONObject)jsonArray.get(i);
					
					// cyroliaID is read with optString because JSONObject.put drops a key whose
					// value is null, as happens when a record is made after a reset; every other
					// field is required, and a missing one throws and stops the loop, returning
					// only the records parsed before it.
					paymentRecords.add(new PaymentRecord(obj.getString("orderID"),
														 obj.getString("payload"),
														 obj.getString("signature"),
														 obj.getString("sku"),
														 obj.optString("cyroliaID", null),
														 obj.getString("inGameID"),
														 obj.getString("gameServer")));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return paymentRecords;
    }
    
    /**
     * Both helpers use the context stored by sdkInitialize, so they need it to have run.
     */
    Intent getIntent(Class<?> clazz) {
    	return new Intent(context, clazz);
    }	
    void startActivity(Intent intent) {
		context.startActivity(intent);
	}
    
    //Customer Enquiry//
    String getCSEnquiryUrl() {
    	// Used when the package lookup fails, so the URL is still built.
    	String versionName =  "UNKNOWN";
    	PackageManager packageManager = context.getPackageManager();
    	PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			ftlog(e.toString());	
		}
		final long ts = System.currentTimeMillis() / 1000L;
    	
		// The query follows HashMap iteration order, not the order of the puts below.
		Map<String, String> map = new HashMap<String, String>();
		map.put("fdUID", userCyroliaID);
		map.put("gametype", gameType);
		map.put("server", gameServer);
		map.put("gameversion", versionName);
		map.put("platform", "Android");
		map.put("ts", Long.toString(ts));
		// The checksum is computed over the raw values before they are URL-encoded.
		map.put("cs", ApiCheckSum.getCSEnquiryCheckSum(userCyroliaID, gameServer, "Android", versionName, ts));
		
		StringBuilder sb = new StringBuilder();
        // Each key and value is URL-encoded as UTF-8 and the pairs are joined with "&".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if ( sb.length() > 0 ) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
            		CyroliaSDK.urlEncodeUTF8(entry.getKey().toString()),
        			CyroliaSDK.urlEncodeUTF8(entry.getValue().toString())
                    ));
            
        }
        
        ftlog("https://enquirytools.gameportal.example/mobile_login.php?" + sb.toString());
        return "https://enquirytools.gameportal.example/mobile_login.php?" + sb.toString();
    }
    
    //Cyrolia Payment Gateway//
    String getPaymentGatewayUrl() {
    	// The device's current time zone ID, sent raw in the map and also folded into the
    	// checksum.
    	final String utfTimezoneString = Time.getCurrentTimezone();
    	final long ts = System.currentTimeMillis() / 1000L;

    	Map<String, String> map = new HashMap<String, String>();
    	map.put("platform", "web");
    	map.put("uid", userCyroliaID);
    	map.put("ts", Long.toString(ts));
    	// The checksum is the MD5 of the literal "openpaygate" followed by uid, server, ts and the
    	// URL-encoded time zone, in that order.
    	map.put("cs", ApiCrypt.getMD5("openpaygate" + userCyroliaID + gameServer + Long.toString(ts) + urlEncodeUTF8(utfTimezoneString)));
    	map.put("server", gameServer);
    	// Sent as "true" or "false", matching which of the two hosts below is used.
    	map.put("sandbox", Boolean.toString(developmentMode));
    	map.put("timezone", utfTimezoneString);
    	map.put("gametype", gameType);
		
		StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if ( sb.length() > 0 ) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
            		CyroliaSDK.urlEncodeUTF8(entry.getKey().toString()),
        			CyroliaSDK.urlEncodeUTF8(entry.getValue().toString())
                    ));
            
        }
        
        ftlog("https://"+( developmentMode ? "opgtest.gameportal.example" : "openpaygate.gameportal.example" )+"/entry.php?" + sb.toString());
        
        return "https://"+( developmentMode ? "opgtest.gameportal.example" : "openpaygate.gameportal.example" )+"/entry.php?" + sb.toString();
    }
    
    void registerCyroliaAccount(final String cyroliaAccount, final String cyroliaPassword, final String email, final RegisterAccountListener listener) {
    	final long ts = System.currentTimeMillis() / 1000L;
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("gametype", gameType));
    	nameValuePairs.add(new BasicNameValuePair("userid", cyroliaAccount));
    	nameValuePairs.add(new BasicNameValuePair("passwd", cyroliaPassword));
    	nameValuePairs.add(new BasicNameValuePair("uid", userCyroliaID));
    	nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
    	// This checksum uses the account name and password with an empty game type and data.
    	nameValuePairs.add(new BasicNameValuePair("cs", ApiCheckSum.getAPICheckSum("", cyroliaAccount, cyroliaPassword, "", "", "", ts)));
    	nameValuePairs.add(new BasicNameValuePair("ts", Long.toString(ts)));
    	nameValuePairs.add(new BasicNameValuePair("nickname", ""));
    	nameValuePairs.add(new BasicNameValuePair("email", email));
    	
		// The password is masked so it never reaches the log
		StringBuilder logParameters = new StringBuilder();
		for ( NameValuePair nameValuePair : nameValuePairs ) {
			logParameters.append(nameValuePair.getName()).append("=").append(nameValuePair.getName().equals("passwd") ? "***" : nameValuePair.getValue()).append(" ");
		}
		ftlog( "Start Session Parameter : " + logParameters.toString() );
		
		sendPostRequest(getAPIURL("register.php"), nameValuePairs, new ResponseHandler() {
			@Override
			public void onResponsed(final String jsonString, final String errorMessage) {
				if ( errorMessage == null ) {
					ftlog(jsonString);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if ( jsonObject.has("return_code") ) {
							int resultCode = jsonObject.getInt("return_code");
							if ( resultCode != 0 ) {
								ftlog(jsonObject.getString("error_message"));
								showAlertView("請聯絡客戶服務中心回報錯誤。", resultCode);
								if ( listener != null ) {
									listener.onComplete(false);
								}
							}
							else {
								// On success the "cyrolia" platform is marked as linked, and the
								// user-info screen is refreshed when one is held.
								connectionAdapterStatusDict.put("cyrolia", true);
								if ( FTUserInfoActivity.userInfoActivity.get() != null ) {
									FTUserInfoActivity.userInfoActivity.get().refreshListView();
								}
								if ( listener != null ) {
									listener.onComplete(true);
								}
							}
						}
						else {
							ftlog("返回Json格式有誤");
							showAlertView("返回Json格式有誤", 0);
							if ( listener != null ) {
								listener.onComplete(false);
							}
						}
						
					} catch (JSONException e) {
						ftlog(e.toString());
						showAlertView("返回Json格式有誤", 0);
						if ( listener != null ) {
							listener.onComplete(false);
						}
					}
					
				}
				else {
					ftlog(errorMessage);
					showAlertView("請聯絡客戶服務中心回報錯誤。", 0);
					if ( listener != null ) {
						listener.onComplete(false);
					}
				}
				
			}
		});
    }
    
    //Connection Adapter//
    boolean isFetchedConnectedInfo() {
    	// A non-empty status map means some answer has already arrived; a successful register or
    	// platform link also makes it non-empty, even before fetchConnectedInfo has run.
    	if ( connectionAdapterStatusDict.size() > 0 ) {
    		return true;
    	}
    	else {
    		return false;
    	}
    }
    void fetchConnectedInfo(final FetchConnectedInfoListener listener) {
    	// Without a session, nothing is sent and the listener is never called.
    	if ( isSessionStarted() == false ) {
			return;
		}
    	
    	final long ts = System.currentTimeMillis() / 1000L;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("type", "authentication"));
		nameValuePairs.add(new BasicNameValuePair("gametype", gameType));
		nameValuePairs.add(new BasicNameValuePair("userid", ""));
		nameValuePairs.add(new BasicNameValuePair("passwd", ""));
		nameValuePairs.add(new BasicNameValuePair("uid", userCyroliaID));
		nameValuePairs.add(new BasicNameValuePair("platform", "web"));
		nameValuePairs.add(new BasicNameValuePair("cs", ApiCheckSum.getAPICheckSum(gameType, "", "", "", "", "", ts)));
		nameValuePairs.add(new BasicNameValuePair("ts",  Long.toString(ts)));
		nameValuePairs.add(new BasicNameValuePair("nickname", ""));
		nameValuePairs.add(new BasicNameValuePair("email", ""));
		nameValuePairs.add(new BasicNameValuePair("access_token", ""));
		nameValuePairs.add(new BasicNameValuePair("gamedata", ""));
		nameValuePairs.add(new BasicNameValuePair("logintype", ""));
		
		sendPostRequest(getAPIURL("bindingAccount.php"), nameValuePairs, new ResponseHandler() {
			@Override
			public void onResponsed(final String jsonString, final String errorMessage) {
				if ( errorMessage == null ) {
					ftlog(jsonString);
					
					try {
						JSONObject jsonObject = new JSONObject(jsonString);
						if ( jsonObject.has("return_code") ) {
							int resultCode = jsonObject.getInt("return_code");
							if ( resultCode == 0 ) {
								JSONObject bindingAccountJSON = jsonObject.getJSONObject("binding_account");
								
								// Each registered adapter reads its flag from binding_account,
								// where 1 means linked; a missing key throws, which reaches the
								// alert path below with the earlier adapters' entries already
								// written.
								for ( ConnectionAdapter adapter : CyroliaSDK.sharedInstance().connectionAdapterDict.values() ) {
									connectionAdapterStatusDict.put(adapter.getPlatformTypeID(), bindingAccountJSON.getInt(adapter.getPlatformTypeID()) == 1 ? true : false);
								}
								
								if ( listener != null ) {
									listener.onComplete(true);	
								}
								return;
							}
							else {
								ftlog(jsonObject.getString("error_message"));
								showAlertView("請聯絡客戶服務中心回報錯誤。", resultCode);
								if ( listener != null ) {
									listener.onComplete(false);
								}
							}
						}
						else {
							ftlog("返回Json格式有誤");
							showAlertView("返回Json格式有誤", 0);
							if ( listener != null ) {
								listener.onComplete(false);
							}
						}
						
					} catch (JSONException e) {
						ftlog(e.toString());
						showAlertView("返回Json格式有誤", 0);
						if ( listener != null ) {
							listener.onComplete(false);
						}
					}
					
				}
				else {
					ftlog(errorMessage);
					showAlertView("無法連接", 0);
					if ( listener != null ) {
						listener.onComplete(false);
					}
				}
				
			}
		});
    }
    boolean isConnectedPlatform(String platform) {
    	// A platform that was never fetched counts as not linked, the same as one whose stored
    	// flag is false.
    	if ( connectionAdapterStatusDict.containsKey(platform) == true ) {
    		if ( connectionAdapterStatusDict.get(platform) == true ) {
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    	else {
    		return false;
    	}
    }
    void connectPlatform(final String platform, final ConnectionAdapterListener listener) {
    	// An unknown platform does nothing and never calls the listener.
    	if ( connectionAdapterDict.containsKey(platform) == true ) {
	    	final ConnectionAdapter adapter = connectionAdapterDict.get(platform);
	    	if ( adapter.isReady() == false ) {
	    		// An adapter that is not ready is only prepared; no request is sent and the
	    		// listener is not called, so the caller has to call connectPlatform again once the
	    		// adapter is ready.
	    		adapter.prepare();
	    	}
	    	else {
	    		long ts = System.currentTimeMillis() / 1000L;
	    		final String platformAccountID = adapter.getPlatformAccountID();
	    		final String platformPassword = adapter.getPlatformPassword();
	    		
	    		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    		nameValuePairs.add(new BasicNameValuePair("type", adapter.getPlatformTypeID()));
	    		nameValuePairs.add(new BasicNameValuePair("gametype", gameType));
	    		nameValuePairs.add(new BasicNameValuePair("userid", platformAccountID));
	    		nameValuePairs.add(new BasicNameValuePair("passwd", platformPassword));
	    		nameValuePairs.add(new BasicNameValuePair("uid", userCyroliaID));
	    		nameValuePairs.add(new BasicNameValuePair("platform", "Android"));
	    		// The checksum covers the game type, the platform account and password, and the
	    		// current UID.
	    		nameValuePairs.add(new BasicNameValuePair("cs", ApiCheckSum.getAPICheckSum(gameType, platformAccountID, platformPassword, userCyroliaID, "", "", ts)));
	    		nameValuePairs.add(new BasicNameValuePair("ts",  Long.toString(ts)));
	    		nameValuePairs.add(new BasicNameValuePair("nickname", ""));
	    		nameValuePairs.add(new BasicNameValuePair("email", ""));
	    		nameValuePairs.add(new BasicNameValuePair("access_token", ""));
	    		nameValuePairs.add(new BasicNameValuePair("gamedata", ""));
	    		nameValuePairs.add(new BasicNameValuePair("logintype", ""));
	    		
	    		sendPostRequest(getAPIURL("bindingAccount.php"), nameValuePairs, new ResponseHandler() {
	    			@Override
	    			public void onResponsed(final String jsonString, final String errorMessage) {
	    				if ( errorMessage == null ) {
	    					ftlog(jsonString);
	    					
	    					try {
	    						JSONObject jsonObject = new JSONObject(jsonString);
	    						if ( jsonObject.has("return_code") ) {
	    							int resultCode = jsonObject.getInt("return_code");
	    							if ( resultCode != 0 ) {
	    								ftlog(jsonObject.getString("error_message"));
	    								showAlertView("請聯絡客戶服務中心回報錯誤。", resultCode);
	    								if ( listener != null ) {
	    									listener.onComplete(false);
	    								}
	    							}
	    							else {
	    								// Marks the requested platform as linked so
	    								// isConnectedPlatform returns true for it, then refreshes
	    								// the user-info screen if one is held.
	    								connectionAdapterStatusDict.put(platform, true);
	    								if ( FTUserInfoActivity.userInfoActivity.get() != null ) {
	    									FTUserInfoActivity.userInfoActivity.get().refreshListView();
	    								}
	    								if ( listener != null ) {
	    									listener.onComplete(true);
	    								}
	    							}
	    						}
	    						else {
	    							ftlog("返回Json格式有誤");
	    							showAlertView("返回Json格式有誤", 0);
	    							if ( listener != null ) {
	    								listener.onComplete(false);
	    							}
	    						}
	    						
	    					} catch (JSONException e) {
	    						ftlog(e.toString());
	    						showAlertView("返回Json格式有誤", 0);
	    						if ( listener != null ) {
									listener.onComplete(false);
								}
	    					}
	    					
	    				}
	    				else {
	    					ftlog(errorMessage);
	    					showAlertView("無法連接", 0);
	    					if ( listener != null ) {
								listener.onComplete(false);
							}
	    				}
	    				
	    			}
	    		});
	    	}
    	}
    }
    
}
