// Stand-in for the Meiqia SDK's chat screen (com.meiqia:meiqiasdk, not served). No chat service can be
// reached here: the screen opens a conversation with MQManager and says that no agent is available.
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.meiqia.core.MQManager;

public class MQConversationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MQManager.getInstance(this).openConversation();
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setPadding(48, 48, 48, 48);
        text.setText("暂无在线客服，请拨打服务热线。");
        setContentView(text);
    }
}
