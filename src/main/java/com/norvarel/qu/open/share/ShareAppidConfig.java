/*
 * Keeps three platform app ids in final public fields, set once through the Builder; any id not
 * given to the builder stays null.
 */
package com.norvarel.qu.open.share;

/**
 * The app's ids on the share platforms (QQ, Sina Weibo, WeChat).
 */
public class ShareAppidConfig {

    public final String qqAppid;
    public final String sinaAppid;
    public final String wxAppid;

    private ShareAppidConfig(Builder builder) {
        qqAppid = builder.qqAppid;
        sinaAppid = builder.sinaAppid;
        wxAppid = builder.wxAppid;
    }

    /**
     * Each setter returns the builder so calls chain, and build copies the current values, so one
     * builder can make several configs.
     */
    public static class Builder {
        private String qqAppid;
        private String sinaAppid;
        private String wxAppid;

        public Builder qqAppid(String qqAppid) {
            this.qqAppid = qqAppid;
            return this;
        }

        public Builder sinaAppid(String sinaAppid) {
            this.sinaAppid = sinaAppid;
            return this;
        }

        public Builder wxAppid(String wxAppid) {
            this.wxAppid = wxAppid;
            return this;
        }

        public ShareAppidConfig build() {
            return new ShareAppidConfig(this);
        }
    }
}
