/*
 * Computes the size a video view should measure to from the parent's width and height specs, the
 * video's own size, its rotation and a numeric scale mode. Callers set rotation, video size and
 * scale mode, then call measure from onMeasure and read the result through the two getters. The
 * result stays in fields until the next measure, and both getters return 0 before the first one. A
 * rotation of 90 or 270 swaps the specs first, because QkTextureRenderView turns itself by the
 * same angle, so its measured width shows on screen as height.
 */
package com.norvarel.open.qbase.videoplayer.ijk;

import android.view.View;

import com.norvarel.framework.core.log.Logger;

import java.lang.ref.WeakReference;

public final class MeasureHelper {

    private WeakReference<View> viewRef;
    /**
     * Degrees. Only exactly 90 or 270 swap the specs, so 180 or -90 measure as if unrotated.
     */
    private int videoRotation;
    private int videoWidth;
    private int videoHeight;
    private int measuredWidth;
    private int measuredHeight;
    /**
     * 0 fits inside the bound, 1 fills it, 4 and 5 fit with a forced 16:9 or 4:3, and any other
     * value except 3 fits without growing past the video's own size. These choices apply only when
     * both specs are AT_MOST. Other spec modes keep the video's own ratio whatever the mode.
     */
    private int scaleMode = 0;

    public MeasureHelper(View view) {
        viewRef = new WeakReference<>(view);
    }

    public void setVideoRotation(int videoRotation) {
        this.videoRotation = videoRotation;
    }

    /**
     * Used at the next measure. If either dimension is zero or negative, the aspect logic is
     * skipped and the default size below is kept.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * 测量逻辑
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoRotation == 90 || videoRotation == 270) {  // switch width and height
            int temp = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = temp;
        }

        // Kept only when the video size is unknown or the mode is 3. getDefaultSize yields the
        // spec size for AT_MOST and EXACTLY, and the video size for UNSPECIFIED.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        // calculate view size by scale mode
        if (scaleMode == 3) {
            // take the given specs as they are
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        } else if (videoWidth > 0 && videoHeight > 0) {
            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            height = View.MeasureSpec.getSize(heightMeasureSpec);

            // The only branch where the scale mode changes the result.
            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // Example: a portrait 1080x1920 bound gives 0.5625.
                float specAspectRatio = (float) width / (float) height;
                float displayAspectRatio;
                switch (scaleMode) {
                    case 4:
                        // 16:9
                        displayAspectRatio = 16.0f / 9.0f;

                        if (videoRotation == 90 || videoRotation == 270) {
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        }
                        break;
                    case 5:
                        // 4:3
                        displayAspectRatio = 4.0f / 3.0f;

                        if (videoRotation == 90 || videoRotation == 270) {
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        }
                        break;
                    default:
                        displayAspectRatio = (float) videoWidth / videoHeight;
                }

                // True when the content is relatively wider than the bound. For 1920x1080 video in
                // 1080x1920, 1.778 > 0.5625, so width is the limiting side.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                switch (scaleMode) {
                    case 0:
                    case 4:
                    case 5:
                        // fit inside the available size
                        if (shouldBeWider) {
                            // Fit example: width stays 1080 and height = (int)(1080 / 1.778) =
                            // 607, leaving empty space above and below.
                            height = (int) (width / displayAspectRatio);
                        } else {
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1:
                        // fill the available size
                        if (shouldBeWider) {
                            // Fill example: height stays 1920 and width = (int)(1920 * 1.778) =
                            // 3413, which overflows the 1080 bound.
                            width = (int) (height * displayAspectRatio);
                        } else {
                            height = (int) (width / displayAspectRatio);
                        }
                        break;
                    default:
                        if (shouldBeWider) {
                            // Capped at the video's width, so the picture is never enlarged.
                            // 1920x1080 in 1080x1920 still gives 1080x607.
                            width = Math.min(videoWidth, width);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            height = Math.min(videoHeight, height);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // the size is fixed
                // for compatibility, we adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio if possible
                int scaledHeight = width * videoHeight / videoWidth;
                // otherwise keep the spec height
                if (heightSpecMode != View.MeasureSpec.AT_MOST || scaledHeight <= height) {
                    // Taken when height is UNSPECIFIED, or AT_MOST with enough room. Example:
                    // exact width 1080 with a 1920x1080 video gives height 607.
                    height = scaledHeight;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio if possible
                int scaledWidth = height * videoWidth / videoHeight;
                // otherwise keep the spec width
                if (widthSpecMode != View.MeasureSpec.AT_MOST || scaledWidth <= width) {
                    width = scaledWidth;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                int scaledWidth = videoWidth;
                // Reached only when neither spec is EXACTLY and they are not both AT_MOST.
                // Example: height AT_MOST 720, width UNSPECIFIED and a 1920x1080 video give
                // 1280x720.
                if (heightSpecMode == View.MeasureSpec.AT_MOST && videoHeight > height) {
                    // too tall, keep the spec height and decrease the width
                    scaledWidth = videoWidth * height / videoHeight;
                } else {
                    height = videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && scaledWidth > width) {
                    // too wide, keep the spec width and decrease the height
                    height = videoHeight * width / videoWidth;
                } else {
                    width = scaledWidth;
                }
            }
        }

        // The owning view passes these straight to setMeasuredDimension.
        measuredWidth = width;
        measuredHeight = height;
        Logger.debug("@", "mMeasuredWidth->" + measuredWidth + " mMeasuredHeight->" + measuredHeight);
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
}
