/*
 * Checks two rules of the helper library under Robolectric. Tasks submitted one after another to a
 * single SAsyncTask must each run exactly once. SAdStrategy must let an ad pass when none has been
 * recorded, or when the last one is older than the minimum interval given to setup.
 */
package com.velsadex.slib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsadex.slib.core.SAsyncTask;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.strategy.SAdStrategy;
import com.velsadex.slib.utils.SDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicIntegerArray;

/** Rules of the helper library's core: each submitted task runs once, and the gap between ads. */
@RunWith(RobolectricTestRunner.class)
public class SlibRulesTest {

    @Test
    public void tasksSubmittedOneAfterAnotherEachRunOnce() throws Exception {
        final int n = 10;
        final AtomicIntegerArray runs = new AtomicIntegerArray(n);
        // The latch waits for all ten runs, and the per-index counters then catch any task that
        // ran twice or never ran.
        final CountDownLatch ran = new CountDownLatch(n);
        SAsyncTask task = new SAsyncTask(new SAsyncTask.Callback() {
            @Override
            public void done() {
            }
        });
        for (int i = 0; i < n; i++) {
            final int k = i;
            task.submit(() -> {
                runs.incrementAndGet(k);
                ran.countDown();
            });
        }
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < n; i++) assertEquals("task " + i, 1, runs.get(i));
    }

    @Test
    public void adsPassOnlyOutsideTheMinimumInterval() {
        SAdStrategy.setup(900);
        // No ad shown yet.
        assertTrue(SAdStrategy.pass());
        // Writes the last-ad time straight into the shared preferences under the key the strategy
        // reads. 60 before now falls inside the 900 passed to setup, and 901 before now falls just
        // outside it.
        lastAdAt(SDateTime.getEpochTime() - 60);
        assertFalse(SAdStrategy.pass());
        lastAdAt(SDateTime.getEpochTime() - 901);
        assertTrue(SAdStrategy.pass());
    }

    private static void lastAdAt(int epoch) {
        SConfigsBase.sSp.edit().putInt("SLIB_LAST_SHOW_AD_TIME", epoch).commit();
    }
}
