/*
 * Wraps an already finished result and runs listeners synchronously at the moment they are added.
 * Which listener fires depends only on whether error is null: success when it is, failure when it
 * is not. Both methods return this, so calls can be chained.
 */
package com.mivovex;

/** An already completed result that runs the matching listener immediately. */
public final class VpsTask<T> {
    public interface Success<T> { void onSuccess(T result); }
    public interface Failure { void onFailure(Exception error); }

    private final T value;
    private final Exception error;

    private VpsTask(T value, Exception error) {
        this.value = value;
        this.error = error;
    }

    public static <T> VpsTask<T> success(T value) { return new VpsTask<>(value, null); }
    public static <T> VpsTask<T> failure(Exception error) { return new VpsTask<>(null, error); }

    public VpsTask<T> addOnSuccessListener(Success<T> listener) {
        // A null listener is ignored, and no result is stored for listeners added later; each call
        // checks the fixed fields again.
        if (error == null && listener != null) listener.onSuccess(value);
        return this;
    }

    public VpsTask<T> addOnFailureListener(Failure listener) {
        if (error != null && listener != null) listener.onFailure(error);
        return this;
    }
}
