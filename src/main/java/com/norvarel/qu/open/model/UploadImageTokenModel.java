/*
 * Holds the upload credential that HttpUtils parses from the token response's data; the fields
 * have no setters, so only that parsing fills them.
 */
package com.norvarel.qu.open.model;

import android.text.TextUtils;

/**
 * A temporary OSS credential for image uploads (request 200010), valid until expiration (ms).
 */
public class UploadImageTokenModel {
    private String bucketName;
    private String fileName;
    private String fileDomain;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String endPoint;
    private long expiration;

    public String getBucketName() {
        return bucketName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileDomain() {
        return fileDomain;
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getEndPoint() {
        return endPoint;
    }

    /**
     * True once the clock reaches expiration: with expiration 1000 and now 1000 the token already
     * counts as expired, and an unset expiration of 0 is always expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() >= expiration;
    }

    /**
     * fileName is the only string not checked, so a response without it still counts as valid.
     */
    public boolean isValidResponse() {
        return !TextUtils.isEmpty(bucketName) && !TextUtils.isEmpty(fileDomain) && !TextUtils.isEmpty(accessKeyId)
                && !TextUtils.isEmpty(accessKeySecret) && !TextUtils.isEmpty(securityToken) && !TextUtils.isEmpty(endPoint);
    }
}
