/*
 * Bridges JavaScript in a WebView to the native screen that hosts it: each @JavascriptInterface
 * method is a call the page can make. The host is a WebActivity or a SyxMallFragment given to the
 * constructor. mType picks the host for the methods that check it: 1 means the activity, any other
 * value means the fragment or its activity. Most calls decode a JSON string argument with Gson
 * into a map or data class, then forward to a host method. Bridge calls arrive on a WebView
 * background thread, so several calls post their UI work through runOnUiThread. Query methods
 * return JSON built from UserManager or SpHelper, wrapped in MallReturn with code 0 and "success".
 */
package org.velsatia.eticket.widget.webview

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.webkit.JavascriptInterface
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.umeng.socialize.bean.SHARE_MEDIA
import org.velsatia.eticket.R
import org.velsatia.eticket.app.SpHelper
import org.velsatia.eticket.app.UserManager
import org.velsatia.eticket.args.LoginArgs
import org.velsatia.eticket.data.JumpData
import org.velsatia.eticket.extentions.elseWithReturn
import org.velsatia.eticket.extentions.thenWithReturn
import org.velsatia.eticket.extentions.logI
import org.velsatia.eticket.extentions.startActivity
import org.velsatia.eticket.extentions.startActivityFinish
import org.velsatia.eticket.extentions.toast
import org.velsatia.eticket.extentions.jumpActivity
import org.velsatia.eticket.utilities.ImageUtil
import org.velsatia.eticket.mvvm.view.activity.Base64Image
import org.velsatia.eticket.mvvm.view.activity.HideTitleBar
import org.velsatia.eticket.mvvm.view.activity.LoginActivity
import org.velsatia.eticket.mvvm.view.activity.MainActivity
import org.velsatia.eticket.mvvm.view.activity.MallReturn
import org.velsatia.eticket.mvvm.view.activity.PaymentMethodActivity
import org.velsatia.eticket.mvvm.view.activity.WalletH5ReturnData
import org.velsatia.eticket.mvvm.view.activity.WebActivity
import org.velsatia.eticket.mvvm.view.fragment.SyxMallFragment
import org.velsatia.eticket.statistics.WebStatisticsJsInteraction
import org.velsatia.eticket.utilities.JsonUtil

class SyxJsInteraction(mType:Int,activity: WebActivity? = null, fragmentSyx: SyxMallFragment? = null):
    WebStatisticsJsInteraction() {
    private val TAG="SyxJsInteraction"

    var activity:WebActivity?=null
    var fragmentSyx:SyxMallFragment?=null
    /**
     * 1 routes the mType-based calls through activity; 0 or any other value routes them through
     * fragmentSyx.
     */
    var mType:Int=0

    /**
     * Set at the start of openSDKPage and cleared once parsing ends, on success or failure, so a
     * second call that arrives while the first is still parsing returns early.
     */
    private var isHandClickEvent=false

    /**
     * The constructor parameters have the same names as the properties, so they must be copied
     * here; otherwise activity and fragmentSyx stay null and mType stays 0, which sends every
     * mType-based call down the fragment branch.
     */
    init{
        this.activity=activity
        this.fragmentSyx=fragmentSyx
        this.mType=mType
    }



    /**
     * H5请求登录页面
     */
    @JavascriptInterface
    fun zzmCallLoginPage(){
        logI("zzmCallLoginPage")
        activity?.let {
            // 2001 is the request code passed to launch; sgMallCallLogin uses the same value for
            // both hosts.
            LoginArgs(false).launch(it,2001)
        }
    }


    /**
     *打开url
     */

    @JavascriptInterface
    fun openUrl(data:String){
        logI("openUrl = ${data}")
        // Uri.parse does not validate the string, so any text the page sends becomes the intent's
        // data.
        val mIntent= Intent()

        mIntent.action= Intent.ACTION_VIEW
        mIntent.data = Uri.parse(data)
        // Starting the chooser can throw, for example when no app can handle the URI; any
        // exception is only logged. Both hosts are tried here, whatever mType says.
        try {
            activity?.let{
                // A chooser makes the user pick the handling app each time, even when a default
                // app is set.
                it.startActivity(Intent.createChooser(mIntent, "请选择浏览器"))
            }
            fragmentSyx?.let{
                it.attachActivity?.startActivity(Intent.createChooser(mIntent, "请选择浏览器"))
            }
        }catch (e1: Exception) {
            logI("跳转错误")
        }
    }

    /**
     *跳转原生页面,并且传参
     */
    @JavascriptInterface
    fun h5JumpAppPageWithData(data:String){

        logI("data = $data","h5JumpAppPageWithData")

        // Parsing runs on the bridge thread before the host is chosen; a malformed string throws
        // from Gson before any navigation happens.
        val mJumpData = Gson().fromJson<JumpData>(data, JumpData::class.java)
        if(mType==1)
        {

            activity?.let{

                // Navigation is posted to the UI thread because this method runs on a WebView
                // background thread.
                it.runOnUiThread {

                    it.jumpActivity(mJumpData.className, mJumpData.data)

                }
            }
        }
        else
        {  fragmentSyx?.let{
            // In fragment mode the fragment's attachActivity performs the jump; nothing happens
            // when it is null.
            it.attachActivity?.let{ attachActivity ->
                attachActivity.runOnUiThread {
                    attachActivity.jumpActivity(mJumpData.className, mJumpData.data)
                }
            }
        }
        }

    }


    /**
     *跳转转浏中心
     */
    @JavascriptInterface
    fun openSDKPage(type: String) {
        logI("WebActivity openSDKPage:" + type,TAG)

        if (isHandClickEvent) {//防止连续点击跳转转浏中心页面
            return
        }
        isHandClickEvent = true

        var json: WalletH5ReturnData? =null
        try {
            // Uses the shared Gson from JsonUtil; on a parse failure json stays null and the catch
            // only logs.
            json = JsonUtil.getInstance().gson().fromJson(type, WalletH5ReturnData::class.java)
            isHandClickEvent = false
        } catch (e: Exception) {
            logI("ccb WalletActivity 转换h5传的参数错误:" + e.message + ":" ,TAG)
            isHandClickEvent = false
        }

        // Only the activity host can take this jump; in fragment mode, or after a parse failure,
        // nothing happens.
        json?.let {
            activity?.jump2Hand(it)
        }

    }


    /**
     * 是否显示左侧返回键
     */
    @JavascriptInterface
    fun showLeftBackBtn(show:String){
       activity?.showLeftBackBtn(show)
    }



    /**
     * 分享
     */
    @JavascriptInterface
    fun shareToSocialPlatform(data:String){

        logI("分享数据："+data,"ccb")
        // Keys missing from the payload come back as null and are passed on to share as they are.
        val map = Gson().fromJson<Map<String,String>>(data, object : TypeToken<Map<String,String>>() {}.type)

        // This "mType" is a key inside the JSON payload, separate from the mType property that
        // chooses the host.
        val mTypeStr = map["mType"]//1：微信好友 2：微信朋友圈 3：新浪微博 4：QQ 5：QQ空间

        val shareUrl = map["shareUrl"]

        val shareTitle = map["shareTitle"]

        val shareAbstract = map["shareAbstract"]

        val shareCover = map["shareCover"]

        activity?.let {
            var mPair:Pair<String,String>
            val media:SHARE_MEDIA
            // Values "1" to "5" choose the platform; any other value, including a missing key,
            // falls back to SHARE_MEDIA.WEIXIN.
            when (mTypeStr) {
                "1" -> { mPair = Pair("邀他乘车分享_微信_click", "wallet_share_wechat"); media = SHARE_MEDIA.WEIXIN }

                "2" -> { mPair = Pair("邀他乘车分享_朋友圈_click", "wallet_share_wechat_friends"); media = SHARE_MEDIA.WEIXIN_CIRCLE }

                "3" -> { mPair = Pair("邀他乘车分享_微博_click", "wallet_share_sina"); media = SHARE_MEDIA.SINA }

                "4" -> { mPair = Pair("邀他乘车分享_QQ_click", "wallet_share_qq"); media = SHARE_MEDIA.QQ }

                "5" -> { mPair = Pair("邀他乘车分享_QQ空间_click", "wallet_share_qqzone"); media = SHARE_MEDIA.QZONE }

                else -> { mPair = Pair("邀他乘车分享_微信_click", "wallet_share_wechat"); media = SHARE_MEDIA.WEIXIN }
            }
            it.share(media, shareUrl, shareTitle, shareAbstract, shareCover)
        }

    }

    /**
     *  层级跳转到登陆页面
     */

    @JavascriptInterface
    fun turnToActivity(type: String?): Boolean {
        logI("turnToActivity ")
        // A null type returns false without touching any host.
        if(type==null){
            return false
        }
        // Only "login" returns true, and it does so even when activity is null and nothing
        // happens.
        return when (type) {
            "login" -> {
                activity?.let {
                    logI("args?.skipType = ${it.args?.skipType}",TAG)
                    val args =it.args
                    // skipType 1 launches the login screen through LoginArgs(true); any other
                    // value, or null args, starts LoginActivity with a plain intent.
                    if (args?.skipType ==1) {
                        val loginArgs = LoginArgs(true)
                        loginArgs.launch(it)
                    } else {
                        it.startActivity(Intent(it, LoginActivity::class.java))
                    }
                    // finish runs after the login screen is started, so the web page is removed
                    // from the back stack in both branches.
                    it.finish()
                }
                 true
            }
            else ->false
        }
    }

    @JavascriptInterface
    fun popVC(){
        activity?.let {
            // Null args are treated as isBack2Home == false.
            val isHome = if (it.args != null) {
                it.args!!.isBack2Home
            } else {
                false
            }
            // When returning home, startActivityFinish opens MainActivity; otherwise the page only
            // finishes. Neither path is posted to the UI thread.
            if (isHome) {
                it.startActivityFinish(MainActivity::class.java)
            }
            if (!isHome) {
                it.finish()
            }
        }

    }

    @JavascriptInterface
    fun getAppInfo(type:String?):String{


        // A null key returns an empty string, like any key the switch does not match.
        if(type==null){
            return ""
        }
        logI("getAppInfo mType = ${type}",TAG)



        // The user is read once, before the switch, and shared by the nickName, avator, mobile and
        // userId cases.
        val user = UserManager.getInstance().user



        when (type) {
            "phone" -> {
                // The phone comes from loginInfo, not from user; a null loginInfo or a null phone
                // both give "".
                val loginInfo = UserManager.getInstance().loginInfo
                return (loginInfo == null).thenWithReturn {
                    ""
                }.elseWithReturn {
                    loginInfo?.phone?:""
                }
            }

            "nickName" -> return user?.nickName?:""



            "avator" -> return user?.avator?:""



            "token" -> return UserManager.getInstance().appToken?:""



            "mobile" -> return user?.mobile?:""



            "userId" -> return user?.userId?:""



            "deviceId" -> return UserManager.getInstance().devicesId



            "version" -> return 228.toString()
        }

        return ""
    }

    /**
     *保存图片到本地
     */
    @JavascriptInterface
    fun saveImageToLocal(imageStr:String?){
        logI("imageStr = $imageStr",TAG)

        activity?.let{

            // A null or empty argument shows the failure toast before any parsing happens.
            if(imageStr==null||imageStr.isEmpty()){
                it.toast(R.string.save_photo_failure)
                return
            }
            // The argument is expected to be a JSON object whose imageStr field holds the Base64
            // image data.
            val mBase64Image = JsonUtil.getInstance().gson().fromJson<Base64Image>(imageStr, Base64Image::class.java)

            logI("imageStr111 = ${mBase64Image?.imageStr}",TAG)

            val imageData = mBase64Image?.imageStr
            if(imageData==null){
                it.toast(R.string.save_photo_failure)
                return
            }
            // The Base64 data is decoded to a bitmap and saved to the gallery; the boolean result
            // chooses the success or failure toast.
            val result=ImageUtil.getInstance().saveImageToGallery(it, ImageUtil.getInstance().base64ToBitMap(imageData))

            if(result){
                it.toast(R.string.save_photo_success)
            }
            if(!result){
                it.toast(R.string.save_photo_failure)
            }
        }
    }
    /**
     *跳转到支付方式列表 h5
     */

    @JavascriptInterface
    fun jumpToPayList(){
        logI("点击跳转到支付方式列表",TAG)

        // Only the activity host can open the payment list; in fragment mode nothing happens.
        activity?.let{
            it.startActivity(PaymentMethodActivity::class.java)
        }
    }

    /**
     *隐藏app的导航栏
     */
    @JavascriptInterface
    fun hideAppNavigationBar(type:String){
        logI("hideAppNavigationBar type  = $type",TAG)
        val mData = JsonUtil.getInstance().gson().fromJson<HideTitleBar>(type, HideTitleBar::class.java)
        activity?.let {
            // Unlike sgMallHideAppNavigationBar, this passes only the type and ignores
            // fragmentSyx.
            it.hideActionBar(mData.type)
        }
    }


    /**
     *<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<
     *旅游商城对接方法
     *>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>
     */

    @JavascriptInterface
    fun sgMallH5JumpAppPageWithData(data: String){
        logI("data = $data","sgMallH5JumpAppPageWithData")

        // Same flow as h5JumpAppPageWithData: parse on the bridge thread, then jump on the host's
        // UI thread.
        val mJumpData = Gson().fromJson<JumpData>(data, JumpData::class.java)

        if(mType==1)
        {
            activity?.let{
                it.runOnUiThread {
                    it.jumpActivity(mJumpData.className, mJumpData.data)
                }

            }
        }
        else
        {
            fragmentSyx?.let{
                it.attachActivity?.let{
                    // The inner it shadows the fragment, so here it is the attachActivity.
                    it.runOnUiThread {
                        it.jumpActivity(mJumpData.className, mJumpData.data)
                    }
                }
            }
        }

    }


    /**
     *sgMallBack
     *说明：执行返回操作
     */
    @JavascriptInterface
    fun sgMallBack(){
        if(mType==1)
        {
            activity?.let{
                it.runOnUiThread {
                    it.onBackPressed()
                }

            }
        }
        else
        {
             fragmentSyx?.let{
                 // In fragment mode this uses the fragment's activity, not attachActivity, and
                 // posts onBackPressed to that activity's UI thread.
                 it.activity?.let{
                     it.runOnUiThread {
                         it.onBackPressed()
                     }
                 }
             }
        }
    }

    /**
     *sgMallnativeBackDirect
     *说明：直接结束当前页面
     */
    @JavascriptInterface
    fun sgMallnativeBackDirect(){
        activity?.let{
            it.runOnUiThread(object : Runnable {
                override fun run() {
                    // activity is read again inside the runnable, so finish is skipped if the
                    // property was cleared before the post ran.
                    activity?.let {
                        it.finish()
                    }
                }
            })
        }

    }

    /**
     *sgMallnativeExitType
     *说明：通知商城web页面退出类型，默认为boolean
     */
    @JavascriptInterface
    fun sgMallnativeExitType(isFinsh:Boolean){
        activity?.let{
            // The flag is handed to setFinsh at once, without posting to the UI thread.
            it.setFinsh(isFinsh)
        }

    }




    /**
     *sgMallSetCurrentPageCanBack
     *说明：设置当前页面的返回类型
     */
    @JavascriptInterface
    fun sgMallSetCurrentPageCanBack(data: String){
        logI("CanBack data = $data",TAG)

        // An empty string, or the literal "undefined" that a script sends for an unset value, is
        // ignored before parsing.
        if(data.isEmpty()||"undefined"==data){
            return
        }

        // Numeric JSON values become Int, so {"type":2} results in mCanBackType = 2.
        val dataMap = Gson().fromJson<Map<String,Int>>(data, object : TypeToken<Map<String,Int>>() {}.type)

        // Activity mode writes mCanBackType on the bridge thread; fragment mode posts the write to
        // the fragment's activity.
        if(mType==1)
        {   activity?.let{
                // getValue throws NoSuchElementException when the payload has no "type" key,
                // rather than returning null.
                it.mCanBackType= dataMap.getValue("type")
            }
            logI("CanBack type1 ${activity?.mCanBackType}",TAG)
        }
        else
        {
            fragmentSyx?.let{
                it.activity?.runOnUiThread {
                    fragmentSyx?.mCanBackType= dataMap.getValue("type")
                    logI("CanBack type2 ${fragmentSyx?.mCanBackType}",TAG)
                }
            }
        }

    }

    /**
     *sgMallMandatoryCloseWeb
     *说明：强制关闭web页面
     */

    @JavascriptInterface
    fun sgMallMandatoryCloseWeb(){
        // Only mType 1 acts; in fragment mode this call does nothing.
        if(mType==1)
        {
            activity?.let{
                it.runOnUiThread(object : Runnable {
                    override fun run() {
                        activity?.let {
                            it.shouldGoMain()
                        }
                    }
                })
            }
        }
    }
    /**
     *sgMallIsLogin
     *说明：H5向App发送消息，询问当前的登录状态
     */

    @JavascriptInterface
    fun sgMallIsLogin():String{

        val data=hashMapOf<String,Any>()

        // The result is a MallReturn built from 0, a map holding only isLogin, and "success",
        // serialized to a JSON string.
        data["isLogin"]= UserManager.getInstance().hasLogin()


        return JsonUtil.getInstance().gson().toJson(MallReturn(0,data,"success"))
    }

    /**
     *sgMallCallLogin
     *说明：调起App登录页面
     */

    @JavascriptInterface
    fun sgMallCallLogin(){

        if(mType==1)
        {
            activity?.let{
                LoginArgs(false).launch(it, 2001)
            }
        }
        else
        {
            // In fragment mode launch is given the fragment itself, not its activity.
            fragmentSyx?.let{
                LoginArgs(false).launch(it, 2001)
            }
        }
    }


    /**
     *sgMallGetAppInfo
     *说明：获取APP信息
     */

    @JavascriptInterface
    fun sgMallGetAppInfo():String{

        val data=hashMapOf<String,Any>()

        data["version"]= 228.toString()

        data["appSystem"]= "Android"

        // appTremid stays null when the chosen host, or the fragment's activity, is missing.
        var appTremid:String?=null
        if(mType==1) {
            activity?.let{
                appTremid=it.getPackageName()
            }
        }
        else {
            fragmentSyx?.let{
                it.activity?.let{
                    appTremid=it.getPackageName()
                }
            }
        }
        // A null package name falls back to the literal; for example, mType 2 with a detached
        // fragment reports the fallback value.
        data["packageName"]=appTremid?:"org.velsatia.eticket"

        return JsonUtil.getInstance().gson().toJson(MallReturn(0,data,"success"))
    }

    /**
     *sgMallShareContent
     *说明：App分享
     */
    @JavascriptInterface
    fun sgMallShareContent(data: String){
        logI("ShareContent data = ${data}",TAG)
        if(data.isEmpty()||"undefined"==data){
            return
        }
        val dataMap = Gson().fromJson<Map<String,String>>(data, object : TypeToken<Map<String, String>>() {}.type)

        val title=dataMap.get("title")

        val contentStr=dataMap.get("text")

        val imageUrl=dataMap.get("imageUrl")

        val shareUrl=dataMap.get("shareUrl")

        val isAllowWechatMoments=dataMap.get("isAllowWechatMoments")

        // The first argument to showShareDialog is always 1, and missing fields become empty
        // strings.
        if(mType==1){
            activity?.let{
                it.showShareDialog(1,title?:"",contentStr?:"",imageUrl?:"",shareUrl?:"")
            }
        }
        else{
            fragmentSyx?.let{
                it.showShareDialog(1,title?:"",contentStr?:"",imageUrl?:"",shareUrl?:"")
            }
        }

    }


    /**
     *sgMallZyhQueryUserInfo
     *说明：向H5返回用户信息
     */
    @JavascriptInterface
    fun sgMallZyhQueryUserInfo():String{
        val data=hashMapOf<String,Any>()

         // userId is taken from UserManager, not from the user object that getAppInfo reads.
         data["userId"]= UserManager.getInstance().userId

        data["appKey"]= "YOUR_MALL_APP_KEY"
        // A null stored sign is sent as an empty string.
        data["sign"]= SpHelper.getInstance().getMallUserSign()?:""

        return JsonUtil.getInstance().gson().toJson(MallReturn(0,data,"success"))
    }

    /**
     *sgMallOpenRouter
     *参数Url为null或者空字符串时直接返回
     */
    @JavascriptInterface
    fun sgMallOpenRouter(url:String?){
        if(TextUtils.isEmpty(url))
            return
    }


    /**
     *sgMallTurnToActivity
     *type为login时跳转到登录页面
     */
    @JavascriptInterface
    fun sgMallTurnToActivity(type: String?): Boolean {
        if(type==null)
            return false
        logI("TurnToActivity  mType = ${type}",TAG)
        // Only "login" returns true, even when fragmentSyx is null; any other value returns false.
        return when (type) {
            "login" -> {
                fragmentSyx?.let{
                    // The tab bar is hidden with "1" before LoginActivity starts, using the
                    // fragment's context.
                    it.hideAppTabBar("1")
                    it.startActivity(Intent(it.getContext(), LoginActivity::class.java))
                }
                true
            }
            else -> false
        }
    }

    /**
     *sgMallHideAppTabBar
     *通知App隐藏主页面的Bar
     */
    @JavascriptInterface
    fun sgMallHideAppTabBar(visibility:String){
        // The visibility string is passed on unparsed, and only the fragment host can act on it.
        fragmentSyx?.let{
            it.hideAppTabBar(visibility)
        }
    }

    /**
     *sgMallHideAppNavigationBar
     * 功能：通知App，是否隐藏该页面的导航栏
     */
    @JavascriptInterface
    fun sgMallHideAppNavigationBar(type:String){
        logI("mType = ${type}",TAG)
        val mData = JsonUtil.getInstance().gson().fromJson<HideTitleBar>(type, HideTitleBar::class.java)
        // Both hosts get the call whatever mType says; only the activity version receives the
        // extra true.
        activity?.let {
            it.hideActionBar(mData.type,true)
        }
        fragmentSyx?.let{
            it.hideActionBar(mData.type)
        }
    }

    /**
     *sgMallControlBackButtonClick
     * 功能：控制手机左上角返回按钮的点击功能
     *    type为"1"时使用H5的方法，否则使用原生的方法
     */
    @JavascriptInterface
    fun sgMallControlBackButtonClick(data: String){
        val dataMap = Gson().fromJson<Map<String,String>>(data, object : TypeToken<Map<String, String>>() {}.type)

        val type=dataMap["type"]

        type?.let{
           // {"type":"1"} turns on setMallCustomBack(true); any other value turns it off; a
           // missing key changes nothing.
           if(type=="1")
           {
               fragmentSyx?.let{
                   it.setMallCustomBack(true)
               }
               activity?.let{
                   it.setMallCustomBack(true)
               }
           }else{
               fragmentSyx?.let{
                   it.setMallCustomBack(false)
               }
               activity?.let{
                   it.setMallCustomBack(false)
               }
           }
        }
    }


    /**
     *sgMallPullWechatMiniProgram
     * 功能：拉起微信小程序
     *    data {
     *           path:String,//要跳转页面的路径
     *           userName:String,//小程序原始id
     *  }
     */

    @JavascriptInterface
    fun sgMallPullWechatMiniProgram(data: String){
        logI("跳转微信小程序 = $data",TAG)
        val dataMap = Gson().fromJson<Map<String,String>>(data, object : TypeToken<Map<String, String>>() {}.type)

        val path=dataMap["path"]

        // Both path and userName must be present; then every non-null host gets goWXMiniProgram,
        // whatever mType says.
        path?.let{
            val userName=dataMap["userName"]
            userName?.let{
                fragmentSyx?.let{
                    it.goWXMiniProgram(path,userName)
                }
                activity?.let{
                    it.goWXMiniProgram(path,userName)
                }

            }
        }
    }

    /**
     *sgMallHandleBackBehavior
     * 功能：处理返回行为，读取interceptorMethodName
     */

    @JavascriptInterface
    fun sgMallHandleBackBehavior(data: String){
        logI("sgMallHandleBackBehavior = $data",TAG)


        val dataMap = Gson().fromJson<Map<String,Boolean>>(data, object : TypeToken<Map<String, Boolean>>() {}.type)
        if(mType==1){
            val interceptorMethodName = dataMap["interceptorMethodName"]
        }
        else{

            fragmentSyx?.let{
                it.activity?.let{
                    it.runOnUiThread {
                        val interceptorMethodName = dataMap["interceptorMethodName"]
                    }
                }
            }
        }

    }

    /**
     *sgMallResetBackBehavior
     * 功能：重置返回方法（空实现）
     */
    @JavascriptInterface
    fun sgMallResetBackBehavior(){

    }






}
