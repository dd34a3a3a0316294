/*
 * Listens for incoming SMS broadcasts and turns the PDU byte arrays carried in the intent into
 * SmsMessage objects. It then hands a code extracted from each non-empty message body to a single
 * SmsCodeListener. Each message in a broadcast triggers its own callback, so one broadcast can
 * report several times.
 */
package com.norvarel.open.biz.login.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginSmsReceiver extends BroadcastReceiver {

    private SmsCodeListener listener;

    public interface SmsCodeListener {
        void onCodeReceived(String code);
    }

    public LoginSmsReceiver(SmsCodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            SmsMessage[] messages = getMessages(intent);
            for (SmsMessage m : messages) {
                String content = m.getDisplayMessageBody();
                if (!TextUtils.isEmpty(content)) {
                    // The first four-digit group is taken as the captcha code
                    String code = null;
                    // A longer digit run still matches: in 123456 the first four digits, 1234, are
                    // taken.
                    Pattern p = Pattern.compile("\\d{4}");
                    Matcher matcher = p.matcher(content);
                    if(matcher.find()) {
                        code = matcher.group();
                    }

                    // The listener is called even when no four digits were found, in which case
                    // the code passed is null.
                    if(listener != null) {
                        listener.onCodeReceived(code);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty array rather than null when the intent has no pdus extra or an empty one,
     * so the loop in onReceive then does nothing.
     */
    public final SmsMessage[] getMessages(Intent intent) {
        SmsMessage[] retMsgs = null;
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        if(pdus != null && pdus.length != 0) {
            byte[][] pduObjs = new byte[pdus.length][];

            for(int index = 0; index < pdus.length; ++index) {
                // Each element of the pdus extra is expected to be a raw PDU byte array; any other
                // type throws ClassCastException here.
                pduObjs[index] = (byte[]) pdus[index];
            }

            byte[][] pduCopies = new byte[pduObjs.length][];
            int count = pduCopies.length;
            retMsgs = new SmsMessage[count];

            for(int i = 0; i < count; ++i) {
                pduCopies[i] = pduObjs[i];
                retMsgs[i] = SmsMessage.createFromPdu(pduCopies[i]);
            }
        } else {
            retMsgs = new SmsMessage[0];
        }

        return retMsgs;
    }
}
