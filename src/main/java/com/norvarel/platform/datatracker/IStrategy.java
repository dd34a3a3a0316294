package com.norvarel.platform.datatracker;

/**
 * How DataTracker batches events: a batch is posted once getBatchEventCount() events are queued,
 * or getPostPeriodSeconds() after the first queued event, with at most getPostMaxEventCount()
 * events in one post.
 */
public interface IStrategy {

    /**
     * At most this many events go into one post; any more wait for the next post.
     */
    int getPostMaxEventCount();

    /**
     * The period counts from the first queued event, not from the last post.
     */
    long getPostPeriodSeconds();

    int getBatchEventCount();
}
