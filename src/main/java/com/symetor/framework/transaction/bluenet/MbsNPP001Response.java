package com.symetor.framework.transaction.bluenet;

import com.symetor.framework.transaction.TransactionResponse;

import java.util.List;

/** Answer of NPP001 (the customer's authorizations): one group per certification type. */
public class MbsNPP001Response extends TransactionResponse {
	public List<CTFN_GROUP> CTFN_GROUP;

	public static class CTFN_GROUP {
		/** Certification type code. */
		public String Ctfn_TpCd = "";
		/** "1" when the authorization is in use. */
		public String strtUsInd = "";
	}
}
