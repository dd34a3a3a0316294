package com.norvarel.framework.update.update.model;

/**
 * The update check answer: code 0 means the server handled it.
 */
public class UpdateCheckDataItem {
    public int code;
    public String message;
    public UpdateDataItem data;
}
