/*
 * Runs a caller-supplied edit on a SharedPreferences Editor and applies it, either on an RxJava io
 * worker or on the calling thread.
 */
package org.velsatia.eticket.extentions

import android.annotation.SuppressLint
import android.content.SharedPreferences

import io.reactivex.schedulers.Schedulers as b_2

@SuppressLint("CommitPrefEdits")
fun SharedPreferences.saveDataAsync( action:(SharedPreferences.Editor) ->Unit) {
    // Each call creates its own io worker.
    var worker = b_2.io().createWorker()
    worker.schedule(object :Runnable {
         override fun run() {
        	// Editing and apply run on the worker. If action throws, dispose is skipped.
        	val editor = edit()
        	action(editor)
        	editor.apply()
            worker.dispose()
        }
    })
}

@SuppressLint("CommitPrefEdits")
fun SharedPreferences.saveDataSync( action:(SharedPreferences.Editor) ->Unit) {

	// apply() updates the in-memory preferences at once and writes to disk in the background, so
	// this call returns before the disk write finishes.
	val editor = edit()
	action(editor)
	editor.apply()
}
