package com.norvarel.qu.open.single.model;

import java.util.List;

/**
 * A game's own runtime settings: the items it adds to the "more" menu and the id of its gift.
 */
public class GameConfigModel {
    /**
     * Null when the game adds no items; MoreDialog then shows only its system items.
     */
    private List<MoreModel> more;
    private String giftId;

    public List<MoreModel> getMore() {
        return more;
    }

    public String getGiftId() {
        return giftId;
    }

    /**
     * One item of the "more" menu: "system" items (event "restart", "kefu") are the runtime's,
     * other types are the game's own; every click is also told to the page.
     */
    public static class MoreModel {
        private String type;
        private String event;
        private String title;

        /**
         * Type "system" marks the runtime's items, which MoreDialog adds itself.
         */
        public MoreModel(String type, String event, String title) {
            this.type = type;
            this.event = event;
            this.title = title;
        }

        public String getType() {
            return type;
        }

        public String getEvent() {
            return event;
        }

        public String getTitle() {
            return title;
        }
    }
}
