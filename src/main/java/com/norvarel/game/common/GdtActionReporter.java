package com.norvarel.game.common;

import com.qq.gdt.action.GDTAction;

/**
 * Reports user actions to GDT for the channels that advertise there.
 */
public class GdtActionReporter {

    /**
     * Right after GDTAction.init: the app start is the first action.
     */
    public static void onInit() {
        GDTAction.logAction("START_APP");
    }
}
