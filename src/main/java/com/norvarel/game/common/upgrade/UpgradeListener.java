package com.norvarel.game.common.upgrade;

/**
 * The name pages implement; the same listener UpgradeChecker takes.
 */
public interface UpgradeListener extends UpgradeFinishListener {
}
