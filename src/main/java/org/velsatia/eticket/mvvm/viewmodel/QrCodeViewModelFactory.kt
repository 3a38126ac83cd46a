/*
 * Builds a TravelQrCodeViewModel around the supplied QrCodeRepository whenever create is called,
 * casting it to the requested type T.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider as y
import org.velsatia.eticket.db.repository.QrCodeRepository

class QrCodeViewModelFactory(private val qrCodeRepository: QrCodeRepository) : y.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return TravelQrCodeViewModel(qrCodeRepository) as T
    }
}
