// Stand-in for the Meiqia SDK's MQIntentBuilder (com.meiqia:meiqiasdk, not served): builds the Intent
// that opens the customer-service chat screen.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class MQIntentBuilder {
    private final Context mContext;

    public MQIntentBuilder(Context context) {
        mContext = context;
    }

    public Intent build() {
        Intent intent = new Intent(mContext, MQConversationActivity.class);
        if (!(mContext instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
