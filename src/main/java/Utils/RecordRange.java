package Utils;

/** One AFL entry (EMV Book 3, 10.2): SFI, first and last record, records for offline data authentication. */
public class RecordRange {
	public int sfi;
	public int first;
	public int last;
	/** The 4-byte entry itself, as 8 hex characters. */
	public String afl;

	public void parse(String entry) {
		afl = entry;
		sfi = Integer.parseInt(entry.substring(0, 2), 16) >> 3;
		first = Integer.parseInt(entry.substring(2, 4), 16);
		last = Integer.parseInt(entry.substring(4, 6), 16);
	}
}
