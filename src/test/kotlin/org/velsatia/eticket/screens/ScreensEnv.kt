package org.velsatia.eticket.screens

import android.content.SharedPreferences
import org.velsatia.eticket.TestBackend
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import stub.backend.BackendServer

/**
 * What the screens' tests share: the one backend stand-in of the test JVM (TestBackend), reaching the stand-in's seed, and taking it off the line for a while.
 */
object ScreensEnv {

    val backend: BackendServer get() = TestBackend.server

    /** The app's "extra" preferences as SpHelper holds them (its singleton outlives each test's application). */
    fun extraPrefs(): SharedPreferences = (field(SpHelper.instance, "mExtraSp\$delegate") as Lazy<*>).value as SharedPreferences

    /** The app singletons' state of a fresh install: signed out, no flags kept, the agreement not yet shown. */
    fun freshInstall() {
        backend
        UserManager.instance.logOut()
        extraPrefs().edit().clear().commit()
        UserManager::class.java.getDeclaredField("mProtocolHasShow").apply { isAccessible = true }.setBoolean(UserManager.instance, false)
    }

    /** The stand-in's seed (Store.Seed): the content it serves. */
    fun seed(): Any = field(field(backend, "store"), "seed")

    fun store(): Any = field(backend, "store")

    /** The backend stand-in's landing tab ("op/api/type-index"). */
    fun setLandingTab(type: String) {
        val seed = seed()
        seed.javaClass.getDeclaredField("typeIndex").apply { isAccessible = true }.set(seed, type)
    }

    /** Runs block with the stand-in stopped (connections refused), then starts it again on its port. */
    fun offline(block: () -> Unit) {
        val port = java.net.URI(backend.url()).port
        backend.stop()
        try {
            block()
        } finally {
            BackendServer::class.java.getDeclaredField("port").apply { isAccessible = true }.setInt(backend, port)
            backend.start()
        }
    }

    fun field(o: Any, name: String): Any {
        var c: Class<*>? = o.javaClass
        while (c != null) {
            try {
                return c.getDeclaredField(name).apply { isAccessible = true }.get(o)
            } catch (e: NoSuchFieldException) {
                c = c.superclass
            }
        }
        throw NoSuchFieldException(name)
    }
}
