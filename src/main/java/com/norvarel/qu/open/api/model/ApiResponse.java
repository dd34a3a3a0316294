/*
 * Declares the payload shapes that native bridge results take before going back to pages, as
 * static nested classes of public fields. Most carry an ErrorInfo. In ShareApi and UIApi, a
 * ShareInfo or OpenNativePageInfo with a non-zero errorCode becomes an error response with its
 * errorInfo cleared, while a zero code or a null errorInfo means success. Some classes also keep a
 * flat errcode/errmsg pair beside errorInfo.
 */
package com.norvarel.qu.open.api.model;

import org.json.JSONObject;

public class ApiResponse {
    /**
     * 公用的错误信息
     */
    public static class ErrorInfo {
        /**
         * ShareApi and UIApi treat zero as no error. Any other value becomes the response's error
         * code, with errorMsg as its message.
         */
        public int errorCode;
        public String errorMsg;
    }

    /**
     * errcode/errmsg and errorInfo are independent fields, and nothing in this class keeps them in
     * agreement.
     */
    public static class PassportToken {
        public int errcode;
        public String errmsg;
        public String token;
        public ErrorInfo errorInfo;
    }

    public static class LoginInfo {
        public int code;
        public ErrorInfo errorInfo;
    }

    public static class UserInfo {
        public String mobile;
        public String nickname;
        public String token;
        public String phoneNumber;
        public String avatar;
        public String tk;
        public String tuid;
        public int loginMode;
        public String memberId;
        public String oaid;
        public ErrorInfo errorInfo;
    }

    public static class ClipboardData {
        public String data;
        public ErrorInfo errorInfo;
    }

    public static class DownloadKey {
        public String downloadId;
    }

    public static class DownloadFileData {
        /**
         * The byte counts and progress are longs, so sizes past the int range fit. errorCode sits
         * directly on this class rather than inside an ErrorInfo.
         */
        public long totalBytesExpectedToWrite;
        public long totalBytesWritten;
        public long progress;
        public String action;
        public int errorCode;
    }

    public static class StorageData {
        public String data;
        public ErrorInfo errorInfo;
    }

    public static class AppExistInfo {
        public int exists;
        public ErrorInfo errorInfo;
    }

    public static class AppInfo {
        public String packageId;
        public String versionCode;
        public String versionName;
        public String network;
        public String countSensor;
        public String nativeId;
        public String lat;
        public String lon;
        public String id;
        public ErrorInfo errorInfo;
    }

    public static class LogoutInfo {
        public int code;
        public ErrorInfo errorInfo;
    }

    public static class WxInfo {
        public String openId;
        public String nickName;
        public String sex;
        public String headImgUrl;
        public String unionId;
        public String wxAppId;
        public ErrorInfo errorInfo;
    }

    public static class SystemInfo {
        public String deviceCode;
        public int height;
        public int width;
        public float density;
        public String phoneNumber;
        public String androidID;
        public String model;
        public String brand;
        public String os;
        public String osVersion;
        public String dtu;
        public String imsi;

        public ErrorInfo errorInfo;
    }

    public static class QAppOAuthData {
        public String appId;
        public String token;
        public int errcode;
        public String errmsg;
        public Data data;

        public ErrorInfo errorInfo;

        /**
         * An inner class, not a static one, so constructing a Data needs an enclosing
         * QAppOAuthData instance.
         */
        public class Data {
            public String access_token;
            public String refresh_token;
            public String open_id;
            public String union_id;
            public int expires_in;
        }
    }

    public static class AppBuTokenData {
        public String appId;
        public String appName;
        public String token;
        public int errcode;
        public String nativeId;
        public String errmsg;

        public ErrorInfo errorInfo;
    }

    public static class OAuthData {
        public String appId;
        public String token;
        public int errcode;
        public String errmsg;
        public ErrorInfo errorInfo;
    }

    public static class StepCounterData {
        public int todayStepCount;
        public int recordStepCount;
        public String countSensor;
        public ErrorInfo errorInfo;
    }

    public static class ShareInfo {
        public int code;
        public int type;
        /**
         * Holds an org.json JSONObject, so any extra share-result data stays as untyped JSON.
         */
        public JSONObject object;
        public ErrorInfo errorInfo;
    }

    /**
     * UIApi also uses this type for openHostWebview results.
     */
    public static class OpenNativePageInfo {
        public int code;
        public ErrorInfo errorInfo;
    }

    /**
     * 绑定手机号信息
     */
    public static class BindPhoneInfo {
        public int code;
        public ErrorInfo errorInfo;
    }


    public static class QEncryptData {
        public String encrypt;
        public ErrorInfo errorInfo;
    }

    public static class ImageUrls {
        public String url;

        /**
         * The only constructor takes the url, so this class has no no-argument constructor.
         */
        public ImageUrls(String url) {
            this.url = url;
        }
    }

    public static class PositionInfo {
        public CoordInfo coordInfo;
        public ErrorInfo errorInfo;
        public long timestamp;
    }

    public static class CoordInfo {
        public String lat;
        public String lon;
        public String speed;
        public String accuracy;
        public String altitudeAccuracy;
    }

    public static class NativeBridgeVersion {
        public String version;
    }

    public static class UpdateContactData {
        public int code;
        public ErrorInfo errorInfo;
    }
}
