package com.norvarel.qukan.ui.imageloader.options;

/**
 * Watcher kept in ImageCache for the url of a load while it runs.
 */
public interface ImageLoadListener {
}
