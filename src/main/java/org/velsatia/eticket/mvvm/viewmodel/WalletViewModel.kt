/*
 * Handles data returned by the wallet page and reloads user info when the wallet's pay account is
 * missing.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.data.WalletReturnData
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.utilities.JsonUtil

/**
 * 钱包ViewModel
 */
class WalletViewModel : BaseUserInfoViewModel() {

    //钱包页面的url
    val url = MutableLiveData<String>()

    //钱包页面返回的数据
    val mWalletReturnData = MutableLiveData<WalletReturnData>()


    /**
     * 处理钱包页面返回的数据
     */
    fun checkResult(result: String?) {
        logI("WalletViewModel checkResult:$result","ccb")
        // Only a non-empty result that mentions both Cptl_AccNo and Svc_ID is parsed. Anything
        // else, or a JSON parse failure (which is only logged), leaves mWalletReturnData
        // unchanged.
        if (!TextUtils.isEmpty(result) &&
                result!!.contains("Cptl_AccNo") &&
                result.contains("Svc_ID")) {
            try {
                //钱包数据非空
                val returnData = JsonUtil.instance.gson().fromJson(result,WalletReturnData::class.java)
                if (returnData != null){
                    mWalletReturnData.setValue(returnData)
                }
            }catch (e:Exception){
                logI("WalletViewModel checkResult json转行错误:${e.message}")
            }

        }
    }


    /**
     *检查钱包状态
     * 1,钱包有没有用户信息,若没有,检查状态
     */
    fun checkWalletState(){
        // If no pay account exists under this id, getUserInfo from the base class is called to
        // reload it.
        if (UserManager.instance.getPayAccount("6000") == null){
            getUserInfo(false)
        }
    }
}
