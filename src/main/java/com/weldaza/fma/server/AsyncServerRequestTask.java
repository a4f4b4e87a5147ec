package com.weldaza.fma.server;

import android.os.AsyncTask;
import android.util.Log;

import com.weldaza.fma.constants.LogConstants;

import java.util.LinkedList;

/**
 * <p> A base abstract class for the async requests </p>
 * Extend this class to create a new request task
 */
public abstract class AsyncServerRequestTask<P, R> {
    private static final String TAG = AsyncServerRequestTask.class.getSimpleName();

    public static final int RESPONSE_FROM_CACHE = 0x1;
    public static final int RESPONSE_FROM_SERVER = 0x1 << 1;
    /**
     * Equals RESPONSE_FROM_CACHE | RESPONSE_FROM_SERVER, so both bits are set when a cached answer
     * is delivered and a server call is also started.
     */
    public static final int REPONSE_FROM_CACHE_WAITING_SERVER = 0x3;

    /**
     * Durations are in milliseconds: 60 * 1000 is one minute of freshness after each successful
     * response.
     */
    private static final long DEFAULT_CACHE_DURATION = 60 * 1000;
    /**
     * Fifteen minutes past expiry during which a stale cached response is still handed out while a
     * refresh runs, e.g. expiry at t=60000 keeps serving until t=960000.
     */
    private static final long EXTRA_CACHE_DURATION = 15 * 60 * 1000;

    private String tag;
    private P param;
    private boolean cacheEnable;

    private long cacheExpirationTime;
    private R cachedResponse;
    /**
     * Non-null only while a background request is running; it is what makes concurrent execute
     * calls share one request.
     */
    private InternalRequestTask internalRequestTask;
    /**
     * Listeners waiting for the running request; they are notified once and then cleared.
     */
    private LinkedList<ServerRequestTaskListener<R>> listeners;

    /**
     * Constructs an async not cacheable request task with the given parameter and tag
     * @param tag the tag, used to identify an AsyncRequestTask
     * @param param the request parameter
     */
    public AsyncServerRequestTask(String tag, P param) {
        this(tag, param, false);
    }

    /**
     * Constructs an async cacheable request task with the given parameter and tag
     * @param tag the tag, used to identify an AsyncRequestTask
     * @param param the request parameter
     * @param cacheEnable the cache is enabled
     */

    public AsyncServerRequestTask(String tag, P param, boolean cacheEnable) {
        this.tag = tag;
        this.listeners = new LinkedList<ServerRequestTaskListener<R>>();
        this.param = param;
        this.cacheEnable = cacheEnable;
    }

    /**
     * Starts execution synchronously and returns when the execution complete.
     * This is a blocking call
     *
     * @return the object resulted from the request
     * @throws Exception
     */

    public R syncExecute() throws Exception {
        // Runs on the calling thread, bypassing cache, listeners and the running background task.
        return executeServerRequest(param);
    }

    /**
     * Starts async execution of the task if the task is not already running.
     * The listener will be also registered but notified only at the
     * completion of the running task
     *
     * @param listener the listener that should be notified after the request is processed
     *
     * @return RESPONSE_FROM_CACHE if the response is taken from the cache,
     *         REPONSE_FROM_CACHE_WAITING_SERVER if the response is taken from the cache
     *         while the cache is expired and the server is called to update the content.
     *         The task listener is still notified but with the cached response, not the
     *         real fresh response.
     *         RESPONSE_FROM_SERVER if there is a call to the server and the the response
     *         is taken from the server
     *
     * @throws NullPointerException if the ServerLisetener listener is null
     */

    public int execute(ServerRequestTaskListener<R> listener){
        return execute(listener, false);
    }

    /**
     * Starts async execution of the task if the task is not already running.
     * The listener will be also registered but notified only at the
     * completion of the running task
     *
     * @param listener the listener that should be notified after the request is processed
     * @param ignoreCache to ignore or not ignore the cached response
     * @return RESPONSE_FROM_CACHE if the response is taken from the cache,
     *         REPONSE_FROM_CACHE_WAITING_SERVER if the response is taken from the cache
     *         while the cache is expired and the server is called to update the content.
     *         The task listener is still notified but with the cached response not the
     *         real fresh response.
     *         RESPONSE_FROM_SERVER if there is a call to the server and the the response
     *         is taken from the server
     *
     * @throws NullPointerException if ServerLisetener the listener is null
     */

    public int execute(ServerRequestTaskListener<R> listener, boolean ignoreCache) {
        // Stays RESPONSE_FROM_CACHE only when a fresh cached response is delivered straight to the
        // listener.
        int result = RESPONSE_FROM_CACHE;
        if (listener == null) {
            throw new NullPointerException("The listener can not be null");
        }
        // Without the cache, a second caller joins the running request rather than starting
        // another.
        if (!isCacheEnable() || ignoreCache){
            if (internalRequestTask == null) {
                addListener(listener);
                internalRequestTask = new InternalRequestTask();
                internalRequestTask.execute(param);
            } else {
                addListener(listener);
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "The task is already running");
                }
            }
            result = RESPONSE_FROM_SERVER;
        } else {
            long currentTime = getCurrentTimeMillis();
            // Fresh cache: the listener is called synchronously before execute returns and is
            // never registered.
            if (getCachedResponse() != null && currentTime < cacheExpirationTime) {
                if (LogConstants.DEBUG) {
                    Log.d(TAG, "Cache has not expired, returning cached response");
                }
                listener.onServerRequestTaskComplete(getCachedResponse(), tag);
            } else {
                // The listener is registered before a refresh starts, so it also receives the
                // fresh response later, after any stale one below.
                addListener(listener);
                if (internalRequestTask == null) {
                    internalRequestTask = new InternalRequestTask();
                    internalRequestTask.execute(param);
                    // Checked with the same currentTime taken before the request started, so the
                    // stale window is measured from one instant.
                    if (getCachedResponse() != null && currentTime <
                            cacheExpirationTime + getExtraCacheDuration()) {
                        if (LogConstants.DEBUG) {
                            Log.d(TAG, "Cache has expired, but is not very old, returning " +
                                    "cached response while waiting for the new response");
                        }
                        listener.onServerRequestTaskComplete(getCachedResponse(), tag);
                        result = REPONSE_FROM_CACHE_WAITING_SERVER;
                    } else {
                        result = RESPONSE_FROM_SERVER;
                    }
                } else {
                    // A refresh is already running, so no stale response is delivered even if one
                    // is within the extra window.
                    result = RESPONSE_FROM_SERVER;
                }
            }
        }
        return result;
    }


    /**
     * Cancels the request and clear all the registered listeners
     */

    public void cancel() {
        if (internalRequestTask != null) {
            cancelInternalRequestTask();
        }
        // Listeners are cleared after cancelling, so none is notified of completion or error.
        listeners.clear();
    }

    /**
     * Un-registers the listener
     *
     * @param listener the listener to be removed
     */

    public void cancel(ServerRequestTaskListener<R> listener) {
        // Removing the last listener also cancels the running request.
        removeListener(listener);
    }

    /**
     * @return the task tag, used to identify the task if there are more running tasks at the same time.
     * Multiple request tasks can be identified if we use the same listener
     */

    public String getTag() {
        return tag;
    }

    /**
     * @return if the cache is enabled or not
     */

    public boolean isCacheEnable() {
        return cacheEnable;
    }

    protected void onServerRequestTaskComplete(R response) {
        if (LogConstants.DEBUG) {
            Log.d(TAG, "Task execution completed");
        }
        // Runs on the main thread via onPostExecute; the listener list must not be changed by a
        // listener during this loop.
        for (ServerRequestTaskListener<R> listener: listeners) {
            listener.onServerRequestTaskComplete(response, tag);
        }
        listeners.clear();
        // Cleared so the next execute starts a new request instead of joining a finished one.
        internalRequestTask = null;
        if (isCacheEnable()) {
            // Expiry is counted from completion time, not from when the request was started; a
            // null response is also stored, and the cache check treats it as missing.
            cacheExpirationTime = getCurrentTimeMillis() + getCacheDuration();
            setCachedResponse(response);
        }
    }

    /**
     * Errors leave any previous cached response and its expiry untouched.
     */
    protected void onServerRequestTaskError(Exception exception) {
        Log.w(TAG, exception);
        for (ServerRequestTaskListener<R> listener: listeners) {
            listener.onServerRequestTaskError(exception, tag);
        }
        listeners.clear();
        internalRequestTask = null;
    }

    protected void onServerRequestTaskCancelled() {
        //To be overwritten if needed
    }

    protected long getCacheDuration(){
        return DEFAULT_CACHE_DURATION;
    }

    protected R getCachedResponse() {
        return cachedResponse;
    }

    protected void setCachedResponse(R cachedResponse) {
        this.cachedResponse = cachedResponse;
    }

    protected long getExtraCacheDuration(){
        return EXTRA_CACHE_DURATION;
    }

    /**
     * Duplicates are skipped by equals, so one listener gets a single callback per request.
     */
    private void addListener(ServerRequestTaskListener<R> listener) {
        //Each listener is registered only once
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private void removeListener(ServerRequestTaskListener<R> listener) {
        if (listeners.remove(listener)) {
            // Only a successful removal can cancel, and only when nobody else is waiting.
            if (internalRequestTask != null && listeners.isEmpty()) {
                cancelInternalRequestTask();
            }
        }
    }

    private void cancelInternalRequestTask() {
        internalRequestTask.cancel(true);
        internalRequestTask = null;
    }

    private long getCurrentTimeMillis() {
        // Uses the monotonic nanosecond clock converted to milliseconds, so wall-clock changes do
        // not shift cache expiry; values are only meaningful as differences within one process.
        return System.nanoTime() / 1000000;
    }

    /**
     * Performs the request; called in background by execute and directly by syncExecute
     *
     * @param param the request parameter
     */
    protected abstract R executeServerRequest(P param) throws Exception;

    public interface ServerRequestTaskListener<R> {
        void onServerRequestTaskComplete(R response, String tag);
        void onServerRequestTaskError(Exception exception, String tag);
    }

    private class InternalRequestTask extends AsyncTask<P, Void, R> {

        private Exception exception;

        @Override
        protected R doInBackground(P... params) {
            R response = null;
            // Only the first parameter is used; execute always passes exactly one.
            P param = params[0];
            try {
                response = executeServerRequest(param);
            } catch (Exception e) {
                // The exception is kept and reported on the main thread in onPostExecute rather
                // than thrown off the worker thread.
                exception = e;
            }
            return response;
        }

        @Override
        protected void onPostExecute(R response){
            if (exception != null){
                onServerRequestTaskError(exception);
            } else {
                onServerRequestTaskComplete(response);
            }
        }

        @Override
        protected void onCancelled(){
            // After cancellation onPostExecute is not called, so listeners receive neither
            // completion nor error.
            onServerRequestTaskCancelled();
        }
    }
}
