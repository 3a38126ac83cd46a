/*
 * Holds the LiveData through which a view model asks its screen for toasts, loading dialogs, the
 * refresh icon and login expiry. Every setter here uses postValue, so a call from any thread is
 * accepted. If several values are posted before the main thread runs, observers see only the last
 * one.
 */
package org.velsatia.eticket.mvvm.viewmodel

import android.widget.Toast
import androidx.annotation.StringRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.Disposable
import org.velsatia.eticket.extentions.AutoDisposable

/**
 * State every screen's view model shares with BaseActivity / BaseFragment: toasts, the loading
 * dialog, the network-error and refresh-icon flags, and the login-expiry code (1 or 1004 ends the
 * session). Rx subscriptions are collected in [autoDisposable], which the screen binds to its
 * lifecycle through [bind2Life].
 */
open class BaseViewModel : ViewModel() {

    val loginOverTime = MutableLiveData<Int>()

    val autoDisposable = AutoDisposable()

    val toastMsg = MutableLiveData<String?>()
    val toastLongMsg = MutableLiveData<String?>()
    val toastResId = MutableLiveData<Int>()
    val toastLongResId = MutableLiveData<Int>()
    val customizeToast = MutableLiveData<Int>()
    val customizeToastStr = MutableLiveData<String>()

    val netWorkError = MutableLiveData<Boolean>()
    val showRefreshIcon = MutableLiveData<Boolean>()

    val showLoadingDialog = MutableLiveData<Boolean>()
    val showLoadingDialogWithMsg = MutableLiveData<Pair<Boolean, Int>>()

    /**
     * The JvmName keeps this setter from clashing with the setDialogShow function below. Each
     * assignment also posts the value to showLoadingDialog.
     */
    var dialogShow: Boolean = false
        @JvmName("changeDialogShow")
        set(value) {
            field = value
            showLoadingDialog.postValue(value)
        }

    /**
     * Each assignment is mirrored to showRefreshIcon.
     */
    var refreshIconVisibility: Boolean = false
        set(value) {
            field = value
            showRefreshIcon.postValue(value)
        }

    fun bind2Life(lifecycle: Lifecycle) {
        autoDisposable.bindTo(lifecycle)
    }

    /**
     * Adds to the AutoDisposable passed in, not necessarily this model's own autoDisposable.
     */
    fun addTo(disposable: Disposable, autoDisposable: AutoDisposable) {
        autoDisposable.add(disposable)
    }

    fun setDialogShow(show: Boolean) {
        dialogShow = show
    }

    /**
     * The default of 0 means no message resource is sent with the flag.
     */
    fun setDialogShowWithMsg(show: Boolean, @StringRes msg: Int = 0) {
        showLoadingDialogWithMsg.postValue(Pair(show, msg))
    }

    fun setToastText(msg: String, duration: Int = Toast.LENGTH_SHORT) {
        // Only Toast.LENGTH_LONG goes to the long channel; any other duration goes to the short
        // one.
        if (duration == Toast.LENGTH_LONG) toastLongMsg.postValue(msg) else toastMsg.postValue(msg)
    }

    fun setToastResId(@StringRes resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        if (duration == Toast.LENGTH_LONG) toastLongResId.postValue(resId) else toastResId.postValue(resId)
    }

    /**
     * An empty hook for subclasses; ViewModel.onCleared is not overridden here.
     */
    open fun onDestroy() {}
}
