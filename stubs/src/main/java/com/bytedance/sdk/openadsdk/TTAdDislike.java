/** Stand-in for the Pangle ad SDK (not on Maven Central; an ad service is not rebuilt): an ad's dislike dialog. */
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onCancel();

        void onShow();
    }

    void setDislikeInteractionCallback(DislikeInteractionCallback callback);
}
