// Stand-in for Huawei HMS's task (com.huawei.hmf.tasks), which no registry serves: a task that is
// already complete and hands its result or failure to each listener as it is added.
package com.huawei.hmf.tasks;

public final class Task<T> {

    /** Receives the result of a task that succeeded. */
    public interface OnSuccessListener<T> {
        void onSuccess(T result);
    }

    /** Receives the failure of a task that failed. */
    public interface OnFailureListener {
        void onFailure(Exception e);
    }

    private final T result;
    private final Exception failure;

    private Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    /** Returns a task that succeeded with the result. */
    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    /** Returns a task that failed with the exception. */
    public static <T> Task<T> forException(Exception e) {
        return new Task<>(null, e);
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        if (failure == null) listener.onSuccess(result);
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (failure != null) listener.onFailure(failure);
        return this;
    }
}
