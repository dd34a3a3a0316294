package com.norvarel.qukan.lib.statistic;

/**
 * Holds the topic name shared by every cmd event StatisticManager sends.
 */
public class StatisticKeys {

    /**
     * Topic of the numbered (cmd) client events.
     */
    public static final String TOPIC = "qukan_client_collect_v2";
}
