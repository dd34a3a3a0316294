/*
 * A TextureView that sizes itself through MeasureHelper and reports its SurfaceTexture to
 * registered RenderCallbacks. Rotation, video size and scale mode go to the helper and request a
 * new layout, and onMeasure copies the helper's result. The inner listener keeps the first
 * SurfaceTexture it receives and, by returning false when the view drops it, stops the view from
 * releasing it. On a later attach it puts that texture back so rendering continues into the same
 * one, and only the first attach reports onSurfaceAvailable.
 */
package com.norvarel.open.qbase.videoplayer.ijk;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.norvarel.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class QkTextureRenderView extends TextureView implements RenderView {

    private MeasureHelper measureHelper;
    private TextureListener listener;

    public QkTextureRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QkTextureRenderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        measureHelper = new MeasureHelper(this);
        listener = new TextureListener(this);
        // Set in both constructors, before the view can be attached, so the first available event
        // reaches the listener.
        setSurfaceTextureListener(listener);
    }

    public View getView() {
        return this;
    }

    /**
     * The view itself is turned by setRotation, and the helper swaps the specs for 90 and 270 so
     * the turned box still fits the parent.
     */
    public void setVideoRotation(int degree) {
        measureHelper.setVideoRotation(degree);
        setRotation(degree);
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        measureHelper.setVideoSize(videoWidth, videoHeight);
        // Leads to onMeasure, which recomputes the size with the new dimensions.
        requestLayout();
    }

    /**
     * The value is a MeasureHelper scale mode code, not a ratio.
     */
    public void setAspectRatio(int aspectRatio) {
        measureHelper.setScaleMode(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure must run before the getters are read, because they hold the result of the latest
        // call.
        measureHelper.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureHelper.getMeasuredWidth(), measureHelper.getMeasuredHeight());
    }

    public void addRenderCallback(RenderView.RenderCallback callback) {
        // A plain list: a callback added twice is notified twice, and remove drops one entry. A
        // callback added after the texture arrived hears only later events.
        listener.callbacks.add(callback);
    }

    public void removeRenderCallback(RenderView.RenderCallback callback) {
        listener.callbacks.remove(callback);
    }

    public RenderView.SurfaceHolder getSurfaceHolder() {
        // Builds a new holder on each call around the kept texture. The texture is null until the
        // first available event.
        return new TextureSurfaceHolder(this, listener.surfaceTexture);
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reports this class's name to accessibility services.
        event.setClassName(QkTextureRenderView.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(QkTextureRenderView.class.getName());
    }

    /**
     * Wraps one texture for a single event or getSurfaceHolder call. The texture may be null.
     */
    private static final class TextureSurfaceHolder implements RenderView.SurfaceHolder {

        private SurfaceTexture surfaceTexture;
        private QkTextureRenderView textureView;

        public TextureSurfaceHolder(@NonNull QkTextureRenderView textureView, @Nullable SurfaceTexture surfaceTexture) {
            this.textureView = textureView;
            this.surfaceTexture = surfaceTexture;
        }

        @Override
        @Nullable
        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    private static final class TextureListener implements SurfaceTextureListener {

        /**
         * Iterated on each surface event. Adding or removing a callback from inside a callback
         * would throw ConcurrentModificationException.
         */
        private List<RenderView.RenderCallback> callbacks = new ArrayList<>();

        /**
         * Set on the first available event and never cleared here, so it is the texture kept
         * across detach and reattach.
         */
        private SurfaceTexture surfaceTexture;
        private int width;
        private int height;
        QkTextureRenderView owner;

        public TextureListener(@NonNull QkTextureRenderView owner) {
            this.owner = owner;
        }

        /**
         * setSurfaceTexture requires API 16, hence this annotation.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The view's size at attach time; no size change follows for it.
            this.width = width;
            this.height = height;
            // The holder wraps the texture shown: the retained one when there is one.
            TextureSurfaceHolder surfaceHolder = new TextureSurfaceHolder(owner, surfaceTexture != null ? surfaceTexture : surface);
            // reuse the retained texture if there is one
            if (surfaceTexture != null) {
                // Replaces the fresh texture the view just created with the kept one, so the
                // player's output carries on.
                owner.setSurfaceTexture(surfaceTexture);
            } else {
                surfaceTexture = surface;
                // First texture only: it is stored above, then announced to every callback before
                // the size call below.
                for (RenderView.RenderCallback callback : callbacks) {
                    callback.onSurfaceAvailable(surfaceHolder);
                }
            }
            // Fires on every attach, with the view's size; onSurfaceTextureSizeChanged reports
            // later changes.
            for (RenderView.RenderCallback callback : callbacks) {
                callback.onSurfaceChanged(surfaceHolder, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            this.width = width;
            this.height = height;
            TextureSurfaceHolder surfaceHolder = new TextureSurfaceHolder(owner, surface);

            for (RenderView.RenderCallback callback : callbacks) {
                // The format argument is always passed as 0 here.
                callback.onSurfaceChanged(surfaceHolder, 0, width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            width = 0;
            height = 0;
            TextureSurfaceHolder surfaceHolder = new TextureSurfaceHolder(owner, surface);

            // Callbacks are told about every detach, even when the texture is kept.
            for (RenderView.RenderCallback callback : callbacks) {
                callback.onSurfaceDestroyed(surfaceHolder);
            }

            Logger.debug("TextureRenderView", "onSurfaceTextureDestroyed: destroy: " + (surfaceTexture == null));
            // After the first available event this returns false, which tells TextureView not to
            // release the texture, so it can be set again on the next attach.
            return surfaceTexture != null ? false : true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    }
}
