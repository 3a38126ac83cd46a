/*
 * Collects app-wide Kotlin extension helpers: toasts and a connectivity check that go through the
 * EApplication instance, RxJava thread and subscription wrappers, null and Boolean branching
 * helpers, and small conversions. A network source can be passed through transformThread, or
 * through transformThreadAndFlatMapLogin, which adds a login-expiry check before the thread
 * switch. It is then subscribed with result, request or mallRequest, and the Disposable each
 * returns can be handed to an AutoDisposable via addTo. The Boolean helpers chain: thenWithReturn
 * pairs with elseWithReturn, and thenNoResult returns its receiver so elseNoResult can follow it.
 */
package org.velsatia.eticket.extentions

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Toast

import androidx.annotation.StringRes as aq
import androidx.lifecycle.MutableLiveData as p

import io.reactivex.android.schedulers.AndroidSchedulers as a_2
import io.reactivex.Observable as ab
import io.reactivex.disposables.Disposable as c_2
import io.reactivex.functions.Function as h
import io.reactivex.Flowable as l_2
import io.reactivex.schedulers.Schedulers as b_2
import io.reactivex.Single as s

import org.velsatia.eticket.R
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.http.ErrorConsumer
import org.velsatia.eticket.http.MConsumer
import org.velsatia.eticket.http.MallMConsumer
import org.velsatia.eticket.http.RequestResult
import org.velsatia.eticket.http.ResponseData

/**
 * Infix, so a subscription reads `disposable addTo autoDisposable`, after which the AutoDisposable
 * holds it.
 */
infix fun c_2.addTo(autoDisposable: AutoDisposable) {
    autoDisposable.add(this)
}

/** Logs msg under tag (the two-argument form the callers use). */
fun logI(msg: Any?, logTag: String) {
    msg.logI(logTag)
}

/**
 * Forwards to the receiver-style logE on msg, using tag as the log tag.
 */
fun logE(msg: Any?, tag: String) {
    msg.logE(tag)
}

/**
 * 一些常用的扩展方法
 */
fun <T> T.toastShort(@aq msg:Int) {
    // Uses the application instance as the context, so a toast can be raised from any receiver,
    // not only an Activity.
    Toast.makeText(EApplication.instance, msg, Toast.LENGTH_SHORT).show()
}

fun <T> T.toastShort(msg:String) {
    Toast.makeText(EApplication.instance, msg, Toast.LENGTH_SHORT).show()
}

fun <T> T.isNetWorkIsConnected():Boolean{
    val connectivity = EApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetworkInfo = connectivity.activeNetworkInfo
    // Returns false when there is no active network; otherwise it reports whether that network is
    // available.
    if (activeNetworkInfo != null) {
        return activeNetworkInfo.isAvailable
    }
    return false
}

/**
 * Rxjava中线程调度
 * 包含flatMap,如果code==1或code==1004的话说明登录过期,通过loginOverTime通知并抛出异常
 */
fun <T> ab<T>.transformThreadAndFlatMapLogin(loginOverTime: p<Int>): ab<T> {
    // A ResponseData whose code is 1 or 1004 posts that code to loginOverTime and throws, turning
    // the stream into an error carrying the localized login-expired message; every other item,
    // ResponseData or not, is re-emitted unchanged through just.
    val loginMap = h<T, ab<T>> {
        if (it is ResponseData<*>) {
            if (it?.code == 1||it.code==1004){
                logI("拦截到登录过期")
                // Uses postValue rather than setValue because this runs on the io scheduler,
                // before observeOn moves to the main thread.
                loginOverTime.postValue(it.code)
                throw Throwable(EApplication.instance.getString(R.string.error_login_over_time))
            }
        }
        ab.just(it)
    }
    // flatMap comes before the thread switch, so the check runs on the io thread and observers get
    // the item or the error on the main thread.
    return this.flatMap(loginMap).transformThread()
}

/**
 * Rxjava中线程调度
 */
fun <T> ab<T>.transformThread(): ab<T> {
    // subscribeOn puts the upstream work on the io pool, and observeOn delivers results on the
    // Android main thread; the Single and Flowable versions below do the same.
    return this.subscribeOn(b_2.io()).observeOn(a_2.mainThread())
}


/**
 * Rxjava中线程调度
 */
fun <T> s<T>.transformThread(): s<T> {
    return this.subscribeOn(b_2.io()).observeOn(a_2.mainThread())
}

/**
 * Rxjava中线程调度
 */
fun <T> l_2<T>.transformThread(): l_2<T> {
    return this.subscribeOn(b_2.io()).observeOn(a_2.mainThread())
}

/**
 * Rxjava简单请求
 */
fun <T> ab<T>.result(listener: RequestResult<T>): c_2 {
    // MConsumer's completion, success and coded-error callbacks are forwarded one-to-one to
    // listener.
    return this.subscribe(object : MConsumer<T>() {
        override fun onComplete() {
            listener.onComplete()
        }
        override fun onSuccess(data: T) {
            listener.onSuccess(data)
        }
        override fun onError(errorCode: Int, errorMsg: String?) {
            listener.onError(errorCode, errorMsg)
        }
    }, object : ErrorConsumer {
        // Keeps ErrorConsumer's default accept behaviour; only the error hook is customised.
        override fun accept(t: Throwable) {
            super.accept(t)
        }
        // Throwables routed to error reach the caller through onHttpError, kept separate from the
        // coded onError path.
        override fun error(t: Throwable) {
            listener.onHttpError(t)
        }
    })
}


/**
 * Rxjava简单请求
 */
fun <T> ab<T>.request(
    onCompleteAction:() -> Unit,
    onSuccess:(T) ->Unit,
    onBusinessError:(Int,String?)->Unit,
    onHttpError :(Throwable)->Unit
        ): c_2 {
    // Lambda form of result, with the same routing, but each outcome is passed in as its own
    // function.
    return this.subscribe(object : MConsumer<T>() {
        override fun onComplete() {
            onCompleteAction.invoke()
        }
        override fun onSuccess(data: T) {
            onSuccess.invoke(data)
        }
        override fun onError(errorCode: Int, errorMsg: String?) {
            onBusinessError.invoke(errorCode,errorMsg)
        }
    }, object : ErrorConsumer {
        override fun accept(t: Throwable) {
            super.accept(t)
        }
        override fun error(t: Throwable) {
            // Logs the failure message before handing the Throwable to the caller.
            logE("请求失败:${t.message}")
            onHttpError.invoke(t)
        }
    })
}


/**
 * Rxjava简单请求
 */
fun <T> ab<T>.mallRequest(
    onCompleteAction:() -> Unit,
    onSuccess:(T) ->Unit,
    onBusinessError:(Int,String?)->Unit,
    onHttpError :(Throwable)->Unit
): c_2 {
    // Same as request, except that emitted items are consumed by MallMConsumer instead of
    // MConsumer.
    return this.subscribe(object : MallMConsumer<T>() {
        override fun onComplete() {
            onCompleteAction.invoke()
        }
        override fun onSuccess(data: T) {
            onSuccess.invoke(data)
        }
        override fun onError(errorCode: Int, errorMsg: String?) {
            onBusinessError.invoke(errorCode,errorMsg)
        }
    }, object : ErrorConsumer {
        override fun accept(t: Throwable) {
            super.accept(t)
        }
        override fun error(t: Throwable) {
            logE("请求失败:${t.message}")
            onHttpError.invoke(t)
        }
    })
}

/**
 *实现了类似 Swift 的双安全包装 Optional 的 let 方法
 * @param isNull 为空时候的处理
 * @param notNull 不为空时候的处理
 */
fun <T> T.mLet(notNull:(T)-> Unit,isNull:() ->Unit) {
    // Exactly one branch runs: notNull receives the receiver when it is non-null, otherwise isNull
    // runs.
    if (this != null) {
        notNull.invoke(this)
    }else{
        isNull.invoke();
    }
}

/**
 * Returns action's result when the receiver is true, otherwise null; a null result from action
 * looks the same as false, so a following elseWithReturn would also run its fallback.
 */
fun <T> Boolean.thenWithReturn(action:() -> T): T? {
    if (this) {
        return action.invoke()
    }
    return null
}

/**
 * Returns the receiver when it is non-null, otherwise evaluates action; for example, null
 * elseWithReturn { 5 } gives 5.
 */
infix fun <T> T?.elseWithReturn(action:()->T): T {
    if (this == null) {
        return action.invoke()
    }
    return this    
}

/**
 * Returns the receiver unchanged so that elseNoResult can be chained on the same condition.
 */
fun Boolean.thenNoResult(action:() ->Unit):Boolean{
    if (this) {
        action.invoke()
    }
    return this
}

fun Boolean.elseNoResult(action:()->Unit){
    if (!this) {
        action.invoke()
    }
}

/**
 * 在IO线程异步执行block
 */
@SuppressLint("CommitPrefEdits")
fun <T> T.handleAsync(block:() -> Unit) {
    // Creates a fresh io worker on each call; the finally below releases it after block has run
    // once.
    var worker = b_2.io().createWorker()
    worker.schedule(object :Runnable {
         override fun run() {
            try {
                block.invoke()
            } finally {
                // Runs whether block returns normally or throws.
                worker.dispose()
            }
        }
    })
}

fun <T> T.getCurrentTime():Long {
    // Seconds since the Unix epoch; integer division drops the milliseconds, so 1500 ms gives 1.
    return (System.currentTimeMillis()/1000)
}

/**
 * 前4个字节按大端序转为Int
 */
fun ByteArray.toInt(): Int {
    // Needs at least four bytes: fewer throw ArrayIndexOutOfBoundsException, and bytes past index
    // 3 are ignored.
    var result:Int=0

    // Masking with 0xFF stops sign extension, so byte -1 contributes 255 rather than -1.
    result =result or (this[3].toInt() and 0xFF)

    result =result or ((this[2].toInt() and 0xFF) shl 8)

    result =result or ((this[1].toInt() and 0xFF) shl 16)

    // Byte 0 ends up in the highest position; for example, [0x00, 0x00, 0x01, 0x02] gives 258.
    result =result or ((this[0].toInt() and 0xFF) shl 24)

    return result
}
/**
 * 手机号码加入空格
 */
fun String.formatPhoneWithSpace():String{
    // Strings whose length is not exactly 11 come back unchanged; an 11-character string gets a
    // space before indexes 3 and 7, so 13812345678 becomes 138 1234 5678.
    return (this.length !=11).thenWithReturn { this }.elseWithReturn {
        val sb=StringBuilder()
        this.toCharArray().forEachIndexed { index, c ->
            val bool = (index == 3 || index == 7)
            bool.thenNoResult { sb.append(" $c") }.
                    elseNoResult { sb.append("$c") }
        }
        sb.toString()
    }
}
