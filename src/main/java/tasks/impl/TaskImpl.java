/*
 * Holds a task's outcome: a completed flag plus either a result or an exception, all guarded by
 * one lock. Each completion path marks the task complete under the lock, then dispatches listeners
 * outside it. The set variants throw through Preconditions when the task is already complete. The
 * try variants return false and keep the first outcome.
 */
package tasks.impl;

import com.google.android.gms.common.internal.Preconditions;

final class TaskImpl<TResult> extends Task<TResult> {

    private final Object lock = new Object();
    private final CompletionQueue<TResult> queue = new CompletionQueue<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    public final void setResult(TResult result) {
        synchronized (lock) {
            this.ensureNotComplete();
            this.complete = true;
            this.result = result;
        }
        // Dispatch runs after the lock is released so that listeners can read this task without
        // blocking on it.
        this.queue.dispatch(this);
    }

    public final boolean trySetResult(TResult result) {
        synchronized (lock) {
            if (this.complete) {
                return false;
            } else {
                this.complete = true;
                this.result = result;
            }
        }
        this.queue.dispatch(this);
        return true;
    }

    public final void setException(Exception e) {
        // A null exception is rejected before locking, so the task stays incomplete and can still
        // be completed.
        Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized (this.lock) {
            this.ensureNotComplete();
            this.complete = true;
            this.exception = e;
        }
        this.queue.dispatch(this);
    }

    public final boolean trySetException(Exception e) {
        Preconditions.checkNotNull(e, "Exception must not be null");
        synchronized (lock) {
            if (this.complete) {
                return false;
            }

            this.complete = true;
            this.exception = e;
        }
        this.queue.dispatch(this);
        return true;
    }

    private final void ensureNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }
}
