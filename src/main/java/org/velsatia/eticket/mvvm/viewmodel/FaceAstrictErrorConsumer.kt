/*
 * ErrorConsumer that only logs the failure message as an error, prefixed with faceAstrict.
 */
package org.velsatia.eticket.mvvm.viewmodel

import org.velsatia.eticket.extentions.logE
import org.velsatia.eticket.http.ErrorConsumer

class FaceAstrictErrorConsumer internal constructor() : ErrorConsumer {
    override fun error(t: Throwable) {
        logE("faceAstrict，${t.message}", "MyJourneyViewModel")
    }
}
