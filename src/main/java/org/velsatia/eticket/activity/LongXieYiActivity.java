/*
 * Shows a static text page that reads nothing from its intent and returns no result; its only
 * control is a back image that finishes the activity.
 */
package org.velsatia.eticket.activity;

import android.os.Bundle;
import android.view.View;

import com.symetor.metrosdk.metrosdk.R;

/**
 * The bank-card opening agreement PhoneOpenActivity shows from its agreement link: text only.
 */
public class LongXieYiActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_long_xie_yi);
        findViewById(R.id.long_xieyi_image_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
