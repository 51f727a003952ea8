package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Play services' Task: here always already complete, either with a result or with
 * the exception it failed with. Listeners are posted on the main looper.
 */
public class Task<T> {
    private final T m_result;
    private final Exception m_exception;

    private Task(T result, Exception exception) {
        m_result = result;
        m_exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<T>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<T>(null, exception);
    }

    public boolean isSuccessful() {
        return m_exception == null;
    }

    /** Throws a RuntimeException wrapping the failure if the task failed. */
    public T getResult() {
        if (m_exception != null) {
            throw new RuntimeException(m_exception);
        }
        return m_result;
    }

    /** Throws the failure itself if it is an X. */
    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(m_exception)) {
            throw exceptionType.cast(m_exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(Activity activity, final OnCompleteListener<T> listener) {
        final Task<T> task = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("Task", "onComplete(" + (isSuccessful() ? "success" : m_exception.getMessage()) + ")");
                listener.onComplete(task);
            }
        });
        return this;
    }
}
