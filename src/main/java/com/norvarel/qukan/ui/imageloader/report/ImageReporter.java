/*
 * Sends one image-load record to the statistics manager as event 10005, in one of two formats
 * chosen by the static flags. With extendedReport off, every record field goes into a flat map
 * together with the statistic topic, and the map is always logged. With it on, a report is sent
 * only when reportEnabled is set and a record is given: a smaller JSON object is serialized into
 * an "extra" entry tagged with reportType 1, and it is logged only in debug builds.
 */
package com.norvarel.qukan.ui.imageloader.report;

import com.norvarel.framework.core.common.App;
import com.norvarel.framework.core.log.Logger;
import com.norvarel.framework.core.utils.NetworkUtil;
import com.norvarel.qukan.lib.statistic.StatisticKeys;
import com.norvarel.qukan.lib.statistic.StatisticManager;
import com.norvarel.qukan.ui.imageloader.options.ImageRecord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageReporter {

    /**
     * Chooses the payload format: false gives the flat map, true gives the JSON "extra" payload.
     * It is static, so it applies to every caller.
     */
    public static boolean extendedReport;
    /**
     * Read only on the extended path; when it is false, that path sends nothing.
     */
    public static boolean reportEnabled;

    public static void report(ImageRecord record) {
        if (!extendedReport) {
            Map<String, Object> reportParams = new HashMap<>();
            reportParams.put("cmd", 10005);
            reportParams.put("unique", record.getUnique());
            reportParams.put("duration", record.getDuration());
            reportParams.put("durationV2", record.getDurationV2());
            reportParams.put("status", record.getStatus());
            reportParams.put("statusV2", record.getStatusV2());
            reportParams.put("errorMsg", record.getErrorMsg());
            reportParams.put("memorySize", record.getMemorySize());
            reportParams.put("width", record.getWidth());
            reportParams.put("height", record.getHeight());
            reportParams.put("topic", StatisticKeys.TOPIC);
            reportParams.put("loadType", record.getLoadType());
            Logger.info("imageRecord", "record: 上报参数 = " + reportParams.toString());
            StatisticManager.instance.report(10005, reportParams);
        } else if (reportEnabled && record != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("durationV2", record.getDurationV2());
                obj.put("statusV2", record.getStatusV2());
                obj.put("loadType", record.getLoadType());
                obj.put("fromPage", record.getFromPage());
                // Any statusV2 other than "1" also carries the unique value, the error message and
                // the network type. Status "1" sends empty strings instead, so both keys are still
                // present.
                if (!"1".equals(record.getStatusV2())) {
                    obj.put("unique", record.getUnique());
                    obj.put("errorMsg", record.getErrorMsg());
                    try {
                        obj.put("network", NetworkUtil.getNetworkType(App.get()));
                    } catch (Throwable t) {
                        obj.put("network", -1);
                    }
                } else {
                    obj.put("unique", "");
                    obj.put("errorMsg", "");
                }

                HashMap<String, Object> paramsMap = new HashMap<>();
                paramsMap.put("extra", obj.toString());
                paramsMap.put("reportType", 1);
                StatisticManager.instance.report(10005, paramsMap);

                if (App.debug) {
                    Logger.info("imageRecord", "record: 上报参数 = " + obj.toString());
                }
            } catch (Throwable t) {
                if (App.debug) {
                    Logger.error("ImageReport", t);
                }
            }
        }
    }
}
