package Utils;

/**
 * Kernel constants. The names were renamed away from their meanings; each comment says what the kernel uses
 * the value for.
 */
public class Constants {
	/** Plain (unencrypted) channel mode for establishChannelForAID. */
	public static final Integer MODE_PLAIN = 0;
	/** First GENERATE AC (CDOL1, tag 8C). */
	public static final Integer LEVEL_LOW = 1;
	/** Second GENERATE AC (CDOL2, tag 8D). */
	public static final Integer LEVEL_HIGH = 2;
	/** Completion without a host answer (the terminal could not go online). */
	public static final int PHASE_RUN = 0;
	/** Completion with the host answer (issuer TLV data) received. */
	public static final int PHASE_INIT = 1;
	/** Online step results. */
	public static final int RESULT_SUCCESS = 0;
	public static final int RESULT_FAIL = 1;
	public static final int RESULT_PARTIAL = 2;
	/** Online response carries issuer authentication data the card wants checked. */
	public static final int TYPE_NONE = 10;
	/** Issuer authentication failed. */
	public static final int TYPE_MAGNETIC = 11;
	/** Issuer authentication passed. */
	public static final int TYPE_CONTACTLESS = 12;
	/** Card types from the AID suffix 010101 (debit), 010102 (credit), 010106 (pure e-cash). */
	public static final int TRANS_SALE = 0;
	public static final int TRANS_NONE = 1;
	public static final int MAX_RETRY_COUNT = 2;
	/** Account type before any card was read. */
	public static final int STATE_SET = -1;
}
