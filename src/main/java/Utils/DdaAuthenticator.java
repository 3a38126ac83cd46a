/*
 * Runs three authentication stages in order over a shared TLV map with the PBOC Authentication
 * helper, and stops at the first stage that fails. Returns "0000" when all stages pass. On a
 * failure it marks the map with updateTVR and returns an empty string.
 */
package Utils;

import com.symetor.pboc.Authentication;
import com.symetor.pboc.PBOC;
import com.symetor.pboc.TagLengthValue;
import com.symetor.pboc.UpdateOperateResult;

import java.util.Map;

public class DdaAuthenticator {

	private EmvParamStore state = new EmvParamStore();
	protected Map<String, TagLengthValue> tlvMap = null;
	protected PBOC pboc = null;

	public DdaAuthenticator(PBOC pbocInstance,
			Map<String, TagLengthValue> tlvMapTemp) {
		this.pboc = pbocInstance;
		this.tlvMap = tlvMapTemp;
	}

	public String performDdaAuthentication() throws Exception {
		// Written into the shared map that Authentication receives. The map is changed in place,
		// so callers also see this entry and the later TSI and TVR updates.
		tlvMap.put("off_lineauthen", new TagLengthValue("",
				Integer.toString(2), ""));
		Authentication authProcesser = new Authentication(pboc, tlvMap);
		LogHelper.AppLog.info("DDA     应用生效日期 =["
				+ PbocUtils.getTagValue("5F25", tlvMap) + "]");
		// 第一步，更新TSI
		UpdateOperateResult.updateTSI(tlvMap, 1, 8);
		// 第二步（发卡行根证书和发卡证书处理）
		LogHelper.AppLog.info("DDA    begin  发卡行证书处理");
		// Every failed stage makes the same updateTVR(tlvMap, 1, 4) call before returning.
		if (!authProcesser.performAuthentication(0, 2)) {
			UpdateOperateResult.updateTVR(tlvMap, 1, 4);
			return "";
		}
		LogHelper.AppLog.info("DDA    end  发卡行证书处理");
		// 第三步（卡片证书处理）
		LogHelper.AppLog.info("DDA    begin  IC卡证书处理");
		if (!authProcesser.performAuthentication(1, 2)) {
			UpdateOperateResult.updateTVR(tlvMap, 1, 4);
			return "";
		}
		LogHelper.AppLog.info("DDA    end  IC卡证书处理");
		// 第四步（动态签名处理）
		LogHelper.AppLog.info("DDA    bengin  动态签名处理");
		if (!authProcesser.performAuthentication(2, 2)) {
			UpdateOperateResult.updateTVR(tlvMap, 1, 4);
			return "";
		}
		LogHelper.AppLog.info("DDA    end  动态签名处理");
		return "0000";
	}
}
