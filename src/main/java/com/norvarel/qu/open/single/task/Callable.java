package com.norvarel.qu.open.single.task;

/**
 * Work run by {@link Task#call(Callable, java.util.concurrent.Executor)}.
 */
public interface Callable<V> {
    /**
     * A thrown exception is swallowed by Task, which then finishes with a null result.
     */
    V call() throws Exception;
}
