package com.norvarel.game.common.upgrade;

/**
 * Told once the upgrade check is over: at once when no dialog shows, else when it is dismissed.
 */
public interface UpgradeFinishListener {

    void onFinished();
}
