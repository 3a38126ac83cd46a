/*
 * Queries the arrears of one card through ArrearageData, using the host and port passed in the
 * intent, and fills a list, a total and a pay button from the reply. The callback is posted onto
 * handler before any dialog or view is touched. The reply is parsed as CXQF01RespParams only for
 * callback code -1; any other code ends the page with result 700. Records are kept in a field so
 * the list's click handler can pass the tapped record on by its position. The back arrow, every
 * failure and handleResult all leave through finishWithResult.
 */
package org.velsatia.eticket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.symetor.metrosdk.metrosdk.R;

import java.util.ArrayList;
import java.util.List;

import org.velsatia.eticket.bean.CXQF01RespParams;
import org.velsatia.eticket.utils.ArrearageData;
import org.velsatia.eticket.utils.PayDialog;

/**
 * 欠费列表: queries the arrears of the wallet type it is given (CXQF01) and lists them; a record opens
 * ArrearageDetailItemActivity, 补缴 shows the amount in a PayDialog whose confirm ends the page
 * through handleResult (request 203 of DragonPayHelper.goArrearsPage).
 */
public class ArrearageDetailActivity extends BaseActivity {
    /**
     * Filled once from the reply, and the list rows are built from it in the same order, so a
     * row's position is also its index here.
     */
    private final List<CXQF01RespParams.ARREARAGEINFOBean> records = new ArrayList<>();
    /**
     * Read from the intent and passed on to the detail page together with each record that is
     * opened.
     */
    private String walletType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_arrearage_detail);
        findViewById(R.id.arrearage_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow ends the page with code 0 and empty texts, the same code as a
                // missing host but without the error code.
                finishWithResult(0, "", "", "");
            }
        });
        Intent intent = getIntent();
        String host = intent.getStringExtra("CCB_HOST");
        String port = intent.getStringExtra("CCB_PORT");
        walletType = intent.getStringExtra("ARREARAGE_arrearage_Wallet_Type");
        // Host and port must both be non-empty before any query is made; otherwise the page ends
        // at once with error code "0001" and no request is sent.
        if (host == null || host.isEmpty() || port == null || port.isEmpty()) {
            Toast.makeText(this, "IP地址不能为空", Toast.LENGTH_SHORT).show();
            finishWithResult(0, "", "0001", "");
            return;
        }
        showProgressDialog("查询中");
        ArrearageData.arrearageState(walletType, intent.getStringExtra("ARREARAGE_MERCHANTID"),
                intent.getStringExtra("ARREARAGE_BRANCHID"), intent.getStringExtra("ARREARAGE_POSID"),
                intent.getStringExtra("ARREARAGE_arrearage_Crdt_No"), host, port, new ArrearageData.OnStateCallback() {
                    @Override
                    public void messageState(final int code, final String result) {
                        // Posted to handler so that dismissing the dialog and changing views run
                        // on handler's thread, whatever thread ArrearageData calls back on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissDialog();
                                // For example, code 0 with result "timeout" ends the page with 700
                                // and the message "欠费查询失败：timeout", with the raw result as the
                                // last argument.
                                if (code == -1) {
                                    showArrears(new Gson().fromJson(result, CXQF01RespParams.class));
                                } else {
                                    finishWithResult(700, "欠费查询失败：" + result, "", result);
                                }
                            }
                        });
                    }
                });
    }

    private void showArrears(final CXQF01RespParams resp) {
        // A null reply, which Gson returns for empty input, ends the page with 700. Any ERRORCODE
        // other than the twelve-zero string does the same. When a reply exists, its own code and
        // message are passed back.
        if (resp == null || !"000000000000".equals(resp.getERRORCODE())) {
            String msg = resp == null ? "" : resp.getERRORMSG();
            finishWithResult(700, "欠费查询失败：" + msg, resp == null ? "" : resp.getERRORCODE(), msg);
            return;
        }
        // A missing list counts as no records: the empty hint is then shown and the pay button is
        // hidden.
        if (resp.getARREARAGE_INFO() != null) records.addAll(resp.getARREARAGE_INFO());
        List<String> rows = new ArrayList<>();
        for (CXQF01RespParams.ARREARAGEINFOBean r : records) {
            // Each row is built from its record's fields. For example, in "A", out "B" and amount
            // "2.5" give "A → B  2.5元", with the date on a second line. A null field prints as
            // "null".
            rows.add(r.getInStationName() + " → " + r.getOutStationName() + "  " + r.getAhn_TxnAmt() + "元\n" + r.getInDate());
        }
        ListView list = findViewById(R.id.arrearage_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent item = new Intent(ArrearageDetailActivity.this, ArrearageDetailItemActivity.class);
                item.putExtra("ARREARAGE_DETAIL", records.get(position));
                item.putExtra("ARREARAGE_arrearage_Wallet_TypeRes", walletType);
                startActivity(item);
            }
        });
        // A missing total shows as "0". The value is final so that the pay click reuses exactly
        // the text shown on screen.
        final String total = resp.getAcm_Ow_Tamt() == null ? "0" : resp.getAcm_Ow_Tamt();
        ((TextView) findViewById(R.id.arrearage_tv_total)).setText("欠费总额：" + total + "元");
        findViewById(R.id.arrearage_tv_empty).setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        View pay = findViewById(R.id.arrearage_btn_pay);
        // Pay is shown only when there is at least one record, so the dialog cannot be opened for
        // an empty list.
        pay.setVisibility(records.isEmpty() ? View.GONE : View.VISIBLE);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PayDialog(ArrearageDetailActivity.this, "欠费补缴", total + "元", "补缴将从您的支付账户扣款", 0).show();
            }
        });
    }

    /** PayDialog's confirm: ends the page with the result it names. */
    public void handleResult(int resultCode, String msg, String errorCode, String errorMg) {
        finishWithResult(resultCode, msg, errorCode, errorMg);
    }
}
