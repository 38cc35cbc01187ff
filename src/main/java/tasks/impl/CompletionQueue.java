/*
 * Runs the queued completion listeners for a task, one at a time.
 */
package tasks.impl;

import java.util.Queue;

final class CompletionQueue<TResult> {
    private Queue<OnCompleteListener<TResult>> listeners;
    private boolean running;
    private final Object lock = new Object();

    /**
     * The running flag lets only one caller drain the queue; other callers return at once. Each
     * listener is taken under the lock but called outside it, so a listener can call dispatch
     * again without deadlock.
     */
    public final void dispatch(Task<TResult> task) {
        synchronized(lock) {
            if (listeners == null || running) return;
            running = true;
        }

        while (true) {
            OnCompleteListener<TResult> listener;
            synchronized(lock) {
                listener = listeners.poll();
                if (listener == null) {
                    running = false;
                    return;
                }
            }
            listener.onComplete(task);
        }
    }

}
