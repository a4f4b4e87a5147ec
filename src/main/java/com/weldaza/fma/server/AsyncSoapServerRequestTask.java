package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.HttpUtil;

import java.io.IOException;
import java.io.Reader;

/**
 * Generic Async request task to be used if the call to the server is a SOAP request.
 * We assume that the received content from the server is in XML.
 * Extend this class and implement the parseResponse method to parse easily the response as XML.
 */

public abstract class AsyncSoapServerRequestTask<P, R extends BaseMindBodyResponse> extends AsyncServerRequestTask<P, R>{
    private static final String TAG = AsyncSoapServerRequestTask.class.getSimpleName();

    private String serviceUrl;
    private String soapAction;
    private CredentialsManager credentialsManager;

    private boolean throwExceptionIfNoSuccess;

    /**
     * Creates a new simple not cacheable soap server request task
     *
     * @param tag the .Async request tag
     * @param relativeServiceUrl the relative service Uri. Base URI at the beginning sever address will be also added
     * @param soapAction the SOAP Action
     * @param credentialsManager the CredentialsManager instance
     */

    public AsyncSoapServerRequestTask(String tag, String relativeServiceUrl, String soapAction, CredentialsManager credentialsManager,
                                      P param) {
        this(tag, relativeServiceUrl, soapAction, credentialsManager, param, false);
    }

    /**
     * Creates a new simple cacheable soap server request task
     *
     * @param tag the .Async request tag
     * @param relativeServiceUrl the relative service Uri. Base URI at the beginning sever address will be also added
     * @param soapAction the SOAP Action
     * @param credentialsManager the CredentialsManager instance
     * @param cacheEnable to to enable request task cache
     */

    public AsyncSoapServerRequestTask(String tag, String relativeServiceUrl, String soapAction, CredentialsManager credentialsManager,
                                      P param, boolean cacheEnable) {
        super(tag, param, cacheEnable);
        // Plain string concatenation, so the relative URL must carry any separator the base lacks.
        this.serviceUrl = ApplicationConstants.BASE_SOAP_SERVER_URI + relativeServiceUrl;
        this.soapAction = soapAction;
        this.credentialsManager = credentialsManager;
        // On by default: a response whose isSuccess is false becomes an exception unless a
        // subclass turns this off.
        setThrowExceptionIfNoSuccess(true);
    }

    @Override
    protected R executeServerRequest(P param) throws Exception {
        long initialTime = SystemClock.uptimeMillis();
        if (LogConstants.DEBUG) {
            Log.d(TAG, "request soapAction= " + soapAction);
        }
        GymCredentials gymCredentials = credentialsManager.getGymCredentials();
        // Fetches gym info synchronously on the current thread, which is expected to fill in the
        // credentials; if they remain null, null is passed to buildSoapMessage.
        if (gymCredentials == null) {
            //Credentials not loaded yet, fetch the gym info first
            AsyncGetGymInfoRequest getContactRequest = new AsyncGetGymInfoRequest("GetGymInfo", credentialsManager.getGymId(), credentialsManager);
            // Any failure here propagates and aborts this request before the SOAP call.
            getContactRequest.syncExecute();
            gymCredentials = credentialsManager.getGymCredentials();
        }
        String soapMessage = buildSoapMessage(gymCredentials, param);
        Reader responseReader = null;
        R response;
        try {
            responseReader = HttpUtil.executeHttpSoapRequest(serviceUrl, soapAction, soapMessage);
            response= parseResponse(responseReader);
            if (LogConstants.DEBUG_PARSER) {
                Log.d(TAG, "parse response = " + response);
            }
            Log.d(TAG, "request completed in " + (SystemClock.uptimeMillis() - initialTime) +
                " millisec, soapAction= " + soapAction);
            // Runs inside the try so the reader is still closed when the check throws.
            throwExceptionIfError(response);
        } finally {
            // The reader is null when the HTTP call itself threw, so there is nothing to close.
            if (responseReader != null) {
                try {
                    responseReader.close();
                } catch (IOException e) {
                    // A close failure is only logged so it cannot replace the response or the
                    // original exception.
                    Log.w(TAG, "Exception closing Reader", e);
                }
            }
        }
        return response;
    }

    private void throwExceptionIfError(BaseMindBodyResponse response) throws ApplicationException {
        boolean unexpectedServerResponse = false;
        String errorCode = null;
        String errorMessage = null;
        // A null parse result is always an error, even when throwExceptionIfNoSuccess is off.
        if (response == null) {
            unexpectedServerResponse = true;
            errorCode = "MindBody.UnexpectedServerResponse";
            errorMessage = "Unexpected server response";
        } else if (isThrowExceptionIfNoSuccess() && !response.isSuccess()) {
            unexpectedServerResponse = true;
            errorCode = getDetailedErrorCode(response);
            errorMessage = getDetailedErrorMessage(response);
        }
        if (unexpectedServerResponse) {
            throw new ApplicationException("Error in response for action =" + soapAction, errorCode, errorMessage);
        }
    }

    protected String getDetailedErrorCode(BaseMindBodyResponse response) {
        // Error codes are prefixed "MindBody." followed by the response status.
        return "MindBody." + response.getStatus();
    }

    protected String getDetailedErrorMessage(BaseMindBodyResponse response) {
        return response.getMessage();
    }

    protected CredentialsManager getCredentialsManager() {
        return credentialsManager;
    }

    protected boolean isThrowExceptionIfNoSuccess() {
        return throwExceptionIfNoSuccess;
    }

    protected void setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess) {
        this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
    }

    /**
     * This method should be implemented where the SOAP message body need to be pass.
     * The implementation should have the corresponding call params and the xml password
     *
     * @param gymCredentials contains the SiteID, Content Language, Public Key and Signature
     * @param params the request parameter
     * @return the SOAP message to be sent
     */
    protected abstract String buildSoapMessage(GymCredentials gymCredentials, P params);

    /**
     * @param xmlContentReader content reader we parse in
     * @return R object to be passed into ServerRequestTaskListener.onServerRequestTaskComplete
     */
    protected abstract R parseResponse(Reader xmlContentReader) throws Exception;
}
