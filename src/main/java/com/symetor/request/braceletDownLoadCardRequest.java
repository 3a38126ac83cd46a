/*
 * Builds signed XML request messages for a secure-element card service and sends them, delivering
 * each reply to an Android Handler. Every request method does the same steps. It fills a body map
 * and nests that map's XML under the request key of a header map, which is built from instance
 * fields such as phoneNo, ATR, SEID and cardType. It then wraps the header in a tsm element,
 * Base64-encodes and signs that into a TX envelope, and passes the envelope to doRequest.
 * doRequest sends through either PlatformController or an encrypted HTTP POST on a worker thread,
 * and both paths report success as the caller's msgWhat and failure as what 40. The instance
 * fields, esafe and the static app identifiers are read only when a request is built or sent, so
 * they must be set beforehand.
 */
package com.symetor.request;

import CCB.NETBANK.SAFE.eSafeLib;

import Utils.AppConfig;
import Utils.DateUtils;
import Utils.XmlBuilder;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import Utils.LogHelper.AppLog;

import com.symetor.hce.PBOCHCE.sign.createP7Sign;
import com.symetor.mobile.platform.PlatformController;
import com.symetor.platform.InitData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.SAXException;

/**
 * Instances hold state: the header and body builders read the card and device fields below at the
 * moment a request is built. The static fields and the transNo counter are shared by every
 * instance.
 */
public class braceletDownLoadCardRequest {
	/**
	 * A class-wide monitor that lets only one thread at a time call createP7Sign.P7Sign, across
	 * all instances. Both createTransContent overloads take this lock.
	 */
	private static Object lock = new Object();
	
	/**
	 * Used here only by doRequestPost to decrypt the reply. If it is not set, the decrypt call
	 * throws inside the worker thread, and that exception is reported to the handler as what 40.
	 */
	public eSafeLib esafe; // 安全组件的类对象
	
	/**
	 * Every request method assigns this from its Activity argument before building the envelope,
	 * because the signing call in createTransContent reads it. It is never cleared, so it keeps
	 * the last Activity used.
	 */
	Context context;

	/**
	 * Exposed through getEnvType and setEnvType. The request methods pass their own terminal-type
	 * literal to the header builders instead of reading this field.
	 */
	String envType = "11A";

	/**
	 * Sent as safety_equipment in every header. It stays empty until setTimeStamp is called.
	 */
	String timeStamp = "";

	// 请求地址
	String wristURL = "https://ea.bank.example:442/NBANK/CommonProxy?";
	
	// 硬件唯一识别码
	String HARDWARESN = "C571C7F50E486D5F96B20EB738B9E668";

	// SE唯一识别码
	public String SEID;

	public String SEIDnew;

	/**
	 * When phoneNo is null or empty, the header terminalID is this value right-padded with zeros
	 * to 20 characters.
	 */
	public String ATR = "";

	// 应用标识
	public static String APP_NAME;

	// 商户号
	public static String MP_CODE;

	// 应用版本
	public static String SEC_VERSION;

	// 系统号
	public static String SYS_CODE;

	// 交易流水
	public static int transNo;

	public static String pboc;
	/**
	 * Card type code. "1" makes verifyID send msisdnFlag 01 and blanks mapStatus in both notify
	 * methods. "2" makes verifyInfoAndappApply add CCS_Media_Type 1 and clear Storage_Media_Type.
	 * Every header also sends this value as accountType.
	 */
	public String cardType = "1";
	/**
	 * Sent as pan by verifyID, appApply, appApplyforCredit and both notify methods.
	 */
	public String fPan = "";
	/**
	 * A non-empty value replaces ATR as the header terminalID. It is also sent as msisdn or
	 * custMsisdn, and it is appended to the cardinfo prefix in verifyID.
	 */
	public String phoneNo = "";
	public String validDate = "";
	public String cvv2 = "";
	public String Storage_Media_Type = "";
	/**
	 * Raw, still-encrypted body of the most recent POST-mode reply, written from the worker
	 * thread. The PlatformController path never writes it.
	 */
	public String response = "";

	/**
	 * Encodes and encrypts on the caller's thread, then posts on a new thread so the caller
	 * returns at once. The result reaches the caller only through handler. The Activity argument
	 * is not used on this path.
	 */
	private void doRequestPost(Activity activity,final String txcode,final Handler handler,String commPkg,final int msgwhat) {
			// NO_WRAP keeps the Base64 text on one line so it fits in a single parameter. getBytes
			// uses the platform default charset.
			commPkg = Base64.encodeToString(commPkg.getBytes(),Base64.NO_WRAP);
			
			// For example, txcode ICMP06 gives
			// "&TXCODE=ICMP06&BRANCHID=110000000&USERID=&COMMPKG=<base64>". The leading ampersand
			// is part of the plaintext that gets encrypted.
			String ccbParam = "&TXCODE=" + txcode + "&BRANCHID=110000000&USERID=&COMMPKG=" + commPkg;
			
			// The ciphertext is URL-encoded here because MapToString joins values without any
			// escaping.
			final String URLciper = URLEncoder.encode(eSafeLib.getEncryptString(ccbParam.getBytes()));
			AppLog.log("ccbParam 加密后=:\n" + URLciper);

			new Thread(new Runnable() {
				@Override
				public void run() {
					// POST发送数据
					Map<String, Object> params = new HashMap<String, Object>();
					// A HashMap keeps no key order, so MapToString emits these six fields in no
					// guaranteed order. The static identifiers are read when the thread runs, not
					// when doRequestPost is called.
					params.put("APP_NAME", APP_NAME);
					params.put("MP_CODE", MP_CODE);
					params.put("SEC_VERSION", SEC_VERSION);
					params.put("SYS_CODE", SYS_CODE);
					params.put("TXCODE", txcode);
					params.put("ccbParam", URLciper);
					try {
						// Blocks this worker until the whole reply is read. sendPost returns an
						// empty string instead of throwing, so a network failure lands in the
						// empty-reply branch below rather than in the catch.
						String resp = sendPost(wristURL, MapToString(params));
						response = resp;
						// An empty reply or the literal "-1" counts as a transport failure and is
						// reported as what 40 with a fixed text. If handler is null, the failure
						// is dropped silently.
						if (TextUtils.isEmpty(resp)|| resp.equals("-1")) {
							if (handler != null) {
								Message message = new Message();
								message.what = 40;
								message.obj = "通讯网络异常。";
								handler.sendMessage(message);
							}
						} else {
							if (!TextUtils.isEmpty(resp)) {
								// The reply is decrypted with the NETCRYPTO key name. The
								// decrypted bytes are themselves Base64 and are decoded once more
								// before the text is sent to the handler as msgwhat.
								byte[] decodedata = esafe.AESByteDecrypt("NETCRYPTO", "", resp);
								
								String jsonString = new String(Base64.decode(decodedata,Base64.NO_WRAP));
								
								Message message = new Message();
								message.what = msgwhat;
								message.obj = jsonString;
								handler.sendMessage(message);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception from decryption or decoding is reported as what 40. The
						// message carries the exception's message, which may be null.
						if(handler!=null){
							Message message = new Message();
							message.what = 40;
							message.obj = e.getMessage();
							handler.sendMessage(message);
						}
					}
				}
			}).start();
	}

	/**
	 * 拼装交易请求报文
	 */
	public LinkedHashMap<String, String> createTransContent(String transData,String tx) {
		// 放TransContent内容的Map
		LinkedHashMap<String, String> transContentMap = new LinkedHashMap<String, String>();
		
		// The envelope uses a LinkedHashMap so XmlBuilder emits the fields in insertion order.
		// SYSTEM_TIME is 14 digits with a 24-hour hour field.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		String sysTime = ft.format(new Date());

		transContentMap.put("SYSTEM_TIME", sysTime);// 当前系统时间
		transContentMap.put("HARDWARESN", HARDWARESN);
		// A fresh value from getRequest_sn on each call: a time stamp followed by a 4-digit random
		// suffix.
		transContentMap.put("REQUEST_SN", getRequest_sn());// 请求方日期时间序列号
		transContentMap.put("POS_NO", AppConfig.posNo);// 请求方系统编号
		transContentMap.put("CHANNEL_NO", "01");// 请求方系统渠道号
		transContentMap.put("MOBILE_NO", "");// 用户手机号码
		transContentMap.put("CARD_NO", "");// 受卡方账号或卡号
		transContentMap.put("TX_CODE", tx);// 应用编号
		
		transContentMap.put("LANGUAGE", "CN");// 语种

		String txinfoTag = "";

		// 放TX_INFO内容的Map
		LinkedHashMap<String, String> content = new LinkedHashMap<String, String>();
		content.put("CURCODE", "0156");// 币种,人民币
		content.put("AMOUNT", "0.00");// 交易金额
		String pos_pkg = "";// 请求方系统包文
		pos_pkg = transData;
		// The tsm XML is Base64-encoded once, and the same string is both stored as POS_PKG and
		// signed. The signature therefore covers exactly the POS_PKG text.
		String base64Data = Base64.encodeToString(pos_pkg.getBytes(),Base64.NO_WRAP);
		content.put("POS_PKG", base64Data);

		String sign_info = "";
		// This overload has no try block, so an exception from P7Sign propagates out to the
		// request method before anything is sent. Whatever string P7Sign returns, including an
		// empty one, goes into SIGN_INFO.
		synchronized (lock) {
			sign_info = createP7Sign.P7Sign(context,base64Data);
		}

		content.put("REM1", "");// 备用1
		content.put("REM2", "");// 备用2
		// An empty element name makes TX_INFO hold CURCODE, AMOUNT, POS_PKG, REM1 and REM2 in that
		// order as an XML fragment. SIGN_INFO and SIGNCERT follow it in the envelope.
		txinfoTag = XmlBuilder.buildXmlElement("", content);
		transContentMap.put("TX_INFO",txinfoTag);// 交易信息域
		
		transContentMap.put("SIGN_INFO", sign_info);// 交易内容签名
		transContentMap.put("SIGNCERT", "");// 证书
		return transContentMap;
	}
	/**
	 * 拼装交易请求报文头，payment_carrier使用传入的seid
	 */
	public LinkedHashMap<String, String> TSMP_Header_Map_For_SE(String envType,String oprType,String position,String seid) {
		// tsmHeader字Map
		LinkedHashMap<String, String> tsmHeaderMap = new LinkedHashMap<String, String>();
		// Same as TSMP_Header_Map except that payment_carrier comes from the seid argument. A
		// request can therefore target a given SE without changing the SEID field.
		tsmHeaderMap.put("person_payment_envtype", envType);// 终端类型
		// Uses phoneNo when it is non-empty, otherwise ATR. String20 right-pads the value with '0'
		// to at least 20 characters, and longer values pass through untruncated.
		tsmHeaderMap.put("terminalID",(phoneNo == null) || phoneNo.equals("") ? String20(ATR) : String20(phoneNo));// 设备终端号，使用手机号码或ATR
		tsmHeaderMap.put("safety_equipment", getTimeStamp());// 安全组件唯一标识
		tsmHeaderMap.put("payment_carrier",seid);// SE唯一识别码
		tsmHeaderMap.put("senderID", "1000000000");// 发送方
		tsmHeaderMap.put("receiverID", "1FFFFF");// 接收方
		tsmHeaderMap.put("receiverWorktype", "1");// 接收方的工作状态
		tsmHeaderMap.put("interfaceVersion", "01.01.01");// 接口版本号
		tsmHeaderMap.put("transTimeSource", DateUtils.getDateTimeString());// 交易时间
		tsmHeaderMap.put("transTimeDestination", "");// 接收方时间

		// A 4-digit value from getTransNo. That call also updates the static counter shared by all
		// instances.
		tsmHeaderMap.put("transNoSource", getTransNo());// 流水号
		tsmHeaderMap.put("transNoDestination", "");// 接收交易流水号
		// "10" plus the last two characters of oprType; for example, ICMP13 gives 1013 and ICMP04
		// gives 1004. An oprType shorter than two characters makes substring throw.
		tsmHeaderMap.put("transCode", "10"+ oprType.substring(oprType.length() - 2));// 交易代码
		tsmHeaderMap.put("tradeType", "01");// 交易类型
		tsmHeaderMap.put("channelType", "01");// 发起渠道类型
		tsmHeaderMap.put("accountType",cardType);// 卡类型

		// A null or empty position becomes "0". Any other value, "00" included, is passed through
		// unchanged.
		if (position == null || position.equals("")){
			tsmHeaderMap.put("optionCode", "0");// 操作序列号
		}else {
			tsmHeaderMap.put("optionCode", position);// 操作序列号
		}

		return tsmHeaderMap;
	}
	/**
	 * 拼装交易请求报文头
	 *
	 * @param envType 终端类型
	 * @param oprType 交易码，取后两位拼入transCode
	 * @param position 操作序列号，为空时填0
	 */
	public LinkedHashMap<String, String> TSMP_Header_Map(String envType, String oprType, String position) {
		// tsmHeader字Map
		LinkedHashMap<String, String> tsmHeaderMap = new LinkedHashMap<String, String>();

		tsmHeaderMap.put("person_payment_envtype", envType);// 终端类型
		tsmHeaderMap.put("terminalID",(phoneNo == null) || phoneNo.equals("") ? String20(ATR) : String20(phoneNo));// 设备终端号，使用手机号码或ATR
		tsmHeaderMap.put("safety_equipment", getTimeStamp());// 安全组件唯一标识
		// Reads the SEID field at call time, which is why appLoad and deleteAPP assign that field
		// before building the header.
		tsmHeaderMap.put("payment_carrier", SEID);// SE唯一识别码
		tsmHeaderMap.put("senderID", "1000000000");// 发送方
		tsmHeaderMap.put("receiverID", "1FFFFF");// 接收方
		tsmHeaderMap.put("receiverWorktype", "1");// 接收方的工作状态
		tsmHeaderMap.put("interfaceVersion", "01.01.01");// 接口版本号
		tsmHeaderMap.put("transTimeSource", DateUtils.getDateTimeString());// 交易时间
		tsmHeaderMap.put("transTimeDestination", "");// 接收方时间

		tsmHeaderMap.put("transNoSource", getTransNo());// 流水号
		tsmHeaderMap.put("transNoDestination", "");// 接收交易流水号
		tsmHeaderMap.put("transCode", "10"+ oprType.substring(oprType.length() - 2));// 交易代码
		tsmHeaderMap.put("tradeType", "01");// 交易类型
		tsmHeaderMap.put("channelType", "01");// 发起渠道类型
		tsmHeaderMap.put("accountType",cardType);// 卡类型

		if (position == null || position.equals("")){
			tsmHeaderMap.put("optionCode", "0");// 操作序列号
		}else {
			tsmHeaderMap.put("optionCode", position);// 操作序列号
		}

		return tsmHeaderMap;
	}

	/**
	 * Four-argument variant that also puts SEID and ENCRYPT_HASH into the envelope. It returns
	 * null when encoding or signing throws, or when the signature is empty, so any caller must
	 * handle a null map.
	 */
	public LinkedHashMap<String, String> createTransContent(String transData,String tx,String seid,String encryptHash) {
		// 放TransContent内容的Map
		LinkedHashMap<String, String> transContentMap = new LinkedHashMap<String, String>();
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
		String sysTime = ft.format(new Date());

		transContentMap.put("SYSTEM_TIME", sysTime); // 当前系统时间
		transContentMap.put("HARDWARESN", HARDWARESN);
		// Inserted right after HARDWARESN, so these two fields sit earlier in the envelope than
		// anything the two-argument overload adds.
		transContentMap.put("SEID", seid);
		transContentMap.put("ENCRYPT_HASH", encryptHash);// tx的摘要

		transContentMap.put("REQUEST_SN", getRequest_sn()); // 请求方日期时间序列号
		transContentMap.put("POS_NO", AppConfig.posNo);// 请求方系统编号
		transContentMap.put("CHANNEL_NO", "01"); // 请求方系统渠道号
		transContentMap.put("MOBILE_NO", ""); // 用户手机号码
		transContentMap.put("CARD_NO","");// 受卡方账号或卡号
		transContentMap.put("TX_CODE", tx);// 应用编号

		transContentMap.put("LANGUAGE", "CN"); // 语种

		String txinfoTag = "";

		// 放TX_INFO内容的Map
		LinkedHashMap<String, String> content = new LinkedHashMap<String, String>();
		content.put("CURCODE", "0156"); // 币种,人民币
		content.put("AMOUNT", "0.00");// 交易金额

		String pos_pkg = transData; // 请求方系统包文
		String sign_info = "";
		try {
			String base64Data = Base64.encodeToString(pos_pkg.getBytes(),Base64.NO_WRAP);
			content.put("POS_PKG", base64Data);

			synchronized (lock) {
				sign_info = createP7Sign.P7Sign(context,base64Data);
			}

			// 签名失败
			if (TextUtils.isEmpty(sign_info)) {
				// Returning here abandons the partly filled maps; nothing is sent from this method
				// in any case.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		content.put("REM1", "");// 备用1
		content.put("REM2", "");// 备用2
		txinfoTag = XmlBuilder.buildXmlElement("", content);

		transContentMap.put("TX_INFO",txinfoTag);// 交易信息域
		transContentMap.put("SIGN_INFO", sign_info);// 交易内容签名
		transContentMap.put("SIGNCERT", "");// 证书

		return transContentMap;
	}

	/**
	 * ICMP01 request built from the instance fields SEID, fPan, cvv2, validDate,
	 * Storage_Media_Type and phoneNo. PSWD is sent empty.
	 */
	public void verifyID(Activity context, Handler handler, int msgWhat) {
		this.context = context;
		AppLog.log("获取预留手机号");
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP01", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("funcCode", "1");
		requestData.put("SEID", SEID);
		requestData.put("pan", fPan);
		requestData.put("PSWD", "");
		requestData.put("CVN2", cvv2);
		requestData.put("encFlag", "01");
		requestData.put("Storage_Media_Type", Storage_Media_Type);
		requestData.put("expDate", validDate);
		// A fixed prefix with phoneNo appended directly; an empty phoneNo sends only the prefix.
		requestData.put("cardinfo", "CUPAM0000000010000000011" + phoneNo);
		requestData.put("frntFlag", "01");
		// Both branches send phoneNo as msisdn. Only msisdnFlag differs: 01 when cardType equals
		// "1", ignoring case, and 02 otherwise.
		if (cardType.equalsIgnoreCase("1")) {
			requestData.put("msisdn", phoneNo);
			requestData.put("msisdnFlag", "01");
		} else {
			requestData.put("msisdn", phoneNo);
			requestData.put("msisdnFlag", "02");
		}

		// The body XML goes under the header's request key, the header is wrapped as tsm, the
		// envelope is signed and wrapped as TX, and the result is dispatched. Every request method
		// repeats this sequence.
		String request = XmlBuilder.buildXmlElement("", requestData);

		tsmHeaderMap.put("request", request);

		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP01");

		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP01", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP06 request whose body carries only phoneNo and the front flag.
	 */
	public void verifyDynamic(Activity context, Handler handler, int msgWhat) {
		this.context = context;
		AppLog.log("获取短信验证码");
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP06", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("custMsisdn", phoneNo);
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP06");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP06", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP07 request that sends the caller's code as authCode together with phoneNo.
	 */
	public void verifyInfo(String code, Activity context, Handler handler, int msgWhat) {
		this.context = context;
		AppLog.log("验证短信验证码");
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP07", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("custMsisdn", phoneNo);
		requestData.put("authCode", code);
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP07");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP07", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP13 request that takes the SE, card, mobile and ATR values as arguments instead of
	 * instance fields. The header still reads phoneNo or ATR, cardType and the time stamp from the
	 * instance.
	 */
	public void verifyInfoAndappApply(String fpan,String authCode, String seid, String panInstCode,String mobile,
			String atr, Activity context, Handler handler,int msgWhat) {
		this.context = context;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map_For_SE("11A","ICMP13", "0",seid);
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", seid);
		requestData.put("pan", fpan);
		// A null, empty or literal "null" institution code falls back to 310210000. appApply,
		// appApplyforCredit, appLoad and deleteAPP use the same fallback.
		if (TextUtils.isEmpty(panInstCode) || panInstCode.equals("null")) {
			requestData.put("panInstCode", "310210000");
		} else {
			requestData.put("panInstCode", panInstCode);
		}
		requestData.put("appAid", "");
		requestData.put("appVersion", "1.0.1");
		requestData.put("cardTypeCode", "");
		requestData.put("msisdn", mobile);
		requestData.put("cardAtr", atr);
		requestData.put("dpanChlType", "00");
		requestData.put("frntFlag", "01");
		requestData.put("dataSource", "101");
		requestData.put("PKCS10", "");
		requestData.put("Storage_Media_Type", "1");// 卡的形态
		// For cardType "2", Storage_Media_Type is overwritten with an empty value. LinkedHashMap
		// keeps a key's original slot on re-insertion, so the field stays in its earlier position,
		// and CCS_Media_Type is appended after it.
		if (cardType.equals("2")) {
			requestData.put("CCS_Media_Type", "1");
			requestData.put("Storage_Media_Type", "");
		}
		requestData.put("loadEqmtTpCd", "04");
		requestData.put("loadEqmtPrtnCd", "005");
		requestData.put("productCode", "013100");
		requestData.put("authCode", authCode);
		requestData.put("custMsisdn", mobile);
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm, "ICMP13");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP13", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP02 request for the instance's SEID, fPan and phoneNo, with productCode 013100 and
	 * Storage_Media_Type fixed at 1.
	 */
	public void appApply(final String cardTypeCode, final String panInstCode,
			String appAid, String cardAtr, final String dataSource,
			String pkcs10, Activity context, Handler handler, int msgWhat) {
		this.context = context;
		AppLog.log("应用申请");
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP02", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", SEID);
		requestData.put("pan", fPan);
		if (TextUtils.isEmpty(panInstCode) || panInstCode.equals("null")) {
			requestData.put("panInstCode", "310210000");
		} else {
			requestData.put("panInstCode", panInstCode);
		}
		requestData.put("appAid", appAid);
		requestData.put("appVersion", "1.0.1");
		requestData.put("cardTypeCode", cardTypeCode);
		requestData.put("msisdn", phoneNo);
		requestData.put("cardAtr", cardAtr);
		requestData.put("dpanChlType", "00");
		requestData.put("dataSource", dataSource);
		requestData.put("PKCS10", pkcs10);
		requestData.put("frntFlag", "01");
		requestData.put("Storage_Media_Type", "1");
		requestData.put("loadEqmtTpCd", "04");
		requestData.put("loadEqmtPrtnCd", "005");
		requestData.put("productCode", "013100");
		// 塞入requestData
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);

		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP02");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP02", handler, requestContent, msgWhat);
	}
	
	/**
	 * Builds the same ICMP02 body and header as appApply; only productCode differs, 013200 instead
	 * of 013100.
	 */
	public void appApplyforCredit(final String cardTypeCode, final String panInstCode,
			String appAid, String cardAtr, final String dataSource,
			String pkcs10, Activity context, Handler handler, int msgWhat) {
		AppLog.log("应用申请");
		this.context = context;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP02", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", SEID);
		requestData.put("pan", fPan);
		if (TextUtils.isEmpty(panInstCode) || panInstCode.equals("null")) {
			requestData.put("panInstCode", "310210000");
		} else {
			requestData.put("panInstCode", panInstCode);
		}
		requestData.put("appAid", appAid);
		requestData.put("appVersion", "1.0.1");
		requestData.put("cardTypeCode", cardTypeCode);
		requestData.put("msisdn", phoneNo);
		requestData.put("cardAtr", cardAtr);
		requestData.put("dpanChlType", "00");
		requestData.put("dataSource", dataSource);
		requestData.put("PKCS10", pkcs10);
		requestData.put("frntFlag", "01");
		requestData.put("Storage_Media_Type", "1");
		requestData.put("loadEqmtTpCd", "04");
		requestData.put("loadEqmtPrtnCd", "005");
		requestData.put("productCode", "013200");
		// 塞入requestData
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);

		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP02");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP02", handler, requestContent, msgWhat);
	}

	/**
	 * Sends one ICMP03 batch. It overwrites the SEID field with its argument before building the
	 * header, so later requests that read SEID use this value.
	 */
	public void appLoad(String dpan, String panInstCode, String processId,
			String cardAtr, String SEID, int batchSeq,
			ArrayList<String> responseList, Activity context, Handler handler,
			int msgWhat) throws UnsupportedEncodingException, SAXException,
			ParserConfigurationException, IOException {
		AppLog.log("应用加载");
		this.context = context;
		this.SEID = SEID;
		String batchSeq_ = batchSeq + "";

		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP03", "0");

		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();

		requestData.put("SEID", SEID);
		requestData.put("dpan", dpan);
		if (TextUtils.isEmpty(panInstCode) || panInstCode.equals("null")) {
			requestData.put("panInstCode", "310210000");
		} else {
			requestData.put("panInstCode", panInstCode);
		}
		requestData.put("processId", processId);
		// batchSize is always sent as 50, whatever the size of responseList. batchSeq is the
		// caller's int as decimal text.
		requestData.put("batchSize", 50 + "");// 一次传输的数量，一次发送50条
		requestData.put("batchSeq", batchSeq_);
		if (responseList != null) {
			int count = responseList.size();
			requestData.put("responselistcount", count + "");
			String responses = "";
			for (int i = 1; i <= count; i++) {
				String response = responseList.get(i - 1);
				// 每条响应前加上一字节十六进制长度
				String dataLength = Integer.toHexString(response.length() / 2);
				if (dataLength.length() == 1) {
					dataLength = "0" + dataLength;
				}
				String data = dataLength + response;
				// Entries are concatenated into one string under responselist; two entries give
				// <response>..</response><response>..</response>. A null list sends count 0 and an
				// empty list.
				responses += "<response>" + data + "</response>";
			}
			requestData.put("responselist", responses);
		} else {
			requestData.put("responselistcount", "0");
			requestData.put("responselist", "");
		}

		requestData.put("cardAtr", cardAtr);
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP03");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);


		doRequest(context, "ICMP03", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP04 result notice. position becomes the header optionCode. The dan argument is sent as
	 * dpan and dpanID as appAid, while the fpanID and dpanID elements go out empty.
	 */
	public void notifyResult(String opResult, String dpanID, String dan,
			String operCode, String appState, String position,
			Activity context, Handler handler, int msgWhat) {
		this.context = context;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP04", position);
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", SEID);
		requestData.put("extCardID", "");
		requestData.put("pan", fPan);
		requestData.put("dpan", dan);
		requestData.put("fpanID", "");
		requestData.put("dpanID", "");
		String map_status = "";
		// opResult "00" maps to 01 and anything else to 00, but cardType "1" then forces an empty
		// mapStatus. opResult must be non-null because equals is called on it.
		if (opResult.equals("00")) {
			map_status = "01";
		} else {
			map_status = "00";
		}
		if (cardType.equals("1")) {
			map_status = "";
		}
		requestData.put("mapStatus", map_status);
		requestData.put("oprResult", opResult);
		requestData.put("dpanSeqNum", "001");
		requestData.put("dpanPswd", "");
		requestData.put("appAid", dpanID);
		requestData.put("processId", operCode);
		requestData.put("appState", appState);
		requestData.put("CCS_Media_Type", "");
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP04");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);
		doRequest(context, "ICMP04", handler, requestContent, msgWhat);
	}
	/**
	 * 使用指定的SEID上送操作结果通知
	 */
	public void notifyResult_breforedeletdata(String opResult, String dpanID,
											  String dan, String operCode, String appState, String position, String cardSEID,
											  Activity context, Handler handler, int msgWhat) {
		// Builds the same ICMP04 body as notifyResult, but cardSEID supplies both the header
		// payment_carrier and the body SEID, and the SEID field is left unchanged.
		this.context = context;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map_For_SE("11A","ICMP04", position,cardSEID);
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", cardSEID);
		requestData.put("extCardID", "");
		requestData.put("pan", fPan);
		requestData.put("dpan", dan);
		requestData.put("fpanID", "");
		requestData.put("dpanID", "");
		String map_status = "";
		if (opResult.equals("00")) {
			map_status = "01";
		} else {
			map_status = "00";
		}
		if (cardType.equals("1")) {
			map_status = "";
		}
		requestData.put("mapStatus", map_status);
		requestData.put("oprResult", opResult);
		requestData.put("dpanSeqNum", "001");
		requestData.put("dpanPswd", "");
		requestData.put("appAid", dpanID);
		requestData.put("processId", operCode);
		requestData.put("appState", appState);
		requestData.put("CCS_Media_Type", "");
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP04");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);
		doRequest(context, "ICMP04", handler, requestContent, msgWhat);
	}
	/**
	 * ICMP09 status query that carries seid in both the header and the body without touching the
	 * SEID field.
	 */
	public void querySEStatus(String seid, Activity context, Handler handler,int msgWhat) {

		this.context = context;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map_For_SE("11A","ICMP09", "0",seid);
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", seid);
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP09");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);

		doRequest(context, "ICMP09", handler, requestContent, msgWhat);
	}

	/**
	 * ICMP05 deletion batch. Like appLoad, it assigns the SEID field and length-prefixes each
	 * entry in responseList, but batchSeq arrives as text and the op code is sent as operCode.
	 */
	public void deleteAPP(String SEID, String dan, String panInstCode,
						  String appAid, String operCode, String batchSeq, ArrayList<String> responseList,
						  String cardAtr, Activity context, Handler handler, int msgWhat) {
		this.context = context;
		this.SEID = SEID;
		LinkedHashMap<String, String> tsmHeaderMap = TSMP_Header_Map("11A","ICMP05", "0");
		LinkedHashMap<String, String> requestData = new LinkedHashMap<String, String>();
		requestData.put("SEID", SEID);
		requestData.put("dan", dan);
		if (TextUtils.isEmpty(panInstCode) || panInstCode.equals("null")) {
			requestData.put("panInstCode", "310210000");
		} else {
			requestData.put("panInstCode", panInstCode);
		}
		requestData.put("appAid", appAid);
		requestData.put("operCode", operCode);
		requestData.put("batchSize", "50");
		requestData.put("batchSeq", batchSeq);
		if (responseList != null) {
			int count = responseList.size();
			requestData.put("responselistcount", count + "");
			String responses = "";
			for (int i = 1; i <= count; i++) {
				String response = responseList.get(i - 1);
				// 每条响应前加上一字节十六进制长度
				String dataLength = Integer.toHexString(response.length() / 2);
				if (dataLength.length() == 1) {
					dataLength = "0" + dataLength;
				}
				String data = dataLength + response;
				responses += "<response>" + data + "</response>";
			}
			requestData.put("responselist", responses);
		} else {
			requestData.put("responselistcount", "0");
			requestData.put("responselist", "");
		}

		requestData.put("cardAtr", cardAtr);
		requestData.put("frntFlag", "01");
		String request = XmlBuilder.buildXmlElement("", requestData);
		tsmHeaderMap.put("request", request);
		String tsm = XmlBuilder.buildXmlElement("tsm", tsmHeaderMap);
		LinkedHashMap<String, String> transContent = createTransContent(tsm,"ICMP05");
		String requestContent = XmlBuilder.buildXmlElement("TX", transContent);
		doRequest(context, "ICMP05", handler, requestContent, msgWhat);
	}

	/**
	 * Single dispatch point for every request method. The AppConfig mode flag selects
	 * PlatformController; otherwise the encrypted POST path is used. Both paths report success as
	 * msgwhat and failure as what 40.
	 */
	protected void doRequest(Activity activity, final String txcode,final Handler handler,String commPkg,final int msgwhat){
		if(AppConfig.isCcbMode()){
			doRequestCCB(activity,txcode,handler,commPkg,msgwhat);
		}else{
			doRequestPost(activity,txcode,handler,commPkg,msgwhat);
		}
	}
	
	protected void doRequestCCB(Activity activity,final String txcode,final Handler handler,String commPkg,final int msgwhat) {
		// 初始化平台参数
		InitData initData = new InitData(activity);
		// Platform configuration is initialised again on every call, before the parameters are
		// assembled.
		initData.iniConfig(activity);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Sends the IBS version, the transaction code and the raw XML under xmlstr. Unlike the
		// POST path, nothing here is Base64-encoded or encrypted.
		list.add(new BasicNameValuePair("CCB_IBSVersion", AppConfig.ibsVersion));
		list.add(new BasicNameValuePair("TXCODE", txcode));
		list.add(new BasicNameValuePair("xmlstr", commPkg));
		HashMap<String, String> map = arraylist2Hashmap(list);
		printHashMap(map);
		PlatformController.callInterface(activity, map, "CCB_TSMREQUEST",new PlatformController.Callback() {
			@Override
			public void onFinished(boolean isOk, Object responseData) {
				if (isOk) {
					AppLog.log("收到报文");
					// The reply is forwarded unchanged as a String; a non-String responseData
					// would throw ClassCastException here.
					String xmlElementString = (String)responseData;

					Message message = new Message();
					message.what = msgwhat;
					message.obj = xmlElementString;
					handler.sendMessage(message);

				} else {
					// Failure carries an empty string, whereas the POST path sends a text or an
					// exception message with what 40.
					AppLog.log("网络异常，TSMRequest2");
					Message message = new Message();
					message.what = 40;
					message.obj = "";
					handler.sendMessage(message);
				}
			}
		});

	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url
	 *            发送请求的 URL
	 * @param param
	 *            请求参数，请求参数应该是 name1=value1&name2=value2 的形式。
	 * @return 所代表远程资源的响应结果
	 */
	public static String sendPost(String url, String param) {
		// Returns all response lines joined with their line breaks stripped, or an empty string if
		// any step throws. Errors are printed and never rethrown.
		PrintWriter out = null;
		BufferedReader in = null;
		String result = "";
		try {
			java.net.URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();
			// 设置通用的请求属性
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent",
					"Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
			// 设置编码
			conn.setRequestProperty("contentType", "UTF-8");
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new PrintWriter(conn.getOutputStream());
			// 发送请求参数
			out.print(param);
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// readLine removes line terminators, so a multi-line reply comes back as one unbroken
			// string for the caller to decrypt.
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			System.out.println("发送 POST 请求出现异常！" + e);
			e.printStackTrace();
		} finally {// 使用finally块来关闭输出流、输入流
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A later pair with the same name overwrites an earlier one, and the returned HashMap keeps no
	 * order.
	 */
	public static HashMap<String, String> arraylist2Hashmap(List<NameValuePair> list) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (NameValuePair p : list) {
				map.put(p.getName(), p.getValue());
			}
			return map;
		}

	/**
	 * Joins the entries as key=value& and cuts off the final ampersand; {TXCODE=ICMP06} gives
	 * "TXCODE=ICMP06". Values are appended via toString without escaping, and an empty map makes
	 * substring(0, -1) throw.
	 */
	public static String MapToString(Map<String, Object> params) {
		StringBuilder sb = new StringBuilder();
		for (String key : params.keySet()) {
			sb.append(key).append("=").append(params.get(key)).append("&");
		}
		AppLog.log(sb.toString().substring(0, sb.length() - 1));
		return sb.toString().substring(0, sb.length() - 1);

	}


	/**
	 * 终端号不足20位的部分补0
	 */
	public static String String20(String string) {

		// Appends '0' until the length reaches 20, so an 11-character value gets nine zeros.
		// Strings of 20 characters or more come back unchanged, and null throws.
		while (string.length() < 20) {
			string += "0";
		}
		return string;
	}

	/*
	 * 交易随机数，取4位
	 */
	public static String getTransNo() {
		// Draws a value from 0 to 9999. If it equals the stored transNo, the counter is
		// incremented instead, so two consecutive calls never return the same number. The result
		// is then taken mod 10000 and zero-padded: 7 gives "0007", and a bumped 9999 becomes 10000
		// and yields "0000".
		Random rand = new Random();
		int transNo_ = Math.abs(rand.nextInt() % 10000);

		if(transNo_ == transNo) {
			transNo++;
		} else {
			transNo = transNo_;
		}
		
		String from = String.valueOf(transNo % 10000);

		if (from.length() == 1) {
			from = "000" + from;
		} else if (from.length() == 2) {
			from = "00" + from;
		} else if (from.length() == 3) {
			from = "0" + from;
		}
		return from;

	}

	/***
	 * 生成关联主键
	 *
	 * @return String yyMMdd + hhmmss + 0000
	 */
	public static String getRequest_sn() {
		Random rand = new Random();
		// The suffix is the random draw zero-padded to four digits (42 gives "0042") and is
		// appended after the yyMMddhhmmss time text.
		int random_head = Math.abs(rand.nextInt()) % 10000;
		String request_sn_sub = String.valueOf(random_head);
		if (request_sn_sub.length() == 1) {
			request_sn_sub = "000" + request_sn_sub;
		} else if (request_sn_sub.length() == 2) {
			request_sn_sub = "00" + request_sn_sub;
		} else if (request_sn_sub.length() == 3) {
			request_sn_sub = "0" + request_sn_sub;
		}
		Date date = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyMMddhhmmss");
		String str = formatter.format(date);
		return str + request_sn_sub;
	}

	/**
	 * Uses the same key=value& joining as MapToString, but for String maps and without logging. An
	 * empty map makes substring(0, -1) throw.
	 */
	public static String printHashMap(HashMap<String, String> map) {
		String result = "";
		for (String key : map.keySet()) {
			String value = map.get(key);
			String newString = key;
			result = result + newString;
			newString = "=";
			result = result + newString;
			newString = value;
			result = result + newString;
			newString = "&";
			result = result + newString;
		}
		return result.substring(0, result.length() - 1);
	}

	/**
	 * Supplies safety_equipment to both header builders.
	 */
	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getWristURL() {
		return wristURL;
	}

	/**
	 * Sets the endpoint that the doRequestPost worker reads when it starts posting.
	 */
	public void setWristURL(String wristURL) {
		this.wristURL = wristURL;
	}

	public String getAPP_NAME() {
		return APP_NAME;
	}

	/**
	 * Writes a static field, so the value applies to POST requests from every instance; the same
	 * holds for MP_CODE, SEC_VERSION and SYS_CODE.
	 */
	public void setAPP_NAME(String aPP_NAME) {
		APP_NAME = aPP_NAME;
	}

	public String getMP_CODE() {
		return MP_CODE;
	}

	public void setMP_CODE(String mP_CODE) {
		MP_CODE = mP_CODE;
	}

	public String getSEC_VERSION() {
		return SEC_VERSION;
	}

	public void setSEC_VERSION(String sEC_VERSION) {
		SEC_VERSION = sEC_VERSION;
	}

	public String getSYS_CODE() {
		return SYS_CODE;
	}

	public void setSYS_CODE(String sYS_CODE) {
		SYS_CODE = sYS_CODE;
	}

	public String getEnvType() {
		return envType;
	}

	public void setEnvType(String envType) {
		this.envType = envType;
	}

	public String getHARDWARESN() {
		return HARDWARESN;
	}

	public void setHARDWARESN(String hARDWARESN) {
		HARDWARESN = hARDWARESN;
	}

	public String getSEID() {
		return SEID;
	}

	/**
	 * appLoad and deleteAPP also overwrite this value with their SEID arguments.
	 */
	public void setSEID(String sEID) {
		SEID = sEID;
	}

	public String getATR() {
		return ATR;
	}

	public void setATR(String aTR) {
		ATR = aTR;
	}

	public static String getPboc() {
		return pboc;
	}

	public static void setPboc(String pboc) {
		braceletDownLoadCardRequest.pboc = pboc;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getfPan() {
		return fPan;
	}

	public void setfPan(String fPan) {
		this.fPan = fPan;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public String getCvv2() {
		return cvv2;
	}

	public void setCvv2(String cvv2) {
		this.cvv2 = cvv2;
	}

	public String getStorage_Media_Type() {
		return Storage_Media_Type;
	}

	public void setStorage_Media_Type(String storage_Media_Type) {
		Storage_Media_Type = storage_Media_Type;
	}

	public String getResponse() {
		return response;
	}
	public void setResponse(String response) {
		this.response = response;
	}

	public eSafeLib getEsafe() {
		return esafe;
	}

	/**
	 * Supplies the instance whose AESByteDecrypt doRequestPost calls on each POST-mode reply.
	 */
	public void setEsafe(eSafeLib esafe) {
		this.esafe = esafe;
	}

	/**
	 * Seeds the shared counter that getTransNo compares its next draw against and may increment.
	 */
	public static void setTransNo(int transNo) {
		braceletDownLoadCardRequest.transNo = transNo;
	}

}
