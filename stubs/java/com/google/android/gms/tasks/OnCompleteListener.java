package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

/**
 * Stand-in for Play services' OnCompleteListener: told when a Task is complete.
 */
public interface OnCompleteListener<T> {
    void onComplete(@NonNull Task<T> task);
}
