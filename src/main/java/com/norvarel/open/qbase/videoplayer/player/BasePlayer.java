/*
 * An abstract player that draws into a given Surface, reports play state, position, duration and
 * buffered percentage, and takes per-channel volume.
 */
package com.norvarel.open.qbase.videoplayer.player;

import android.view.Surface;

/**
 * Base Player
 */

public abstract class BasePlayer {

    public abstract void setSurface(Surface surface);

    public abstract boolean isPlaying();

    public abstract void setVolume(float left, float right);

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract int getBufferedPercentage();

}
