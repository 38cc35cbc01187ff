/*
 * Callback that receives a task after it has been completed.
 */
package tasks.impl;

interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
