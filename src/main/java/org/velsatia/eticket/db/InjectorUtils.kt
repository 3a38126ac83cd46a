/*
 * Builds the QR code view model factory from the shared database's seed DAO, wrapped in the
 * repository returned by QrCodeRepository.getInstance.
 */
package org.velsatia.eticket.db

import android.content.Context
import org.velsatia.eticket.db.repository.QrCodeRepository
import org.velsatia.eticket.mvvm.viewmodel.QrCodeViewModelFactory

object InjectorUtils {

    private fun getQrCodeRepository(context: Context): QrCodeRepository {
        return QrCodeRepository.getInstance(
            AppDatabase.getInstance(context).qrCodeSeedDao())
    }

    /**
     * Each call makes a new factory, but the database and repository come from their getInstance
     * accessors.
     */
    fun provideQrCodeViewModel(context: Context): QrCodeViewModelFactory {
        val repository = getQrCodeRepository(context)
        return QrCodeViewModelFactory(repository)
    }


}
