/*
 * Adapts a delegate dialog object to the public dislike interface. It turns the delegate's two
 * callback methods into onCancel and onSelected on the caller's callback, and a null delegate
 * makes both public methods do nothing.
 */
package com.belratia.sdk.adapter;

import com.bytedance.sdk.openadsdk.n;
import com.belratia.sdk.api.TTObDislike;

/**
 * dislike 弹窗功能的代理类实现
 */
public class DislikeDialogWrapper implements TTObDislike {

    private n dislikeDelegate;

    public DislikeDialogWrapper(n dislikeDelegate) {
        this.dislikeDelegate = dislikeDelegate;
    }

    @Override
    public void setDislikeInteractionCallback(final DislikeInteractionCallback callback) {
        if (null != dislikeDelegate) {
            // A null callback is still registered; each event then finds it null and is dropped.
            dislikeDelegate.a(new n.a() {

                @Override
                public void a() {
                    if (null != callback) callback.onCancel();
                }

                @Override
                public void a(int position, String value) {
                    if (null != callback) callback.onSelected(position, value);
                }
            });
        }
    }

    @Override
    public void showDislikeDialog() {
        if (null != dislikeDelegate) dislikeDelegate.a();
    }
}
