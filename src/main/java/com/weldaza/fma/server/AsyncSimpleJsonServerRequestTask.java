package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Generic Async request task to be used if the call to the server is not a SOAP request.
 * We assume that the received content from the server is JSON
 * Extend this class and implement the parseResponse method to parse easily the response
 * in the json format. Also no operations needs to be done on the received string
 */

public abstract class AsyncSimpleJsonServerRequestTask<R> extends AsyncServerRequestTask<String, R> {
    private static final String TAG = AsyncSimpleJsonServerRequestTask.class.getSimpleName();

    /**
     * Creates a new simple not cacheable json server request task
     *
     * @param tag the .Async request tag
     * @param relativeApiMethodUri the relative api method Uri. Base URI at the begin sever address will be also added
     * @param uriParams the list of uri parameter
     */

    public AsyncSimpleJsonServerRequestTask(String tag, String relativeApiMethodUri, List<NameValuePair> uriParams) {
        this(tag, relativeApiMethodUri, uriParams, false);

    }

    /**
     * Creates a new simple cacheable json server request task
     *
     * @param tag the .Async request tag
     * @param relativeApiMethodUri the relative api method Uri. Base URI at the beginning sever address will be also added
     * @param uriParams the list of uri parameter
     * @param cacheEnable to to enable request task cache
     */

    public AsyncSimpleJsonServerRequestTask(String tag, String relativeApiMethodUri, List<NameValuePair> uriParams,
                                      boolean cacheEnable) {
        // The full URI is built once here and reused as the request parameter for every execution.
        super(tag, buildFullUri(relativeApiMethodUri, uriParams), cacheEnable);
    }

    @Override
    protected R executeServerRequest(String uri) throws Exception {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "request uri= " + uri);
        }
        long initialTime = SystemClock.uptimeMillis();
        JSONObject jsonObject = HttpUtil.executeHttpGetJSONObjectRequest(uri);
        // Runs before parsing, so parseResponse only sees JSON that passed the error check.
        JsonUtil.throwExceptionIfError(jsonObject);
        R response = parseResponse(jsonObject);
        // Logged on every request regardless of the debug flag.
        Log.d(TAG, "request completed in " + (SystemClock.uptimeMillis() - initialTime) + " millisec, uri= " + uri);
        if (LogConstants.DEBUG_PARSER) {
            Log.d(TAG, "parsed response= " + response);
        }
        return response;
    }

    /**
     * Mutates the caller's list by appending format=json; passing the same list twice adds the
     * pair twice, and an unmodifiable list would throw.
     */
    private static String buildFullUri(String realtiveApiMethodUri, List<NameValuePair> uriParams) {
        // A null parameter list becomes a list holding only the format pair.
        if (uriParams == null) {
            uriParams = new ArrayList<NameValuePair>();
        }
        uriParams.add(new BasicNameValuePair("format", "json"));
        return HttpUtil.buildFullUri(ApplicationConstants.BASE_JSON_SERVER_URI, realtiveApiMethodUri, uriParams);
    }

    /**
     * Called to parse the content in JSON format
     *
     * @param jsonContent the  content in the json format
     * @return the object resulted from parsing the json content
     */
    protected abstract R parseResponse(JSONObject jsonContent);
}
