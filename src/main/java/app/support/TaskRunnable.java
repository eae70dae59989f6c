/*
 * Kind 0 reports a finished future to a callback, 1 places a splash ad view in a container, 2
 * reports a finished job, 3 starts mediation initialization, 4 loads a native library once and
 * starts a watchdog, and 6 runs a runnable while marking the current thread as the session owner.
 * Kinds not matched by a case hand a result to a callback under a lock. Only kind 0 gets its own
 * toString text.
 */
package app.support;

import app.ads.SplashAdListener;
import app.ads.SplashHolder;
import app.concurrent.ListenableResult;
import app.media.DebugFlags;
import app.media.ErrorLog;
import app.media.Futures;
import app.media.Strings;
import app.mediation.MediationInitializer;
import app.tasks.ResultCallback;
import app.tasks.ResultHolder;
import app.tasks.ResultSource;
import app.text.ValueHolder;
import app.util.ToStringHelper;
import crash.report.AnrSession;
import crash.report.AnrWatchdog;

import android.app.job.JobParameters;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.bytedance.msdk.adapter.gdt.base.config.MediationInitConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.kwad.sdk.api.KsSplashScreenAd;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

// Runs one of several small tasks, selected by kind, on the two stored objects.
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;

    // The boolean only sets this constructor's signature apart; its value is not used.
    public TaskRunnable(Object secondary, Object primary, int kind, boolean marker) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Unlike the other constructor, this one takes the kind first and primary before secondary;
     * callers must keep this order for the casts in run to succeed.
     */
    public TaskRunnable(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0 -> {
                Future listenableFuture = (ListenableFuture) this.primary;
                FutureCallback callback = (FutureCallback) this.secondary;
                // When the future can report its failure directly, the callback gets that failure
                // without a call to getDone.
                if (listenableFuture instanceof ListenableResult) {
                    Throwable failure = ((ListenableResult) listenableFuture).tryGetFailure();
                    if (failure != null) {
                        callback.onFailure(failure);
                        return;
                    }
                }
                Object value;
                try {
                    // getDone expects a finished future, so an unfinished one turns into an
                    // IllegalStateException that is delivered to onFailure.
                    if (!listenableFuture.isDone()) {
                        throw new IllegalStateException(Strings.lenientFormat("Future was expected to be done: %s", listenableFuture));
                    }
                    value = Futures.getDone(listenableFuture);
                } catch (ExecutionException e) {
                    callback.onFailure(e.getCause());
                    return;
                } catch (Throwable th) {
                    callback.onFailure(th);
                    return;
                }
                // onSuccess is called outside the try block, so an exception thrown by the
                // callback itself is not reported back through onFailure.
                callback.onSuccess(value);
            }
            case 1 -> {
                SplashHolder splashAdapter = (SplashHolder) this.secondary;
                KsSplashScreenAd ksAd = splashAdapter.splashAd;
                if (ksAd != null) {
                    ViewGroup container = (ViewGroup) this.primary;
                    View contentView = ksAd.getView(container.getContext(), new SplashAdListener(splashAdapter));
                    if (contentView != null) {
                        // A view can have only one parent, so it is detached from any previous
                        // container before being added here.
                        ViewParent parent = contentView.getParent();
                        if (parent instanceof ViewGroup) {
                            ((ViewGroup) parent).removeView(contentView);
                        }
                        // -1 is MATCH_PARENT for both width and height, so the ad view fills the
                        // container.
                        contentView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                        container.removeAllViews();
                        container.addView(contentView);
                    }
                }
            }
            // Passing false to jobFinished tells the scheduler the job does not need to be
            // rescheduled.
            case 2 -> {
                int ignored = JobInfoSchedulerService.b;
                ((JobInfoSchedulerService) this.primary).jobFinished((JobParameters) this.secondary, false);
            }
            case 3 -> {
                ((MediationInitializer) this.secondary).initialize((MediationInitConfig) this.primary);
            }
            case 4 -> {
                Object watchdog = this.secondary;
                try {
                    // The lock makes the load-once check and the start one step, so two threads
                    // cannot both load the library or start at the same time.
                    synchronized (AnrWatchdog.LOCK) {
                        if (!((AnrWatchdog) watchdog).libraryLoaded) {
                            System.loadLibrary("verbanr");
                            ((AnrWatchdog) watchdog).libraryLoaded = true;
                        }
                        AnrWatchdog.start((AnrWatchdog) this.secondary, (AnrSession) this.primary);
                    }
                } catch (Throwable th) {
                    // Any failure, including a native library that cannot be loaded, disables the
                    // watchdog instead of propagating; the detailed message is logged only when
                    // debug flags are on.
                    ErrorLog.error("x", "startVerb() >>> init verb anr failed. ", th);
                    ((AnrWatchdog) watchdog).enabled = false;
                    String message = new StringBuilder().append(th).append(":").append(th.getMessage()).toString();
                    if (DebugFlags.enabled) {
                        Log.e("AnrHandler", "VerbAnr failed: code=0, msg=" + message);
                    }
                }
            }
            case 5 -> {
                com.baidu.oauth.sdkbqt.auth.h fn = (com.baidu.oauth.sdkbqt.auth.h)
                        this.secondary;
                if (!fn.g) {
                    com.baidu.oauth.sdkbqt.auth.h.d(fn, (String) this.primary);
                }
            }
            case 6 -> {
                Runnable runnable = (Runnable) this.secondary;
                AnrSession anrSession = (AnrSession) this.primary;
                AtomicReference owner = anrSession.ownerThread;
                // getAndSet both claims ownership and detects a thread that already owns the
                // session, so a second concurrent or nested run fails instead of overwriting the
                // owner.
                if (owner.getAndSet(Thread.currentThread()) != null) {
                    throw new IllegalStateException();
                }
                try {
                    runnable.run();
                } catch (Throwable failure) {
                    // On failure, the owner is cleared and afterRun still runs before the original
                    // throwable is rethrown.
                    try {
                        owner.set(null);
                        anrSession.afterRun();
                    } catch (Throwable suppressed) {
                        try {
                            Object[] args = {suppressed};
                            // A throwable from that cleanup is attached to the original failure as
                            // suppressed; if the reflective call fails, it is dropped.
                            Throwable.class
                                    .getDeclaredMethod("addSuppressed", Throwable.class).invoke(
                                            failure, args);
                        } catch (Exception ignore) {
                        }
                    }
                    throw failure;
                }
                owner.set(null);
                anrSession.afterRun();
            }
            default -> {
                // The callback is read and invoked while holding the holder's lock; getResult is
                // called only when a callback is present.
                synchronized (((ResultHolder) this.secondary).lock) {
                    ResultCallback callback = ((ResultHolder) this.secondary).callback;
                    if (callback != null) {
                        callback.onSuccess(((ResultSource) this.primary).getResult());
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0 -> {
                // For kind 0, the text names this class and appends the callback as one more entry
                // in the helper's chain of values.
                ToStringHelper toStringHelper = new ToStringHelper(TaskRunnable.class.getSimpleName());
                ValueHolder valueHolder = new ValueHolder(25, false);
                ((ValueHolder) toStringHelper.tail).next = valueHolder;
                toStringHelper.tail = valueHolder;
                valueHolder.value = (FutureCallback) this.secondary;
                return toStringHelper.toString();
            }
            default -> {
                return super.toString();
            }
        }
    }
}
