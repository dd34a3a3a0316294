/*
 * The contract between a render view and its users. A holder exposes the current SurfaceTexture,
 * and callbacks hear when a surface becomes available, changes size or is destroyed.
 */
package com.norvarel.open.qbase.videoplayer.ijk;

import android.graphics.SurfaceTexture;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface RenderView {

    interface SurfaceHolder {

        @Nullable
        SurfaceTexture getSurfaceTexture();
    }


    /**
     * 表面显示回调
     */
    interface RenderCallback {

        void onSurfaceDestroyed(@NonNull SurfaceHolder holder);

        /**
         * Three-argument form, called on each attach with the view's size.
         */
        void onSurfaceChanged(@NonNull SurfaceHolder holder, int width, int height);

        /**
         * Four-argument form, used by the texture view on later size changes with format 0.
         */
        void onSurfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height);

        void onSurfaceAvailable(@NonNull SurfaceHolder holder);
    }

}
