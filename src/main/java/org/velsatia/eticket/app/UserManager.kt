/*
 * Keeps the signed-in user's session in memory as one process-wide object and mirrors it to the
 * app database. On construction, two asynchronous database reads fill the cached user info and pay
 * accounts. Updates replace the in-memory copy first and then write it out on an IO worker, so
 * reads made right after an update already see the new values. Login, card, verification and
 * default-payment checks are all derived from those two cached fields. Real-name details are
 * decrypted lazily from the user's certDetail and cached until logOut clears them together with
 * the database tables, preferences and third-party sessions.
 */
package org.velsatia.eticket.app

import android.annotation.SuppressLint
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import cn.jpush.android.api.JPushInterface
import com.umeng.analytics.MobclickAgent
import io.reactivex.schedulers.Schedulers
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.velsatia.eticket.alipay.AliPayInsideHelper
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.User
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.db.AppDatabase
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.transformThread
import org.velsatia.eticket.receiver.MNotificationManager
import org.velsatia.eticket.utilities.JsonUtil

/**
 * Only reachable through the companion's instance, which the holder object creates on first
 * access.
 */
class UserManager private constructor() {

    /**
     * Null until the database read in init delivers a row or updateUserInfo is called; every
     * getter treats null as logged out.
     */
    private var mUserInfo: UserInfo? = null
    private var mPayAccounts: ArrayList<PayAccount>? = null
    private var mRealInfoStr: String? = null
    /**
     * Read once from preferences at construction and not refreshed afterwards by this class.
     */
    private var mProtocolHasShow: Boolean
    var location: Pair<Double, Double>? = null
        private set
    private var deviceId: String? = null

    private var mRealInfo: Map<String, String>? = null

    private val mTag = "db"

    /**
     * Both loads are asynchronous, so callers right after construction may see null. A callback
     * that arrives later replaces whatever was set in the meantime.
     */
    init {
        getPayAccounts()
        getUserInfo()
        mProtocolHasShow = SpHelper.instance.isUserProtocolShow()
    }

    val isProtocolShow: Boolean
        get() = mProtocolHasShow

    fun setLocation(lat: Double, lng: Double) {
        location = Pair(lat, lng)
    }


    val hasSetPassword: Boolean?
        get() = mUserInfo?.password

    fun setHasSetPassword() {
        mUserInfo?.let { it.password = true }
    }

    /**
     * Falls back to ANDROID_ID, read through Settings.System with the Settings.Secure key, and to
     * a fixed string if that lookup returns null.
     */
    val devicesId: String
        get() = (!TextUtils.isEmpty(deviceId)).thenWithReturn { deviceId }.elseWithReturn {
            Settings.System.getString(EApplication.instance.contentResolver, Settings.Secure.ANDROID_ID) ?: "0371"
        }

    fun setAliPayUserId(userId: String) {
        "save aliPayUserId is:$userId".logI()
        // Passing false leaves the cached pay accounts alone; only the user row is persisted
        // again.
        mUserInfo?.let {
            it.aliPayUserId = userId
            updateUserInfo(it,false)
        }
    }


    fun setAliPayAuthToken(token: String) {
        "save aliPayToken".logI()
        mUserInfo?.let {
            it.aliPayToken = token
            updateUserInfo(it,false)
        }
    }


    fun cleanAliPayInfo() {
        mUserInfo?.let {
            it.aliPayUserId = null
            it.aliPayToken = null
            updateUserInfo(it,false)
        }
    }

    val aliPayAuthToken: String?
        get() = mUserInfo?.aliPayToken

    val aliPayUserId: String?
        get() = mUserInfo?.aliPayUserId


    /**
     * True only when both the Alipay user id and the token are non-empty; returns false when no
     * user is cached.
     */
    fun isAliPayInsideEnable(): Boolean =
            mUserInfo?.run { !aliPayUserId.isNullOrEmpty() && !aliPayToken.isNullOrEmpty() }
                    ?: false


    /**
     * Merge rule: a non-empty cached phone overrides the incoming one, and the Alipay id and token
     * are always taken from the cache. For example, incoming phone "" with cached "138..." keeps
     * "138...", and an incoming token is dropped in favour of the cached one, or null if there is
     * none.
     */
    fun updateUserInfo(userInfo: UserInfo, isShouldUpdatePayAccount:Boolean = true) {

        "更新用户信息:$userInfo".logI()

        mUserInfo?.run {
            if (!TextUtils.isEmpty(phone)) {
                "用户电话号码:$phone".logI()
                userInfo.phone = phone
            }
        }

        userInfo.run {
            // When callers pass the cached object itself, as the Alipay setters do, these lines
            // copy each field onto itself, so the new value survives.
            aliPayToken = mUserInfo?.aliPayToken
            aliPayUserId = mUserInfo?.aliPayUserId
        }


        mUserInfo = userInfo

        "更新用户成功".logI("user")

        val payAccounts = userInfo.user.payAccount
        if(isShouldUpdatePayAccount) {
            updatePayAccountsAsync(payAccounts)
        }
        // Each write gets a fresh IO worker that disposes itself after its single task.
        Schedulers.io().createWorker().run {
            schedule(Runnable {
                insertUserInfo(userInfo)
                dispose()
            })
        }
    }

    /**
     * Blocking variant. It replaces the cache even with null, then deletes every row and inserts
     * the list; a null or empty list leaves the table empty.
     */
    internal fun updatePayAccounts(payAccount: ArrayList<PayAccount>?) {
        "更新支付方式:$payAccount".logI()
        mPayAccounts = payAccount
        appDataBase().payAccountDao().run {
            deleteAll()
            if (payAccount != null && !payAccount.isEmpty()) {
                insert(payAccount)
            }

        }
    }

    /**
     * The cache changes immediately, while the delete-then-insert runs later on an IO worker.
     */
    fun updatePayAccountsAsync(payAccount: ArrayList<PayAccount>?) {
        "更新支付方式:$payAccount".logI()
        mPayAccounts = payAccount
        Schedulers.io().createWorker().run {
            schedule(Runnable {
                appDataBase().payAccountDao().run {
                    deleteAll()
                    if (payAccount != null && !payAccount.isEmpty()) {
                        insert(payAccount)
                    }

                }
                dispose()
            })
        }
    }

    /**
     * Returns the first account whose payMethod matches. Returns null if nothing is loaded, the
     * list is empty or nothing matches.
     */
    fun getPayAccount(payMethod: String): PayAccount? {
        val payAccounts = mPayAccounts ?: return null
        if (payAccounts.isEmpty()) return null
        return payAccounts.find {
            it.payMethod == payMethod
        }
    }

    internal fun appDataBase(): AppDatabase = AppDatabase.getInstance(EApplication.instance)

    @SuppressLint("CheckResult")
    internal fun insertUserInfo(userInfo: UserInfo) {
        // Subscribes on the calling thread, which is the IO worker when called from
        // updateUserInfo; failures are only logged.
        appDataBase().userDao().insertUser(userInfo).subscribe({
                    "更新用户信息:$it".logI(mTag)
                }, {
                    "更新用户信息失败:${it.message}".logI(mTag)

                })
    }


    @SuppressLint("CheckResult")
    private fun getPayAccounts() {
        // The cast assumes the DAO hands back an ArrayList; a null emission leaves the cache
        // untouched.
        appDataBase().payAccountDao().getAllPayAccount().transformThread().subscribe({
            "获取数据库支付方式:$it".logI(mTag)
            if(null !=it)
                mPayAccounts = it as ArrayList<PayAccount>
        })
    }


    @SuppressLint("CheckResult")
    private fun getUserInfo() {
        appDataBase().userDao().getUser().transformThread().subscribe({
            // If several rows come back, the last one wins; an empty list leaves mUserInfo as it
            // was.
            it.forEach {
                mUserInfo = it
                "数据库获取的用户:$it".logI(mTag)
            }
        })
    }


    val loginInfo: UserInfo?
        get() = mUserInfo

    /**
     * Empty string when no user is cached.
     */
    val userId: String
        get() = (mUserInfo != null).thenWithReturn { mUserInfo!!.user.userId }.elseWithReturn { "" }


    /**
     * Logged in means a non-empty app_token, not merely a cached user.
     */
    fun hasLogin(): Boolean = mUserInfo?.run { !app_token.isNullOrEmpty() } ?: false


    fun hasCard(): Boolean {
        "UserManager 支付方式:$mPayAccounts".logI()
        // True only if the list is non-empty, some account is active, and the first active one is
        // not locked. Example: [inactive, active+locked] gives false.
        return (mPayAccounts?.run { !isEmpty() } ?: false).thenWithReturn {
            defaultPayAccount?.run {
                !locked
            } ?: false
        }.elseWithReturn { false }
    }


    val nowPayAccounts: ArrayList<PayAccount>?
        get() = this.mPayAccounts

    fun hasVerified(): Boolean =
            mUserInfo?.run { user.certName?.run { length } ?: 0 > 0 && user.certNo?.run{ length } ?: 0 > 0 } ?: false

    /**
     * The payMethod of the first active account, or "" when there is none.
     */
    val defaultPaymentMethod: String
        get() = mPayAccounts?.run {
            if (!isEmpty()) {
                (find {
                    it.active
                } == null).thenWithReturn { "" }.elseWithReturn {
                    find {
                        it.active
                    }!!.payMethod
                }
            } else {
                ""
            }
        } ?: ""


    /**
     * First active account, or null when the list is missing, empty or has no active entry.
     */
    val defaultPayAccount: PayAccount?
        get() = mPayAccounts?.run {
            if (!isEmpty()) {
               (find {it.active } == null).thenWithReturn { null }.elseWithReturn {
                   find {
                       it.active
                   }
               }
            }
            else null
        }

    /**
     * Requires a cached user even though only the cached accounts are searched; returns the first
     * account that is active with faceTag 1.
     */
    fun hasOpenScanFacePay(): PayAccount? {
        "Usermanager hasOpenScanFacePay:$mPayAccounts".logI()
        return mUserInfo?.run {
            mPayAccounts?.run {
                if(!isEmpty()){
                    find {
                        it.active && it.faceTag == 1
                    }.also {
                        "用户是否开通刷脸：$it".logI("user")
                    }
                }else {
                    null
                }
            }
        }

    }


    /**
     * Checks the given userInfo's own account list instead of the cache, and needs no login.
     */
    fun hasOpenScanFacePay(userInfo: UserInfo): PayAccount? {
        return userInfo.user.payAccount?.run {
            if(!isEmpty()){
                find {
                    it.active && it.faceTag == 1
                }
            }else {
                null
            }
        }
    }

    val appToken: String?
        get() = mUserInfo?.app_token

    val user: User?
        get() = mUserInfo?.user


    /**
     * The database wipe runs asynchronously, while the memory and preference clearing happen at
     * once. If any step throws, the steps after it are skipped and only mUserInfo is cleared.
     */
    fun logOut() {
        "Usermanager logout-------".logI()
        try {
            // clean data
            Schedulers.io().createWorker().run {
                schedule(Runnable {
                    appDataBase().run {
                        qrCodeSeedDao().deleteAll()
                        payAccountDao().deleteAll()
                        userDao().deleteAll()
                        mapPoiDao().deleteAll()
                        mapRouteDao().deleteAll()
                    }
                    dispose()
                })
            }
            mRealInfo = null
            mRealInfoStr = null
            SpHelper.instance.run {
                removeDialogTime()
                removeInvoice()
                removeInvoiceMustKnow()
                removeMallSign()
                removeMallUserSign()
                removeIsClickHammer()
            }

            // Captured before mUserInfo is nulled, because they cannot be read afterwards.
            val aliUserId = mUserInfo?.aliPayUserId
            val aliToken = mUserInfo?.aliPayToken
            mPayAccounts = null
            mUserInfo = null
            MobclickAgent.onProfileSignOff()
            if (!aliUserId.isNullOrEmpty() && !aliToken.isNullOrEmpty()) {
                // The logout call's result is only logged, and the subscription is not kept.
                AliPayInsideHelper.logOut(aliUserId!!, aliToken!!)
                        .subscribe({ "alipay inside logout result:$it".logI() }, { "alipay inside logout error:${it.message}".logI() })
            }
            MNotificationManager.clearAllNotification()
            JPushInterface.deleteAlias(EApplication.instance, 0)
        } catch (e: Exception) {
            mUserInfo = null
        }

    }

    /**
     * Exceptions from the analytics sign-in are swallowed.
     */
    fun logIn(phone : String) {
        try {
            MobclickAgent.onProfileSignIn("transit_app", phone)
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the cached map first. Otherwise it decrypts if needed and parses the JSON into a
     * map. Any exception, from decryption padding or parsing, yields null and leaves the cache
     * unset. updateUserInfo does not reset this cache; only logOut does.
     */
    val userRealInfoMap: Map<String, String>?
        get() {
            if (mRealInfo != null) return mRealInfo
            return try {
                if (TextUtils.isEmpty(mRealInfoStr)) {
                    decryptUserInfo()
                }
                if (TextUtils.isEmpty(mRealInfoStr)) {
                    return null
                }
                mRealInfo = JsonUtil.instance.gson().fromJson(mRealInfoStr, Map::class.java) as Map<String, String>?
                "用户实名信息:${mRealInfo?.keys}".logI("ccb")
                mRealInfo!!


            } catch (e: Exception) {
                "解密错误:${e.message}".logI("decrypt")
                null
            }

        }


    /**
     * Returns "" when there is no certDetail. Unlike the map getter, exceptions thrown by
     * decryption are not caught here.
     */
    val userRealInfoStr: String
        get() = TextUtils.isEmpty(mRealInfoStr).thenWithReturn {
            decryptUserInfo()
            mRealInfoStr ?: ""
        }.elseWithReturn {
            mRealInfoStr ?: ""
        }


    /**
     * Base64-decodes certDetail, then decrypts it with AES in CBC mode with PKCS5 padding, using
     * key and IV bytes from fixed literals. The result is read as UTF-8. The IV must be 16 bytes
     * or init throws. With no certDetail, mRealInfoStr is left unchanged.
     */
    private fun decryptUserInfo() {

        mUserInfo?.user?.certDetail?.let {
            val raw = "AES_KEY_16_CHARS".toByteArray(Charset.forName("ASCII"))
            val skeySpec = SecretKeySpec(raw, "AES")
            // 获取cipher对象
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            // 设置解密模式、秘钥和向量
            val iv = "AES_IV_16_CHARS_".toByteArray()
            val ivSpec = IvParameterSpec(iv)
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec)

            mRealInfoStr = String(cipher.doFinal(Base64.decode(it, Base64.DEFAULT)), Charset.forName("utf-8"))

            "解密的用户信息长度：${mRealInfoStr?.length}".logI()


        }

    }


    companion object {
        @JvmField
        val instance: UserManager = UserManagerHolder.userManager

        @JvmStatic
        fun getInstance(): UserManager = instance
    }

    /**
     * The holder's initialisation builds the single UserManager, which runs init and its database
     * reads, on first use of the companion's instance.
     */
    private object UserManagerHolder {
        val userManager = UserManager()
    }

}
