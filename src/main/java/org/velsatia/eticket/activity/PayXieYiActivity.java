package org.velsatia.eticket.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.symetor.metrosdk.metrosdk.R;

/**
 * 龙支付支付协议: MaskActivity opens it (request 204) before the password screen. Agreeing returns
 * RESULT_OK; declining or going back returns RESULT_CANCELED.
 */
public class PayXieYiActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_xie_yi);
        findViewById(R.id.pay_xieyi_btn_yes).setOnClickListener(this);
        findViewById(R.id.pay_xieyi_btn_no).setOnClickListener(this);
        findViewById(R.id.pay_xieyi_image_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(v.getId() == R.id.pay_xieyi_btn_yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        finish();
    }
}
