/*
 * Holds playback and view settings as public fields with defaults, created only through the nested
 * Builder. The Builder owns one default instance, and build() returns a field-by-field copy, so
 * each call gives a new object. The copy is shallow: player and userAgent are shared, not
 * duplicated. Fields stay public, so a built config can still be changed by whoever holds it.
 */
package com.norvarel.open.qbase.videoplayer.player;

import android.graphics.Color;

/**
 * Player Config
 */

public class PlayerConfig {
    public boolean enableCache;
    public boolean enableLog;
    public boolean loop;

    public boolean mute;
    public boolean fullScreen;
    public boolean useTextureView;

    //是否自动旋转
    public boolean autoRotate = false;

    //surface渲染类型
    public int renderType = 0;

    /**
     * Null unless set. Every copy shares the same player object.
     */
    public BasePlayer player = null;

    /**
     * 是否保持屏幕常亮
     */
    public boolean keepScreenOn;
    /**
     * 视频大小缩放比例
     */
    public int aspectMode;

    /**
     * 是否快速启动视频播放
     */
    public boolean fastStart;

    public boolean autoPlay = true;

    /**
     * 是否显示播放控件
     */
    public boolean showControls;

    /**
     * 操作超时时间
     */
    public int timeoutMs = 5000;

    /**
     * 背景颜色
     */
    public int backgroundColor = Color.BLACK;

    /**
     * 缓冲大小
     */
    public int bufferSizeMs = 500;

    /**
     * 是否默认优先选择硬解
     */
    public boolean preferHardware;

    public String userAgent;

    /**
     * Private, so instances come only from the Builder.
     */
    private PlayerConfig() {
    }

    /**
     * Lists every field by hand. A field added to the class but not here falls back to its default
     * in every built config.
     */
    private PlayerConfig(PlayerConfig config) {
        this.enableCache = config.enableCache;
        this.enableLog = config.enableLog;
        this.loop = config.loop;
        this.player = config.player;
        this.mute = config.mute;
        this.fullScreen = config.fullScreen;
        this.useTextureView = config.useTextureView;
        this.autoRotate = config.autoRotate;
        this.renderType = config.renderType;
        this.keepScreenOn = config.keepScreenOn;
        this.aspectMode = config.aspectMode;
        this.fastStart = config.fastStart;
        this.autoPlay = config.autoPlay;
        this.showControls = config.showControls;
        this.timeoutMs = config.timeoutMs;
        this.backgroundColor = config.backgroundColor;
        this.bufferSizeMs = config.bufferSizeMs;
        this.preferHardware = config.preferHardware;
        this.userAgent = config.userAgent;
    }

    public static class Builder {
        private PlayerConfig config;

        public Builder() {
            this.config = new PlayerConfig();
        }

        public PlayerConfig build() {
            // Copies instead of returning the builder's instance, so later changes to that
            // instance do not reach configs already built.
            return new PlayerConfig(this.config);
        }
    }
}
