package org.velsatia.eticket.mvvm.view.fragment

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.mvvm.view.activity.Fragment2ActivityLifecycle
import org.velsatia.eticket.mvvm.viewmodel.BaseViewModel

/**
 * The ride QR tab. Minimal for now (the page opens and tells the app it is shown); its QR jobs
 * (TravelQrCodeViewModel through QrCodeViewModelFactory) belong to the payments work.
 */
class TravelQrCodeFragment : BaseFragment<BaseViewModel>(), Fragment2ActivityLifecycle {

    companion object {
        fun newInstance(): TravelQrCodeFragment = TravelQrCodeFragment()
    }

    override fun providerLayoutId(): Int = R.layout.fragment_travel_qr_code

    override fun onMPause() {
        EApplication.instance.setQrCodePageShow(false)
    }

    override fun onMResume() {
        EApplication.instance.setQrCodePageShow(true)
    }

    override fun onMBackPress(): Boolean = false
}
