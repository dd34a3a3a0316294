/*
 * Single-method callback that hands one value of type T to the receiver.
 */
package com.norvarel.framework.core.callback;

public interface Callback<T> {

    void action(T t);
}
