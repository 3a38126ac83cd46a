package org.velsatia.eticket

import stub.backend.BackendServer

/**
 * The one backend stand-in of a test JVM (sandbox), on loopback, with its bank gateway. The app reads the
 * system property eticket.backend.url when it builds its HTTP clients (once) and eticket.bank.url at each bank
 * call, so every test that talks to the backend goes through this object before the app's first call.
 */
object TestBackend {
    val server: BackendServer = BackendServer(0).apply {
        start()
        System.setProperty("eticket.backend.url", url())
        System.setProperty("eticket.bank.url", url() + "ccb/gateway")
    }

    val url: String = server.url()

    private var seq = 0

    /** A phone number no other test has used. */
    fun newPhone(): String = "139" + String.format("%08d", (System.currentTimeMillis() + seq++) % 100_000_000)
}
