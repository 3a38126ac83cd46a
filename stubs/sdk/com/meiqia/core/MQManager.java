// Stand-in for the Meiqia SDK's MQManager (com.meiqia:meiqiasdk, not served): keeps the state of the
// customer-service conversation the chat screen opened, and ends it.
package com.meiqia.core;

import android.content.Context;

import com.meiqia.core.callback.OnEndConversationCallback;

public class MQManager {
    private static MQManager sInstance;
    private boolean mConversationOpen;

    public static synchronized MQManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MQManager();
        }
        return sInstance;
    }

    /** Called by the chat screen when it opens. */
    public void openConversation() {
        mConversationOpen = true;
    }

    public void endCurrentConversation(OnEndConversationCallback callback) {
        boolean wasOpen = mConversationOpen;
        mConversationOpen = false;
        if (callback != null && wasOpen) {
            callback.onSuccess();
        }
    }
}
