/*
 * Declares the app's HTTP backend as a Retrofit interface, where each method maps one endpoint to
 * an RxJava Observable. Form fields, query parameters and path segments are taken from the
 * method's arguments. Most calls resolve against the client's base URL and wrap their payload in
 * ResponseData, often as a loose string map instead of a typed model. The mall calls at the end
 * differ: they send a JSON body, expect MallResponseData and carry a Domain-Name header.
 * mallRequestSign is the only method here that yields a MallRequestBody, which is the body type
 * most mall endpoints take.
 */
package org.velsatia.eticket.http

import io.reactivex.Observable
import org.bridato.zyh.mall.data.UserMetroCard
import org.velsatia.eticket.data.AdMain
import org.velsatia.eticket.data.Ads
import org.velsatia.eticket.data.Article
import org.velsatia.eticket.data.Category
import org.velsatia.eticket.data.CheckPhoneNum
import org.velsatia.eticket.data.IntegraItem
import org.velsatia.eticket.data.Invoice
import org.velsatia.eticket.data.InvoiceHistory
import org.velsatia.eticket.data.Journey
import org.velsatia.eticket.data.JourneyComplete
import org.velsatia.eticket.data.MallRequestBody
import org.velsatia.eticket.data.MessageList
import org.velsatia.eticket.data.MetroLineInfo
import org.velsatia.eticket.data.MetroNewsInfo
import org.velsatia.eticket.data.Notice
import org.velsatia.eticket.data.Offer
import org.velsatia.eticket.data.PayAccount
import org.velsatia.eticket.data.ScoreWrap
import org.velsatia.eticket.data.Station
import org.velsatia.eticket.data.TicketInfo
import org.velsatia.eticket.data.User
import org.velsatia.eticket.data.UserInfo
import org.velsatia.eticket.data.WalletResult
import org.velsatia.eticket.data.Weather
import org.bridato.zyh.http.MallResponseData
import org.velsatia.eticket.mall.data.FreeDayExchangeBody
import org.velsatia.eticket.mall.data.FrozenCard
import org.velsatia.eticket.mall.data.MallProtocol
import org.velsatia.eticket.mall.data.MetroCard
import org.velsatia.eticket.mall.data.RideCard
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The interface holds no state; each method only describes one request, and nothing is sent until
 * the returned Observable is subscribed.
 */
@Suppress("UNUSED")
interface Api {
    /**
     * Registers with phone and smsCode as form fields; field keys differ between endpoints (phone
     * here, mobile in verifyCode), so they must stay exactly as the server reads them.
     */
    @FormUrlEncoded
    @POST("api/users/register")
    fun register(
        @Field("phone") phone: String,
        @Field("smsCode") smsCode: String
    ): Observable<ResponseData<Map<String, String>>>

    /**
     * 验证码
     */
    @FormUrlEncoded
    @POST("api/users/check-sms-code")
    fun verifyCode(
        @Field("mobile") mobile: String,
        @Field("smsCode") smsCode: String,
        @Field("type") type: Int
    ): Observable<ResponseData<Map<String, String>>>

    /**
     * Sets a new password for the account named by mobile, with smsCode posted alongside as the
     * proof.
     */
    @FormUrlEncoded
    @POST("api/users/change-password")
    fun resetPwd(
        @Field("mobile") mobile: String,
        @Field("password") password: String,
        @Field("smsCode") smsCode: String
    ): Observable<ResponseData<Map<String, String>>>


    /**
     * Only the new number and the SMS code are sent, with no user id, so the account being changed
     * is not chosen by these parameters.
     */
    @FormUrlEncoded
    @POST("api/users/change-mobile")
    fun modifyPhoneNum(
        @Field("newMobile") newMobile: String,
        @Field("smsCode") smsCode: String
    ): Observable<ResponseData<Map<String, String>>>

    /**
     * Carries no id, so the user returned is identified outside this request's parameters.
     */
    @GET("api/users/me")
    fun getUserInfo(): Observable<ResponseData<UserInfo>>

    @FormUrlEncoded
    @PUT("api/users/me")
    fun modifyUserInfo(
        @FieldMap map: Map<String, String>
    ): Observable<ResponseData<Map<String, User>>>

    /**
     * Asks whether mobile is already registered; the reply is parsed into CheckPhoneNum.
     */
    @FormUrlEncoded
    @POST("api/users/check-mobile-is-reged")
    fun checkPhoneNumExit(
        @Field("mobile") mobile: String
    ): Observable<ResponseData<CheckPhoneNum>>

    /**
     * 短信接口
     */
    @FormUrlEncoded
    @POST("api/users/sms_code/v2")
    fun getCode(
        @Field("phone") phone: String, @Field("token") token: String,
        @Field("sig") sig: String, @Field("sessionId") sessionId: String
    ): Observable<ResponseData<Map<String, String>>>

    /**
     * SMS login posts the code under the key "code", not the "smsCode" used by register and
     * verifyCode.
     */
    @FormUrlEncoded
    @POST("api/users/login")
    fun login(
        @Field("phone") phone: String, @Field("code") code: String
    ): Observable<ResponseData<UserInfo>>

    /**
     * Password login returns the same UserInfo type as login, so both login paths yield one result
     * shape.
     */
    @FormUrlEncoded
    @POST("api/users/password-login")
    fun loginWithPwd(
        @Field("mobile") mobile: String, @Field("password") password: String
    ): Observable<ResponseData<UserInfo>>


    /**
     * 行程账单
     */
    @GET("api/orders")
    fun getJourneys(
        @Query("page") page: Int, @Query("pageSize") pageSize: Int,
        @Query("channelNo") channelNo: String = "5000"
    ): Observable<ResponseData<PageData<Journey>>>


    /**
     * Order id and entry and exit station numbers go as query parameters; the result is a Journey,
     * a different shape from completeJourney's JourneyComplete.
     */
    @GET("api/v2/orders/repair-info")
    fun getJourneyCompleteInfo(
        @Query("id") id: Int, @Query("inStationNo") inStationNo: String, @Query("outStationNo") outStationNo: String
    ): Observable<ResponseData<Journey>>

    /**
     * 完善乘车信息(下车补录)
     * @param lineNo 线路代码
     * @param stationNo 车站代码
     * @param deviceSerialNo 下车地点机器设备号
     */
    @FormUrlEncoded
    @POST("api/orders/{id}/actualizar")
    fun completeJourney(
        @Path("id") id: Int,
        @Field("lineNo") lineNo: String,
        @Field("stationNo") stationNo: String,
        @Field("deviceSerialNo") deviceSerialNo: String
    ): Observable<ResponseData<JourneyComplete>>


    /**
     * 获取行程详情
     */
    @GET("api/order/detail/{id}")
    fun getJourneyDetail(@Path("id") id: Int): Observable<ResponseData<Map<String, Journey>>>

    /**
     * The position is sent as lat and lng doubles, and the reply is paged metro line data rather
     * than a flat station list.
     */
    @GET("api/v2/stations")
    fun getStationInfos(
        @Query("lat") lat: Double, @Query("lng") lng: Double
    ): Observable<ResponseData<PageData<MetroLineInfo>>>


    /**
     * Stations are identified here by name, while other calls use station numbers or ids.
     */
    @GET("api/ticketMatrix/find")
    fun getTicketInfos(
        @Query(
            "inStationName"
        ) stationIn: String, @Query("outStationName") stationOut: String
    ): Observable<ResponseData<TicketInfo>>


    /**
     * Despite its name this is a POST with type and stationNo as form fields; the reply comes
     * wrapped in ScoreWrap.
     */
    @FormUrlEncoded
    @POST("api/v2/users/me/scores")
    fun getScores(@Field("type") type: String, @Field("stationNo") stationNo: String): Observable<ResponseData<ScoreWrap>>


    @FormUrlEncoded
    @POST("api/invoice/invoice-apply")
    fun applyInvoice(
        @Field("orderNos") orderNos: String, @Field("type") type: Int,
        @Field("invoiceTitle") invoiceTitle: String, @Field("identifiNo") identifiNo: String?,
        @Field("email") email: String, @Field("companyAddr") companyAddr: String?,
        @Field("companyPhone") companyPhone: String?,
        @Field(
            "bankName"
        ) bankName: String?, @Field("bankAccount") bankAccount: String?
    ): Observable<ResponseData<InvoiceHistory>>

    /**
     * Filters and paging come entirely from queryMap, each entry becoming one query parameter;
     * nothing is fixed in this signature.
     */
    @GET("api/invoice/invoice-records-list")
    fun listAvailableJourney(
        @QueryMap queryMap: Map<String, String>
    ): Observable<ResponseData<PageData<Invoice>>>


    /**
     * pageSize comes before page here, the reverse of getJourneys, so positional callers must keep
     * this order.
     */
    @GET("api/invoice/invoice-histories")
    fun listInvoiceHistory(
        @Query("pageSize") pageSize: Int,
        @Query("page") page: Int
    ): Observable<ResponseData<PageData<InvoiceHistory>>>


    /**
     * Asks the server to mail the invoice named by invoiceSerialNo to email; the reply is an
     * untyped string map.
     */
    @FormUrlEncoded
    @POST("api/invoice/invoice-send-email")
    fun send2Email(
        @Field("email") email: String,
        @Field("invoiceSerialNo") invoiceSerialNo: String
    ): Observable<ResponseData<Map<String, String>>>


    /**
     * Returns attributes of the invoice PDF as a string map; this call does not stream the file.
     */
    @FormUrlEncoded
    @POST("api/invoice/get-invoice-pdf-attr")
    fun downloadInvoice(@Field("invoiceSerialNo") invoiceSerialNo: String): Observable<ResponseData<Map<String, String>>>

    /**
     * The payment accounts come back typed as User, the same type the revoke calls below return.
     */
    @GET("api/user/payaccounts")
    fun getPayAccounts(): Observable<ResponseData<User>>

    /**
     * POST with no body or fields; the account to act on is not passed as a parameter.
     */
    @POST("api/user/payaccounts/alipay/revoke")
    fun closeAutoPay(): Observable<ResponseData<User>>

    /**
     * Like closeAutoPay, this takes no arguments and answers with a User.
     */
    @POST("api/user/payaccounts/unionpay/deletecontract")
    fun closeCloudPay(): Observable<ResponseData<User>>


    /**
     * Opening the UnionPay contract needs both authCode and contractCode, and the accounts come
     * back as lists under map keys.
     */
    @FormUrlEncoded
    @POST("api/user/payaccounts/unionpay/createcontract")
    fun openCloudPay(@Field("authCode") authCode: String, @Field("contractCode") contractCode: String): Observable<ResponseData<Map<String, ArrayList<PayAccount>>>>


    /**
     * payAccountId picks which account to revoke; the revoke/cancel endpoint below takes the same
     * id.
     */
    @FormUrlEncoded
    @POST("api/user/payaccounts/revoke")
    fun closeDragonAndWalletPayMethod(@Field("payAccountId") payAccountId: Int): Observable<ResponseData<User>>


    /**
     * Returns the payment accounts as lists under map keys, the same shape as openCloudPay.
     */
    @FormUrlEncoded
    @POST("api/user/payaccounts/revoke/cancel")
    fun cancelDragonAndWalletPayMethodLocked(@Field("payAccountId") payAccountId: Int): Observable<ResponseData<Map<String, ArrayList<PayAccount>>>>

    /**
     * The result is typed Any, so only whether the ResponseData succeeds carries meaning for
     * callers.
     */
    @POST("api/user/payaccounts/face/astrict")
    fun faceAstrict(): Observable<ResponseData<Any>>

    /**
     * The answer is a bare string inside ResponseData.
     */
    @GET("op/api/exp/ccb/canOpenFace")
    fun checkCanOpenScanRide(): Observable<ResponseData<String>>

    /**
     * The Kotlin parameter seq is posted under the key "sequence"; the other four keep their
     * names.
     */
    @FormUrlEncoded
    @POST("openapi/emetro/auth/str")
    fun yixingAuth(
        @Field("random") random: String,
        @Field("sequence") seq: String,
        @Field("version") version: String,
        @Field("userId") userId: String,
        @Field("appId") appId: String
    ): Observable<ResponseData<Map<String, String>>>


    /**
     * Posts cityId and mobile as form fields.
     */
    @FormUrlEncoded
    @POST("openapi/emetro/app/opencard")
    fun yiXingAuthorization(
        @Field("cityId") cityId: String,
        @Field("mobile") mobile: String
    ): Observable<ResponseData<Map<String, String>>>


    /**
     * showPosition defaults to 0 and resolution to "1440x2880", but inoutStationType has no
     * default; since it comes last, a caller relying on the defaults must pass it by name.
     */
    @GET("op/api/v3/ad")
    fun getAds(@Query("showPosition") showPosition: Int =0,
               @Query("resolution") resolution: String = "1440x2880",
               @Query("inoutStationType") inoutStationType: Int
    ): Observable<ResponseData<PageData<Ads>>>


    @GET("op/api/activity-points")
    fun getActivityAd(): Observable<ResponseData<Map<String, ArrayList<AdMain>>>>


    /**
     * platform defaults to "android", so a call with no argument sends platform=android.
     */
    @GET("openapi/wechat/getentrustweb")
    fun getWXPaySignPara(@Query("platform") platform: String="android"): Observable<ResponseData<Map<String, String>>>


    /**
     * A GET that changes state: payMethod and channelNo travel in the query string, not a form
     * body.
     */
    @GET("openapi/ccb/close_face_pay")
    fun closeDragonFacePay(@Query("payMethod") payMethod: String, @Query("channelNo") channelNo: String): Observable<ResponseData<Map<String, ArrayList<PayAccount>>>>


    /**
     * payMethod fills the {payMethod} path segment, and Retrofit URL-encodes it there.
     */
    @GET("api/user/payaccounts/debt/status/{payMethod}")
    fun astrictWeChatCode(@Path("payMethod") payMethod: String): Observable<ResponseData<Map<String, String>>>


    @FormUrlEncoded
    @POST("api/v2/user/payaccounts/alipay/revoke-cancel")
    fun cancelAliPayReleaseCard(@Field("payMethod") payMethod: String): Observable<ResponseData<Map<String, ArrayList<PayAccount>>>>

    @GET("op/api/weather")
    fun getWeatherInfo(): Observable<ResponseData<Weather>>


    /**
     * payAccountId selects which payment account the seed belongs to.
     */
    @GET("api/qrcode/seed")
    fun getQrCodeContent(@Query("payAccountId") payAccountId: Int): Observable<ResponseData<Map<String, String>>>


    /**
     * stationId is an Int path segment, unlike the string station numbers used elsewhere.
     */
    @GET("api/stations/{stationId}/profile")
    fun getStationAroundInfo(@Path("stationId") stationId: Int): Observable<ResponseData<Map<String, Station>>>


    @GET("api/ccb/wallet/info/android")
    fun checkWalletState(): Observable<ResponseData<WalletResult>>

    /**
     * The annotation has no path, so Retrofit requires the url argument and uses it as the target,
     * resolving a relative value against the base URL.
     */
    @PATCH
    fun updateActivePayAccount(@Url url: String): Observable<ResponseData<Map<String, ArrayList<PayAccount>>>>


    /**
     * All ten fields are non-null, so each is always posted; a caller without a value must still
     * pass one.
     */
    @FormUrlEncoded
    @POST("op/api/v2/opinions")
    fun feedBack(
        @Field("content") content: String,
        @Field("certName") certName: String,
        @Field("mobile") mobile: String,
        @Field("type") type: Int,
        @Field("lineNo") lineNo: String,
        @Field("lineName") lineName: String,
        @Field("stationNo") stationNo: String,
        @Field("stationName") stationName: String,
        @Field("gender") gender: Int,
        @Field("cover") cover: String
    ): Observable<ResponseData<Map<String, Map<String, String>>>>


    @GET("openapi/alipayinside/authbizdata")
    fun getAuthBizData(): Observable<ResponseData<Map<String, String>>>

    /**
     * code is posted as a form field and the token data returns as a string map.
     */
    @FormUrlEncoded
    @POST("openapi/alipayinside/accesstoken")
    fun getAuthToken(@Field("code") code: String): Observable<ResponseData<Map<String, String>>>


    @GET("openapi/alipayinside/refreshtoken")
    fun refreshAliPayAuthToken(): Observable<ResponseData<Map<String, String>>>

    /**
     * page defaults to 1 and pageSize to 10, so only type must be given.
     */
    @GET("op/api/v2/celebrations")
    fun getOffer(
        @Query("type") type: Int,
        @Query("page") page: Int = 1,
        @Query("pageSize") pageSize: Int = 10
    ): Observable<ResponseData<PageData<Offer>>>

    /**
     * Both paging values are required here, with no defaults.
     */
    @GET("op/api/v2/notifications")
    fun getNoticeList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<ResponseData<PageData<Notice>>>


    @GET("op/api/type-index")
    fun getSkipType(): Observable<ResponseData<Map<String, String>>>

    /**
     * No paging parameters are sent, even though the result is typed PageData.
     */
    @GET("api/v2/users/me/scores/list")
    fun getMyIntegralList(): Observable<ResponseData<PageData<IntegraItem>>>

    @GET("op/api/v2/article/tabs")
    fun getArticleCategories(
        @Query("type") type: String
    ): Observable<ResponseData<PageData<Category>>>

    /**
     * type and category are strings, and page and pageSize have no defaults.
     */
    @GET("op/api/v2/article")
    fun getArticles(
        @Query("type") type: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<ResponseData<PageData<Article>>>

    @GET("op/api/infos/{id}")
    fun getMetroInfoDetail(
        @Path("id") id: Int
    ): Observable<ResponseData<MetroNewsInfo>>

    /**
     * Returns the token for the Qiniu storage service as a string map.
     */
    @GET("api/auth/app/qiniu/token")
    fun getQiNiuToken(): Observable<ResponseData<Map<String, String>>>

    /**
     * Both target and fields come from the caller: url replaces the annotation's missing path, and
     * id, deviceId and viewTime are posted as form fields.
     */
    @FormUrlEncoded
    @POST
    fun upLoadViewTimes(
        @Url url: String,
        @Field("id") id: Int,
        @Field("deviceId") deviceId: String,
        @Field("viewTime") viewTime: Int
    ): Observable<ResponseData<Any>>

    /**
     * The reply is a map of names to Boolean flags.
     */
    @POST("api/users/get-log-off-options")
    fun checkCanLogoutAccount(): Observable<ResponseData<Map<String, Boolean>>>

    /**
     * Gender is an Int and the other four values are strings, all posted as form fields.
     */
    @FormUrlEncoded
    @POST("api/users/log-off")
    fun submitLogoutAccount(
        @Field("certName") certName: String,
        @Field("reasonType") reasonType: Int,
        @Field("reasonDetail") reasonDetail: String,
        @Field("gender") gender: Int,
        @Field("cover") cover: String
    ): Observable<ResponseData<Map<String, String>>>

    /**
     * The only non-mall call with a Domain-Name header, set to "test"; pageSize defaults to 10.
     */
    @GET("itp-discounts/public-message-list")
    @Headers("Domain-Name: test")
    fun messageList(
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int = 10
    ): Observable<ResponseData<MessageList>>

    /**
     * The phone number goes into the URL path itself, so it is URL-encoded there instead of being
     * posted.
     */
    @GET("op/api/exp/ccb/{phone}")
    fun getCCBFaceRide(@Path("phone") phone: String): Observable<ResponseData<Map<String, Boolean>>>

    @POST("mall/api/mall-user-sign")
    fun mallUserSign(): Observable<ResponseData<Map<String, String>>>

    /**
     * bizContent is posted as one string, and the reply map holds a MallRequestBody, the body type
     * taken by most mall endpoints below.
     */
    @FormUrlEncoded
    @POST("mall/api/mall-params-sign")
    fun mallRequestSign(@Field("bizContent") bizContent: String): Observable<ResponseData<Map<String, MallRequestBody>>>

    /**
     * This path begins with "/", so Retrofit resolves it from the host root and drops any path in
     * the base URL; the body is serialized by Retrofit's converter and the reply is
     * MallResponseData, not ResponseData.
     */
    @POST("/mall/api/metro/score/user-available-score")
    @Headers("Domain-Name: mall")
    fun getAvailableScoreDay(@Body body: MallRequestBody): Observable<MallResponseData<RideCard>>


    @POST("/mall/api/metro/card/list")
    @Headers("Domain-Name: mall")
    fun getFreeCardList(@Body body: MallRequestBody): Observable<MallResponseData<ArrayList<MetroCard>>>

    @POST("/mall/api/metro/card/user-effective-card")
    @Headers("Domain-Name: mall")
    fun getEffectiveCard(@Body body: MallRequestBody): Observable<MallResponseData<UserMetroCard>>

    /**
     * The only mall call whose body is a FreeDayExchangeBody instead of a MallRequestBody.
     */
    @POST("/mall/api/metro/score/user-redeem-score")
    @Headers("Domain-Name: mall")
    fun getExchangeCard(@Body body: FreeDayExchangeBody): Observable<MallResponseData<UserMetroCard>>

    /**
     * No body despite the POST; type defaults to 3 and goes in the query string.
     */
    @POST("/mall/api/user_agreement")
    @Headers("Domain-Name: mall")
    fun getExchangeProtocol(@Query("type") type: Int = 3): Observable<MallResponseData<MallProtocol>>

    /**
     * Unlike the other mall routes, this path has no leading "/", so it resolves relative to the
     * base URL's path.
     */
    @Headers("Domain-Name: mall")
    @POST("mall/api/user/freeze/score")
    fun getLeftDaysForException(@Body body: MallRequestBody): Observable<MallResponseData<FrozenCard>>
}
