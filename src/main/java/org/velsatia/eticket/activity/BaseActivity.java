/*
 * Shared base for activities that need a blocking progress dialog and a way to hand a result back.
 * Subclasses call showProgressDialog before long work and dismissDialog after it. finishWithResult
 * packs an error code, a resolved error message and a message into an intent, sets it as the
 * result under the given code, and closes the activity.
 */
package org.velsatia.eticket.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.symetor.metrosdk.metrosdk.R;

import org.velsatia.eticket.utils.ErrorCodeMapper;

public class BaseActivity extends AppCompatActivity {
    //进度条
    private Dialog progressDialog;
    //主线程Handler对象
    protected Handler handler = new Handler();

    /**
     * 关闭进度条的工具方法
     */
    protected void dismissDialog() {
        // The dialog is only created by the first showProgressDialog call, so dismissing before
        // that does nothing.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 返回结果
     * @param REQ_CODE 结果码
     * @param MSG      返回的消息
     * @param errorCode      错误码
     * @param errorMg      错误信息
     */
    public void finishWithResult(int REQ_CODE, String MSG, String errorCode, String errorMg) {
        //使用Intent包装
        Intent rtIntent = new Intent();
        //返回码
        rtIntent.putExtra("errorCode", errorCode);
        // The stored text is what ErrorCodeMapper.resolveMessage returns for this code and the
        // given message, not necessarily errorMg as passed.
        rtIntent.putExtra("errorMg", ErrorCodeMapper.resolveMessage(errorCode, errorMg));
        //返回信息
        rtIntent.putExtra("MSG", MSG);
        //返回结果
        setResult(REQ_CODE, rtIntent);
        //结束当前页面
        finish();
    }

    /**
     * 展示进度条的工具方法
     * @param msg 进度条的提示信息
     */
    protected void showProgressDialog(String msg) {
        //如果进度条为空
        if (progressDialog == null) {
            // Built once and then reused by later calls, so only the message text changes between
            // shows.
            progressDialog = new Dialog(this, R.style.progress_dialog);
            progressDialog.setContentView(
                    R.layout.dailog_test);
            // Back presses cannot close it, so it stays up until dismissDialog is called.
            progressDialog.setCancelable(false);
            progressDialog.getWindow().
                    setBackgroundDrawableResource(android.R.color.transparent);
        }
        TextView txt =
                progressDialog.findViewById(R.id.id_tv_loadingmsg);
        //设置提示信息
        txt.setText(msg);
        //显示进度条
        progressDialog.show();
    }
}
