/*
 * On click, picks which mall error dialog the fragment shows from the error code captured at
 * construction; any code other than 21003 or 20004 shows nothing.
 */
package org.velsatia.eticket.mvvm.view.fragment

import android.view.View
import org.velsatia.eticket.mall.data.ErrorInfo

class MallInformationClickListener(
    private val errorInfo: ErrorInfo,
    private val fragment: TravelQrCodeFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // 21003: mall account error, 20004: other mall error
        if (errorInfo.errorCode == 21003) {
            fragment.showMallAccountErrorDialog()
        } else if (errorInfo.errorCode == 20004) {
            fragment.showMallErrorDialog()
        }
    }
}
