package com.norvarel.open.offline.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The back end's answer to the packages the app asked for.
 */
public class PackageListResponse {

    /**
     * Read from the JSON field "data"; the list is null when the field is absent.
     */
    @SerializedName("data")
    private List<DownloadTask> tasks;

    public List<DownloadTask> getTasks() {
        return tasks;
    }
}
