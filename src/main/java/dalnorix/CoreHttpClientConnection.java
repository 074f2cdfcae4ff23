/*
 * Sends one HTTP GET or POST per instance and hands the response to native code through WrapJNI
 * callbacks. sendRequest runs on the caller's thread: it sets process-wide TLS and Basic-auth
 * defaults, opens and configures the connection, writes any POST body, then posts to the main
 * looper to start an AsyncTask on the thread pool. That task reads the status, headers and body
 * and reports either a response or an error, and onPostExecute clears the connection so the
 * instance takes its next request. The status code is a static field shared by all instances.
 */
package dalnorix;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.PrintWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CoreHttpClientConnection {
	public static final byte HTTP_REQ_MTD_POST = 1; 
	public static final byte HTTP_REQ_MTD_GET  = 0;
	
 	public static String ms_strDataPath = "";
	private static final int HTTP_RESPONSE_DATA_BUF_SIZE = 0x00008000;// 32kb
	private static final int HTTP_RESPONSE_LARGE_DATA_BUF_SIZE = 0x00100000;// 1MB
	
	/**
	 * Being static, concurrent requests on different instances overwrite each other's value; it is
	 * reset to -1 before each request and passed to WrapJNI.setHttpStatusCode before every
	 * response or error callback.
	 */
	public static int ms_iHttpStatusCode;
	// 親となる OBJ(MCoreHttpClient)のポインタ
	private long m_pParentConnection = 0;
	// 内部通信用の接続
	private HttpURLConnection m_HttpURLConnection = null;

	/*
	 * コンストラクタ
	 */
	public CoreHttpClientConnection(long pa) {
		Log.d("【JavaClass】", "::CoreHttpClientConnection コンストラクタ");
		m_pParentConnection = pa;
	}

	public void clearParentConnection() {
		m_pParentConnection = 0;
	}

	/**
	 * Returns true only when the request was handed to the background task. False means either a
	 * request is still in flight on this instance, with no callback made, or setup failed after
	 * cpHttpError(-1) was called. The timeout is in milliseconds and is used for both connect and
	 * read.
	 */
	public boolean sendRequest(byte HttpMethod, String addrStr,
			String paramStr, String headerStr, int timeout, boolean verify_ssl) {
		Log.d("【JavaClass】", "::sendRequest");
		Log.d("【param 0】", "(" + (paramStr != null ? paramStr.length() : 0) + ") <" + paramStr + ">");

		try {
			// The field stays non-null from a successful call until onPostExecute runs on the main
			// thread, so each instance carries one request at a time.
			if(m_HttpURLConnection != null) {
			
			return false;
		}
		
		// https通信のサーバー証明検証を行うかの設定
		ThroughX509TrustManager.setAllowAllSSL(!verify_ssl);
		
		// リクエスト送り前に値セット
		ms_iHttpStatusCode = -1;

		// パス内のBasic 認証文字列を設定する
	    Pattern pattern = Pattern.compile("http[s]?://([^:]+):([^@]+)@.+");
	    Matcher tmp_matcher = pattern.matcher(addrStr);
	    
	    if(tmp_matcher.find()) {
	    	final String basic_auth_user = tmp_matcher.group(1);
	    	final String basic_auth_pass = tmp_matcher.group(2);
	    
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(basic_auth_user,
							basic_auth_pass.toCharArray());
			
				}
			});
	    }
	    else {
	    	// Clearing it keeps credentials from an earlier request from being offered to a URL
	    	// that has none.
	    	Authenticator.setDefault(null);
	    }

		m_HttpURLConnection = null;
		// Any method byte other than 0 or 1 leaves the connection null, so the next dereference
		// throws and the catch block reports the failure.
		if (HttpMethod == HTTP_REQ_MTD_GET) {

			String url = new String(addrStr);
			if (paramStr != null) {
				url = url.concat("?").concat(paramStr);
			}

			URL address = new URL(url);
			m_HttpURLConnection = (HttpURLConnection) address.openConnection();
			m_HttpURLConnection.setRequestMethod("GET");

            Log.d("【JavaClass】", "  <<GET>>");
            
		} else if (HttpMethod == HTTP_REQ_MTD_POST) {

			URL address = new URL(addrStr);
			m_HttpURLConnection = (HttpURLConnection) address.openConnection();
			m_HttpURLConnection.setRequestMethod("POST");
            Log.d("【JavaClass】", "  <<POST>>");

		}

		// Basic 認証のユーザー名・パスワードはログに出さない
		Log.d("【JavaClass】", "m_HttpURLConnection URL<" + String.valueOf(m_HttpURLConnection.getURL()).replaceFirst("//[^/@]+@", "//") + ">");

		// 接続設定
		m_HttpURLConnection.setDoInput(true);// 入力許可(default:true)
		m_HttpURLConnection.setUseCaches(false);// キャッシュ利用(default:true)

			// Turns off keep-alive, so each request uses its own socket.
			m_HttpURLConnection.setRequestProperty("Connection", "close");
		
		// header の解析設定
		if (headerStr != null) {
			String[] headerSplit = headerStr.split("\n");
			for (int i = 0; i < headerSplit.length; i++) {
				// Each line must read "Name: value"; "X: a: b" splits in three and only "a" is
				// sent, and a line without ": " is dropped.
				String[] headerStrTmp = headerSplit[i].split(": ");
				int length = headerStrTmp.length;
				if (length >= 2) {
					m_HttpURLConnection.setRequestProperty(headerStrTmp[0], headerStrTmp[1]);
				}// if (headerStrTmp.length >= 2)

			}// for
		}

		// レスポンスの接続設定
		m_HttpURLConnection.setConnectTimeout(timeout);
		m_HttpURLConnection.setReadTimeout(timeout);

		// ポストの時の送信パラメータ
		if (HttpMethod == HTTP_REQ_MTD_POST) {
			if (paramStr != null) {
				Log.d("【param】", "<" + paramStr + ">");
				// The body is written here on the calling thread, before the background task
				// starts; a POST with null params sends no body.
				m_HttpURLConnection.setDoOutput(true);
				// A chunk length of 0 picks the default chunk size, so the body streams without a
				// known length.
				m_HttpURLConnection.setChunkedStreamingMode(0);
				// HTTPヘッダ送信
				m_HttpURLConnection.connect();
				// データ送信
				PrintWriter out = 
		                new PrintWriter(
		                        m_HttpURLConnection.getOutputStream());
		            out.print(paramStr);
		            out.close();
			}
		}

		// AsyncTask is meant to be started on the main thread, so the start is posted to the main
		// looper; THREAD_POOL_EXECUTOR lets tasks from several instances run in parallel.
		Handler handler = new Handler(Looper.getMainLooper());
		// ここから別スレッドに処理を開始.

		handler.post(new Runnable() {
			@Override
			public void run() {
				new CoreHttpClientConnectionProc().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		} catch (Exception e) {
			Log.d("【JavaClass】", "エラー終了");

			e.printStackTrace();
			// レスポンスコードを取得します。
			if (m_HttpURLConnection != null) {
				try {
					// A code may still be available if the server answered before the failure;
					// otherwise the value stays -1.
					ms_iHttpStatusCode = m_HttpURLConnection.getResponseCode();
				} catch (Exception e1) {
					Log.d("【JavaClass】", "error getResponseCode");
					e1.printStackTrace();
				}
			}
			// そのほかのHTTP接続エラー
			WrapJNI.setHttpStatusCode(ms_iHttpStatusCode);
			WrapJNI.cpHttpError(-1);

			m_HttpURLConnection=null;
			return false;
		}
		
		Log.d("【JavaClass】", "正常終了\n");
		return true;
	}	

	/**
	 * Non-static inner class, so it reads and clears the enclosing instance's connection.
	 */
	public class CoreHttpClientConnectionProc extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("【CoreHttp】", "CoreHttpClientConnectionProc 起動\n");

			if (m_HttpURLConnection == null) {
				Log.d("【CoreHttp】", "HTTP接続オブジェクトが存在しない場合は何もしない\n");
				return null;
			}

			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;

			ms_iHttpStatusCode = -1;

			// レスポンスの取得
			try {
				ms_iHttpStatusCode = -1;

				// 実際に接続します。
				// ここで　例外 exception が発生することがあり、try暑く囲わなければならない
				m_HttpURLConnection.connect();

				// レスポンスコードを取得します。
				ms_iHttpStatusCode = m_HttpURLConnection.getResponseCode();
				if (ms_iHttpStatusCode >= 0) {
					Log.d("【JavaClass】", "HTTPステータスコード "
							+ String.valueOf(ms_iHttpStatusCode));
				}
				// ヘッダ取り出し
				Map<String, List<String>> headers = m_HttpURLConnection
						.getHeaderFields();
				String httpHeaderString = "";
				int contentLength = 0;
				// Each name maps to a list of values; the status line sits under a null key and
				// comes out as "null: " followed by the line.
				for (String key : headers.keySet()) {
					// 最初の一回以外は 改行
					if (httpHeaderString != "") {
						httpHeaderString = httpHeaderString + "\n";
					}
					String headerStrTmp = headers.get(key).toString();

					// 一文字目が [ 最終が ]で囲われている場合はそれをはずす処理
					int length = headerStrTmp.length();
					if (length > 0) {
						if (headerStrTmp.charAt(0) == '[') {
							int last = length - 1;
							if (headerStrTmp.charAt(last) == ']') {
								// List.toString gives "[a, b]"; stripping the brackets leaves "a,
								// b".
								headerStrTmp = headerStrTmp.substring(1, last);
							}
						}
					}

					httpHeaderString = httpHeaderString + key + ": "
							+ headerStrTmp;

					// The status line comes under a null key, and "" + key avoids a null
					// dereference on it. Header names are case-insensitive.
					if (("" + key).equalsIgnoreCase("Content-Length")) {
						// A non-numeric value throws NumberFormatException, which the generic
						// catch reports as an error. Without this header contentLength stays 0, so
						// the body takes the small path whatever its size.
						contentLength = Integer.valueOf(headerStrTmp);
						Log.d("【Content-Length】", headerStrTmp);
					}

				}

				Log.d("【CoreHttp】", "HTTPレスポンスデータを取得\n");

				// Large Data???
				if (contentLength >= HTTP_RESPONSE_LARGE_DATA_BUF_SIZE) {// 1M
					bis = new BufferedInputStream(
							m_HttpURLConnection.getInputStream(),
							HTTP_RESPONSE_DATA_BUF_SIZE);

					// 受信データ
					baos = new ByteArrayOutputStream();
					// 逐次受信するための一時バッファ
					byte[] receivedByte = new byte[HTTP_RESPONSE_DATA_BUF_SIZE];

					int currentLength = 0;
					int receivedLength = 0;

					// Content-Lengthバイトのデータを受信したら終了します。
					while (currentLength < contentLength) {

						// Reset so each piece passed to cpHttpResponseSep holds only the bytes
						// read since the previous piece.
						baos.reset();

						receivedLength = 0;

						// 指定サイズ分受信
						while (receivedLength < HTTP_RESPONSE_LARGE_DATA_BUF_SIZE) {
							int bufferSize = bis.read(receivedByte, 0,
									HTTP_RESPONSE_DATA_BUF_SIZE);

							// 残りが無ければ終了
							if (bufferSize <= 0) {
								break;
							}

							baos.write(receivedByte, 0, bufferSize);

							// ループ処理
							receivedLength = receivedLength + bufferSize;
						}

						if (receivedLength > 0) {
							WrapJNI.setHttpStatusCode(ms_iHttpStatusCode);
							WrapJNI.cpHttpResponseSep(baos.toByteArray(),
									contentLength);
						} else {
							// The body ended before Content-Length: an error, not an endless loop.
							throw new EOFException("body ended at " + currentLength + " of " + contentLength);
						}

						// ループ処理
						currentLength = currentLength + receivedLength;
					}
					Log.d("【JavaClass】", "受信終了");
				} else {

					bis = new BufferedInputStream(
							m_HttpURLConnection.getInputStream(),
							HTTP_RESPONSE_DATA_BUF_SIZE);

					// 受信データ
					baos = new ByteArrayOutputStream();
					// 逐次受信するための一時バッファ
					byte buffer[] = new byte[HTTP_RESPONSE_DATA_BUF_SIZE];

					int receivedLength = 0;

					// Reads to end of stream and delivers the whole body once; an empty body is
					// still delivered, as a zero-length array.
					while (true) {
						int len = bis.read(buffer, 0, buffer.length);
						if (len <= 0) {
							// 受信データをネイティブに提供
							WrapJNI.setHttpStatusCode(ms_iHttpStatusCode);
							WrapJNI.cpHttpResponse(baos.toByteArray());
							break;
						}
						baos.write(buffer, 0, len);
						receivedLength = baos.size();
						Log.d("【JavaClass】", "受信 " + String.valueOf(receivedLength));
					}
					Log.d("【JavaClass】", "受信終了");
				}
			} catch (SocketTimeoutException e) {
				// A connect or read timeout is reported with status 202 instead of a server code,
				// followed by cpHttpError(-1).
				e.printStackTrace();
				// 独自定義
				ms_iHttpStatusCode = 202;
				// そのほかのHTTP接続エラー
				WrapJNI.setHttpStatusCode(ms_iHttpStatusCode);
				WrapJNI.cpHttpError(-1);
			} catch (Exception e) {

				Log.d("【JavaClass】", "HTTP通信接続 エラー終了");
				e.printStackTrace();
				// レスポンスコードを取得します。
				if (m_HttpURLConnection != null) {
					try {
						ms_iHttpStatusCode = m_HttpURLConnection
								.getResponseCode();
					} catch (Exception e1) {
						Log.d("【JavaClass】", "error getResponseCode");
						e1.printStackTrace();
					}
				}

				// そのほかのHTTP接続エラー
				WrapJNI.setHttpStatusCode(ms_iHttpStatusCode);
				WrapJNI.cpHttpError(-1);
			} finally {
				// Streams are closed and the connection disconnected on every path, but the field
				// is only cleared in onPostExecute, so sendRequest refuses new requests until
				// then.
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// HTTP接続クローズ
				m_HttpURLConnection.disconnect();
			}// finally
			Log.d("【JavaClass】", "CoreHttpClientConnectionProc 終了");

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Runs on the main thread after doInBackground; nulling the connection here lets this
			// instance accept another sendRequest.
			if (m_pParentConnection != 0) {
				m_pParentConnection = 0;
			}

			// ここで HTTPコネクションは失われる
			m_HttpURLConnection = null;
		}
	}

	/*
	 * 証明書のチェックを行わないようにするためのクラス.
	 */
	private static class ThroughX509TrustManager implements X509TrustManager {

		/**
		 * Defaults saved by a true call and put back by the next false call.
		 */
		private static HostnameVerifier m_BackupDefaultHostnameVerifier = null;
		private static SSLSocketFactory m_BackupDefaultSSLSocketFactory = null;
		private static boolean m_IsAllowAllSSL = false;
		private static TrustManager[] m_TrustManagerList = null;
		
		private static final X509Certificate[] m_AcceptedIssuers = new X509Certificate[0];

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return m_AcceptedIssuers;
		}

		/**
		 * SSLのチェックを既定の検証に委ねるように設定・解除します.<br>
		 * 
		 * @param bSet
		 *            true の場合は、既定の検証に委ねる<br>
		 *            false の場合は、退避しておいた既定の動作に戻します.
		 */
		public static void setAllowAllSSL(boolean bSet) {
			// The early return stops a repeated true call from saving the already replaced
			// defaults as backups. Since the flag starts false, a first call with false does
			// nothing, so the null backups are never installed.
			if(m_IsAllowAllSSL == bSet) {
				return;
			}
			
			if (bSet) {
				m_BackupDefaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
				m_BackupDefaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
				final HostnameVerifier defaultVerifier = m_BackupDefaultHostnameVerifier;
				HttpsURLConnection
						.setDefaultHostnameVerifier(new HostnameVerifier() {

							@Override
							public boolean verify(String hostname,
									SSLSession session) {
								// 既定の検証に委ねる
								return defaultVerifier != null
										&& defaultVerifier.verify(hostname, session);
							}
						});

				SSLContext sslContext = null;
				try {
					sslContext = SSLContext.getInstance("TLS");
					// Null key and trust managers make the context use the platform defaults. If
					// this fails the method returns before updating the flag, while the new
					// hostname verifier stays installed.
					sslContext.init(null, null,
							new SecureRandom());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
						.getSocketFactory());
			} else {

				// Restores what the last successful true call saved.
				HttpsURLConnection.setDefaultHostnameVerifier(m_BackupDefaultHostnameVerifier);
				HttpsURLConnection.setDefaultSSLSocketFactory(m_BackupDefaultSSLSocketFactory);
			}

			m_IsAllowAllSSL = bSet;
		}
	}
}
