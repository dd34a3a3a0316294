package com.norvarel.open.biz.login.ui.model;

/**
 * The login flow is over; its screens close.
 */
public class LoginFinishEvent {
}
