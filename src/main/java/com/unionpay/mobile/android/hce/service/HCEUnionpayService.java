/*
 * Bound service that hands card data and transaction data to a client over the HceBankService
 * binder, encrypting both under a per-call session key. getCardInfo checks a signed timestamp and
 * creates a new triple-DES session key, which it stores in the sessionKey field. It returns that
 * key encrypted under the locally stored DES key and IV, and the card list follows later through
 * the callback. getPayInfo decrypts its arguments with whatever session key is stored, so it
 * depends on an earlier successful getCardInfo. Errors reach the client as JSON errCode messages:
 * 01 for general failure, 02 for no cards, 03 for a transaction build failure.
 */
package com.unionpay.mobile.android.hce.service;

import Utils.LogHelper.AppLog;
import Utils.HexUtils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.symetor.hce.PBOCHCE.bean.UnionTagInfo;
import com.symetor.hce.PBOCHCE.db.HCECardModel;
import com.symetor.hce.PBOCHCE.db.NetWorkModel;
import com.symetor.tsm.crypts.TSMCrypts;
import com.google.gson.Gson;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class HCEUnionpayService extends Service
{
	static final void log(String message)
	{
		AppLog.info("HCEUnionpayService\n" + message);
	}
	
	/**
	 * Shared by both binder methods and replaced by each getCardInfo call, so getPayInfo uses the
	 * key from the most recent getCardInfo.
	 */
	private String sessionKey;
	
	private HceBankService.HceBankServiceStub binder = new HceBankService.HceBankServiceStub(){

		@Override
		public String getCardInfo(String signature, String filter, final HceCallback callback) throws RemoteException {
			log("getCardInfo,signature=" + signature);
			cardInfoCallback = callback;
			// This final local copy lets the worker thread reply to this call's callback even if a
			// later call replaces the field.
			final HceCallback cardInfoCallback = callback;
			NetWorkModel localDESKey = NetWorkModel.getUnionpayDesKey(HCEUnionpayService.this);
			// Key and IV strings are built from the stored bytes with the platform default charset
			// before they go to the encryptor.
			String key = new String(localDESKey.NetWrokDESKEY);
			String iv =  new String(localDESKey.VECTOR);
			String sessionKeyEncrypted;
			final String currentSessionKey;
			try {
				if (TextUtils.isEmpty(signature))
				{
					log("getCardInfo,signature is empty,return error 01");
					cardInfoCallback.onMessage("{\"errCode\":\"01\"}");
					return null;
				}
				log("getCardInfo,decoded signature:" + signature);
				if (!SignedTimestampVerifier.verifySignedTimestamp(HCEUnionpayService.this, signature))
				{
					log("getCardInfo,verity signature error,return error 01");
					cardInfoCallback.onMessage("{\"errCode\":\"01\"}");
					return null;
				}
				
				// If generateSessionKey returns null, getEncoded throws here and the catch reports
				// errCode 01.
				currentSessionKey = HexUtils.bytesToHexUpper(generateSessionKey().getEncoded());
				sessionKey = currentSessionKey;
				log("getCardInfo,sessionKey generated");
				sessionKeyEncrypted = TSMCrypts.EncryptSessionKey(currentSessionKey, currentSessionKey.length(), key, key.length(), iv);
				log("getCardInfo,encoded sessionKey for return=" + sessionKeyEncrypted);
			} catch (Exception e) {
				log("getCardInfo,exception:" + e.getMessage());
				cardInfoCallback.onMessage("{\"errCode\":\"01\"}");
				return null;
			}
			new Thread()
			{
				@Override
				public void run() {
					try {
						// The card list is produced on this worker thread after a 20 ms pause. The
						// outer method returns the encrypted session key independently of it.
						Thread.sleep(20);
						List<HCECardModel> models = HCECardModel.getAllCardList(HCEUnionpayService.this);
						// No stored cards at all gives errCode 02 with an empty url.
						if (models.size() == 0)
						{
							Map<String, String> map = new HashMap<String, String>();
							map.put("errCode", "02");
							map.put("url", "");
							log("getCardInfo,hce card size is 0,callback return error 02");
							cardInfoCallback.onMessage(new Gson().toJson(map));
							return;
						} else
						{
							List<SignedTimestampVerifier.BankInfo> bankInfos = new ArrayList<SignedTimestampVerifier.BankInfo>(models.size());
							for (HCECardModel model: models)
							{
								SignedTimestampVerifier.BankInfo bf = new SignedTimestampVerifier.BankInfo();
								bf.title = model.CARDNO_5A;
								bf.note = model.CARDKIND;
								// Only card kinds 01 and 02 are listed. If every card has another
								// kind, an empty list is still encrypted and sent through onEvent
								// rather than errCode 02.
								if ("01".equals(model.CARDKIND) || "02".equals(model.CARDKIND))
									bankInfos.add(bf);
							}
							String jsonCardList = new Gson().toJson(bankInfos);
							log("getCardInfo,卡片集合数量=" + bankInfos.size());
							// Encrypts with currentSessionKey captured from this call rather than
							// the field, so a concurrent getCardInfo cannot change the key used
							// for this list.
							cardInfoCallback.onEvent(HceCrypto.encrypt(jsonCardList, currentSessionKey), null);
							return;
						}
					} catch (Exception e) {
						try {
							log("getCardInfo,exception return error 01:" + e.getMessage());
							cardInfoCallback.onMessage("{\"errCode\":\"01\"}");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
				}
			}.start();
			return sessionKeyEncrypted;
		}

		@Override
		public void getPayInfo(final String bankCard, final String tagInfo, String filter, final HceCallback callback) throws RemoteException {
			log("[getPayInfo]bankCard=" + bankCard + ",tagInfo=" + tagInfo);
			payInfoCallback = callback;
			final HceCallback payInfoCallback = callback;
			new Thread()
			{
				@Override
				public void run() {
					try {
						// A decryption or JSON parse failure here falls through to the outer catch
						// and errCode 01.
						String tagInfoJson = HceCrypto.decrypt(tagInfo, sessionKey);
						log("[getPayInfo] decode tagInfo done");
						Gson gson = new Gson();  
						UnionTagInfo tagInfo1 = gson.fromJson(tagInfoJson, UnionTagInfo.class);
						
						String token = HceCrypto.decrypt(bankCard, sessionKey);
						log("[getPayInfo] decode token done");
						TransactionDataBuilder builder = new TransactionDataBuilder();
						
						String result;
						// Only a failure while building the transaction JSON maps to errCode 03.
						try {
							result = builder.buildTransactionJson(token, tagInfo1, HCEUnionpayService.this);
							log("[getPayInfo]UpdateKeyHelper result built");
						} catch (Exception e) {
							payInfoCallback.onMessage("{\"errCode\":\"03\"}");
							log("[getPayInfo]return error code 03,exception:" + e.getMessage());
							e.printStackTrace();
							return;
						}
						String resultEncrypted = HceCrypto.encrypt(result, sessionKey);
						log("[getPayInfo]UpdateKeyHelper encode result for return:" + resultEncrypted);
						payInfoCallback.onEvent(resultEncrypted, null);
						return;
					} catch (Exception e) {
						log("[getPayInfo]return error code 01,exception:" + e.getMessage());
						e.printStackTrace();
						try {
							payInfoCallback.onMessage("{\"errCode\":\"01\"}");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						return;
					}
				}
			}.start();
		}};
	private HceCallback cardInfoCallback;
	private HceCallback payInfoCallback;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		log("service is created");
	}
	
	/**
	 * Returns a fresh 168-bit DESede key, or null when the provider has no DESede. getCardInfo
	 * handles that null through its exception path.
	 */
	public static SecretKey generateSessionKey(){  
        //生成168位DESede密钥  
        KeyGenerator keyGen = null;  
        try {  
            keyGen = KeyGenerator.getInstance("DESede");  
            keyGen.init(168);  
            SecretKey secretKey = keyGen.generateKey();  
            return secretKey;  
        } catch (NoSuchAlgorithmException e) {  
           e.printStackTrace();
        }  
        return null;  
    }  
}
