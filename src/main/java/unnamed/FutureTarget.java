/*
 * Load callbacks record a result, a failure or a cancellation under this object's monitor and call
 * notifyAll through the Waiter, while waitForResult waits on the same monitor, so every state
 * field is read and written under one lock. The Waiter given to the package-private constructor
 * performs the wait and notify; the public constructor uses a shared one with waiting enabled.
 * getSize answers at once with the fixed width and height, and setRequest stores the request that
 * a later cancel may clear.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that blocks until its resource is ready, the load fails or it is cancelled.
 *
 * @param <R> The type of the resource.
 */
public class FutureTarget<R> implements Target<R>, GlideRequestListener<R> {
    /**
     * Waiter has no fields, so one object serves every instance made by the public constructor.
     */
    private static final Waiter EMPTY_WAITER = new Waiter();

    private final int width;
    private final int height;
    private final boolean waitEnabled;
    private final Waiter waiter;

    private R result;
    private Request request;
    private boolean isCancelled;
    private boolean resultReady;
    private boolean failed;
    private GlideException exception;

    public FutureTarget(int width, int height) {
        this(width, height, true, EMPTY_WAITER);
    }

    /**
     * waitEnabled false skips the background-thread assertion in waitForResult.
     */
    FutureTarget(int width, int height, boolean waitEnabled, Waiter waiter) {
        this.width = width;
        this.height = height;
        this.waitEnabled = waitEnabled;
        this.waiter = waiter;
    }

    @Override
    public R get() throws InterruptedException, ExecutionException {
        try {
            // A null timeout means no deadline, so a TimeoutException here is rethrown as an
            // AssertionError instead of being declared.
            return waitForResult(null);
        } catch (TimeoutException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public synchronized boolean onResourceReady(R resource, Object model, ModelTarget<R> target,
                                                DataSource dataSource, boolean isFirstResource) {
        resultReady = true;
        result = resource;
        // notifyWaiters runs while this method holds the monitor, which notifyAll requires.
        waiter.notifyWaiters(this);

        return false;
    }

    @Override
    public synchronized boolean onLoadFailed(GlideException e, Object model, ModelTarget<R> target,
                                             boolean isFirstResource) {
        failed = true;
        exception = e;
        waiter.notifyWaiters(this);

        return false;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        Request toCancel = null;

        synchronized (this) {
            // A finished future cannot be cancelled, so cancel returns false once a result,
            // failure or earlier cancel is recorded.
            if (isDone()) {
                return false;
            } else {
                isCancelled = true;
                waiter.notifyWaiters(this);
                if (mayInterruptIfRunning) {
                    toCancel = request;
                    request = null;
                }
            }
        }

        // clear runs after the monitor is released, so the call into the request never happens
        // while this object's lock is held.
        if (toCancel != null) {
            toCancel.clear();
        }

        return true;
    }

    @Override
    public synchronized boolean isCancelled() {
        return isCancelled;
    }

    @Override
    public synchronized boolean isDone() {
        return isCancelled || resultReady || failed;
    }

    @Override
    public R get(long time, @NonNull TimeUnit timeUnit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return waitForResult(timeUnit.toMillis(time));
    }

    private synchronized R waitForResult(Long timeoutMs) throws ExecutionException,
            InterruptedException, TimeoutException {
        // The thread check applies only when the caller would actually block; a finished future
        // may be read on any thread.
        if (waitEnabled && !isDone()) {
            Util.assertBackgroundThread();
        }

        if (isCancelled) {
            throw new CancellationException();
        } else if (failed) {
            throw new ExecutionException(exception);
        } else if (resultReady) {
            return result;
        }

        if (timeoutMs == null) {
            // A zero timeout waits with no time limit; wait releases the monitor so the load
            // callbacks can take it meanwhile.
            waiter.waitOn(this, 0 /*timeoutMillis*/);
        } else if (timeoutMs > 0) {
            // The remaining time is recomputed after each wakeup, e.g. a 500 ms timeout woken
            // after 200 ms waits 300 ms more; a timeout of zero or less does not wait at all.
            long now = System.currentTimeMillis();
            long deadline = now + timeoutMs;
            while (!isDone() && now < deadline) {
                waiter.waitOn(this, deadline - now);
                now = System.currentTimeMillis();
            }
        }

        // After waiting, interruption is checked first, then failure, then cancellation; if none
        // applies and no result arrived, the deadline passed.
        if (Thread.interrupted()) {
            throw new InterruptedException();
        } else if (failed) {
            throw new ExecutionException(exception);
        } else if (isCancelled) {
            throw new CancellationException();
        } else if (!resultReady) {
            throw new TimeoutException();
        }

        return result;
    }

    @Override
    public synchronized void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public synchronized Request getRequest() {
        return request;
    }

    @Override
    public synchronized void onLoadStarted(Drawable placeholder) {
        // Do nothing.
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        // Do nothing.
    }



    @Override
    public synchronized void onAnimationComplete(@NonNull R resource, Transition<? super R> transition) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void getSize(@NonNull SizeReadyCallback cb) {
        cb.onSizeReady(width, height);
    }

    @Override
    public void removeSizeCallback(@NonNull SizeReadyCallback cb) {
        // Do nothing, we never retain a reference to the callback.
    }

    @Override
    public void onDestroy() {
        // Do nothing.
    }

    @Override
    public void onLoadErrorPlaceholder(Drawable drawable) {

    }

    static class Waiter {
        void waitOn(Object toWaitOn, long timeoutMillis) throws InterruptedException {
            toWaitOn.wait(timeoutMillis);
        }

        void notifyWaiters(Object toNotify) {
            toNotify.notifyAll();
        }
    }
}
