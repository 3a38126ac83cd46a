package Utils;

import java.util.ArrayList;

/** The transaction log read from the last card, filled by EmvRecordReader. */
public class TransactionCache {
	public static ArrayList<TransactionRecord> cardAppList = new ArrayList<TransactionRecord>();
}
