/*
 * Chainable holder for one image load. Each setter returns the record itself, and the getters give
 * the values under the names the reporter reads, with several getters sharing one field.
 */
package com.norvarel.qukan.ui.imageloader.options;

/**
 * One image load as ImageReporter sends it.
 */
public class ImageRecord {

    private String url;
    private long loadTime;
    private String source;
    private int step;
    private int width;
    private int height;
    private String status;
    private String errorMessage;
    private String pagePath;

    public ImageRecord setUrl(String url) {
        this.url = url;
        return this;
    }

    public ImageRecord setLoadTime(long loadTime) {
        this.loadTime = loadTime;
        return this;
    }

    public ImageRecord setSource(String source) {
        this.source = source;
        return this;
    }

    public ImageRecord setStep(int step) {
        this.step = step;
        return this;
    }

    public ImageRecord setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageRecord setHeight(int height) {
        this.height = height;
        return this;
    }

    /**
     * "1" loaded, "0" failed.
     */
    public ImageRecord setStatus(String status) {
        this.status = status;
        return this;
    }

    public ImageRecord setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public ImageRecord setPagePath(String pagePath) {
        this.pagePath = pagePath;
        return this;
    }

    /**
     * The url serves as the record's unique key.
     */
    public String getUnique() {
        return url;
    }

    public long getDuration() {
        return loadTime;
    }

    /**
     * Reads loadTime, the same as getDuration, so the two always agree.
     */
    public long getDurationV2() {
        return loadTime;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Reads the same status field as getStatus.
     */
    public String getStatusV2() {
        return status;
    }

    public String getErrorMsg() {
        return errorMessage;
    }

    /**
     * Bytes of the decoded image (4 per pixel).
     */
    public long getMemorySize() {
        // The 4L makes the product long, so large sizes cannot wrap around int. For example, 1080
        // by 1920 gives 8,294,400 bytes.
        return 4L * width * height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Whatever string was passed to setSource.
     */
    public String getLoadType() {
        return source;
    }

    /**
     * Comes from setPagePath and stays null until set, like every String field here.
     */
    public String getFromPage() {
        return pagePath;
    }
}
