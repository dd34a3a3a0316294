package com.norvarel.qu.open.single.task;

/**
 * Work run after a task has finished; it gets the finished task.
 */
public interface Continuation<T, R> {
    /**
     * Runs only once task is done, so its result is final: null if the work threw.
     */
    R then(Task<T> task) throws Exception;
}
