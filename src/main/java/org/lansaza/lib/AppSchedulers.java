/*
 * Hands out RxJava schedulers by the kind of work a caller names, mapping each name onto one of a
 * few shared pools: the I/O pool, the computation pool, the Android main thread, a new thread per
 * worker, or one single-thread executor created with the class. Many names return the very same
 * pool, so work filed under different names competes for the same threads. The class is only a set
 * of static accessors and is never instantiated.
 */
package org.lansaza.lib;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.Executors;

public class AppSchedulers {

    /**
     * Built once when the class loads; its one thread runs submitted tasks one after another in
     * submission order, so work on it never runs concurrently.
     */
    private static final Scheduler singleThreadScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor());

    /**
     * Private so the class is used only through its static methods.
     */
    private AppSchedulers() {}

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler ioScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler diskScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler networkScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler renderScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler computeScheduler() {
        // The computation pool is sized to the CPU count, so blocking calls here stall other
        // CPU-bound work.
        return Schedulers.computation();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler uiScheduler() {
        // Android main thread; work scheduled here delays UI drawing, so it must be short.
        return AndroidSchedulers.mainThread();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler imageScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler fileScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler timerScheduler() {
        // Each worker from this scheduler gets a fresh thread rather than a pooled one.
        return Schedulers.newThread();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler decodeScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler writeScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler singleThreadScheduler() {
        return singleThreadScheduler;
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler dataScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler serviceScheduler() {
        return Schedulers.io();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler backgroundScheduler() {
        return Schedulers.computation();
    }

    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler workerScheduler() {
        return Schedulers.computation();
    }

    /** Where content updates (the fetch of remote content) run: the I/O pool. */
    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler updateScheduler() {
        return Schedulers.io();
    }

    /** Where queued content loads run: the I/O pool. */
    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler loadScheduler() {
        return Schedulers.io();
    }

    /** Where content results are buffered and merged: the computation pool. */
    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler mergeScheduler() {
        return Schedulers.computation();
    }

    /** Where the tasks of automation flows run, as they may wait on files and network: the I/O pool. */
    @NonNull
    public static io.reactivex.rxjava3.core.Scheduler flowsIO() {
        return Schedulers.io();
    }
}
