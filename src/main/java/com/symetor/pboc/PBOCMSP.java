/*
 * Drives a PBOC/EMV card session for the app: selecting an application, reading card data into the
 * shared tag map Tag_Set (inherited), running the online transaction steps and forwarding raw
 * APDUs. Every card exchange goes through the PBOCTSP built in the constructor, so connect or
 * initiateCustomerTerminal must succeed before any select, GPO or script call. The step objects
 * (Select, GPO, GetData, EmvRecordReader, risk and response handlers) each take this object and
 * Tag_Set, and pass results only by writing tags that later steps and the getters read.
 * Transaction variables are reset at the start of each online transaction, not between card reads.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.DdaAuthenticator;
import Utils.EmvRecordReader;
import Utils.HexUtils;
import Utils.Constants;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import Utils.LogHelper.AppLog;

import com.symetor.bean.CardInfo;
import com.symetor.bean.IDevice;

import java.util.List;
import java.util.Locale;

public class PBOCMSP extends PBOCCommonMsp  implements PBOC {

	public Context context;
	private PBOCDEVICE mDevice = null;
	private PBOCTSP tsp = null;
	private String mEletCash = null;
	/**
	 * Holds the output of the last issuer-script run from tag 72; it is overwritten on each
	 * terminate call that finds a script.
	 */
	String scriptInfor = "";
	private PBOC_Listener mListener = null;
	/**
	 * Set by establishChannel and checkAID; getCardInfo derives cardType from it, so it must be
	 * set before reading card info.
	 */
	String AID = "";
	private  Handler handler;
	public void setHandler(Handler handler) {
		// A null argument is ignored, so an earlier handler stays in place.
		if(handler!=null)
		this.handler = handler;
	}

	/**
	 * Sends an empty message to the registered handler, and does nothing when no handler has been
	 * set.
	 */
	private  void infoErrorMsg(){
		if(handler!=null)
			handler.sendEmptyMessage(39321);
	}

	@SuppressWarnings("static-access")
	public PBOCMSP(Context context, PBOCDEVICE dev) {
		AppLog.debug( "PBOCMSP被new");
		this.context = context;
		this.mDevice = dev;
		tsp = new PBOCTSP(mDevice);

	}
	
	/**
	 * This constructor leaves context null until setContext is called.
	 */
	public PBOCMSP(PBOCDEVICE dev) {
		this.mDevice = dev;
		tsp = new PBOCTSP(mDevice);
	}

	public void setContext(Context context) {
		this.context = context;
	}
	
	public IDevice getDevice() {
		if (tsp == null) {
			return null;
		} else {
			// Null until PBOCTSP.initDevice has picked a concrete device.
			return tsp.getDevice();
		}
	}
	
	/**
	 * Unlike connect, any exception from device setup is caught and reported as false.
	 */
	public boolean initiateCustomerTerminal() {
		try {
			return tsp.initDevice();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean connect() throws Exception {
		if (tsp != null) {
			return tsp.initDevice();
		} else {
			return false;
		}
	}

	public void disconnect() throws Exception {
		if (tsp != null) {
			tsp.disconnect();
		}
	}
	
	/** 建立交易通道 */
	public boolean establishChannel(String AID) {
		if (tsp == null) {
			return false;
		}
		try {
			this.AID = AID;
			// Select stores the card's reply tags in Tag_Set; only a non-null result counts as
			// success.
			Select selc = new Select(this, Tag_Set);
			String result = selc.performSelect(AID);

			return result != null;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * 校验APP是否存在
	 * */
	public String checkAID(String AID) {
		if (tsp == null) {
			return "";
		}
		try {
			this.AID = AID;
			Select selc = new Select(this, Tag_Set);
			String result = selc.performSelect(AID);
			if(result!=null)
			{
				// Tag 84 is read from the select reply that performSelect just wrote into Tag_Set.
				return Tag_Set.get("84").getValue();
			}else{
				return "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	public String getDefaultApp() {
		try {
			Select selc = new Select(this, Tag_Set);
			// A status of "0000" means the directory select worked; tag 4F then holds the first
			// application ID from that reply.
			String result = selc.selectByDF("2PAY.SYS.DDF01");
			if (!result.equals("0000")) {
				return "";
			} else {
				TagLengthValue tlv = Tag_Set.get("4F");
				return tlv.getValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Same as getDefaultApp, but exceptions reach the caller instead of becoming "".
	 */
	public String getDefaultApp2() throws Exception {
		Select selc = new Select(this, Tag_Set);
		String result = selc.selectByDF("2PAY.SYS.DDF01");
		if (!result.equals("0000")) {
			return "";
		} else {
			TagLengthValue tlv = Tag_Set.get("4F");
			return tlv.getValue();
		}
	}
	
	public List<String> getDeviceAIDList() throws Exception {
		List<String> list = null;
		if (tsp != null) {
			Select select = new Select(this, Tag_Set);
			// The status of this directory select is not checked; the list is whatever getAidList
			// collected. Null is returned when no device wrapper exists.
			select.selectByDF("1PAY.SYS.DDF01");
			list = select.getAidList();
		}
		return list;
	}
	
	@Override
	public int onLineTransactionLanchProcedure(String money, String transtype) {
		// Tags are written first and then reset, so the amount, date, type and time below are set
		// on a clean set of transaction values.
		WriteTag();
		/**清空一笔交易相关的所有变量值**/
		resetTransactionMarkValue();
		/* 发起流程 */
		Tag_Set.get("9F02").setValue(PbocUtils.formatAmount(money));//输入授权金额
		Tag_Set.get("9A").setValue(PbocUtils.getCurrentDate());
		Tag_Set.get("9C").setValue(transtype);
		Tag_Set.get("9F21").setValue(PbocUtils.getCurrentTime());
		int result = -1 ;
		
		/**处理限制**/
		HandleRestriction  hlr = new HandleRestriction(this,Tag_Set);
		// Each step below runs in its own try block; a failing step is logged and the next one
		// still runs. The result stays -1 unless the online handling step returns a value.
		try {
			AppLog.debug( "PBOCMSP,bengin 处理限制！");
			hlr.performHandleRestriction();
		} catch (Exception e) {
			AppLog.debug( "PBOCMSP,bengin 处理限制异常！");
			e.printStackTrace();
		}
		
		/**终端风险管理**/
		TerminalRiskManage tsm = new TerminalRiskManage(this,Tag_Set);
		try {
			AppLog.debug( "PBOCMSP,bengin 终端风险管理！");
			tsm.performTerminalRiskCheck();
		} catch (Exception e) {
			AppLog.debug( "PBOCMSP,终端风险管理   catch exception");
		}
		
		/**终端行为分析**/
		TerminalBehaviourAnalysis tba = new TerminalBehaviourAnalysis(this,Tag_Set);
		try {
			AppLog.debug( "PBOCMSP,bengin 终端行为分析处理！");
			String res_bhr = tba.performTerminalBehaviourAnalysis();
			AppLog.debug( "PBOCMSP,bengin 终端行为分析处理结果="+"【"+ErrorCodeProjection.getecp().getErrorMessage(res_bhr)+"】");
		} catch (Exception e) {
			AppLog.debug( "PBOCMSP,终端行为分析处理  catch exception");
		}
		
		/**联机交易处理**/
		OnLineTransactionHandle olh = new OnLineTransactionHandle(this,Tag_Set);
		try {
			result = olh.performOnLineTransactionHanle()  ;
		} catch (Exception e) {
			AppLog.debug( "PBOCMSP,联机交易处理 catch exception");
		}
		
		return result;
	}
	
	@Override
	public int onLineTransactionTerminateProcedure(int phase, String response) throws Exception {
//		************************************** 联机交易终止流程 *********************************************
		int  result = -1;
		AppLog.debug( "82，AIP= "   +  PbocUtils.getTagValue("82", Tag_Set));
		
		/**差错性问题修改**/
		if (PbocUtils.getTagValue("82", Tag_Set).equals("")) {
			Tag_Set.put("82", new TagLengthValue("02", "7C00", "n2"));
		}
		
		int  pas =-1 ;
		BankScriptHandle 		   bsh_71 = new BankScriptHandle(this,Tag_Set);
		OnLineResponseHandle 	   olr = new OnLineResponseHandle(this,Tag_Set);	
		TransactionEndHandle  ten = new TransactionEndHandle(this,Tag_Set);
		IssueCardBankVerify icb = new IssueCardBankVerify(this,Tag_Set);
			
		// Any phase other than PHASE_RUN or PHASE_INIT does nothing and returns -1.
		if ( phase == Constants.PHASE_RUN ) {
			
			/**去除各种限制**/
			Tag_Set.remove("9F26");
			Tag_Set.remove("9F10");
			Tag_Set.remove("9F36");
			Tag_Set.remove("P1");
			
			result = ten.performTransactionEndHandle(phase) ;
			
		}else if( phase == Constants.PHASE_INIT ) {
			
			/**转换响应码**/
			pas = olr.performOnlineResponseHandle(phase,response) ;
			
			// The tag 72 script is captured before the issuer check and the end step run.
			String script = PbocUtils.getTagValue("72",Tag_Set);
			/**签发行认证**/
			if( pas == Constants.TYPE_NONE) {
				// Issuer authentication runs only when the response handler returned TYPE_NONE.
				icb.performIssueCardBankVerify();

			}
			try {
				result = ten.performTransactionEndHandle(phase) ;
			} catch (Exception e) {
				result = -1;
			}

			if( !script.equals("") ) {
				try {
					bsh_71.currentScriptType = "72" ;
					scriptInfor = bsh_71.performBankScriptHandle(script);
				} catch (Exception e) {
					// A script failure overrides the end step's result with -2, even if that step
					// succeeded.
					result = -2;
				}
			}
		}
		return result ;
	}

	/**
	 * Steps run in order: tag setup, GPO, GET DATA, then an async record read; getCardInfo reads
	 * Tag_Set at once, so tags filled by readAsync may not be there yet.
	 */
	public CardInfo customerTerminalInitProcedure2() throws Exception {
		WriteTag();

		GPO gpo = new GPO(this, Tag_Set);
		gpo.performGPO();

			GetData gd = new GetData(this, Tag_Set);
			gd.performGetData();

		EmvRecordReader rd = new EmvRecordReader(this, Tag_Set);
		rd.readAsync();

		return getCardInfo();
	}

	public CardInfo performQPboc() throws Exception{
		// Uses the quick-PBOC tag setup and only GPO, so card info comes from the GPO reply alone.
		WriteTagQPboc();
		GPO gpo = new GPO(this, Tag_Set);
		gpo.performGPO();
		return getCardInfo();
	}

	public CardInfo performQPbocAndReadLog() throws Exception{
		WriteTagQPboc();
		GPO gpo = new GPO(this, Tag_Set);
		gpo.performGPO();
		GetData gd = new GetData(this, Tag_Set);
		// Fetches tag 9F4F before collectResponses gathers the replies.
		gd.performGet9F4F();
		EmvRecordReader rd = new EmvRecordReader(this, Tag_Set);
		rd.collectResponses();
		return getCardInfo();
	}

	public CardInfo ReadCardBasicInfo() throws Exception {
		WriteTag();
		GPO gpo = new GPO(this, Tag_Set);
		gpo.performGPO();
		return getCardInfo();
	}
	
	@Override
	public boolean customerTerminalInitProcedure() throws Exception {
		WriteTag();
		
		GPO gpo = new GPO(this,Tag_Set);
		gpo.performGPO();
		
	    EmvRecordReader rd = new EmvRecordReader(this,Tag_Set);
	    rd.readAllRecords();
	    
	    DdaAuthenticator dda = new DdaAuthenticator(this, Tag_Set);
	    dda.performDdaAuthentication();
	    
		return true;
	}

	public boolean customerTerminalInitProcedure(boolean readLog) throws Exception {
		WriteTag();
		GPO gpo = new GPO(this,Tag_Set);
		gpo.performGPO();
		GetData gd = new GetData(this,Tag_Set);
		gd.performGetData();
	    EmvRecordReader rd = new EmvRecordReader(this,Tag_Set);
	    rd.readAllRecords();
	    // The 9F4F read and response collection run only after all records have been read, and
	    // only when readLog is true.
	    if(readLog)
		{
			gd.performGet9F4F();
			rd.collectResponses();
		}

	    DdaAuthenticator dda = new DdaAuthenticator(this, Tag_Set);
	    dda.performDdaAuthentication();
		return true;
	}

	public boolean customerTerminalInitProcedure(String money) throws Exception {
		
		WriteTag();
		
		// The amount is stored as given, with length 06 and format n12, so it must already be 12
		// digits; the online path instead passes it through formatAmount.
		Tag_Set.put("9F02", new TagLengthValue("06",money,"n12"));
		GPO gpo = new GPO(this,Tag_Set);
	    gpo.performGPO();
		
		EmvRecordReader rd = new EmvRecordReader(this,Tag_Set);
	    rd.readAllRecords();
	    
	    DdaAuthenticator dda = new DdaAuthenticator(this,Tag_Set);
	    dda.performDdaAuthentication();
		return true;
	}
	
	@Override
	public boolean shutdown(){
		AppLog.debug( "sd shutdown");
		  return true;
	}
	@Override
	public void registerListener(PBOC_Listener pboc) {
		mListener = pboc;
	}

	/*
	 * @apdu Apdu from current transaction
	 */
	@Override
	public String RunScript(String apdu) throws Exception {
		String retStr = "";
		
		if (tsp == null) {
			AppLog.debug( "tsp == null,runscript");
		}
		
		// Nothing is sent for a null or empty APDU, or when no device wrapper exists; retStr then
		// stays "".
		if (tsp != null && apdu != null && !apdu.equals("")) {
			String apduStr = apdu.toUpperCase(Locale.ENGLISH);
			byte [] apduLow = HexUtils.hexStringToBytes(apduStr);
			retStr = tsp.sendApdu(apduLow);
			
			// For this one command, a reply starting "61" is followed by a GET RESPONSE whose last
			// byte is the reply's second byte: "6110" sends "00c0000010".
			if (apduStr.equals("00A600" + "00")) {
				if (retStr != null && "61".equals(retStr.substring(0, 2))) {
					String apdn0 = "00c00000" + retStr.substring(2, 4);
					byte[] apdn1 = HexUtils.hexStringToBytes(apdn0);
					
					retStr = tsp.sendApdu(apdn1);
					AppLog.error("RunScript,apdu=" + apdn0 + ",retStr=" + retStr);
				}
			} else {
				AppLog.error("RunScript,apdu=" + apduStr + ",retStr=" + retStr);
			}

			// For a status starting "6C", the command is resent with its last byte replaced by the
			// suggested length: "00B2010C00" with "6C1A" becomes "00B2010C1A".
			if (retStr != null && "6C".equals(retStr.substring(0, 2))) {
				String tmp = apduStr.substring(0, apduStr.length() - 2) +retStr.substring(2, 4);
				byte[] tmp1 =HexUtils.hexStringToBytes(tmp);
				retStr = tsp.sendApdu(tmp1);
				AppLog.error("RunScript,apdu=" + tmp+ ",retStr=" + retStr);
			}
		}
		
		// A null reply is reported as "6A82", so callers always get a string back.
		if (retStr == null) {
			retStr = "6A82";
			AppLog.debug( "Run Script出现异常！");
		}
		
		return retStr.toUpperCase(Locale.ENGLISH);
	}
	
	
	@Override
	public CardInfo getCardInfo() {
		// Any exception during collection makes the whole result null, not a partly filled
		// CardInfo.
		try {

			CardInfo cardInfo = new CardInfo();
			cardInfo.cardType = PBOCBSP.getCardTypeFromAPID(AID);
			cardInfo.accNo = getAccountNo();
			cardInfo.iCardType = getAccountType();
			cardInfo.cardvilddate = getValidDate();
			cardInfo.personID = getPersonID();
			cardInfo.twotrack = getTwoTrack();
			cardInfo.fivefive = getFiveFive();
			cardInfo.accSeqNo = getAccountSeqNo();
			cardInfo.curFlag = getCurFlag();
			cardInfo.accSeqNo = "001"; // 子账户序号固定送001
			cardInfo.ewalletbalance = getEletCach();
			cardInfo.rechargeLimit = getRechargeLimit();
			cardInfo.cvn2 = getCVN2();
			cardInfo.branchId = getBranchId();
			cardInfo.APID = "";
			cardInfo.twotwo = getTwoTwo();
			cardInfo.DF31 = PbocUtils.getTagValue("DF31", Tag_Set);
			AppLog.debug( "82,AIP = " + PbocUtils.getTagValue("82", Tag_Set));
			return cardInfo;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public int getAccountType() {
		return super.mCardType;
	}
	
	@Override
	public String getAccountNo() {
		// 卡号
		AppLog.debug( "Start getCardNo");
		return super.getCardNo();
	}

	@Override
	public String getEletCach() {
		// 电子现金余额
		AppLog.debug( "Start to getEletCach");
		try {
			byte[] response = null;
			// A cached 9F79 value gets "9000" appended, so the loop below can treat it and a live
			// GET DATA reply the same way.
			String bal = getTagValueForCard("9F79");
			if (!TextUtils.isEmpty(bal)) {
				bal += "9000";
				response = HexUtils.hexStringToBytes(bal);
			} else {
				if (tsp != null) {
					response = HexUtils.hexStringToBytes(tsp.sendApdu(new byte[] { (byte) 0x80, (byte) 0xCA, (byte) 0x9F, 0x79, 0x00 }));
					if (response != null) {
						String respAdpu = HexUtils.bytesToHexUpper(response);
						AppLog.debug( "getEletCach, respAdpu=" + respAdpu);
						if(!respAdpu.endsWith("9000")) {
							AppLog.debug( "读取电子现金失败");
							return "";
						}
					}
				}
			}
			
			// Each byte adds two BCD digits: bytes 01 23 45 after the skipped prefix give 1, then
			// 123, then 12345, stored as "123.45". A failed exchange falls to the catch and
			// returns "error".
			int eletCash = 0;
			
			// 余额为BCD编码，跳过前3字节与末尾状态字
			for (int i = 3; i < response.length - 2; i++) {
				eletCash = eletCash * 100 + (response[i] >> 4 & 0xF) * 10 + (response[i] & 0xF);
			}
			
			mEletCash = (float) eletCash / 100.0 + "";
			
			AppLog.debug("getEletCach, mEletCash=" + mEletCash);
			return mEletCash;
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.debug("Failed to send APDU: " + e.getMessage());
			return "error";
		}

	}

	@Override
	public String getValidDate() {
//		 有效日期
		return PbocUtils.getTagValue("5F24", Tag_Set);
	}

	@Override
	public String getPersonID() {
		// 客户标识
		return getTagValueForCard("9F61");
	}

	@Override
	public String getFiveFive() {
		// 55域
		return super.getFiveFive();
	}

	@Override
	public String getAccountSeqNo() {
		// 子账户序号
		return getTagValueForCard("5F34");
	}

	@Override
	public String getCurFlag() {
		// 子账户币种
		return getTagValueForTerm("5F2A");
	}

	@Override
	public String getTwoTrack() {
		// 2磁道
		String track = getTagValueForCard("57");
		
		if (TextUtils.isEmpty(track)) {
			return null;
		}
		
		// A single trailing F pad nibble is removed: "6225881234D2512F" becomes "6225881234D2512".
		if ('F' == track.charAt(track.length() - 1)) {
			track = track.substring(0, track.length() - 1);
		}
		
		return track;
	}

	public String getRechargeLimit() {
		return getTagValueForCard("9F77");
	}
	
	public String getCVN2() {
		return getTagValueForCard("FC");
	}
	
	public String getAPID() {
		return getTagValueForCard("88");
	}

	private String getBranchId() {
		// 支行号
		return "";
	}

	@Override
	public String getTwoTwo() {
		// 二二域
		return "050";
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public String readCardForEwalletBalance() {
		try {
			String result = RunScript("805C000204");
			// Only the last four characters are kept, so a reply such as "12349000" gives "9000";
			// a reply of four characters or fewer is returned as is.
			if (result.length() <= 4) {
				return result;
			} else {
				return result.substring(result.length() - 4, result.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public String writeCardForEwalletRecharge(String amount) {
		return null;
	}

	/**
	 * 处理完应答后取脚本执行结果
	 * 
	 * @param tag
	 *            脚本结果对应TAG值
	 */
	public String getScriptRet(String tag) {
		return PbocUtils.getTagValue(tag, Tag_Set);
	}

	/**
	 * 复位安全单元
	 * 
	 * @throws Exception
	 *             与安全单元通信出现异常
	 */
	public void ResetSDCard() throws Exception {
		// Re-runs the same device selection and setup as connect.
		tsp.initDevice();
	}

	/**
	 * 获取安全模块序列号
	 * 
	 * @return 安全模块序列号
	 * @throws Exception
	 *             与安全单元通信出现异常
	 */
	public String GetSEID() throws Exception {
		return tsp.GetSEID();
	}

	/**
	 * 获取安全模块ATR
	 * 
	 * @throws Exception
	 */
	public String GetATR() throws Exception {
		return tsp.GetATR();
	}

   @Override
   public boolean initiateCustomerTerminal(PbocImpl pbocImpl) throws Exception {
     return false;
  }
}
