package Utils;

import com.symetor.pboc.PBOCTSP;

import java.util.HashMap;
import java.util.Map;

/**
 * APDUs to the secure element of AppConfig.pbocDevice (the SD card). The answer map holds "ret" ("0" sent,
 * "1" no channel), "sw" (status word) and "outdata" (response data).
 */
public class ApduChannel {
	private static PBOCTSP channel;

	public static Map<String, String> transmit(String apdu) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("ret", "1");
		map.put("sw", "");
		map.put("outdata", "");
		try {
			String response;
			synchronized (ApduChannel.class) {
				if (channel == null) {
					PBOCTSP tsp = new PBOCTSP(AppConfig.pbocDevice);
					if (!tsp.initDevice()) {
						return map;
					}
					channel = tsp;
				}
				response = channel.sendApdu(apdu);
			}
			if (response != null && response.length() >= 4) {
				map.put("ret", "0");
				map.put("sw", response.substring(response.length() - 4));
				map.put("outdata", response.substring(0, response.length() - 4));
			}
		} catch (Exception e) {
			LogHelper.AppLog.error("安全单元通信异常 " + e);
		}
		return map;
	}
}
