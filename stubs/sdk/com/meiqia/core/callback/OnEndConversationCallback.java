// Stand-in for the Meiqia SDK's end-conversation callback (com.meiqia:meiqiasdk, not served).
package com.meiqia.core.callback;

public interface OnEndConversationCallback {
    void onSuccess();
}
