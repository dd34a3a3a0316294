package com.norvarel.qu.open.ad;

/**
 * Ad results as they are reported to the page (JSON).
 */
public class ReportEntity {

    /**
     * One ad's outcome for the page: the ad's type and its result code.
     */
    public static class AdShowResult {
        public int adType;
        public int result;

        public AdShowResult(int adType, int result) {
            this.adType = adType;
            this.result = result;
        }
    }
}
