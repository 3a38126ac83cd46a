/*
 * Base for models: holds the login-timeout LiveData and gives subclasses the repository's API
 * client through mClass.
 */
package org.velsatia.eticket.mvvm.model

import androidx.lifecycle.MutableLiveData
import org.velsatia.eticket.http.Api
import org.velsatia.eticket.http.HttpRepository

open class BaseModel(val mLoginOverTime: MutableLiveData<Int>) {
    private fun getApiClass(): Api {
        return HttpRepository.getInstance().getApiClass()
    }

    protected val mClass: Api
        get() {
            return getApiClass()
        }

}
