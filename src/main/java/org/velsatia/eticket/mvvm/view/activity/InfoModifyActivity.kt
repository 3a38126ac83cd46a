/*
 * Edits the user's nickname. The field is prefilled from the InfoModifyArgs in the launching
 * intent. The right button checks the text, then returns it to the caller under "nick_name" with
 * RESULT_OK. The left button closes the screen without setting a result.
 */
package org.velsatia.eticket.mvvm.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar

import org.velsatia.eticket.R
import org.velsatia.eticket.args.InfoModifyArgs
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

class InfoModifyActivity : BaseActivity<BaseViewModel>() {
    /**
     * Stays null if there was no intent; in that case initWidget skips the prefill.
     */
    private var mArgs: InfoModifyArgs? = null

    override fun providerLayoutId(): Int = R.layout.activity_info_modify

    override fun providerToolbar() = findViewById<Toolbar>(R.id.top_toolbar)

    override fun providerTitle(): Int = R.string.nick_name

    override fun setHomeAsUpEnabled(): Boolean = true

    override fun getBundleData() {
        val intent = intent
        //接收传入的参数
        if (intent != null) {
            mArgs = InfoModifyArgs.deserializeFrom(intent)
        }
    }

    override fun initWidget() {
        mArgs?.let {
            findViewById<AppCompatEditText>(R.id.et_info).setText(it.nickname)
            logI("name_len = ${it.nickname?.length}")
            // Puts the cursor at the end, capped at 10. With 14 characters the cursor goes after
            // the 10th; with 6 characters it goes at the end.
            it.nickname?.let { nick_name ->
                if (nick_name.length > 10) {
                    findViewById<AppCompatEditText>(R.id.et_info).setSelection(10)
                } else {
                    findViewById<AppCompatEditText>(R.id.et_info).setSelection(nick_name.length)
                }
            }
        }
        findViewById<TextView>(R.id.top_title).typeface = Typeface.DEFAULT_BOLD
        // Removes the back arrow, so left_button is the on-screen way out.
        findViewById<Toolbar>(R.id.top_toolbar).navigationIcon = null

        setOnClickListener(findViewById<TextView>(R.id.left_button), findViewById<TextView>(R.id.right_button), listener = object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Matches v against the same views looked up again by id.
                when(v){
                    findViewById<TextView>(R.id.right_button) ->{
                        val nickName = findViewById<AppCompatEditText>(R.id.et_info).text.toString()
                        //注意这边是字符长度的判断
                        if (nickName.length == 0) {
                            toast(R.string.error_empty_nick_name)
                        }else if (nickName.length > 10){
                            toast(R.string.hint_nick_name)
                        }else{
                            //提交信息
                            setResult(Activity.RESULT_OK, Intent().putExtra("nick_name", nickName))
                            this@InfoModifyActivity.finish()
                        }
                    }
                    // No setResult here, so the caller gets the default RESULT_CANCELED.
                    findViewById<TextView>(R.id.left_button) ->{
                        this@InfoModifyActivity.finish()
                    }
                }
            }

        })
    }
}
