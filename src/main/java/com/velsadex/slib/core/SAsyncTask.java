/*
 * Runs a Runnable on a fresh background thread and reports completion on the main thread. The
 * worker wrapper posts MSG_ASYNC_RUN_OVER to a TaskHandler, which runs on the main looper because
 * it is an SHandler, and that handler calls Callback.done(). The handler holds the task only
 * weakly, so done() is skipped if the task has been collected by then. cancel() interrupts only
 * the most recent submission and always calls cancelled().
 */
package com.velsadex.slib.core;

import android.annotation.SuppressLint;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SAsyncTask {
    public static final boolean DEBUG = false;
    private static final String TAG = "SAsyncTask";

    /**
     * May be null; both the handler and cancel() check before calling it.
     */
    private final Callback mCallback;
    private static final int MSG_ASYNC_RUN_OVER = 1;

    public SAsyncTask(Callback callback) {
        mCallback = callback;
        mTaskHandler = new TaskHandler(this);
    }

    public abstract static class Callback {
        public void cancelled() {

        }
        public abstract void done();
    }

    private final TaskHandler mTaskHandler;
    public static class TaskHandler extends SHandler {
        private final WeakReference<SAsyncTask> mRef;
        public TaskHandler(SAsyncTask task) {
            mRef = new WeakReference<>(task);
        }
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (mRef == null)
                return;
            SAsyncTask asyncTask = mRef.get();
            // If the task was garbage-collected before the message arrived, the completion is
            // dropped quietly.
            if (asyncTask == null)
                return;

            switch(message.what) {
                case SAsyncTask.MSG_ASYNC_RUN_OVER:
                    if (asyncTask.mCallback != null)
                        asyncTask.mCallback.done();
                    break;
            }
        }
    }

    private Future<String> mFuture;

    /**
     * The worker task of one submission: it runs the runnable it was made with.
     */
    private Runnable workerTask(final Runnable runnable) {
        return new Runnable() {
            @SuppressLint("Recycle")
            @Override
            public void run() {
                // If the runnable throws, the message is never sent and done() never runs; the
                // executor's future captures the exception.
                runnable.run();
                Message.obtain(mTaskHandler, SAsyncTask.MSG_ASYNC_RUN_OVER, 0, 0)
                        .sendToTarget();
            }
        };
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

    /**
     * Calls cancelled() even when nothing was submitted or the work already finished. A completion
     * message that was already posted is not removed, so done() can still follow.
     */
    public void cancel() {
        if (mFuture != null)
            mFuture.cancel(true);
        if (mCallback != null)
            mCallback.cancelled();
    }

    public void release() {
        cancel();
    }

    /**
     * Every call makes a new executor and replaces mFuture, so cancel() reaches only the latest
     * submission. The executor is shut down at once: its thread ends when the work is over.
     */
    public void submit(Runnable runnable) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        mFuture = service.submit(workerTask(runnable), "OK");
        service.shutdown();
    }
}
