/*
 * Wraps the Apache HttpClient API to send one HTTP request and keep its outcome on the instance.
 * Callers set the URL, method, headers and a body or multipart entity, then call excecute.
 * Subclasses supply the network-policy checks that can make excecute return without sending
 * anything. Afterwards the getters expose the status code and reason, plus either the response
 * text or, for media downloads from the storage path, an open stream with its length. A few
 * exceptions raised during the exchange are turned into synthetic status codes instead of reaching
 * the caller.
 */
package com.ixroto.kandy.communication;

import com.ixroto.kandy.api.services.chats.KandyMessageMediaItemType;
import com.ixroto.kandy.api.utils.KandyLog;
import com.ixroto.kandy.core.services.chat.model.KandyChatMimeUtils;
import com.ixroto.kandy.core.services.storage.KandyCloudStorageService;
import com.ixroto.kandy.port.network.IKandyConnectivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

@SuppressWarnings({ "deprecation", "ucd" })
public abstract class KandyHttpClientWrapper {

	private String mBody;
	protected URL mURL = null;
	private HashMap<String, String> mRequestHeaders;

	private String mHttpMethod = null;
	// Read timeout in milliseconds, passed to setSoTimeout on every excecute; it defaults to
	// TIMEOUT_SOCKET and is changed only through setSocketTimeout.
	private int mTimeout = TIMEOUT_SOCKET;
	// When false, both excecute overloads skip their Wi-Fi gating and always send the request.
	private boolean mIsCheckWifiOnly = true;

	// The response fields below are written by excecute and never cleared, so a call that returns
	// early or gets no entity leaves earlier values in place.
	private String mResponseBody;
	protected int mResponseCode;
	private String mResponseReason;
	private InputStream mFileInputStream;
	private long mContentLength;
	// Set true only when excecute hands the response stream to mFileInputStream instead of reading
	// it into mResponseBody.
	private boolean isKandyFileMessage = false;

	/**
	 * used when executing a POST with multipart entities
	 */
	private HttpEntity mMultipartEntity = null;

	private static final String TAG = KandyHttpClientWrapper.class
			.getSimpleName();

	public static final int TIMEOUT_SOCKET = 30000;

	// Connect timeout in milliseconds; unlike the read timeout it has no setter and is applied
	// unchanged on every request.
	public static final int TIMEOUT_CONNECTION = 3000;

	public static final int SC_OK = 200;

	public static final int SC_CREATED = 201;

	public static final int SC_NO_CONTENT = 204;

	public static final int SC_REQUEST_TIMEOUT = 408;

	public static final int SC_CONFLICT = 409;

	// These three codes are never sent by a server here; excecute assigns them in its catch blocks
	// so callers can tell a local failure from an HTTP status.
	public static final int SC_SSL_COCKET_EXCEPTION = 1410;
	public static final int SC_PROTOCOL_EXCEPTION = 1409;
	public static final int SC_IO_EXCEPTION = 1408;
	public static final int SC_INTERNAL_SERVER_ERROR = 500;
	

	public KandyHttpClientWrapper() {

	}

	public KandyHttpClientWrapper(String aBaseUrl, String aUrl) {
		try {
			mURL = new URL(aBaseUrl + File.separator + aUrl);
		} catch (MalformedURLException mue) {
			throw new IllegalArgumentException(
					"you must set url before calling execute "
							+ mue.getLocalizedMessage());
		}
	}

	public void addHeader(String aKey, String aValue) {
		// The map is created lazily, so getting no headers means mRequestHeaders stays null and
		// excecute skips the header loop. A repeated key keeps only its last value.
		if (mRequestHeaders == null) {
			mRequestHeaders = new HashMap<String, String>();
		}
		mRequestHeaders.put(aKey, aValue);
	}

	public void setUrl(String aUrl) {
		try {
			mURL = new URL(aUrl);
			// The URL is rebuilt only when it has an explicit port, from protocol, the host before
			// any ':', port and getFile(). getFile() keeps the path and query but not the
			// fragment.
			if (mURL.getPort() > 0) {
				mURL = new URL(mURL.getProtocol(), mURL.getHost().split(":")[0],
						mURL.getPort(), mURL.getFile());
			}
		} catch (final MalformedURLException e) {
			// On a malformed URL the error is only logged, and mURL keeps whatever value it had
			// before this call.
			KandyLog.e(TAG, "setUrl:  " + e.getLocalizedMessage(), e);

		}
	}

	public void disableWifiOnlyCheck() {
		mIsCheckWifiOnly = false;
	}

	public void excecute() throws IllegalArgumentException, IOException {
		excecute(false);
	}

	public void excecute(boolean ignoreCertificate)	throws IllegalArgumentException, IOException {
		
		// A signed-up user is checked against isWifiOnly, anyone else against
		// isWifiOnlyOnRegistration. Example: not on Wi-Fi with a Wi-Fi-only policy and checking
		// enabled, the method returns without sending, and a fresh instance still reports response
		// code 0.
		boolean isWifiOnly = isUserSignup() ? isWifiOnly() : isWifiOnlyOnRegistration();
		boolean isConnectedThruWifi = isConnectedThruWifi();

		boolean isAllowFailWifiOnly = (!isConnectedThruWifi && isWifiOnly);
		if (mIsCheckWifiOnly && isAllowFailWifiOnly){
			KandyLog.d(TAG, "excecute:  wifi is not activated and valid ! returning");
			return;
		}
		KandyLog.d(TAG, "excecute:  url:" + (mURL == null ? null : mURL.getPath()));
		// This check runs after the Wi-Fi gate, so a null URL is reported only when the request
		// would otherwise be sent.
		if (mURL == null) {
			throw new IllegalArgumentException("you must set url before calling execute");
		}
		HttpRequestBase httpRequest = null;
		DefaultHttpClient defaultHttpClient;

		if (ignoreCertificate) {
			defaultHttpClient = getDefaultHttpClientIgnoreCertificate();
		} else {
			defaultHttpClient = new DefaultHttpClient();
		}

		// Set the connection and read timeout values
		final HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, mTimeout);
		// The params object replaces the client's whole parameter set, so the timeouts apply to
		// both the default client and the one built by getDefaultHttpClientIgnoreCertificate.
		defaultHttpClient.setParams(httpParameters);

		// A method that was never set is treated as GET here, although isMethodGET requires an
		// explicit GET.
		if (mHttpMethod == null
				|| mHttpMethod.equalsIgnoreCase("GET")) {
			httpRequest = new HttpGet(mURL.toString());

		} else if (mHttpMethod.equalsIgnoreCase("POST")) {
			httpRequest = new HttpPost(mURL.toString());
			if (mMultipartEntity != null) {
				((HttpPost) httpRequest).setEntity(mMultipartEntity);
			}
			// If a multipart entity and a non-empty body are both set, this second setEntity
			// replaces the multipart entity and only the body string is sent.
			if ((mBody != null) && (mBody.length() > 0)) {
				try {
					((HttpPost) httpRequest).setEntity(new StringEntity(mBody,HTTP.UTF_8));
				} catch (final java.nio.charset.UnsupportedCharsetException e) {
					KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				}
				KandyLog.d(TAG, "excecute:  body:" + mBody);
			}

		} else if (mHttpMethod.equalsIgnoreCase("PUT")) {

			httpRequest = new HttpPut(mURL.toString());
			if ((mBody != null) && (mBody.length() > 0)) {
				try {
					((HttpPut) httpRequest).setEntity(new StringEntity(mBody,HTTP.UTF_8));
				} catch (final java.nio.charset.UnsupportedCharsetException e) {
					KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
				}
				KandyLog.d(TAG, "excecute:  body:" + mBody);
			}
		}// Add the DELETE method.
		else if (mHttpMethod.equalsIgnoreCase("DELETE")) {
			httpRequest = new HttpDelete(mURL.toString());
		} else {
			throw new IllegalArgumentException("HttpClientWrapper - currntly only support for GET and POST");
		}
		// Headers are copied in HashMap iteration order, which is unspecified.
		if (mRequestHeaders != null) {
			Iterator<String> iter = mRequestHeaders.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				httpRequest.addHeader(key, mRequestHeaders.get(key));
			}
		}

		// Only these exceptions are turned into synthetic codes. Any other IOException from
		// execute or opening the body goes to the caller.
		try {

			HttpResponse httpResponse = defaultHttpClient.execute(httpRequest);
			final HttpEntity entity = httpResponse.getEntity();

			mResponseCode = httpResponse.getStatusLine().getStatusCode();
			mResponseReason = httpResponse.getStatusLine().getReasonPhrase();

			KandyLog.d(TAG, "excecute:  ResponseCode:" + mResponseCode + " mResponseReason:" + mResponseReason);

			if (entity != null) {
				InputStream instream = entity.getContent();
				// A file-type response keeps its stream open for the caller to read and close.
				// getContentLength returns a negative value when the length is unknown.
				if (isKandyFileMessageResponse(entity)) {
					isKandyFileMessage = true;
					mFileInputStream = instream;
					mContentLength = entity.getContentLength();
				} else {
					// Reading the body consumes and closes the stream. A read failure surfaces as
					// IllegalStateException and becomes SC_IO_EXCEPTION below.
					mResponseBody = convertStreamToString(instream);
					KandyLog.d(TAG, "excecute:  ResponseBody length:" + mResponseBody.length());
				}
			}
		} catch (final SSLPeerUnverifiedException e) {
			KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
			mResponseCode = SC_SSL_COCKET_EXCEPTION;
			mResponseReason = e.getLocalizedMessage();
		} catch (final ClientProtocolException e) {
			KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
			mResponseCode = SC_PROTOCOL_EXCEPTION;
			mResponseReason = e.getLocalizedMessage();
			e.printStackTrace();
		} catch (IllegalStateException e) {
			KandyLog.e(TAG, "excecute:  " + e.getLocalizedMessage(), e);
			mResponseCode = SC_IO_EXCEPTION;
			mResponseReason = e.getLocalizedMessage();
			e.printStackTrace();
		}
	}

	public void excecute(boolean ignoreCertificate, String wifiOnlyconfigParam)	throws IllegalArgumentException, IOException {
		
		// The policy check for the given parameter runs first; when it passes, the delegated call
		// still applies its own Wi-Fi gate.
		if (mIsCheckWifiOnly && !isWifiOnlyActivatedAndValid(wifiOnlyconfigParam)) {
			KandyLog.d(TAG, "excecute:  wifi is not activated and valid ! returning");
			return;
		}
		
		excecute(ignoreCertificate);
	}

	private DefaultHttpClient getDefaultHttpClientIgnoreCertificate() {
		// The browser-compatible verifier accepts a host name that matches any subject name, with
		// a wildcard allowed to cover one or more leading labels.
		X509HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

		DefaultHttpClient client = new DefaultHttpClient();
		SchemeRegistry registry = new SchemeRegistry();
		SSLSocketFactory socketFactory;
		try {

			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with null creates an empty trust store, which only feeds the superclass
			// constructor; sockets come from the inner sslContext instead.
			trustStore.load(null, null);

			socketFactory = new MySSLSocketFactory(trustStore);
			socketFactory.setHostnameVerifier(hostnameVerifier);
			// URLs without an explicit port report -1, which a Scheme rejects
			int port = mURL.getPort() > 0 ? mURL.getPort() : mURL.getDefaultPort();
			registry.register(new Scheme("https", socketFactory, port));
		} catch (Exception e) {
			KandyLog.e(TAG, "getDefaultHttpClientIgnoreCertificate: " + e.getLocalizedMessage(), e);
		}

		SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
		DefaultHttpClient sslClient = new DefaultHttpClient(mgr, client.getParams());

		return sslClient;
	}

	// A non-static inner class, so it can only be created through an instance of the wrapper, as
	// getDefaultHttpClientIgnoreCertificate does.
	public class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			// Passing nulls makes the TLS context use the platform's default key managers, trust
			// managers and random source.
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host,	port, autoClose);
			// The host name is checked on the layered socket after it is created, and a mismatch
			// surfaces as an IOException from the verifier.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	// Decodes with the platform default charset, because the InputStreamReader is built without a
	// charset.
	private String convertStreamToString(java.io.InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// Every line, the last included, gets a '\n'. "a\r\nb" becomes "a\nb\n". A read
				// error throws IllegalStateException instead of returning a partial body.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			// The finally block closes the reader and the stream before the IllegalStateException
			// reaches excecute.
			e.printStackTrace();
			throw new IllegalStateException(e.getLocalizedMessage(), e);
		} finally {
			try {
				reader.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	public String getmResponseBody() {
		return mResponseBody;
	}

	public int getmResponseCode() {
		return mResponseCode;
	}

	public String getmResponseReason() {
		return mResponseReason;
	}

	private boolean isContentManagerURL() {
		// The check is a substring match on the full URL text, so the download path can appear
		// anywhere in it, query included.
		return mURL != null
				&& mURL.toString().contains(
						KandyCloudStorageService.DOWNLOAD_PATH);
	}

	private boolean isKandyFileMessageResponse(HttpEntity httpRespnseEntity) {
		boolean isKandyMessageResponse = false;
		// Only explicit GET requests to the storage download path are considered, and any other
		// response is read as text.
		if (isContentManagerURL() && isMethodGET()) {

			Header contentTypeHeader = httpRespnseEntity.getContentType();
			if (contentTypeHeader != null) {
				String contentValue = contentTypeHeader.getValue();
				if (contentValue != null) {
					KandyMessageMediaItemType messageMediaTypeModel = null;
					try {
						// The Content-Type value is first tried as an enum constant name, so
						// "image" maps to IMAGE. Anything that is not a constant name falls back
						// to the MIME mapping in KandyChatMimeUtils.
						messageMediaTypeModel = KandyMessageMediaItemType
								.valueOf(contentValue
										.toUpperCase(Locale.ENGLISH));
					} catch (IllegalArgumentException iae) {
						messageMediaTypeModel = KandyChatMimeUtils
								.getMessageDataTypeFromMIME(contentValue);
					}
					// Only the five media types listed here mark the response as a file message;
					// any other result, including null, keeps it as text.
					if (contentValue != null
							&& (messageMediaTypeModel == KandyMessageMediaItemType.IMAGE
									|| messageMediaTypeModel == KandyMessageMediaItemType.VIDEO
									|| messageMediaTypeModel == KandyMessageMediaItemType.AUDIO
									|| messageMediaTypeModel == KandyMessageMediaItemType.CONTACT || messageMediaTypeModel == KandyMessageMediaItemType.FILE)) {
						isKandyMessageResponse = true;
					}
				}
			}

		}
		return isKandyMessageResponse;
	}

	private boolean isMethodGET() {
		return ((mHttpMethod != null) && (mHttpMethod.equalsIgnoreCase("GET")));
	}

	/**
	 * Set the HttpEntity field. Used for setting a MultipartEntity
	 * 
	 * @param httpEntity
	 */
	public void setHttpEntityForMultipart(HttpEntity httpEntity) {
		mMultipartEntity = httpEntity;
	}

	public void setBody(String aBody) {
		mBody = aBody;
	}

	public void setHttpMethod(IKandyConnectivity.HttpMethod aHttpMethod) {
		// The enum's string form is stored and later matched without regard to case against GET,
		// POST, PUT and DELETE. Any other value makes excecute throw IllegalArgumentException.
		mHttpMethod = aHttpMethod.toString();
	}

	/**
	 * Set timeout in milliseconds for reading from a socket. This is an absolute value for socket read timeout. meaning, for example, if set timeout to 5000, for the duration of
	 * receiving the data from the connected socket, read operation will be blocked absolute for 5 second. 0 in milliseconds represent the infinite timeout
	 * 
	 * @param aTimeout
	 */

	public void setSocketTimeout(int aTimeout) {
		mTimeout = aTimeout;
	}

	public long getContentLength() {
		return mContentLength;
	}

	public InputStream getResponseFileInputStream() {
		return mFileInputStream;
	}

	public boolean isKandyFileMessage() {
		return isKandyFileMessage;
	}

	// Together with isWifiOnly and isWifiOnlyOnRegistration, this decides which Wi-Fi policy
	// excecute(boolean) applies.
	public abstract boolean isUserSignup();

	// Queried on every excecute(boolean) call, even when the Wi-Fi check is disabled.
	public abstract boolean isConnectedThruWifi();

	public abstract boolean isWifiOnly();

	public abstract boolean isWifiOnlyOnRegistration();

	// Used only by the two-argument excecute overload to decide whether to send at all.
	public abstract boolean isWifiOnlyActivatedAndValid(
			String wifiOnlyconfigParam);

}
