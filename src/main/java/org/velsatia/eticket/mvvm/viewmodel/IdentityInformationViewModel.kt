/*
 * Checks a name and an ID number before the user may go on, showing the first failed check as a
 * toast and publishing the result through verifyResult.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

class IdentityInformationViewModel : BaseViewModel() {

    val verifyResult: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Checks run in order, so only one toast appears: a null or empty name fails first; otherwise
     * an ID number not exactly 18 characters long, such as "12345", fails.
     */
    fun verify(name: String?, idNum: String?): Boolean {
        return when {
            name == null || name.isEmpty() -> {
                setToastText("姓名输入错误")
                false
            }
            idNum == null || idNum.isEmpty() || idNum.length != 18 -> {
                setToastText("身份证号输入错误")
                false
            }
            else -> {
                true
            }
        }
    }

    fun next(name: String?, idNum: String?) {
        verifyResult.value = verify(name, idNum)
    }

}
