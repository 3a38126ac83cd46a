package org.velsatia.eticket.statistics

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** Runs the statistics uploads off the caller's thread, one after another. */
object ThreadPoolUtil {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { r ->
        Thread(r, "statistics").apply { isDaemon = true }
    }

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
