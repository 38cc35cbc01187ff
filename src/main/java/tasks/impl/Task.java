/*
 * Public base type for tasks; TaskImpl extends it with completion state.
 */
package tasks.impl;

public abstract class Task<TResult> {

}
