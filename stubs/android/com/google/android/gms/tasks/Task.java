/*
 * Stand-in for Google Play services' Task, which is not served here: a task that has already
 * completed with its result.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(java.util.function.Supplier<T> result) {
        this.result = result.get();
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        listener.onSuccess(result);
        return this;
    }
}
