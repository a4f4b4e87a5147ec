/*
 * Checks how AsyncServerRequestTask shares one request among listeners and how cancel silences
 * them, using a subclass whose server call blocks on a latch and counts its calls. Executing while
 * a request is in flight adds the listener to it instead of calling the server again, and after
 * cancel no listener hears the result.
 */
package com.weldaza.fma.server;

import static com.weldaza.fma.views.CoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncServerRequestTaskTest {

    /** Answers "r1", "r2", ..., each call waiting for its gate. */
    private static class CountingTask extends AsyncServerRequestTask<String, String> {
        final AtomicInteger calls = new AtomicInteger();
        /**
         * volatile because the test thread swaps the latch while the request thread reads it; a
         * zero-count latch lets calls pass at once.
         */
        volatile CountDownLatch gate = new CountDownLatch(0);

        CountingTask() {
            super("tag", "param");
        }

        @Override
        protected String executeServerRequest(String param) throws Exception {
            // The timeout keeps a never-opened gate from hanging the test; await then just returns
            // false and the call goes on.
            gate.await(5, TimeUnit.SECONDS);
            return "r" + calls.incrementAndGet();
        }
    }

    private static class Recorder implements AsyncServerRequestTask.ServerRequestTaskListener<String> {
        final List<String> heard = new ArrayList<String>();

        @Override
        public void onServerRequestTaskComplete(String response, String tag) {
            heard.add(response);
        }

        @Override
        public void onServerRequestTaskError(Exception exception, String tag) {
            // Errors land in the same list, so an unexpected one shows up in the string
            // comparisons.
            heard.add("error:" + exception.getMessage());
        }
    }

    @Test
    public void secondExecuteJoinsTheRunningRequestAndCancelSilencesListeners() throws Exception {
        CountingTask task = new CountingTask();
        // With the gate shut the first call is still running when the next two execute calls
        // arrive.
        task.gate = new CountDownLatch(1);
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        task.execute(a);
        task.execute(b);
        task.execute(a);
        task.gate.countDown();
        waitFor(() -> !a.heard.isEmpty() && !b.heard.isEmpty());
        // Listener a was passed twice yet heard r1 only once.
        assertEquals("[r1]", a.heard.toString());
        assertEquals("[r1]", b.heard.toString());
        assertEquals(1, task.calls.get());

        task.gate = new CountDownLatch(1);
        Recorder cancelled = new Recorder();
        task.execute(cancelled);
        task.cancel();
        task.gate.countDown();
        // Sleeping lets the request finish and idling delivers any callback, so the empty list
        // shows nothing was reported.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.heard.isEmpty());
    }
}
