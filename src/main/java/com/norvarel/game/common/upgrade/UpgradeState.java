package com.norvarel.game.common.upgrade;

/**
 * Whether an update waits for the user (a red point on the entry of a manual check).
 */
public class UpgradeState {

    /**
     * Volatile, so a write from any thread is seen by the next read on another.
     */
    private static volatile boolean pending;

    public static void setPending(boolean pending) {
        UpgradeState.pending = pending;
    }

    public static boolean isPending() {
        return pending;
    }
}
