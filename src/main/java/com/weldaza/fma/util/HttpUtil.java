/*
 * Sends HTTP and SOAP requests through one lazily built, shared Apache DefaultHttpClient and
 * returns response bodies as text, JSON or a Reader. The JSON helpers funnel into
 * executeHttpGetRequest, which picks POST with form parameters or GET, sets or clears the client's
 * credentials, switches the https scheme in the shared registry between the EngageSocketFactory
 * scheme and the default one by host, executes, and reads the body line by line.
 * executeHttpSoapRequest always uses the EngageSocketFactory scheme and hands back a Reader over
 * the body. Because credentials and the https scheme live on the single client, the request
 * methods that change them are synchronized on the class. buildFullUri and logBigString are
 * standalone helpers for query strings and chunked logging.
 */
package com.weldaza.fma.util;

import android.os.Build;
import android.util.Log;

import com.weldaza.fma.Application;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.server.security.EngageSocketFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP Utility operations
 */
public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();
	private static final int CONNECTION_TIMEOUT = 20 * 1000; // 20 seconds
																// timeout
	private static final int SO_TIMEOUT = 20 * 1000;
	/**
	 * Socket buffer size in bytes, passed to HttpConnectionParams when the client is built.
	 */
	private static final int SOCKET_BUFFER_SIZE = 8192;
	/**
	 * Chunk size in characters used by logBigString when splitting a long string across several
	 * log calls.
	 */
	private static final int MAX_LENGTH = 4000;

	/**
	 * Not final; only when this and LogConstants.DEBUG are both true does executeHttpSoapRequest
	 * buffer the whole SOAP body so it can be logged.
	 */
	private static boolean ENABLE_SOAP_RESPONSE_DEBUG = true;

	/* public constants */
	public static final int HTTP_OK = 200;
	public static final String UTF_8 = "UTF-8";
	/**
	 * Built once on the first getHttpClient call; if assigned before that call, the assigned value
	 * is used as-is for the client.
	 */
	public static String USER_AGENT;
	/** The system line separator this device uses. */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Both schemes are created by createHttpClient and swapped into the shared registry's "https"
     * slot per request; they stay null until the client exists.
     */
    private static Scheme noPinningScheme;
    private static Scheme pinningScheme;

	/**
	 * Created once and reused by every request, so its credentials provider and scheme registry
	 * are shared state across all callers.
	 */
	public static DefaultHttpClient httpClient;

	/**
	 * Builds the client only on the first call; every call then rewrites the credentials, so
	 * whatever the last caller passed applies to the next request made with the client.
	 */
	protected synchronized static HttpClient getHttpClient(String username, String password) throws KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		if (httpClient == null) {
			if (USER_AGENT == null) {
				// Takes the third dot-separated segment of the package name, e.g. "a.b.c" gives
				// "c"; a name with fewer than three segments throws
				// ArrayIndexOutOfBoundsException.
				String appName = Application.PACKAGE_NAME.split("\\.")[2];
				String appVersion = String.format("%1$s Build %2$d",
					Application.APP_VERSION,
					Application.APP_VERSION_NUMBER);
				String androidVersion = Build.VERSION.RELEASE;
				String userLang = Application.LOCALE;
				String deviceModel = getDeviceName();

				// Yields e.g. "c/1.2 Build 34 (Linux; Android 9; en; Maker Z) Mobile FMA" for app
				// version 1.2, build 34, Android 9, locale "en" and device "Maker Z".
				String USER_AGENT_TEMPLATE = "%s/%s (Linux; Android %s; %s; %s) Mobile FMA";
				USER_AGENT = String.format(USER_AGENT_TEMPLATE, appName, appVersion, androidVersion, userLang, deviceModel);
			}

            httpClient = createHttpClient(USER_AGENT);
            if (LogConstants.DEBUG) Log.d(TAG, "httpClient.getParams()=" + toString(httpClient.getParams()));
            if (LogConstants.DEBUG) Log.d(TAG, "httpClient.getConnectionManager()=" + httpClient.getConnectionManager());
        }

		// Credentials are only set when both values are non-null; the AuthScope matches any host
		// and port.
		if (username != null && password != null) {
			httpClient.getCredentialsProvider().setCredentials(new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT), new UsernamePasswordCredentials(username, password));
		} else {
			// Clearing here stops credentials from an earlier caller being sent with an
			// unauthenticated request.
			httpClient.getCredentialsProvider().clear();
		}

		return httpClient;
	}
	
	/**
	 * Avoids repeating the maker: manufacturer "Maker" with model "Maker Z" gives
	 * capitalize("Maker Z"), while model "Z" gives capitalize("Maker") + " Z".
	 */
	public static String getDeviceName() {
	  String manufacturer = Build.MANUFACTURER;
	  String model = Build.MODEL;
	  if (model.startsWith(manufacturer)) {
	    return StringUtil.capitalize(model);
	  } else {
	    return StringUtil.capitalize(manufacturer) + " " + model;
	  }
	}

	protected static int getResponseCode(HttpResponse httpResponse) {
		return httpResponse.getStatusLine().getStatusCode();
	}

	/**
	 * Convenience overloads chain down to the five-argument version, using GET, no form parameters
	 * and, here, no credentials.
	 */
	public static JSONObject executeHttpGetJSONObjectRequest(final String uri) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		return executeHttpGetJSONObjectRequest(uri, null, null);
	}

	public static JSONObject executeHttpGetJSONObjectRequest(final String uri, final String username, final String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		return executeHttpGetJSONObjectRequest(uri, "GET", new ArrayList<NameValuePair>(), username, password);
	}

	public static JSONObject executeHttpGetJSONObjectRequest(final String uri, final String method, final List<NameValuePair> parameters, final String username, final String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		if (LogConstants.DEBUG) Log.d(TAG, "request starting for uri: " + uri);
		final String responseText = executeHttpGetRequest(uri, method, parameters, username, password);
		if (LogConstants.DEBUG) Log.d(TAG, "request completed for uri: " + uri);
		if (LogConstants.DEBUG) Log.d(TAG, "response: " + responseText);

		// Any body that is not a JSON object makes the JSONObject constructor throw JSONException.
		return new JSONObject(responseText);
	}

	public static Object executeHttpGetJSONRequest(final String uri) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		return executeHttpGetJSONRequest(uri, null, null);
	}

	public static Object executeHttpGetJSONRequest(final String uri, final String username, final String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		return executeHttpGetJSONRequest(uri, "GET", username, password);
	}

	public static Object executeHttpGetJSONRequest(final String uri, final String method, final String username, final String password) throws IllegalStateException, IOException, JSONException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		final String responseText = executeHttpGetRequest(uri, method, new ArrayList<NameValuePair>(), username, password);

		final Object response;
		// Only a body whose first character is '[' is parsed as an array; "[1,2]" becomes a
		// JSONArray, while "{...}" or a body with leading whitespace goes to the JSONObject
		// branch.
		if (responseText.startsWith("[")) {
			response = new JSONArray(responseText);
			if (LogConstants.DEBUG) Log.d(TAG, "Debug: JSON Response= " + response);
		} else {
			response = new JSONObject(responseText);
			if (LogConstants.DEBUG) Log.d(TAG, "Debug: JSON Response= " + response);
		}

		return response;
	}

	/**
	 * The method name is matched case-insensitively, so "post" also posts; a null method throws
	 * NullPointerException.
	 */
	public static String executeHttpGetRequest(final String uri, final String method, final List<NameValuePair> parameters, final String username, final String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
		final String responseText;
		// Only POST sends the parameters, as a url-encoded form body; any other method is sent as
		// a GET and the parameters are dropped.
		if ("POST".equals(method.toUpperCase())) {
			HttpPost httpPost = new HttpPost(uri);
			httpPost.setEntity(new UrlEncodedFormEntity(parameters));
			responseText = executeHttpGetRequest(httpPost, username, password);
		} else {
			responseText = executeHttpGetRequest(uri, username, password);
		}

		return responseText;
	}

	public static String executeHttpGetRequest(final String uri, final String username, final String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        final HttpGet httpget = new HttpGet(uri);
		return executeHttpGetRequest(httpget, username, password);
	}

    // Synchronized, like getHttpClient: the shared client's credentials and https scheme stay as set until this request has run.
    public static synchronized String executeHttpGetRequest(HttpRequestBase httpget, final String username, final String password) throws IllegalStateException, IOException, KeyManagementException, UnrecoverableKeyException, NoSuchAlgorithmException, KeyStoreException {
        final HttpClient httpclient = getHttpClient(username, password);
        // A relative URI has no host, so it takes the default-scheme branch below.
        final String host = httpget.getURI().getHost();

        // Requests to the app's own servers go through the pinned HTTPS scheme, all others through the default one.
        final SchemeRegistry schemeRegistry = httpclient.getConnectionManager().getSchemeRegistry();
        if (host != null && (ApplicationConstants.BASE_JSON_SERVER_URI.contains(host) || ApplicationConstants.BASE_SOAP_SERVER_URI.contains(host))) {
            Scheme scheme = schemeRegistry.getScheme("https");
            // The registry is only changed when the other scheme is currently installed, so
            // consecutive requests to the same kind of host leave it as it is.
            if (scheme != pinningScheme) {
                schemeRegistry.unregister("https");
                schemeRegistry.register(pinningScheme);
            }
        } else {
            Scheme scheme = schemeRegistry.getScheme("https");
            if (scheme != noPinningScheme) {
                schemeRegistry.unregister("https");
                schemeRegistry.register(noPinningScheme);
            }
        }

        // Redirects are disabled in createHttpClient, so a 3xx reply comes back here and its body
        // is read like any other.
        final HttpResponse httpResponse = httpclient.execute(httpget);
        final HttpEntity entity = httpResponse.getEntity();
        // A response without an entity, such as one with no body, is reported by its status code;
        // status codes of responses that do have a body are not checked.
        if (entity == null) {
            int returnCode = getResponseCode(httpResponse);
            throw new IOException("Unexpected HTTP server response (response code=" + returnCode + ")");
        }

        BufferedReader reader = null;
        try {
            try {
                // No charset is passed, so the body is decoded with the platform default charset.
                reader = new BufferedReader(new InputStreamReader(entity.getContent()));
            } catch (RuntimeException ex) {
                // Aborting the request releases its connection before the exception propagates.
                httpget.abort();
                throw ex;
            }

            try {
                StringBuilder text = new StringBuilder();
                String line = null;
                // readLine drops each line ending and a LINE_SEPARATOR is appended instead, so
                // "a\r\nb" becomes "a" + separator + "b" + separator; an empty body gives "".
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                    text.append(LINE_SEPARATOR);
                }

                return text.toString();
            } catch (RuntimeException ex) {
                httpget.abort();
                throw ex;
            }
        } finally {
            // The reader is null when the content stream itself could not be opened, and there is
            // nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    Log.w(TAG, "Exception closing BufferedReader", ex);
                }
            }
        }
    }

	// Synchronized for the same reason as executeHttpGetRequest.
	public static synchronized Reader executeHttpSoapRequest(String soapServiceUri, String soapAction, String soapRequestMessage) throws Exception {
		if (LogConstants.DEBUG) Log.d(TAG, "SOAP request uri = " + soapServiceUri);
		if (LogConstants.DEBUG) Log.d(TAG, "SOAP request action = " + soapAction);
		if (LogConstants.DEBUG) Log.d(TAG, "SOAP request message = " + soapRequestMessage);

		// Passing null credentials clears any set by an earlier JSON request.
		HttpClient httpClient = getHttpClient(null, null);

        final SchemeRegistry schemeRegistry = httpClient.getConnectionManager().getSchemeRegistry();
        // SOAP calls always use the EngageSocketFactory scheme, whatever the host in
        // soapServiceUri.
        Scheme scheme = schemeRegistry.getScheme("https");
        if (scheme != pinningScheme) {
            schemeRegistry.unregister("https");
            schemeRegistry.register(pinningScheme);
        }

		HttpPost httpPost = new HttpPost(soapServiceUri);
		// The message is encoded as UTF-8 bytes to match the charset declared in the Content-Type
		// header.
		StringEntity stringEntity = new StringEntity(soapRequestMessage, UTF_8);
		stringEntity.setContentType("text/xml");
		httpPost.setEntity(stringEntity);
		httpPost.setHeader("Content-Type", "text/xml; charset=utf-8");
		httpPost.setHeader("SOAPAction", soapAction);
		httpPost.setHeader("authorization", "");

		HttpResponse httpResponse = httpClient.execute(httpPost);
		HttpEntity entity = httpResponse.getEntity();
		if (entity == null) {
			int returnCode = getResponseCode(httpResponse);
 			throw new IOException("Unexpected HTTP server response (response code=" + returnCode + ")");
		}

		Reader reader = null;
		try {
			// In debug mode the whole body is read into memory so it can be logged and still
			// returned through a StringReader.
			if (LogConstants.DEBUG && ENABLE_SOAP_RESPONSE_DEBUG) {
				final String responseText = EntityUtils.toString(entity, UTF_8);
				reader = new StringReader(responseText);
				if (LogConstants.DEBUG) Log.d(TAG, "SOAP response (" + (responseText != null ? responseText.length() : 0) + ") = ");
				HttpUtil.logBigString(responseText);
			} else {
				// Here the reader streams straight from the connection; the caller must read and
				// close it, and the connection stays in use until then, after this method has
				// already released its lock.
				reader = new BufferedReader(new InputStreamReader(entity.getContent(), UTF_8));
			}

			// Returning from inside the try means only exceptions raised while opening the body
			// abort the request.
			return reader;
		} catch (RuntimeException ex) {
			httpPost.abort();
			throw ex;
		}
	}

	/**
	 * Delegates with null credentials; the result is a plain string of base URL, relative path and
	 * query.
	 */
	public static String buildFullUri(String baseServerUrl, String relativeApiMethodUrl, List<NameValuePair> parameters) {
		return buildFullUri(baseServerUrl, null, null, relativeApiMethodUrl, parameters);
	}

	public static String buildFullUri(String baseServerUrl, String username, String password, String relativeApiMethodUrl, List<NameValuePair> parameters) {
		StringBuilder uriBuilder = new StringBuilder();
		uriBuilder.append(baseServerUrl);
		uriBuilder.append(relativeApiMethodUrl);

		// An empty or null list leaves the URI as base plus relative path.
		if (parameters != null && parameters.size() > 0) {
			boolean first = true;
			for (NameValuePair nv : parameters) {
				// The first pair gets '?' unless the relative path already has a query, then every
				// later pair gets '&'; e.g. "api/items" with q="a b" and n="1" gives
				// "api/items?q=a+b&n=1", and "api/items?x=1" gives "api/items?x=1&q=a+b&n=1".
				if (first && !relativeApiMethodUrl.contains("?")) {
					first = false;
					uriBuilder.append('?');
				} else {
					uriBuilder.append('&');
				}
				uriBuilder.append(nv.getName());
				uriBuilder.append('=');
				try {
					// Only values are URL-encoded, in form style with spaces becoming '+'; names
					// are appended unchanged.
					uriBuilder.append(URLEncoder.encode(nv.getValue(), UTF_8));
				} catch (UnsupportedEncodingException e) {
					new RuntimeException("Unexpected exception", e);
				}
			}
		}

		return uriBuilder.toString();
	}

	/**
	 * Used only for debug logging; with the values set in createHttpClient it gives
	 * "connectionTimeout=20000-soTimeout=20000userAgent=" followed by the agent, or "" for null
	 * params.
	 */
	private static String toString(HttpParams httpParams) {
		StringBuilder sb = new StringBuilder();
        if (httpParams != null) {
            sb.append("connectionTimeout=");
            sb.append(HttpConnectionParams.getConnectionTimeout(httpParams));
            sb.append("-");
            sb.append("soTimeout=");
            sb.append(HttpConnectionParams.getSoTimeout(httpParams));
            sb.append("userAgent=");
            sb.append(httpParams.getParameter(CoreProtocolPNames.USER_AGENT));
        }
		return sb.toString();
	}

    /**
     * Besides returning the client, this assigns both static https schemes, so it must run before
     * any request code reads pinningScheme or noPinningScheme.
     */
    private static DefaultHttpClient createHttpClient(String userAgent) throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, UnrecoverableKeyException {
        HttpParams params = new BasicHttpParams();

        // Configure the client.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Both timeouts are in milliseconds: 20 s to connect and 20 s of inactivity while waiting
        // for data.
        HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        HttpConnectionParams.setSocketBufferSize(params, SOCKET_BUFFER_SIZE);
        // With this off, a 3xx response is returned to the caller as-is.
        HttpClientParams.setRedirecting(params, false); // Do not follow redirects automatically.
        HttpProtocolParams.setUserAgent(params, userAgent);

        // Register the default port modes for HTTP and HTTPS.
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Plain http needs no swapping, so it is registered once on port 80 and never touched
        // again.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

        // Built on the library's default SSLSocketFactory; requests to hosts outside the base URIs
        // are switched to this one.
        noPinningScheme = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        // The keystore is loaded with null input, which initializes it empty.
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        try {
            // A failure here is logged and construction goes on with the keystore as it is.
            trustStore.load(null, null);
        } catch (CertificateException | IOException ex) {
            Log.e(TAG, "Trust Store", ex);
        }
        // The EngageSocketFactory wraps the keystore and accepts host names under the
        // browser-compatible rules.
        SSLSocketFactory sslSF = new EngageSocketFactory(trustStore);
        sslSF.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        // Registered first, so the client starts with this https scheme until a request swaps it
        // out.
        pinningScheme = new Scheme("https", sslSF, 443);
        schemeRegistry.register(pinningScheme);

        // Create a client with the appropriate configuration.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        // The thread-safe connection manager lets the one client serve requests from several
        // threads, pooling connections across them.
        return new DefaultHttpClient(manager, params);
    }

    /**
     * Logs a long string in MAX_LENGTH pieces; e.g. 9000 characters give pieces of 4000, 4000 and
     * 1000, while exactly 4000 characters give a single log call.
     */
    public static void logBigString(String ret) {
		String tmpRet = ret;
		if (ret != null) {
			// Each pass logs the leading 4000 characters and keeps the rest, so the loop ends once
			// at most MAX_LENGTH characters remain.
			while (tmpRet.length() > MAX_LENGTH){
				if (LogConstants.DEBUG) Log.d(TAG, tmpRet.substring(0, MAX_LENGTH));
				tmpRet = tmpRet.substring(MAX_LENGTH);
			}
		}
		// The remainder, or the whole string when it was short or null, is logged in this last
		// call.
		if (LogConstants.DEBUG) Log.d(TAG, tmpRet);
	}

}
