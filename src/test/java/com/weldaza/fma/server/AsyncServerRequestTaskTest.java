package com.weldaza.fma.server;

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

    /** Answers "r1", "r2", ... (or throws when failNext is set), each call waiting for its gate. */
    private static class CountingTask extends AsyncServerRequestTask<String, String> {
        final AtomicInteger calls = new AtomicInteger();
        volatile CountDownLatch gate = new CountDownLatch(0);
        volatile boolean failNext;
        long cacheDuration = 60000;

        CountingTask(boolean cache) {
            super("tag", "param", cache);
        }

        @Override
        protected String executeServerRequest(String param) throws Exception {
            gate.await(5, TimeUnit.SECONDS);
            int n = calls.incrementAndGet();
            if (failNext) {
                throw new IllegalStateException("boom");
            }
            return "r" + n;
        }

        @Override
        protected long getCacheDuration() {
            return cacheDuration;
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
            heard.add("error:" + exception.getMessage());
        }
    }

    private static void waitFor(Recorder recorder, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (recorder.heard.size() < count && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void cacheIsServedFreshThenStaleWhileRefreshingAndKeptOnError() throws Exception {
        CountingTask task = new CountingTask(true);
        Recorder first = new Recorder();
        assertEquals(AsyncServerRequestTask.RESPONSE_FROM_SERVER, task.execute(first));
        waitFor(first, 1);
        assertEquals("[r1]", first.heard.toString());

        Recorder fresh = new Recorder();
        assertEquals(AsyncServerRequestTask.RESPONSE_FROM_CACHE, task.execute(fresh));
        assertEquals("[r1]", fresh.heard.toString());
        assertEquals(1, task.calls.get());

        // expired, but inside the extra window: the old answer at once, the new one when it comes
        CountingTask expiring = new CountingTask(true);
        expiring.cacheDuration = -1;
        Recorder warmUp = new Recorder();
        expiring.execute(warmUp);
        waitFor(warmUp, 1);
        Recorder stale = new Recorder();
        assertEquals(AsyncServerRequestTask.REPONSE_FROM_CACHE_WAITING_SERVER, expiring.execute(stale));
        waitFor(stale, 2);
        assertEquals("[r1, r2]", stale.heard.toString());

        // an error reaches the listener and the cached answer stays
        expiring.failNext = true;
        Recorder failing = new Recorder();
        expiring.execute(failing);
        waitFor(failing, 2);
        assertEquals("[r2, error:boom]", failing.heard.toString());
        expiring.failNext = false;
        Recorder after = new Recorder();
        expiring.execute(after);
        waitFor(after, 2);
        assertEquals("[r2, r4]", after.heard.toString());
    }

    @Test
    public void secondExecuteJoinsTheRunningRequestAndCancelSilencesListeners() throws Exception {
        CountingTask task = new CountingTask(false);
        task.gate = new CountDownLatch(1);
        Recorder a = new Recorder();
        Recorder b = new Recorder();
        task.execute(a);
        task.execute(b);
        task.execute(a);
        task.gate.countDown();
        waitFor(b, 1);
        waitFor(a, 1);
        assertEquals("[r1]", a.heard.toString());
        assertEquals("[r1]", b.heard.toString());
        assertEquals(1, task.calls.get());

        task.gate = new CountDownLatch(1);
        Recorder cancelled = new Recorder();
        task.execute(cancelled);
        task.cancel();
        task.gate.countDown();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.heard.isEmpty());
    }
}
