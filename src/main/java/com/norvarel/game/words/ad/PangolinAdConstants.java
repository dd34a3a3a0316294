/*
 * Maps the page's ad type strings ("banner", "reward") to enum constants. The lookup scans all
 * values in order and returns null when nothing matches.
 */
package com.norvarel.game.words.ad;

public class PangolinAdConstants {

    public enum PangolinAdType {
        AD_BANNER("banner"),
        AD_ENCOURAGE_VIDEO("reward");

        private final String type;

        PangolinAdType(String type) {
            this.type = type;
        }

        /**
         * null for an unknown type.
         */
        public static PangolinAdType getPangolinAdType(String type) {
            for (PangolinAdType adType : values()) {
                // Comparing from the constant's side means a null argument matches nothing and
                // yields null instead of throwing.
                if (adType.type.equals(type)) {
                    return adType;
                }
            }
            return null;
        }
    }
}
