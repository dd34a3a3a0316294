package com.norvarel.framework.multidown.real.internal;

/**
 * Base of the segment downloaders. A meta file starts with magic, then the resume offset.
 */
public abstract class AbstractDownloader {

    protected static final byte[] magic = {'Q', 'D', 'M', 'E', 'T', 'A', '0', '1'};
    /**
     * The resume offset is read right after these 8 magic bytes; changing magic moves it.
     */
    protected static final int headerLength = magic.length;

    protected final String taskId;
    protected final String url;
    protected final TaskInfo task;

    protected AbstractDownloader(String taskId, String url, TaskInfo task) {
        this.taskId = taskId;
        this.url = url;
        this.task = task;
    }
}
