/*
 * Acts as a front end over the PBOCMSP held in sd_impl, and nearly every public method forwards to
 * it. The channel and transaction methods follow one pattern: replace cardInfo with an empty
 * CardInfo, open a channel to the given AID, then run one card procedure whose returned CardInfo,
 * when there is one, becomes the new cardInfo. sd_impl starts null and must be assigned before
 * use; only setHandler, getDefaultApp, getDefaultApp2 and Disconnect skip their work when it is
 * null. In the online pair, onLineTransactionBefore runs before onLineResponseAfter, and each
 * refreshes cardInfo from sd_impl after its step. It also holds small helpers for masking account
 * numbers, mapping SIM status codes and classifying AIDs.
 */
package com.symetor.pboc;

import Utils.AppConfig;
import Utils.Constants;

import android.content.Context;
import android.os.Handler;

import Utils.LogHelper.AppLog;

import com.symetor.bean.CardInfo;

import java.util.List;

public class PbocImpl {
	public PbocImpl() {
		AppLog.info("PbocImpl被new了");
		cardInfo = new CardInfo();
	}

	protected Context mContext;
	Object mLock = new Object();
	/**
	 * All card work goes through this protocol object; it is protected and null until assigned, so
	 * methods that do not check it throw NullPointerException before then.
	 */
	protected PBOCMSP sd_impl = null;
	/**
	 * Channel and transaction methods replace this object rather than changing it, so a reference
	 * taken earlier keeps the old data.
	 */
	public CardInfo cardInfo;

	/**
	 * Does nothing while sd_impl is null, so a handler passed before assignment is not kept.
	 */
	public void setHandler(Handler handler) {
		if (sd_impl != null)
			sd_impl.setHandler(handler);
	}

	/**
	 * 卡的连接和建立与卡的通信。
	 * 
	 * @param aid
	 *            要尝试连接的aid
	 * @return true 表示通道建立成功且模式匹配，并已完成初始化
	 * @throws Exception
	 */
	public boolean establishChannelForAID(String aid, int mode) throws Exception {
		boolean result = false;
		cardInfo = new CardInfo();
		// establishChannel runs before the mode test, so the channel is opened even when mode is
		// not MODE_PLAIN; initialisation is then skipped and false is returned.
		if (sd_impl.establishChannel(aid) && mode == Constants.MODE_PLAIN)
		{
			result = true;
			//完成初始化
			sd_impl.customerTerminalInitProcedure();
		}
		return result;
	}

	/**
	 * 返回是否连接
	 * @throws Exception
	 */
	public boolean establishChannelForAID(String aid, int mode,	String script_override) throws Exception {
		boolean result = false;
		cardInfo = new CardInfo();
		// Same as the two-argument form, except that script_override is handed to the
		// initialisation step.
		if (sd_impl.establishChannel(aid) && mode == Constants.MODE_PLAIN)
		{
			result = true;
			//完成初始化
			sd_impl.customerTerminalInitProcedure(script_override);
		}
		return result;
	}

	public boolean readCardBasicInfo(String aid) throws Exception {
		cardInfo = new CardInfo();
		// There is no mode check here; success depends only on opening the channel.
		boolean result = sd_impl.establishChannel(aid);
		if (result)
		{
			cardInfo = sd_impl.ReadCardBasicInfo();
		}
        return result;
	}
	
	public boolean establishChannel_QPboc(String aid, int mode) throws Exception {
		boolean result = false;
		cardInfo = new CardInfo();
		// Here the initialisation step itself returns the CardInfo that replaces the empty one set
		// above.
		if (sd_impl.establishChannel(aid) && mode == Constants.MODE_PLAIN)
		{
			result = true;
			//完成初始化
			cardInfo = sd_impl.customerTerminalInitProcedure2();
		}
		return result;
	}

	public boolean performQPbocWithNoReadRecord(String aid) throws Exception {
		boolean result = false;
		
		cardInfo = new CardInfo();
		// true only means the channel opened; the outcome of the card step shows only in the
		// returned cardInfo or in an exception.
		if (sd_impl.establishChannel(aid))
		{
			result = true;
			//完成初始化
			cardInfo = sd_impl.performQPboc();
		}
		return result;
	}
	
	public boolean performQPbocAndReadLog(String aid) throws Exception {
		boolean result = false;
		
		cardInfo = new CardInfo();
		if (sd_impl.establishChannel(aid))
		{
			result = true;
			//完成初始化
			cardInfo = sd_impl.performQPbocAndReadLog();
		}
		return result;
	}

	/**
	 * 尝试连接此卡aid
	 */
	public String checkCardForAID(String aid) {
		return sd_impl.checkAID(aid);
	}

	public String getDefaultApp() {

		// Returns "" when sd_impl is null or the lookup throws, but passes a null result through
		// unchanged.
		try {
			if (sd_impl == null) {
				AppLog.info("");
				return "";
			}
			String defaultApp = sd_impl.getDefaultApp();
			if (sd_impl == null)
				AppLog.info("sd_impl为null");
			if (defaultApp == null)
				AppLog.info("");
			else
				AppLog.info("" + defaultApp);
			return defaultApp;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获取真实卡里面的AID
	 * @throws Exception
	 */
	public String getDefaultApp2() throws Exception {		
		// Unlike getDefaultApp, exceptions from sd_impl reach the caller.
		if (sd_impl == null) {
			AppLog.info("");
			return "";
		}
		return sd_impl.getDefaultApp2();
	}
	
	public void SetDefaultCard(String defaultAid) throws Exception {
		// The result of this call is ignored; the command below is sent regardless.
		checkCardForAID("A00000015143525300");
        // The AID is a hex string, so its byte count is half its length; 16 characters give 8,
        // written "08" after padding. Integer.toHexString gives lowercase digits, and only
        // one-digit values get a leading zero.
        String len = Integer.toHexString(defaultAid.length()/2);
        if (len.length() != 2){
        	len = "0"+len;
        }
        // The data length adds the 4F tag byte and its length byte to the AID bytes: for the
        // 8-byte example, 10 becomes "a", padded to "0a".
        String f_len = Integer.toHexString(defaultAid.length()/2+2);
        if (f_len.length() != 2){
        	f_len = "0"+f_len;
        }
        AppLog.info(""+f_len);
        // Sends the header, then f_len, then a TLV with tag 4F holding the AID, e.g. "80F00101" +
        // "0a" + "4F" + "08" + AID.
        String select_data = "80F00101" + f_len + "4F" + len + defaultAid;
        sd_impl.RunScript(select_data);
	}
	
	public List<String> readCardAIDList() throws Exception {
		return sd_impl.getDeviceAIDList();
	}

	/** 获取卡片电子现金余额
	 * ""表示获取卡余额命令未发送或执行失败  
	 * @return */
	public String getCardAppBalance() {
		// "" is returned when the call throws; the exception is printed and not rethrown.
		String str = "";
		try {
			str = sd_impl.getEletCach();
			AppLog.info("PbocFactory  , get card balance  the value=["+str+"]  ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public String getSIMStatusInfo(Integer resultCode) {
		String strInfo = "";
		// A null resultCode throws NullPointerException when it is unboxed here. Codes 3 and 4
		// give the same text, and any code outside 0 to 5 gives "".
		switch (resultCode) {
		case 0:
			strInfo = "SIM卡状态未知";
			break;
		// 当前终端不存在SIM卡
		case 1:
			strInfo = "当前终端不存在SIM卡";
			break;
		case 2:
			strInfo = "SIM卡PIN码锁定";
			break;
		case 3:
			strInfo = "SIM卡网络锁定";
			break;
		case 4:
			strInfo = "SIM卡网络锁定";
			break;
		case 5:
			strInfo = "SIM卡状态正常";
			break;

		default:
			break;
		}
		return strInfo;
	}

   public int onLineTransactionBefore(String arqc, String issuer_data) {
		// -1 is returned if sd_impl throws, and cardInfo then keeps its previous value.
		int result = -1;
		try {
			AppLog.info("" + arqc);
			result = sd_impl.onLineTransactionLanchProcedure(arqc, issuer_data);
			AppLog.info(""+result+"]");
			cardInfo = sd_impl.getCardInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public Integer onLineResponseAfter(int transResult,String scriptResult) throws Exception {
		Integer result = -1;
		// Unlike onLineTransactionBefore, exceptions propagate here, and cardInfo is refreshed
		// only on success.
		result = sd_impl.onLineTransactionTerminateProcedure(transResult,scriptResult);
		AppLog.info(""+result+"]");
		cardInfo = sd_impl.getCardInfo();
		return result;
	}

	/* 屏蔽指定位数卡号的部分数字 */
	public String formatAcctNoForMask(String acctNo) {
		// Keeps the first and last four characters and puts "*" in place of each one between:
		// "1234567890123456" becomes "1234********3456". null or "" give ""; other input shorter
		// than four characters makes substring throw.
		String strNo = "";

		if (acctNo == null || acctNo.length() <= 0)
			return strNo;

		strNo += acctNo.substring(0, 4);

		int j = 4, nLen = acctNo.length();

		for (; j < nLen - 4; j++)
			strNo += "*";

		strNo += acctNo.subSequence(nLen - 4, nLen);

		return strNo;
	}

	public static Integer getCardTypeFromAPID(String aid) {

		// -1 is returned for null, empty or shorter-than-16 input and when no suffix matches.
		Integer cardType = -1;
		if (aid == null || aid.equals("") || aid.length() < 16)
			return cardType;

		// Only the first 16 characters are tested; an AID whose first 16 characters end in 010102
		// yields Constants.TRANS_NONE whatever follows.
		String cardAid = aid.substring(0, 16);
		
		if (cardAid.endsWith("010101"))
		{
			return Constants.TRANS_SALE;
		}
		
		if (cardAid.endsWith("010102"))
		{
			return Constants.TRANS_NONE;
		}
		
		if (cardAid.endsWith("010106"))
		{
			return Constants.MAX_RETRY_COUNT;
		}
		
		return cardType;
	}

	public String getICCARDInfor() {
		return sd_impl.getFiveFive();
	}
	
	public void shutDownSEService(){
		this.sd_impl.shutdown();
	}

	public String getScriptret(String aid) {
		return sd_impl.getScriptRet(aid);
	}

	public String RunScript(String apdu) throws Exception {
		if (sd_impl == null)
			AppLog.info("sd_impl==null, runscript");
		return sd_impl.RunScript(apdu);
	}
	
	public String GetECash() {
		return sd_impl.getEletCach();
	}

	public String GetSEID() throws Exception {
		// The SE ID is cached in AppConfig.seId and read from the device only while the cache
		// holds at most one character.
		if(AppConfig.seId.length()<=1)
			AppConfig.seId=sd_impl.GetSEID();
		return AppConfig.seId;
	}

	public void ResetSDCard(){
		// Exceptions from connect are logged and dropped, and its boolean result is discarded,
		// unlike Connect.
		try
		{
			sd_impl.connect();
		}
		catch(Exception e)
		{
			AppLog.info(e.toString());
		}
	}
	

	public boolean Connect() throws Exception {
		return sd_impl.connect();
	}
	
	public void Disconnect() throws Exception {
		if(sd_impl != null)
			sd_impl.disconnect();
	}
	
	public String GetData(String command) throws Exception {
		// Wraps command between "80CA" and "00": "9F79" is sent as "80CA9F7900".
		return sd_impl.RunScript("80CA" + command+"00");
	}

	public String GetValidate() {
		return sd_impl.getValidDate();
	}
}
