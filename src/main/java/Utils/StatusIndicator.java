package Utils;

/** State of the secure channel shown to the user: 1 open, 2 closed. */
public class StatusIndicator {
	private static int status = 2;

	public static void setStatus(int value) {
		status = value;
	}

}
