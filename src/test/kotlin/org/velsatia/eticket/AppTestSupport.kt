package org.velsatia.eticket

import android.app.Activity
import android.content.Intent
import android.os.Looper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.db.AppDatabase

/**
 * Runs the main looper (the app's requests answer on background threads, its Rx chains deliver there)
 * until done holds; fails after timeoutMs, telling what state() saw.
 */
fun until(state: () -> Any? = { null }, timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting, saw " + state())
        Thread.sleep(20)
    }
}

/** Delivers an activity result as Android does (Activity.onActivityResult is protected). */
fun deliver(a: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
    Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
        Intent::class.java).apply { isAccessible = true }.invoke(a, requestCode, resultCode, data)
}

/**
 * Logs out as the app does, until the stored user is gone too and no late answer of the store has brought a user
 * back for 300 ms (the store and UserManager's listener on it work on background threads).
 */
fun logOut() {
    var quietSince = 0L
    until {
        val signedIn = UserManager.instance.hasLogin() || storedUsers().isNotEmpty()
        if (signedIn || quietSince == 0L) UserManager.instance.logOut()
        quietSince = if (signedIn) 0L else if (quietSince == 0L) System.currentTimeMillis() else quietSince
        !signedIn && System.currentTimeMillis() - quietSince > 300
    }
}

fun storedUsers() = Single.fromCallable {
    AppDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().getUser().blockingFirst()
}.subscribeOn(Schedulers.io()).blockingGet()
