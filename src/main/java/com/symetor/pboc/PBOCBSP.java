/*
 * Wraps a PBOCMSP instance held in pbocSdMsp and offers card operations on it, keeping the latest
 * card data in the public cardInfo field. The transaction entry points share one pattern: replace
 * cardInfo with a fresh CardInfo, open a channel to the given AID, run a PBOCMSP procedure, and
 * copy any card data it yields into cardInfo. Online transactions take two calls,
 * onLineTransactionBefore and then onLineResponseAfter, and each refreshes cardInfo from pbocSdMsp
 * afterwards. pbocSdMsp is protected and starts null, and most methods dereference it directly, so
 * it must be set before they are called; only a few return early when it is null.
 */
package com.symetor.pboc;

import Utils.Constants;

import android.content.Context;
import android.os.Handler;

import Utils.LogHelper.AppLog;

import com.symetor.bean.CardInfo;
import com.symetor.bean.IDevice;

import java.util.List;

public class PBOCBSP {
    protected Context mContext;
    Object mLock   = new Object();
    protected PBOCMSP pbocSdMsp             = null;
    private boolean initOK                  = false;
    /**
     * Each channel-opening method replaces this first, so after a failed call it holds an empty
     * CardInfo rather than data from an earlier card.
     */
    public CardInfo cardInfo                = new CardInfo();

    /**
     * Forwarded only when pbocSdMsp exists, so calling this before pbocSdMsp is assigned has no
     * effect.
     */
    public void setHandler(Handler handler){
        if(pbocSdMsp!=null){
            pbocSdMsp.setHandler(handler);
        }
    }

    /**
     * Only resets cardInfo to a fresh CardInfo; the device argument is not read here.
     */
    public void setDevice(PBOCDEVICE device){
        cardInfo                            = new CardInfo();
    }

    /**
     * Returns null until pbocSdMsp is set; otherwise returns the device that PBOCMSP reports.
     */
    public IDevice getTSP(){
        if(pbocSdMsp==null){
            return null;
        }else{
            return pbocSdMsp.getDevice();
        }
    }

  
    /**
     * Returns true only when the channel opens and modeSign equals Constants.MODE_PLAIN. Any other
     * mode returns false even after the channel opened, and no init procedure runs. This overload
     * leaves cardInfo as the fresh empty object.
     */
    public boolean establishChannelForAID(String AID, int modeSign) throws Exception{
        cardInfo                            = new CardInfo();
        boolean isSuccess                   = false;
        if (pbocSdMsp.establishChannel(AID)) {
            if (modeSign == Constants.MODE_PLAIN.intValue()) {// 明文
                pbocSdMsp.customerTerminalInitProcedure();
                isSuccess                   = true;
            }
        }
        return isSuccess;
    }

    /**
     * Same flow as the two-argument overload, but passes autoToPboc to the init procedure and then
     * copies pbocSdMsp's CardInfo into cardInfo, so this overload leaves card data behind on
     * success.
     */
    public boolean establishChannelForAID(String AID, int modeSign,boolean autoToPboc) throws Exception{
        cardInfo                            = new CardInfo();
        boolean isSuccess                   = false;
        if (pbocSdMsp.establishChannel(AID)) {
            if (modeSign == Constants.MODE_PLAIN.intValue()) {// 明文
                pbocSdMsp.customerTerminalInitProcedure(autoToPboc);
                cardInfo                    = pbocSdMsp.getCardInfo();
                isSuccess                   = true;
            }
        }
        return isSuccess;
    }

    /**
     * Same flow with the CA string passed to the init procedure; like the two-argument overload,
     * it leaves cardInfo empty.
     */
    public boolean establishChannelForAID(String AID, int modeSign,String CA) throws Exception{
        cardInfo                            = new CardInfo();
        boolean isSuccess                   = false;
        if (pbocSdMsp.establishChannel(AID)) {
            if (modeSign == Constants.MODE_PLAIN.intValue()) {// 明文
            	// 初始化命令
                pbocSdMsp.customerTerminalInitProcedure(CA);
                isSuccess                   = true;
            }
        }

        return isSuccess;
    }
    
    /**
     * False when the channel cannot be opened; cardInfo is then empty.
     */
    public boolean readCardBasicInfo(String AID) throws Exception{
    	cardInfo                            = new CardInfo();
        if (pbocSdMsp.establishChannel(AID)) {
            // On success, cardInfo becomes whatever ReadCardBasicInfo returns.
            cardInfo=pbocSdMsp.ReadCardBasicInfo();
            return true;
        }
        return false;
    }
    
    
    /**
     * Plain mode only, as in establishChannelForAID; here cardInfo is the return value of
     * customerTerminalInitProcedure2 rather than a result of getCardInfo.
     */
    public boolean establishChannel_QPboc(String AID, int modeSign) throws Exception{
        cardInfo                            = new CardInfo();
        boolean isSuccess                   = false;
        if (pbocSdMsp.establishChannel(AID)) {
            if (modeSign == Constants.MODE_PLAIN.intValue()) {// 明文
                cardInfo                = pbocSdMsp.customerTerminalInitProcedure2();
                isSuccess                   = true;
            }
        }
        return isSuccess;
    }

    /**
     * There is no mode check here: once the channel opens, the quick payment runs, its CardInfo
     * result is kept and the method returns true.
     */
    public boolean performQPbocWithNoReadRecord(String AID)  throws Exception{
        cardInfo                        = new CardInfo();
        boolean isSuccess               = false;
        if (pbocSdMsp.establishChannel(AID)) {
            cardInfo=pbocSdMsp.performQPboc();
            isSuccess               = true;
        }else{
            isSuccess               = false;
        }

        return isSuccess;
    }

    /**
     * 小额快速支付 并读取日志
     */
    public boolean performQPbocAndReadLog(String AID)  throws Exception{
        cardInfo                        = new CardInfo();
        boolean isSuccess               = false;
        if (pbocSdMsp.establishChannel(AID)) {
            // The CardInfo returned by performQPbocAndReadLog replaces the fresh one.
            cardInfo=pbocSdMsp.performQPbocAndReadLog();
            isSuccess               = true;
        }else{
            isSuccess               = false;
        }
        return isSuccess;
    }

    
    public String checkCardForAID(String AID) {
        return pbocSdMsp.checkAID(AID);
    }

    /**
     * Returns "" when pbocSdMsp is null or when the lookup throws. Otherwise it passes PBOCMSP's
     * answer through, which may be null, and each outcome is logged.
     */
    public String getDefaultApp(){
        String defaultString    ="";
        try {
            if(pbocSdMsp==null){
                AppLog.log("pbocSdMsp为空");
                return defaultString;
            }else{
                defaultString=pbocSdMsp.getDefaultApp();
                if(pbocSdMsp==null){
                    AppLog.log("pbocSdMsp为null");
                }
                if(defaultString==null){
                    AppLog.log("默认aid为null");
                }else{
                    AppLog.log("默认AID为： " + defaultString);
                }
                return defaultString;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Takes the first AID of the device list as the default. An empty list throws
     * IndexOutOfBoundsException and a null list throws NullPointerException; both are caught and
     * give "".
     */
    public String getDefaultApp_PSE() {
        String defaultString    ="";
        try {
            if(pbocSdMsp==null){
                AppLog.log("pbocSdMsp为空");
                return defaultString;
            }else{
                List<String> list=pbocSdMsp.getDeviceAIDList();
                defaultString=list.get(0);
                if(defaultString==null){
                    AppLog.log("默认aid为null");
                }else{
                    AppLog.log("默认AID为： " + defaultString);
                }
                return defaultString;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null both when pbocSdMsp is missing and when the lookup throws, so callers cannot
     * tell these cases apart from a null list returned by PBOCMSP.
     */
    public List<String> getDeviceCardAIDList(){
        List<String> deviceCardAIDList=null;
        try {
            if(pbocSdMsp==null){
                AppLog.log("pbocSdMsp为空");
                return deviceCardAIDList;
            }else{
                deviceCardAIDList=pbocSdMsp.getDeviceAIDList();
                return deviceCardAIDList;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Only a missing pbocSdMsp gives ""; exceptions from PBOCMSP propagate to the caller, unlike
     * in getDefaultApp.
     */
    public String getDefaultApp2() throws Exception{
    	if(pbocSdMsp==null){
            return "";
        }else {
        	return pbocSdMsp.getDefaultApp2();
		}
    }
    
    /**
     * Builds and sends one command naming AId: "80F00101", then Lc, then tag 4F, the AID byte
     * count and the AID itself. Both counts are two lowercase hex digits. For a 16-character AId
     * the AID is 8 bytes, giving "08", and Lc is 8 + 2 = 10 bytes, giving "0a".
     */
    public void SetDefaultCard(String AId) throws Exception{
    	// Runs before the command is built, and its return value is not used.
    	this.checkCardForAID("A00000015143525300");
    	String length0=Integer.toHexString(AId.length()/2);
    	String AIDlength0="";
    	// Integer.toHexString gives one digit for counts below 16, so a zero is prefixed. A count
    	// of 256 gives "100", which becomes "0100".
    	if (length0.length()==2) {
    		AIDlength0=length0;
		}else {
			AIDlength0="0"+length0;
		}
    	// Lc covers the AID plus the 4F tag byte and the AID length byte, hence the +2.
    	String length1=Integer.toHexString(AId.length()/2+2);
    	String lc="";
    	if (length1.length()==2) {
    		lc=length1;
		}else {
			lc="0"+length1;
		}
    	AppLog.log("长度"+lc);
    	pbocSdMsp.RunScript("80F00101"+lc+"4F"+AIDlength0+AId);
    	
    }

    public List<String> readCardAIDList() throws Exception {
        return pbocSdMsp.getDeviceAIDList();
    }
    
    /**
     * Returns "" when getEletCach throws; the exception is printed and not rethrown.
     */
    public String getCardAppBalance() {
        String balance = "";
        try {
            balance = pbocSdMsp.getEletCach();
            AppLog.log("PbocFactory  , get card balance  the value=[" + balance + "]  ");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return balance;
    }


    /**
     * Maps codes 0 to 5 to fixed messages, with 3 and 4 sharing one text; any other code gives "".
     * A null SimStatus throws NullPointerException because the switch unboxes it.
     */
    public String getSIMStatusInfo(Integer SimStatus) {
        String  msg="";
        switch (SimStatus) {
            case 0:
                msg="SIM卡状态未知";
                break;
            case 1:
                msg="当前终端不存在SIM卡";
                break;
            case 2:
                msg="SIM卡PIN码锁定";
                break;
            case 3:
                msg="SIM卡网络锁定";
                break;
            case 4:
                msg="SIM卡网络锁定";
                break;
            case 5:
                msg="SIM卡状态正常";
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * First half of an online transaction: cash is logged under tag 9F02 and passed with type to
     * the launch procedure. If an exception is thrown, status stays -1 and cardInfo is unchanged,
     * because the cardInfo refresh comes after the call that threw.
     */
    public int onLineTransactionBefore(String cash,String type) {
        int status = -1;

        try {
            AppLog.log("9F02="+cash);
            status = pbocSdMsp.onLineTransactionLanchProcedure(cash,type);
            AppLog.log("PbocFactory ,联机交易预处理 "+" the status=[" + status + "]");
            cardInfo=pbocSdMsp.getCardInfo();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return status;

    }

    /**
     * Second half, called with the host response after onLineTransactionBefore. Exceptions
     * propagate, so the -1 start value is always replaced by the procedure's result; on success,
     * cardInfo is refreshed from pbocSdMsp.
     */
    public Integer onLineResponseAfter(int responseCode, String res) throws Exception {
        Integer status = -1;
        status = pbocSdMsp.onLineTransactionTerminateProcedure(responseCode, res);
        AppLog.log("PbocFactory    ,联机交易响应处理 " + " the status=[" + status + "]");
        cardInfo=pbocSdMsp.getCardInfo();
        return status;
    }

    /**
     * pan must have at least 4 characters, or substring throws. For 16 characters the result is
     * the first 4, one asterisk for each i from 4 to 11 (8 in total), then the last 4, giving 16
     * characters. A null or empty pan gives "".
     */
    public String formatAcctNoForMask(String pan) {
        String acctNo = "";
        if (pan != null && pan.length() > 0) {
            acctNo += pan.substring(0, 4);
            int acctSize = pan.length();
            // For a pan shorter than 8 characters the loop does not run and the head and tail
            // overlap: "123456" gives "1234" plus "3456", that is "12343456".
            for (int i = 4; i < acctSize - 4; i++) {
                acctNo += "*";
            }
            acctNo += pan.subSequence(acctSize - 4, acctSize);
        }
        return acctNo;
    }


    /**
     * Only the first 16 characters are examined, so the suffix is taken from characters 10 to 15.
     * For example, "A000000333010101" ends with "010101" and yields Constants.TRANS_SALE. Null,
     * empty or shorter input and unmatched suffixes give -1. The method is static and needs no
     * pbocSdMsp.
     */
    public static Integer getCardTypeFromAPID(String AID) {
        Integer cardtype=-1;
        String tempAID           = "";
        //AID = A00000033301010200
        if(AID!=null&&!AID.equals("")&&AID.length()>=16){
            tempAID = AID.substring(0, 16);
            if(tempAID.endsWith("010101")){
                cardtype  = Constants.TRANS_SALE;
            }else if(tempAID.endsWith("010102")){
                cardtype  = Constants.TRANS_NONE;
            }else if(tempAID.endsWith("010106")){
                cardtype  = Constants.MAX_RETRY_COUNT;
            }
        }
        return cardtype;
    }


    public String getICCARDInfor() {
        return pbocSdMsp.getFiveFive();
    }

    public void shutDownSEService() {
        pbocSdMsp.shutdown();
    }

    public String getScriptret(String script) {
        return pbocSdMsp.getScriptRet(script);
    }

    //执行script脚本 返回执行结果
    public String RunScript(String script) throws Exception {
        if(pbocSdMsp==null) {
            AppLog.log("pbocSdMsp==null, runscript");
        }
        return pbocSdMsp.RunScript(script);
    }
    //获取电子现金余额
    public String GetECash() {
        return pbocSdMsp.getEletCach();
    }
    //获取SEID
    public String GetSEID() throws Exception {
        return pbocSdMsp.GetSEID();
    }
    //获取ATR信息
    public String GetATR() throws Exception {
        return pbocSdMsp.GetATR();
    }
    //重置SD卡
    public void ResetSDCard() {
        // Failures are logged through AppLog and swallowed, so callers get no signal that the
        // reset failed.
        try {
            pbocSdMsp.ResetSDCard();
        } catch (Exception e) {
            AppLog.log(e.toString());
        }
    }

    //连接SD卡
    public boolean Connect() throws Exception {
        boolean result=pbocSdMsp.connect();
        return result;
    }

    //断开SD卡连接
    public void Disconnect() throws Exception {
        pbocSdMsp.disconnect();

    }

    /**
     * Sends "80CA" + data + "00", so data supplies the two middle bytes: "9F79" gives
     * "80CA9F7900". The response string from RunScript is returned as is.
     */
    public String GetData(String data) throws Exception {
        String result=pbocSdMsp.RunScript("80CA"+data+"00");
        return result;
    }
    //获取sd卡有效日期
    public String GetValidate() {
        return pbocSdMsp.getValidDate();
    }

    /**
     * initOK changes only through setInitOK; init below does not touch it.
     */
    public boolean isInitOK() {
        return initOK;
    }

    public void setInitOK(boolean initOK) {
        this.initOK = initOK;
    }


	/**
	 * Returns false without reading context or any field.
	 */
	public boolean init(Context context) {
		return false;
	}


}
