/*
 * Checks that a TaskCompletionSource completes only once. After a result, the set methods throw
 * IllegalStateException and the try methods return false, and a null exception is refused.
 */
package com.soltavan.plan;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tasks.impl.TaskCompletionSource;

public class TaskCompletionSourceTest {

    @Test
    public void completesOnce() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        source.setResult("done");
        assertThrows(IllegalStateException.class, () -> source.setResult("again"));
        assertThrows(IllegalStateException.class, () -> source.setException(new Exception()));
        assertFalse(source.trySetResult("again"));
        assertFalse(source.trySetException(new Exception()));

        TaskCompletionSource<String> failing = new TaskCompletionSource<>();
        // The rejected null leaves the source open, which is why trySetException still succeeds
        // after it.
        assertThrows(NullPointerException.class, () -> failing.setException(null));
        assertTrue(failing.trySetException(new Exception("failed")));
        assertFalse(failing.trySetResult("late"));
    }
}
