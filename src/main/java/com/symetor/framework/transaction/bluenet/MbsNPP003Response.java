package com.symetor.framework.transaction.bluenet;

import com.symetor.framework.transaction.TransactionResponse;

/** Answer of NPP003 (footprint record). */
public class MbsNPP003Response extends TransactionResponse {
}
