/*
 * Builds and sends the BlueNet authorization transactions NPP001, NPP002 and NPP003 through the
 * framework's transaction gateway. Each public method creates a private BlueNetRequest, which
 * fills TransactionRequest's params map from alternating key and value arguments, and then calls
 * send. send runs the POST on a new thread and hands the parsed response, or the error, to the
 * listener on the main thread. All variants of one transaction share its TXCODE and response class
 * and differ only in the parameter names they post.
 */
package com.symetor.framework.bluenet;

import android.content.Context;

import com.symetor.framework.transaction.RunUiThreadResultListener;
import com.symetor.framework.transaction.TransactionRequest;
import com.symetor.framework.transaction.TransactionResponse;
import com.symetor.framework.transaction.bluenet.MbsNPP001Response;
import com.symetor.framework.transaction.bluenet.MbsNPP002Response;
import com.symetor.framework.transaction.bluenet.MbsNPP003Response;

/**
 * The BlueNet authorization transactions: NPP001 query, NPP002 grant, NPP003 footprint. The plain variants
 * send the customer fields, the encrypted ones the caller's cipher texts (ccbParam0..3).
 */
public class BlueNetRequestUtils {
	/**
	 * Stays null until the first getInstance call creates it.
	 */
	private static BlueNetRequestUtils instance;

	/**
	 * Synchronized so that two threads calling first at the same moment cannot each create an
	 * instance.
	 */
	public static synchronized BlueNetRequestUtils getInstance() {
		if (instance == null) {
			instance = new BlueNetRequestUtils();
		}
		return instance;
	}

	private static class BlueNetRequest<T extends TransactionResponse> extends TransactionRequest<T> {
		BlueNetRequest(String txCode, Class<T> responseClass, String... keyValues) {
			super(txCode, responseClass);
			// keyValues is read in pairs, and i + 1 < length stops before an unpaired last
			// element, so five values post two pairs. Because params is a LinkedHashMap, the
			// fields are posted in argument order, and a repeated key keeps its first position but
			// takes the later value.
			for (int i = 0; i + 1 < keyValues.length; i += 2) {
				params.put(keyValues[i], keyValues[i + 1]);
			}
		}
	}

	public void requestMbsNPP001(Context context, String Cst_Nm, String Crdt_TpCd, String Crdt_No, String Ctfn_TpCd,
			String CoPlf_ID, String Qry_TpCd, RunUiThreadResultListener<MbsNPP001Response> listener) {
		// Posts the six customer fields after TXCODE=NPP001; execute turns a null value into an
		// empty string.
		new BlueNetRequest<MbsNPP001Response>("NPP001", MbsNPP001Response.class, "Cst_Nm", Cst_Nm, "Crdt_TpCd",
				Crdt_TpCd, "Crdt_No", Crdt_No, "Ctfn_TpCd", Ctfn_TpCd, "CoPlf_ID", CoPlf_ID, "Qry_TpCd", Qry_TpCd)
				.send(listener);
	}

	public void requestMbsNPP001ForEncrypt(Context context, String ccbParam0, String ccbParam1, String ccbParam2,
			RunUiThreadResultListener<MbsNPP001Response> listener) {
		// Only the three cipher texts are posted; they must arrive already encrypted, because
		// nothing is encrypted here.
		new BlueNetRequest<MbsNPP001Response>("NPP001", MbsNPP001Response.class, "ccbParam0", ccbParam0,
				"ccbParam1", ccbParam1, "ccbParam2", ccbParam2).send(listener);
	}

	public void requestMbsNPP002(Context context, String Cst_Nm, String Crdt_TpCd, String Crdt_No, String Ctfn_TpCd,
			String CoPlf_ID, String Pltfrm_Nm, String strtUsInd, RunUiThreadResultListener<MbsNPP002Response> listener) {
		new BlueNetRequest<MbsNPP002Response>("NPP002", MbsNPP002Response.class, "Cst_Nm", Cst_Nm, "Crdt_TpCd",
				Crdt_TpCd, "Crdt_No", Crdt_No, "Ctfn_TpCd", Ctfn_TpCd, "CoPlf_ID", CoPlf_ID, "Pltfrm_Nm", Pltfrm_Nm,
				"strtUsInd", strtUsInd).send(listener);
	}

	public void requestMbsNPP002ForEncrypt(Context context, String ccbParam0, String ccbParam1, String ccbParam2,
			RunUiThreadResultListener<MbsNPP002Response> listener) {
		new BlueNetRequest<MbsNPP002Response>("NPP002", MbsNPP002Response.class, "ccbParam0", ccbParam0,
				"ccbParam1", ccbParam1, "ccbParam2", ccbParam2).send(listener);
	}

	public void requestMbsNPP003(Context context, String Cst_Nm, String Crdt_TpCd, String Crdt_No, String Ctfn_TpCd,
			String CoPlf_ID, String Pltfrm_Nm, RunUiThreadResultListener<MbsNPP003Response> listener) {
		new BlueNetRequest<MbsNPP003Response>("NPP003", MbsNPP003Response.class, "Cst_Nm", Cst_Nm, "Crdt_TpCd",
				Crdt_TpCd, "Crdt_No", Crdt_No, "Ctfn_TpCd", Ctfn_TpCd, "CoPlf_ID", CoPlf_ID, "Pltfrm_Nm", Pltfrm_Nm)
				.send(listener);
	}

	public void requestMbsNPP003ForSilent(Context context, String Cst_Nm, String Crdt_No, String CoPlf_ID,
			String Pltfrm_ID, String strtUsInd, String Pltfrm_Nm, RunUiThreadResultListener<MbsNPP003Response> listener) {
		// The silent variant posts Pltfrm_ID and strtUsInd but no Crdt_TpCd or Ctfn_TpCd.
		new BlueNetRequest<MbsNPP003Response>("NPP003", MbsNPP003Response.class, "Cst_Nm", Cst_Nm, "Crdt_No", Crdt_No,
				"CoPlf_ID", CoPlf_ID, "Pltfrm_ID", Pltfrm_ID, "strtUsInd", strtUsInd, "Pltfrm_Nm", Pltfrm_Nm)
				.send(listener);
	}

	public void requestMbsNPP003ForEncrypt(Context context, String ccbParam0, String ccbParam1, String ccbParam3,
			RunUiThreadResultListener<MbsNPP003Response> listener) {
		// This encrypt variant posts ccbParam3 where the other encrypt variants post ccbParam2.
		new BlueNetRequest<MbsNPP003Response>("NPP003", MbsNPP003Response.class, "ccbParam0", ccbParam0,
				"ccbParam1", ccbParam1, "ccbParam3", ccbParam3).send(listener);
	}
}
