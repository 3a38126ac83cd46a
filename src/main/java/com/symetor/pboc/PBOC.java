/*
 * The operations one card session offers its callers: raw command exchange, online transaction
 * launch and completion, terminal setup and shutdown, and getters for the account data read from
 * the card.
 */
package com.symetor.pboc;

import android.content.Context;

import com.symetor.bean.CardInfo;

/** A PBOC (EMV) card session: the kernel steps send their commands through RunScript. */
public interface PBOC {
	/**
	 * Takes a hex command APDU and returns the hex response with its status word, or null; GPO
	 * checks that the reply ends in 9000.
	 */
	String RunScript(String apdu) throws Exception;

	int onLineTransactionLanchProcedure(String money, String transtype);

	int onLineTransactionTerminateProcedure(int phase, String response) throws Exception;

	boolean customerTerminalInitProcedure() throws Exception;

	boolean shutdown();

	void registerListener(PBOC_Listener listener);

	CardInfo getCardInfo();

	int getAccountType();

	String getAccountNo();

	String getEletCach();

	String getValidDate();

	String getPersonID();

	String getFiveFive();

	String getAccountSeqNo();

	String getCurFlag();

	String getTwoTrack();

	String getTwoTwo();

	Context getContext();

	String readCardForEwalletBalance();

	String writeCardForEwalletRecharge(String amount);

	boolean initiateCustomerTerminal(PbocImpl pbocImpl) throws Exception;
}
