package app.execution;

import androidx.annotation.WorkerThread;

/**
 * Runs a unit of work and returns its result.
 *
 */
@WorkerThread
public interface TaskRunner {
    /**
     * A unit of work that produces a result.
     */
    interface Execution<T> {
        /**
         * Performs the work and returns its result.
         */
        T execute();

    }

    <T> T run(Execution<T> task);
}
