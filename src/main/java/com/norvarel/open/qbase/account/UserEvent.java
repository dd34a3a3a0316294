package com.norvarel.open.qbase.account;

/**
 * Posted on EventBus when the user changes: 1 login, 2 logout.
 */
public class UserEvent {

    public final int type;

    public UserEvent(int type) {
        // Set once. Only 1 and 2 have a meaning here.
        this.type = type;
    }
}
