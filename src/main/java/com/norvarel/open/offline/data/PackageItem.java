package com.norvarel.open.offline.data;

/**
 * A package the app asks for, with the version it has (0: none).
 */
public class PackageItem {

    private long packageId;
    private long version;

    /**
     * The fields are private and never changed after construction.
     */
    public PackageItem(long packageId, long version) {
        this.packageId = packageId;
        this.version = version;
    }
}
