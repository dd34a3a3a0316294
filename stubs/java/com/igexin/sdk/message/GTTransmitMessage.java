// Stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message), which no
// registry serves: the bytes the sender pushed.
package com.igexin.sdk.message;

/**
 * Only the payload here; the SDK's message also carries its task and message ids.
 */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
