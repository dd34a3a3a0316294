package com.norvarel.open.qbase.push;

/**
 * A push message as sent: the notification text, the extra handed on when it is tapped, and
 * whether it is shown at all.
 */
public class PushMessageModel {

    private String title;
    private String content;
    private String extra;
    /**
     * False by default, so a message without this field is shown.
     */
    private boolean silent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isSilent() {
        return silent;
    }
}
