package com.symetor.framework.transaction.bluenet;

import com.symetor.framework.transaction.TransactionResponse;

/** Answer of NPP002 (grant of the customer's authorization). */
public class MbsNPP002Response extends TransactionResponse {
}
