/*
 * Loads the list of exit information around a station. getExportInfo passes two lambdas to
 * HttpRepository. The first shows the network error toast; the second receives the API object,
 * shows a loading dialog and starts the request. A non-empty profile list goes to exportInfo, and
 * an empty or missing one shows no_around_info.
 */
package org.velsatia.eticket.mvvm.viewmodel

import androidx.lifecycle.MutableLiveData

import org.velsatia.eticket.R
import org.velsatia.eticket.data.ExportInformation
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.HttpRepository
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.ResponseData

class StationAroundViewModel : BaseViewModel() {
    /**
     * Holds the StationProfiles list of the "station" entry and is set only when that list is
     * non-empty.
     */
    val exportInfo: MutableLiveData<ArrayList<ExportInformation>?> = MutableLiveData<ArrayList<ExportInformation>?>()

    fun getExportInfo(stationId: Int) {

        HttpRepository.instance.getApiClassWithNetwork({
            toastResId.setValue(R.string.error_network)
        }, {
            setDialogShowWithMsg(true, R.string.loading)
            // Added straight to autoDisposable; transformThread sets the request's threads before
            // subscribe.
            autoDisposable.add(it.getStationAroundInfo(stationId)
                    .transformThread()
                    .subscribe(object : MConsumer<ResponseData<Map<String, Station>>>() {
                        override fun onSuccess(data: ResponseData<Map<String, Station>>) {
                            val station = data.content
                            station?.let {
                                // Only the "station" key of the content map is read; a missing key
                                // is treated like an empty list.
                                val stationProfiles = it["station"]?.StationProfiles
                                if (stationProfiles.isNullOrEmpty()) {
                                    toastResId.setValue(R.string.no_around_info)
                                } else {
                                    exportInfo.setValue(stationProfiles)
                                }
                            }
                        }

                        override fun onError(errorCode: Int, errorMsg: String?) {
                            // Server errors show the raw message text, and a null message shows
                            // nothing.
                            errorMsg?.let {
                                toastMsg.setValue(it)
                            }
                        }

                        override fun onComplete() {
                            setDialogShow(false)
                        }

                    }, object : ErrorConsumer {
                        // The throwable path only hides the dialog and shows no toast, unlike
                        // onError.
                        override fun error(t: Throwable) {
                            setDialogShow(false)
                        }
                    }))
        })

    }
}
