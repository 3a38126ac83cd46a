/*
 * Wraps QrCodeSeedDao as a singleton: reads stream through an RxJava subscription the caller
 * holds, while insert, update and delete each run once on an RxJava io worker and return at once.
 */
package org.velsatia.eticket.db.repository

import android.annotation.SuppressLint
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.functions.Consumer as g
import io.reactivex.schedulers.Schedulers
import org.velsatia.eticket.data.QrCodeSeed
import org.velsatia.eticket.db.dao.QrCodeSeedDao
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread

class QrCodeRepository private constructor(private val qrCodeSeedDao: QrCodeSeedDao) {
    companion object {

        @Volatile
        private var instance: QrCodeRepository? = null

        /**
         * The first caller's DAO is kept; later calls return that instance and ignore their
         * argument.
         */
        fun getInstance(qrCodeSeedDao: QrCodeSeedDao) =
            instance ?: synchronized(this) {
                instance ?: QrCodeRepository(qrCodeSeedDao).also { instance = it }
            }

    }

    /**
     * Room's Flowable keeps emitting on table changes, so the caller must dispose the returned
     * Disposable to stop the callbacks.
     */
    fun getAllQrCodeSeeds(result: g<List<QrCodeSeed>>, error: g<Throwable>): c_2 =
        qrCodeSeedDao.getQrCodeSeed()
            .transformThread()
            .subscribe(result, error)

    @SuppressLint("CheckResult")
    fun insertQrCodeSeed(qrCodeSeed: QrCodeSeed) {
        logI("插入码种子:$qrCodeSeed", logTag = "db")
        // Each call makes its own worker, so back-to-back insert and update calls are not ordered
        // against each other.
        val worker = Schedulers.io().createWorker()
        worker.schedule(Runnable {
            logI("插入码种子:${qrCodeSeedDao.insert(qrCodeSeed)}", logTag = "db")
            // Disposing after the write releases the worker; no result reaches the caller.
            worker.dispose()
        })
    }

    fun deleteAllQrCode() {
        val worker = Schedulers.io().createWorker()
        worker.schedule(Runnable {
            qrCodeSeedDao.deleteAll()
            worker.dispose()
        })
    }

    @SuppressLint("CheckResult")
    fun update(qrCodeSeed: QrCodeSeed) {
        val worker = Schedulers.io().createWorker()
        worker.schedule(Runnable {
            logI("更新码种子:${qrCodeSeedDao.update(qrCodeSeed)}", logTag = "db")
            worker.dispose()
        })
    }
}
