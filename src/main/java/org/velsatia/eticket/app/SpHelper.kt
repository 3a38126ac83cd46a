/*
 * Keeps app settings and cached home-page data in two private SharedPreferences files, "user_info"
 * through mSp and "extra" through mExtraSp, behind one shared instance. Some writes go through
 * Editor.apply() on the caller's thread. Others are queued on a new RxJava io worker that disposes
 * itself after the edit. Reads are synchronous, except the ones wrapped in Observables. A read
 * made straight after a queued save or removal can still return the old value. Both files are
 * opened lazily through EApplication, so the application instance must exist before first use.
 */
package org.velsatia.eticket.app

import android.content.Context
import android.content.SharedPreferences

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import org.velsatia.eticket.data.Category
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.utilities.JsonUtil

/**
 * The private constructor means every caller goes through instance or getInstance(), which return
 * the one object held by SpHolder.
 */
class SpHelper private constructor() {
    private val sp = "user_info"
    /**
     * Opened on first access. The !! throws if getSharedPreferences returns null.
     */
    private val mSp: SharedPreferences by lazy {
        EApplication.getInstance().getSharedPreferences(sp, Context.MODE_PRIVATE)!!
    }
    /**
     * 点过头像吗
     */
    private val mIsClickHammer = "click_hammer"

    /**
     * 临时临时保存的数据
     */
    private val extraSp = "extra"
    /**
     * Holds the flags, invoice fields, signs and timestamps. The removeByKeyByExtraSp helper works
     * only on this file.
     */
    private val mExtraSp: SharedPreferences by lazy {
        EApplication.getInstance().getSharedPreferences(extraSp, Context.MODE_PRIVATE)
    }


    private val mInvoiceTitle = "invoice_title"
    private val mInvoiceTax = "invoice_tax"
    private val mInvoicePhone = "invoice_phone"
    private val mInvoiceAddress = "invoice_address"
    private val mInvoiceEmail = "invoice_email"
    private val mInvoiceBank = "invoice_bank"
    private val mInvoiceBankAccount = "invoice_bank_account"
    private val mInvoiceTips = "invoice_tips"

    private val mMallSign = "mall_sign"

    private val mMallUserSign = "mall_user_sign"


    private val mainAdDialog = "main_ad_dialog"
    private val mainAdFloat = "main_ad_float"


    companion object {
        @JvmField
        val instance: SpHelper = SpHolder.holder

        @JvmStatic
        fun getInstance(): SpHelper = instance
    }

    /**
     * The object is created once, during JVM class initialization, and the companion's instance
     * field reads it from here.
     */
    private object SpHolder {
        val holder = SpHelper()
    }

    /**
     * 保存是否点过头像
     */
    fun saveHammerIsClick() {
        // The first apply is Kotlin's scope function around the editor. The trailing apply() is
        // Editor.apply(), which updates memory at once and writes to disk in the background
        // without reporting failure.
        mExtraSp.edit().apply {
            putBoolean(mIsClickHammer, true)
        }.apply()
    }
    /**
     * 获取点过头像情况
     */
    fun getHammerIsClick(): Boolean {
        // Returns false when the flag was never saved, or after removeIsClickHammer's queued
        // removal has run.
        return mExtraSp.getBoolean(mIsClickHammer, false)
    }

    fun removeIsClickHammer() {
        removeByKeyByExtraSp(mIsClickHammer)
    }

    //保存请求mallUserSign
    fun saveMallUserSign(sign: String) {
        mExtraSp.edit().apply {
            putString(mMallUserSign, sign)
        }.apply()
    }

    //获取请求mallUserSign参数
    fun getMallUserSign(): String? {
        // Returns "" when no sign was saved or after removeMallUserSign has run.
        return mExtraSp.getString(mMallUserSign, "")
    }

    fun removeMallSign() {
        removeByKeyByExtraSp(mMallSign)
    }

    fun removeMallUserSign() {
        removeByKeyByExtraSp(mMallUserSign)
    }

    //保存请求mall参数
    fun saveMallSign(sign: String) {
        mExtraSp.edit().apply {
            putString(mMallSign, sign)
        }.apply()
    }

    //获取请求mall参数
    fun getMallSign(): String? {
        return mExtraSp.getString(mMallSign, "")
    }

    private val mVersion = "version"
    fun saveAppVersion(version: Int) {
        mExtraSp.edit().apply {
            putInt(mVersion, version)
        }.apply()
    }

    fun getAppVersion(): Int {
        // Returns 0 when no version was ever saved.
        return mExtraSp.getInt(mVersion, 0)
    }

    /**
     * 保存发票必知
     * **/
    fun saveInvocieMustKnow(isWatch: Boolean) {
        mExtraSp.edit().apply {
            putBoolean(mInvoiceTips, isWatch)
        }.apply()
    }

    /**
     * Returns false until saveInvocieMustKnow stores true.
     */
    fun getInvoiceMustKnow(): Boolean {
        return mExtraSp.getBoolean(mInvoiceTips, false)
    }

    fun removeInvoiceMustKnow() {
        removeByKeyByExtraSp(mInvoiceTips)
    }

    //数据异步保存，获取时均为同步获取
    fun saveMainDialogAd(info: String) {
        // Reading mSp here runs the lazy initializer on the calling thread, so only the edit
        // itself runs on the io thread.
        val sp = mSp
        // Each call gets its own worker, which disposes itself once the edit is queued. Two quick
        // saves run on separate workers, so their order is not guaranteed.
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putString(mainAdDialog, info)
            }.apply()
            worker.dispose()
        }
    }


    fun getMainDialogAd(): String {
        // The elvis operator turns a null from the platform into "", so callers get "" when
        // nothing is stored.
        return mSp.getString(mainAdDialog, "") ?: ""
    }


    //数据异步保存，获取时均为同步获取
    fun saveMainFloatAd(info: String) {
        val sp = mSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putString(mainAdFloat, info)
            }.apply()
            worker.dispose()
        }
    }

    fun getMainFloatAd(): String {
        return mSp.getString(mainAdFloat, "") ?: ""
    }


    /**
     * Address, phone, bank and bank account default to "". All seven keys are put on one editor,
     * so they are applied together.
     */
    fun saveInvoice(
            title: String,
            taxInvoice: String,
            address: String = "",
            phone: String = "",
            bank: String = "",
            bankAccount: String = "",
            email: String
    ) {

        // Logs the title and tax number under the "CompanyInvoice" tag before saving.
        logI("title = " + title + ",taxInvoice = " + taxInvoice, "CompanyInvoice")
        mExtraSp.edit().apply {
            putString(mInvoiceTitle, title)
            putString(mInvoiceTax, taxInvoice)
            putString(mInvoiceAddress, address)
            putString(mInvoicePhone, phone)
            putString(mInvoiceBank, bank)
            putString(mInvoiceBankAccount, bankAccount)
            putString(mInvoiceEmail, email)
        }.apply()
    }


    /**
     * Reads all seven values synchronously and passes them to the callback in declaration order.
     * Each one is "" when it was never saved.
     */
    fun getInvoice(action: (title: String?, taxInvoice: String?, address: String?
                            , phone: String?, bank: String?
                            , bankAccount: String?, email: String?) -> Unit) {
        action(
                mExtraSp.getString(mInvoiceTitle, ""), mExtraSp.getString(mInvoiceTax, "")
                , mExtraSp.getString(mInvoiceAddress, ""), mExtraSp.getString(mInvoicePhone, "")
                , mExtraSp.getString(mInvoiceBank, ""), mExtraSp.getString(mInvoiceBankAccount, "")
                , mExtraSp.getString(mInvoiceEmail, "")
        )
    }

    /**
     * Each key is removed by its own queued task. A getInvoice call in between can see some fields
     * cleared and others not.
     */
    fun removeInvoice() {
        removeByKeyByExtraSp(mInvoiceTitle)
        removeByKeyByExtraSp(mInvoiceTax)
        removeByKeyByExtraSp(mInvoiceAddress)
        removeByKeyByExtraSp(mInvoicePhone)
        removeByKeyByExtraSp(mInvoiceBank)
        removeByKeyByExtraSp(mInvoiceBankAccount)
        removeByKeyByExtraSp(mInvoiceEmail)

    }

    /**
     * 移除时间
     */
    fun removeDialogTime() {
        // notice_dialog_time is stored in user_info by saveNoticeTime, so it is removed through
        // removeByKey and not through the "extra" helper.
        removeByKey(mNoticeDialogTime)
    }

    /**
     * 清除保存项
     * */

    fun removeByKeyByExtraSp(key: String) {
        // Removes the key only from the "extra" file. Keys saved in user_info need removeByKey.
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().also {
                it.remove(key)
                it.apply()
            }
            worker.dispose()
        }
    }

    /**
     * Removes the key only from the user_info file, for keys such as notice_dialog_time and the
     * home-page caches.
     */
    fun removeByKey(key: String) {
        val sp = mSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().also {
                it.remove(key)
                it.apply()
            }
            worker.dispose()
        }
    }

    /**
     * 保存及获取首页密码设置情况
     */
    private val mHasSetPassword = "home_has_set_password"
    /**
     * With no argument it stores true.
     */
    fun saveHomeHasSetPwd(isSet: Boolean = true) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().also {
                it.putBoolean(mHasSetPassword, isSet)
                it.apply()
            }
            worker.dispose()
        }
    }

    fun getHomeHasSetPwd(): Boolean {
        return mExtraSp.getBoolean(mHasSetPassword, false)
    }

    /**
     * 保存首页的消息
     */
    private val mNoticeId = "notice_id"
    fun saveHomeNoticeId(id: Int) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putInt(mNoticeId, id)
                // Inside this block, apply() resolves to the editor's own apply(), so the write is
                // applied within the io task.
                apply()
            }
            worker.dispose()
        }
    }

    private fun getHomeNoticeId(): Int {
        // Returns -1 when no notice id was ever saved.
        return mExtraSp.getInt(mNoticeId, -1)
    }

    fun getHomeNoticeIdAsync(): Observable<Int> {
        // The argument to just is evaluated now, on the calling thread, so the read happens before
        // transformThread takes effect.
        return Observable.just(getHomeNoticeId()).transformThread()
    }

    /**
     * 是否下载过安装包
     * */
    private val hasDownload = "has_download"
    fun saveHasDownloadApk(isDownload: Boolean) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putBoolean(hasDownload, isDownload)
            }.apply()
            worker.dispose()
        }
    }

    fun hasDownloadApk(): Boolean {
        return mExtraSp.getBoolean(hasDownload, false)
    }

    /**
     * 最后更新检查
     * */
    private val checkUpdateTime = "check_update_time"
    fun saveCheckUpdateTime(time: Long) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putLong(checkUpdateTime, time)
            }.apply()
            worker.dispose()
        }
    }

    fun getLateCheckUpdateTime(): Observable<Long> {
        // Like getHomeNoticeIdAsync, the value is read eagerly on the calling thread. It defaults
        // to 0L.
        return Observable.just(mExtraSp.getLong(checkUpdateTime, 0L)).transformThread()
    }

    /**
     * 首页图片
     */
    private val mAdPath = "adPath"
    /**
     * Stores the path in "extra" under "adPath" on an io worker.
     */
    fun saveAdPath(path: String) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putString(mAdPath, path)
            }.apply()
            worker.dispose()
        }
    }

    /**
     * 首页数据保存
     * @param weather 实时气温及天气情况
     */
    private val mHomeInfo = "home_info"
    /**
     * Stores the weather string in user_info under home_info.
     */
    fun saveHomeInfos(weather: String) {
        mSp.edit().apply {
            putString(mHomeInfo, weather)
        }.apply()
    }

    fun getHomeInfos(): String {
        // The !! cannot fire on a missing key, because the default passed in is "".
        return mSp.getString(mHomeInfo, "")!!
    }


    private val mHomeNotices = "home_notice"
    private val mHomeTabs = "home_tabs"

    /**
     * Returns the Gson JSON written by saveHomeNotice, or "" if nothing was saved. A saved null
     * list is read back as the text "null".
     */
    fun getHomeNotice(): String {
        return mSp.getString(mHomeNotices, "")!!
    }

    fun getHomeTabs(): String {
        return mSp.getString(mHomeTabs, "")!!
    }

    /**
     * 保存消息提示的次数，单位次数
     */
    private val mNotificationNoticeTimes = "notification_notice_times"
    /**
     * Returns 0 until a count is saved.
     */
    fun getNotificationNoticeTimes(): Int {
        return mExtraSp.getInt(mNotificationNoticeTimes, 0)
    }

    fun saveNotificationNoticeTimes(time: Int) {
        val sp = mExtraSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putInt(mNotificationNoticeTimes, time)
            }.apply()
            worker.dispose()
        }

    }

    /**
     * Kept in user_info, unlike most flags, which is why removeDialogTime uses removeByKey.
     */
    private val mNoticeDialogTime = "notice_dialog_time"
    /**
     * 保存上次弹消息的时间
     */
    fun saveNoticeTime(time: Long) {
        val sp = mSp
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            sp.edit().apply {
                putLong(mNoticeDialogTime, time)
            }.apply()
            worker.dispose()
        }
    }

    fun getNoticeTime(): Long {
        // Returns 0 when no notice time has been stored.
        return mSp.getLong(mNoticeDialogTime, 0)
    }

    /**
     * 用户协议是否显示过
     */
    private val mUserProtocolHasShow = "user_protocol_has_show"
    /**
     * 用户协议是否同意
     */
    private val mUserProtocolAgree = "user_protocol_agree"
    /**
     * 检查用户者协议有没有显示过
     */
    fun isUserProtocolShow(): Boolean {
        return mExtraSp.getBoolean(mUserProtocolHasShow, false)
    }

    /**
     * 记录用户协议显示过了
     */
    fun setUserProtocolHasShow() {
        mExtraSp.edit().apply {
            putBoolean(mUserProtocolHasShow, true)
        }.apply()
    }

    /**
     * 获取用户是否同意协议的状态
     */
    fun getUserProtocolAgreeState(): Observable<Boolean> {
        // With create, the preference is read when a subscriber subscribes, not when this method
        // is called. The result is a single value, false unless setUserProtocolAgree has run.
        return Observable.create<Boolean> {
            if (!it.isDisposed) {
                it.onNext(mExtraSp.getBoolean(mUserProtocolAgree, false))
            }
        }.transformThread()
    }

    /**
     * 用户同意了协议
     */
    fun setUserProtocolAgree() {
        mExtraSp.edit().apply {
            putBoolean(mUserProtocolAgree, true)
        }.apply()
    }

    /**
     * 欢迎页相关
     */
    private val welcome_info_view = "welcome_info_view"
    /**
     * 记录欢迎页已查看
     */
    fun setVersionWelcomeImageViewed() {
        // Writes a fixed non-empty string. isWelcomeImageViewed only checks that the stored value
        // is not empty, so the exact text does not change its result.
        mExtraSp.edit().apply {
            putString(welcome_info_view, "2.2.8")
        }.apply()
    }


    fun isWelcomeImageViewed(): Observable<Boolean> {
        return Observable.create<Boolean> {
            if (!it.isDisposed) {
                // True only when a non-empty string is stored. A missing key or "" gives false.
                it.onNext(
                        mExtraSp.getString(
                                welcome_info_view, ""
                        )?.isEmpty() == false
                )
            }
        }.transformThread()
    }

    fun saveHomeNotice(notice: ArrayList<Notice>?) {
        // An outer io worker schedules a second io worker, and that inner task serializes the list
        // with Gson and writes it to user_info under home_notice. Each worker disposes itself
        // after its own step.
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            val sp = mSp
            val saveWorker = Schedulers.io().createWorker()
            saveWorker.schedule {
                sp.edit().also { sps ->
                    sps.putString(mHomeNotices, JsonUtil.instance.gson().toJson(notice))

                    sps.apply()
                }
                saveWorker.dispose()

            }
            worker.dispose()
        }

    }


    /**
     * Works the same way as saveHomeNotice, but the parameter named notice holds Category items
     * and the JSON is written under home_tabs for getHomeTabs.
     */
    fun saveHomeTabs(notice: ArrayList<Category>?) {
        val worker = Schedulers.io().createWorker()
        worker.schedule {
            val sp = mSp
            val saveWorker = Schedulers.io().createWorker()
            saveWorker.schedule {
                sp.edit().also { sps ->
                    sps.putString(mHomeTabs, JsonUtil.instance.gson().toJson(notice))

                    sps.apply()
                }
                saveWorker.dispose()

            }
            worker.dispose()
        }

    }
}
