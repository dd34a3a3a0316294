/*
 * Sends one numbered client event with its parameters to DataTracker under a fixed topic.
 */
package com.norvarel.qukan.lib.statistic;

import com.norvarel.platform.datatracker.DataTracker;

import java.util.Map;

/**
 * Reports numbered (cmd) statistic events through DataTracker, batched.
 */
public class StatisticManager {

    /**
     * Shared instance.
     */
    public static final StatisticManager instance = new StatisticManager();

    public void report(int cmd, Map<String, Object> params) {
        // Only cmd and params change between calls.
        DataTracker.newCmdEvent().topic(StatisticKeys.TOPIC).cmd(cmd).map(params).track();
    }
}
