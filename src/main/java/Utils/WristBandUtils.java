/*
 * Reads bank-card applications from a Bluetooth wristband over a PBOC channel, checks a
 * communication key, disconnects a device, stores card nicknames and the last bound device, and
 * maps status and error codes to display text. initPboc is the shared entry point: it replaces the
 * static wristBand on every call, creates the static pbocDevice once, gets a PBOCBSP from the
 * factory and turns encryption off before initialising it. scanCardsWithProgress, readCardLog and
 * verifyCommKey each start with it, so every call resets encryption and reuses one device object.
 * Nicknames go through a new BankDao per call, and the bound device is kept in shared preferences.
 */
package Utils;

import CCB.NETBANK.SAFE.eSafeLib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.com.xm.HMCCBWristBand;

import com.symetor.WristBand.CCBWristBandInterface;
import com.symetor.bean.BlueDevice;
import com.symetor.bean.CardInfo;
import com.symetor.pboc.BlueToothPbocBsp;
import com.symetor.pboc.BlueToothTSP;
import com.symetor.pboc.PBOCBSP;
import com.symetor.pboc.PBOCDEVICE;
import com.symetor.pboc.PbocFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 智能手环业务工具类
 */
public class WristBandUtils {

    /**
     * Replaced with a new instance on every initPboc call; disconnectDevice creates one only when
     * none exists, so it otherwise disconnects through the instance left by the last initPboc
     * call.
     */
    private static CCBWristBandInterface wristBand;
    /**
     * Created once and kept for the process lifetime; its blueToothDev stays bound to the
     * wristBand instance present at creation, even after initPboc later replaces wristBand.
     */
    private static PBOCDEVICE pbocDevice;
    
    public static List<WristCardInfo> scanCards(Context context, BlueDevice blueDevice) {
        // Runs the same scan with no progress messages.
        return scanCardsWithProgress(context, blueDevice, null);
    }
    
    /**
     * Returns null only when the channel fails to initialise, an empty list when the device
     * reports no AIDs, and otherwise one entry per AID whose account number passes the length
     * check. An exception during the scan is printed and the cards collected so far are returned.
     */
    public static List<WristCardInfo> scanCardsWithProgress(Context context, BlueDevice blueDevice, Handler handler) {
        PBOCBSP pboc = initPboc(context);
        if (!pboc.isInitOK()) {
            return null;
        }
        
        List<WristCardInfo> cardInfoList = new ArrayList<WristCardInfo>();
        try {
            cardInfoList.clear();
            List<String> aidLists = pboc.getDeviceCardAIDList();
            
            // 无卡
            if (aidLists == null || aidLists.size() <= 0) {
                return cardInfoList;
            }
            
            // 通知调用方已获取到卡片列表
            if (handler != null) {
                // Sent once, before any card is read, so the caller learns that a card list was
                // found.
                Message msg = handler.obtainMessage(4097);
                msg.obj = true;
                handler.sendMessage(msg);
            }
            
            for (int i = 0; i < aidLists.size(); i++){
                String aid = aidLists.get(i);
                WristCardInfo cardInfo = new WristCardInfo();
                
                int cmd = 0;
                // Each AID gets its own channel, then a pre-transaction step with a zero amount
                // and the fixed PDOL value "60"; that step fills pboc.cardInfo, which is read
                // right after.
                pboc.establishChannelForAID(aid, cmd, false);
                String pdol = "60";
                String transAmount = "000000000000";
                pboc.onLineTransactionBefore(transAmount, pdol);
                
                // pboc.cardInfo holds only the result of the latest transaction step, so it has to
                // be taken before the next AID is selected.
                CardInfo cardInfoTemp = pboc.cardInfo;
                cardInfoTemp.type = "kindWristBank";
                LogHelper.AppLog.log("卡号为：" + maskCardNo(cardInfoTemp.accNo) + "\n"
                        + "55域长度为" + (cardInfoTemp.fivefive == null ? 0 : cardInfoTemp.fivefive.length()));
                // Cards with no account number, or one shorter than 16 characters, are skipped; a
                // 15-digit number is dropped, while a 16-digit one is kept.
                if (TextUtils.isEmpty(cardInfoTemp.accNo)
                        || cardInfoTemp.accNo.length() < 16) {
                   continue;
                }
                cardInfo.setAid(aid);
                cardInfo.setCardInfo(cardInfoTemp);
                // The default flag follows the position in the AID list, not in the result, so if
                // the first AID is skipped no returned card is marked default.
                if (i == 0) {
                    cardInfo.setDefaultCard(true);
                } else {
                    cardInfo.setDefaultCard(false);
                }
                cardInfo.setBlueDevice(blueDevice);
                cardInfoList.add(cardInfo);
            }
            return cardInfoList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardInfoList;
    }

    public static PBOCBSP initPboc(Context context) {
        wristBand = new HMCCBWristBand();
        if (pbocDevice == null) {
            pbocDevice = new PBOCDEVICE(1048576);
            pbocDevice.blueToothDev = wristBand;
        }
       
        PBOCBSP pboc = PbocFactory.getInstance(pbocDevice);
        // Encryption is switched off on every init, so a flag set by an earlier verifyCommKey does
        // not carry into later reads.
        disableEncryption(pboc);
        LogHelper.AppLog.log("BraUtils中想要初始化nfc通道");
        ((BlueToothPbocBsp) pboc).init(context.getApplicationContext());
        return pboc;
    }
    
    /**
     * Keeps only the last four characters for logging; "6222000011112222" becomes "****2222",
     * while null or a value of four characters or fewer gives "****".
     */
    private static String maskCardNo(String accNo) {
        if (accNo == null || accNo.length() <= 4) {
            return "****";
        }
        return "****" + accNo.substring(accNo.length() - 4);
    }

    private static void disableEncryption(PBOCBSP pboc) {
        // The cast expects the TSP to be a BlueToothTSP; a null TSP is left as it is.
        BlueToothTSP btTSP = (BlueToothTSP) pboc.getTSP();
        if (btTSP != null) {
            btTSP.setEncryptFlag(false);
        }
    }
    
    /**
     * Reads the transaction log of the device's default application only; the list wraps that
     * single AID. An AID of four characters or fewer gives an empty list, and if
     * performQPbocAndReadLog throws, the exception is printed and the card is still built from
     * pboc.cardInfo as it stands.
     */
    public static List<WristCardInfo> readCardLog(Context context, BlueDevice blueDevice) {
        PBOCBSP pboc = initPboc(context);
        String defaultAID = pboc.getDefaultApp();
        List<String> aidLists = new ArrayList<String>();
        aidLists.add(defaultAID);
        
        List<WristCardInfo> cardInfoList = new ArrayList<WristCardInfo>();
        for (int i = 0; i < aidLists.size(); i++) {
            
            String aid = aidLists.get(i);
            if (aid.length() > 4) {
                WristCardInfo cardInfo = new WristCardInfo();
                try {
                    pboc.performQPbocAndReadLog(aid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CardInfo info = pboc.cardInfo;
                if (info.accNo.length() > 0) {
                    LogHelper.AppLog.log("55域长度 = " + (info.fivefive == null ? 0 : info.fivefive.length()));
                    cardInfo.setAid(aid);
                    cardInfo.setCardInfo(info);
                    // The only card returned is the default application, so it is flagged default.
                    cardInfo.setDefaultCard(true);
                    cardInfo.setBlueDevice(blueDevice);
                    cardInfoList.add(cardInfo);
                }
            }
        }
        return cardInfoList;
    }

    /**
     * Returns the decrypted nickname from the first matching row, or an empty string when no row
     * matches or any step throws; the cursor and databases are closed in every case.
     */
    public static String loadNickname(Context context, String cardNo) {
        BankDao bankDao = new BankDao(context, new eSafeLib(context));
        Cursor cursor = null;
        try {
            cursor = bankDao.queryNickname(cardNo);
            if (cursor != null &&  cursor.moveToNext()) {
               String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
               // Stored nicknames are encrypted, so the raw column value goes through decryptField
               // before it is returned.
               nickname = bankDao.decryptField(nickname);
               return nickname;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            bankDao.closeDatabases();
        }
        return "";
    }
    
    /**
     * Failures are only printed; the caller gets no result or signal.
     */
    public static void saveNickname(Context context, String cardNo, String nickName) {
        BankDao bankDao = new BankDao(context, new eSafeLib(context));
        try {
            bankDao.saveOrUpdateNickname(cardNo, nickName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手动断开绑定的设备
     * @param device 要断开的设备信息
     */
    public static void disconnectDevice(BlueDevice device) {
        LogHelper.AppLog.log("上次连接手环为" + device.getAddress());
        if (wristBand == null) {
            wristBand = new HMCCBWristBand();
        }
        
        // Only MAC and name come from the stored device; serial and type are sent empty.
        CCBWristBandInterface.WristBandDevice wbDevice = new CCBWristBandInterface.WristBandDevice();
        wbDevice.devMac = device.getAddress();
        wbDevice.devName = device.getName();
        wbDevice.devSerial = "";
        wbDevice.devType = "";
        // Holds BlueToothTSP.blueLock for the whole disconnect, so other code locking the same
        // object waits until the callback has run.
        synchronized (BlueToothTSP.blueLock) {
            // The wait has no timeout, so the method returns only after onResult counts down or
            // the thread is interrupted.
            final CountDownLatch latch = new CountDownLatch(1);
            wristBand.disconnect(AppConfig.appContext, wbDevice, new CCBWristBandInterface.OnSafeCallback() {
                @Override
                public void onResult(int errorCode, Object result) {
                    String success = (String) result;
                    LogHelper.AppLog.log("断开errorCode" + errorCode + ", result = " + success);
                    latch.countDown();
                }
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * 判断通信密钥是否正确，通过向卡片发送选择指令判断
     * @param key 本地密钥
     * @param localkey 校验值
     * @return 密钥是否正确
     */
    public static boolean verifyCommKey(Context context, String key,String localkey) {
        // Sets the key and checksum on the TSP, turns encryption on, sends the fixed select
        // command and treats the key as correct only when the reply ends in "9000"; encryption is
        // switched off again on both the normal and the exception path.
        PBOCBSP pboc = initPboc(context);
        if (pboc.isInitOK()) {
            BlueToothTSP tsp = (BlueToothTSP) pboc.getTSP();
            tsp.setLocalkey(key);
            tsp.setChecksum(localkey);      
            // Encryption must be on so the select command is sent using the key just set.
            tsp.setEncryptFlag(true);
            String responseData;
            boolean isVerifyRight;
            try {
                responseData = pboc.RunScript("00A4040008A000000151000000");
                LogHelper.AppLog.log("判断通信密钥是否正确：" + responseData );
                tsp.setEncryptFlag(false);
                // A reply ending in any other four characters gives false; a null reply throws
                // here, is caught, and also gives false.
                isVerifyRight = responseData.endsWith("9000");
            } catch (Exception e) {
                e.printStackTrace();
                tsp.setEncryptFlag(false);
                return false;
            }
            if (isVerifyRight) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 保存最新绑定的设备
     */
    public static void saveBoundDevice(Activity context, String device) {
        // Mode 0 is Context.MODE_PRIVATE; the file name and key must match those in
        // loadBoundDevice.
        SharedPreferences pref = context.getSharedPreferences("binde", 0);
        pref.edit().putString("bindDevice", device).apply();
    }

    /**
     * 获取当前最新绑定的设备
     * @return 绑定的设备
     */
    public static String loadBoundDevice(Activity context) {
        SharedPreferences pref = context.getSharedPreferences("binde", 0);
        // Returns an empty string when nothing has been saved yet.
        return pref.getString("bindDevice", "");
    }

    /**
     * Codes 0 and 99 both map to the same pending-activation text, and any code not listed returns
     * an empty string.
     */
    public static String getCardStatusText(int cardStatus) {
        String statusTxt = "";
        switch (cardStatus) {
            case 0:
            {
                statusTxt = "待激活";
                break;
            }
            case 1:
            {
                statusTxt = "正常";
                break;
            }
            case 2:
            {
                statusTxt = "暂停";
                break;
            }
            case 3:
            {
                statusTxt = "注销";
                break;
            }
            case 4:
            {
                statusTxt = "正在查询卡状态";
                break;
            }
            case 99:
            {
                statusTxt = "待激活";
                break;
            }
        }
        return statusTxt;
    }

    public static byte[] getEmptyBytes() {
        return null;
    }

    /**
     * Codes 4103 to 4105 add the numbered suffixes 07, 08 and 09 to the same message, 0 means
     * success, and every other code, including 4098 to 4100 and 4102, gets the generic message.
     */
    public static String getConnectErrorMessage(int connectResult) {
        String errMsg;
        switch (connectResult) {
            case 4097: {
                errMsg = "手环连接不成功，请再次开启蓝牙后重试。";
                break;
            }
            case 4101: {
                errMsg = "手环连接超时，请再次开启蓝牙后重试。";
                break;
            }
            case 4103: {
                errMsg = "手环连接异常，请您稍后再试(07)。如有疑问，请联系400-000-0000";
                break;
            }
            case 4104: {
                errMsg = "手环连接异常，请您稍后再试(08)。如有疑问，请联系400-000-0000";
                break;
            }
            case 4105: {
                errMsg = "手环连接异常，请您稍后再试(09)。如有疑问，请联系400-000-0000";
                break;
            }
            case 0:
            {
                errMsg = "连接成功";
                break;
            }
            default: {
                errMsg = "手环连接异常，请您稍后再试。如有疑问，请联系400-000-0000";
            }
        }
        return errMsg;
    }

    /**
     * Codes -1015, -2002, -2001 and -1004 to -1002 share the retry-later text, while 0 and -1001
     * share the log-in prompt; each code from 10001 to 10014 has its own case, and any other code
     * gets the generic message.
     */
    public static String getAuthErrorMessage(int code) {
        // 根据不同的错误码返回对应的提示信息
        String msg;
        switch (code) {
            case -1015: {
                msg = "获取小米运动授权不成功，请稍后再试。";
                break;
            }
            case 0: {
                msg = "获取小米运动授权不成功，请在小米运动APP登录后重试授权连接。";
                break;
            }
            case -2002:
            case -2001:
            case -1004:
            case -1003:
            case -1002: {
                msg = "获取小米运动授权不成功，请稍后再试。";
                break;
            }
            case -1001: {
                msg = "获取小米运动授权不成功，请在小米运动APP登录后重试授权连接。";
                break;
            }
            case 10001:
            case 10003:
            case 10005:
            case 10006:
            case 10011:
            case 10012:
            case 10013: {
                msg = "获取小米运动授权不成功，请重试连接。";
                break;
            }
            case 10002: {
                msg = "获取小米运动授权不成功，请您将小米运动APP升级至最新版本或重装应用后再试。";
                break;
            }
            case 10004: {
                msg = "小米运动未登录，请登录后重试。";
                break;
            }
            case 10007: {
                msg = "获取小米运动授权已取消。";
                break;
            }
            case 10008:
            case 10009: {
                msg = "系统暂时未能处理您的请求，请稍后再试。";
                break;
            }
            case 10010: {
                msg = "获取小米运动授权不成功，请将小米运动APP升级至最新版本或重装应用后再试。";
                break;
            }
            case 10014: {
                msg = "您尚未下载小米运动APP，是否立即下载。";
                break;
            }

            default: {
                msg = "获取小米运动授权不成功，请稍后再试。如有疑问，请联系400-000-0000";
            }
        }
        return msg;
    }

}
