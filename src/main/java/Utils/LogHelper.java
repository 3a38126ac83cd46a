package Utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The one logger of the card, bracelet, HCE and bank-framework code. java.util.logging goes to logcat on a
 * device and to the console on a plain JVM, so the kernel logs the same way in both.
 */
public class LogHelper {

	public static class AppLog {
		private static final Logger LOGGER = Logger.getLogger("AppLog");
		/** Also switches the SD-card library's own log (LogSwitch) when the transport opens. */
		public static boolean enabled = true;

		public static boolean isEnabled() {
			return enabled;
		}

		public static boolean isLogEnabled() {
			return enabled;
		}

		private static void write(Level level, String msg) {
			if (enabled) {
				LOGGER.log(level, msg);
			}
		}

		public static void log(String msg) {
			write(Level.INFO, msg);
		}

		public static void info(String msg) {
			write(Level.INFO, msg);
		}

		public static void debug(String msg) {
			write(Level.FINE, msg);
		}

		public static void verbose(String msg) {
			write(Level.FINER, msg);
		}

		public static void trace(String msg) {
			write(Level.FINEST, msg);
		}

		public static void warn(String msg) {
			write(Level.WARNING, msg);
		}

		public static void error(String msg) {
			write(Level.SEVERE, msg);
		}
	}
}
