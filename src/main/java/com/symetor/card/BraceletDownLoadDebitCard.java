package com.symetor.card;

import Utils.Callbacks;
import Utils.WristCardInfo;

import android.app.Activity;
import android.os.Handler;

import com.symetor.WristBand.CCBWristBandInterface;
import com.symetor.bean.BlueDevice;

import java.util.ArrayList;
import java.util.List;

public interface BraceletDownLoadDebitCard {
    /**
     * 获得设备上所有支持的手环卡信息
     *
     * @param mActivity
     * @param blueDevice 连接好的设备信息
     * @param tsn
     * @param keyIndex
     * @return 返回手环卡列表
     */
    List<WristCardInfo> getCardInfo(Activity mActivity, BlueDevice blueDevice, String tsn, String keyIndex);

    /**
     * 手环卡下载借记卡
     *
     * @param identityName      申领姓名
     * @param identityType      证件类型
     * @param identityNumber    证件号码
     * @param linkPhoneNumber   联系电话
     * @param cardNumber        银行借记卡卡号
     * @param keyIndex
     * @param ccbWristBandUtils 手环类
     * @param activity          界面
     * @param resultListener    返回处理结果
     */
    void verifyInfoAndappApply(String identityName, String identityType, String identityNumber, String linkPhoneNumber, String cardNumber,
                               String keyIndex, CCBWristBandInterface ccbWristBandUtils, Activity activity, Callbacks.ResultListener resultListener);

    /**
     * 验证银行预留信息并获取短验
     *
     * @param Activity        界面
     * @param identityName    申领姓名
     * @param identityType    证件类型
     * @param identityNumber  证件号码
     * @param linkPhoneNumber 联系电话
     * @param acctNo          银行借记卡卡号
     * @param result          返回处理结果
     * @param resultCode      类型
     */
    void verifyIDAndGetSMS(Activity Activity, String identityName, String identityType, String identityNumber, String linkPhoneNumber, String acctNo, Handler result, int resultCode);


    void CreditVerifyIDAndGetSMS(Activity Activity, String identityName, String identityType, String identityNumber, String linkPhoneNumber, String acctNo, String accessToken, String keyIndex, Handler result, int resultCode);


    void CreditVerifyInfoAndappApply(String identityName, String identityType, String identityNumber, String linkPhoneNumber, String cardNumber,
                                     String keyIndex, CCBWristBandInterface ccbWristBandInterface, Activity activity, Callbacks.ResultListener resultListener);

    /**
     * 删除借记卡
     *
     * @param identityName          申领姓名
     * @param identityType          证件类型
     * @param identityNumber        证件号码
     * @param linkPhoneNumber       联系电话
     * @param sessionId             唯一标识
     * @param keyIndex
     * @param accessToken
     * @param CCBAppName            手环卡的AID
     * @param cardNumber            银行借记卡卡号
     * @param ccbWristBandInterface 手环类的处理回调
     * @param keyId
     * @param Activity        界面
     * @param result         返回处理结果
     * @param resultCode     类型
     */
    void deleteAPP(String identityName, String identityType, String identityNumber, String linkPhoneNumber, String sessionId, String keyIndex,
                   String accessToken, ArrayList<String> CCBAppName, String cardNumber, CCBWristBandInterface ccbWristBandInterface, String keyId, Activity Activity, Handler result, int resultCode);

    /**
     * 调用方调用此函数来通知用户调用结果
     *
     * @param identityName    申领姓名
     * @param identityType    证件类型
     * @param identityNumber  证件号码
     * @param linkPhoneNumber 联系电话
     * @param sessionId       唯一标识
     * @param appName         手环卡的AID
     * @param Activity        界面
     * @param result          返回处理结果
     * @param resultCode      类型
     */
    void notifyResult(String identityName, String identityType, String identityNumber, String linkPhoneNumber, String sessionId, String appName, Activity Activity, Handler result, int resultCode);

    /**
     * 设置是否要显示LOG
     *
     * @param stata
     */
    void setLog(Boolean stata);
}
