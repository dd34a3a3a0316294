package com.norvarel.open.qbase.videoplayer.core;

/**
 * Int filter: returns true if the value is accepted, otherwise false.
 */
public interface IntFilter {
    /**
     * The answer depends only on the int passed in.
     */
    boolean accept(int value);
}
