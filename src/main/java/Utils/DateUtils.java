package Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	/** Local date and time as yyyyMMddHHmmss, the TSM header's transTimeSource. */
	public static String getDateTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}
