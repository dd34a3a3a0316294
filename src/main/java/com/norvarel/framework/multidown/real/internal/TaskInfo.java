package com.norvarel.framework.multidown.real.internal;

import java.io.File;

/**
 * One byte range [start, end] (end inclusive) of a download, the file it goes to and the meta
 * file that keeps its resume offset.
 */
public class TaskInfo {
    public final String name;
    public final long start;
    public final long end;
    public final File file;
    public final File metaFile;

    public TaskInfo(int index, long start, long end, File file, File metaFile) {
        this.name = "task" + index;
        this.start = start;
        this.end = end;
        this.file = file;
        this.metaFile = metaFile;
    }

    /**
     * The end is inclusive: start 0 and end 99 give 100 bytes.
     */
    public long getSize() {
        return end - start + 1;
    }
}
