/*
 * Receives the cumulative bytes loaded and the expected total for one task.
 */
package com.norvarel.framework.multidown.real.registry;

public interface ProgressListener {
    void onProgress(long loaded, long total);
}
