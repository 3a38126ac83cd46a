package Utils;

/** One line of the card's transaction log as shown to the user. */
public class TransactionRecord {
	private final String dateTime;
	private final String type;
	private final String amount;

	public TransactionRecord(String dateTime, String type, String amount) {
		this.dateTime = dateTime;
		this.type = type;
		this.amount = amount;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getType() {
		return type;
	}

	public String getAmount() {
		return amount;
	}

	@Override
	public String toString() {
		return dateTime + " " + type + " " + amount;
	}
}
