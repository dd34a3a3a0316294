/*
 * Maps an int to a new callback: 0 gives ZipCallback, 1 gives DirectUnzipCallback, and any other
 * value returns null.
 */
package com.norvarel.open.h5cache.callback;

/**
 * 回调生成工厂
 *
 */
public class CallbackFactory {

    public static UnzipCallback create(int type) {

        UnzipCallback callback = null;
        switch (type) {
            case 0: {
                callback = new ZipCallback();
                break;
            }
            case 1: {
                callback = new DirectUnzipCallback();
                break;
            }
        }

        return callback;

    }
}
