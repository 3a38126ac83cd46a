/*
 * Ties RxJava subscriptions to an Android Lifecycle. bindTo registers this observer and creates
 * the container, add collects disposables, and ON_DESTROY disposes them all together. Calling add
 * before bindTo throws.
 */
package org.velsatia.eticket.extentions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class AutoDisposable : LifecycleObserver {
    private lateinit var compositeDisposable: CompositeDisposable

    fun bindTo(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        compositeDisposable = CompositeDisposable()
    }

    fun add(disposable: Disposable) {
        if (::compositeDisposable.isInitialized) {
            compositeDisposable.add(disposable)
        } else {
            throw UninitializedPropertyAccessException("must bind AutoDisposable to a Lifecycle first")
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // After this, RxJava's CompositeDisposable disposes any later-added disposable
        // immediately.
        compositeDisposable.dispose()
    }
}
