/*
 * Generic single-method callback that hands one result value to its caller.
 */
package com.norvarel.framework.ui.callback;

public interface ResultCallback<T> {
    void accept(T t);
}
