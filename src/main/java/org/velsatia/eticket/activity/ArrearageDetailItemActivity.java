/*
 * Shows the details of one arrearage record handed over by the launching activity. onCreate sets
 * the layout first. It then calls showArrearageDetail, which looks up the views and reads the
 * serialized record plus a separate wallet-type code from the intent extras. From these it fills
 * in the entry and exit stations and times, the formatted amounts, the payment method and the
 * order number. The back button only finishes the activity.
 */
package org.velsatia.eticket.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetor.metrosdk.metrosdk.R;

import org.velsatia.eticket.bean.CXQF01RespParams;

/**
 * 欠费详情
 **/
public class ArrearageDetailItemActivity extends AppCompatActivity {
    /**
     * 展示欠费详情Item页面数据
     */
    private void showArrearageDetail() {
        //返回按钮
        ImageView ivBack = findViewById(R.id.travel_iv_back);

        //支付类型
        String arrearage_Wallet_TypeRes="";
        //详情数据Bean
        CXQF01RespParams.ARREARAGEINFOBean arrearageDetail=null;
        //欠费缴费订单号
        String onLn_Py_Txn_Ordr_ID="";
        //金额
        String ahn_TxnAmt="0";
        //进出站信息
        TextView tvS2 = findViewById(R.id.tv_station_in2);
        TextView tvT1 = findViewById(R.id.tv_time_in1);
        TextView tvS22 = findViewById(R.id.tv_station_out2);
        TextView tvT2 = findViewById(R.id.tv_time_out2);
        //实际金额
        TextView tvT3 = findViewById(R.id.tv_time_in3);
        //支付方式
        TextView tvT4 = findViewById(R.id.tv_time_in4);
        //订单号
        TextView tvT6 = findViewById(R.id.tv_time_in6);
        //缴費（續繳）金額
        TextView text_pay_money = this.findViewById(R.id.text_pay_money);

        // The launching intent must put an ARREARAGEINFOBean under "ARREARAGE_DETAIL", since every
        // field below is read from it without a check. Its amount must also parse as a double:
        // "12.5" is shown as "12.50元" in both amount fields.
        arrearageDetail= (CXQF01RespParams.ARREARAGEINFOBean) getIntent().getSerializableExtra("ARREARAGE_DETAIL");
        //原交易实际支付金额
        ahn_TxnAmt = arrearageDetail.getAhn_TxnAmt();
        //欠费缴费订单号
        onLn_Py_Txn_Ordr_ID = arrearageDetail.getOnLn_Py_Txn_Ordr_ID();
        //进出站时间及站点
        String inDate = arrearageDetail.getInDate();
        String outDate = arrearageDetail.getOutDate();
        String inStationName = arrearageDetail.getInStationName();
        String outStationName = arrearageDetail.getOutStationName();
        // The payment method is not part of the record; it comes as its own extra, set by the
        // caller next to the record.
        arrearage_Wallet_TypeRes=getIntent().getStringExtra("ARREARAGE_arrearage_Wallet_TypeRes");
        String walletType = "";
        // Maps the code to a label: "1" and "2" give the two known wallet names. Any other value,
        // including a missing extra (null), leaves the label empty.
        if("1".equals(arrearage_Wallet_TypeRes)){
            //龙支付
            walletType = "龙支付";
        }else if("2".equals(arrearage_Wallet_TypeRes)){
            //钱包
            walletType = "钱包";
        }
        //站点名称
        tvS2.setText(inStationName);
        //时间
        tvT1.setText(inDate);
        //站点名称
        tvS22.setText(outStationName);
        //时间
        tvT2.setText(outDate);
        //实际金额
        tvT3.setText(String.format("%.2f",Double.parseDouble(ahn_TxnAmt))+"元");
        //缴费（续缴）金额
        text_pay_money.setText(String.format("%.2f",Double.parseDouble(ahn_TxnAmt))+"元");
        //支付方式
        tvT4.setText(walletType);
        //订单号
        tvT6.setText(onLn_Py_Txn_Ordr_ID);

        //返回按钮
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without setting a result, so the caller just gets the default
                // result.
                ArrearageDetailItemActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before showArrearageDetail runs, because findViewById searches
        // only the current content view.
        setContentView(R.layout.activity_arrearage_detail_item);

        //展示欠费详情Item页面数据
        showArrearageDetail();
    }
}
