/*
 * Holds the request shapes that bridge handlers parse from page JSON with JSONUtils.fromJson. They
 * are static nested classes of public fields with no behavior, except WebViewOptions.toString.
 * Some nest further: ShareItem holds PicsInfo entries, which carry an ImageInfo, and each has its
 * own Pos type.
 */
package com.norvarel.qu.open.api.model;

import java.util.HashMap;

public class ApiRequest {
    /**
     * uploadImageToServices rejects the request when either flag is true, and only biz is carried
     * on, into UploadFileManager.setBiz.
     */
    public static class UploadImageItem {
        public boolean encode;
        public boolean privacy;
        public String biz;
    }


    public static class GetWxInfoItem {
        public String token;
    }

    public static class SetClipboardDataItem {
        public String content;
    }

    public static class CheckAppExistItem {
        public String packageName;
    }

    public static class OpenAppItem {
        public String packageName;
    }

    public static class SocialLoginItem {
        public String type;
    }

    public static class SetStorageItem {
        public String key;
        public String value;
    }

    public static class GetStorageItem {
        public String key;
    }

    public static class QAppOAuthItem {
        public String scope;
        public boolean needrefresh;
    }

    /**
     * WebView打开参数
     */
    public static class WebViewOptions {
        /**
         * The named codes for engine and mode. A new instance starts at ENGINE_DEFAULT and
         * MODE_NORMAL.
         */
        public static final int ENGINE_DEFAULT = 1;
        public static final int ENGINE_X5 = 2;
        public static final int MODE_NORMAL = 1;
        public static final int MODE_STANDALONE = 2;
        /**
         * The translucentStatusBarEnable field starts true through its own initializer and does
         * not read this constant.
         */
        public static final boolean TRANSLUCENT_STATUS_BAR_ENABLE = true;
        public String url;
        public int mode = MODE_NORMAL;
        public int engine = ENGINE_DEFAULT;
        public boolean translucentStatusBarEnable = true;

        @Override
        public String toString() {
            // For url "a", mode 2 and engine 1 this yields "a 2, 1". UIApi.openWebView uses it as
            // its log line.
            return String.format("%s %d, %d", url, Integer.valueOf(mode), Integer.valueOf(engine));
        }
    }

    /**
     * Web页定制化参数
     */
    public static class NavigationBarColor {
        /**
         * Both strings go straight into Color.parseColor in UIApi.setNavigationBarColor, so they
         * must be color text it accepts, such as "#RRGGBB".
         */
        public String foreColor;
        public String backgroundColor;
    }

    /** 打开原生页面Option类 */
    public static class OpenNativePageItem {
        /**
         * options is passed to the bridge unchanged, together with schemeUrl.
         */
        public String schemeUrl;
        public HashMap<String, Object> options;
    }

    /** 打开宿主App页面 */
    public static class OpenHostWebViewItem {
        public String url;
        public HashMap<String, Object> options;
    }

    /**
     * 视图上报当前视图数据类
     */
    public static class TrackerData {
        public String referer;
        public String event;
        public String page;
        public String platform;
        public String app;                      //应用
        public String module;                   //模块
        public String element;                  //元素
        public String action;                   //事件行为
        public String topic;                    //话题
        public HashMap<String, Object> extend_info;
    }

    public static class DownloadFileItem {
        public String url;
        public String filePath;
        public String install = "1"; // 是否安装，默认1
        public String check = "1"; // 是否校验，默认1
    }


    public static class DownloadFileAsyncItem {
        public String action;
        public String downloadId;
    }

    /** 分享数据类 */
    public static class ShareItem {
        public String link;                     //链接
        public String title;                    //标题
        public String desc;                     //简介
        public String imgUrl;                   //图片地址
        public String type;
        public String wayType;
        public PicsInfo[] pics;
        public int target;
    }

    public static class ImageViewItem {
        /**
         * Must be present; without it showImages answers a params type error.
         */
        public String[] links;
        /**
         * The start index, sent as the image_url_position extra; nothing checks it against the
         * length of links.
         */
        public int position;
    }


    public static class UpdateContactInfoItem {
        public String host;
        public String token;
        public String method;
    }

    public static class GameBoardItem {
        public String url;
    }

    public static class PicsInfo {
        public String type;
        public String background;
        public ImageInfo image;
        public String url;
        public Pos pos;

        /**
         * Not the same type as ImageInfo.Pos: this one has an integer size, while ImageInfo.Pos
         * has a width and a height.
         */
        public static class Pos {
            public float x;
            public float y;
            public int size;
        }
    }

    public static class ImageInfo {
        public String url;
        public boolean isCenter;
        public Pos pos;

        public static class Pos {
            public float x;
            public float y;
            public float width;
            public float height;
        }
    }

}
