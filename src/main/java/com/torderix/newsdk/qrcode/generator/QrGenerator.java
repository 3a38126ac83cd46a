package com.torderix.newsdk.qrcode.generator;

import com.torderix.newsdk.qrcode.auth.helper.CertInfoHelper;
import com.torderix.newsdk.qrcode.auth.helper.UserSecretHelper;
import com.torderix.newsdk.qrcode.auth2.QrCodeRule;
import com.torderix.newsdk.qrcode.auth2.UserAuthInfo;
import com.torderix.newsdk.qrcode.auth2.VoucherData;
import com.torderix.newsdk.qrcode.logging.CheckUtil;
import com.torderix.newsdk.qrcode.logging.SdkUtils;
import com.torderix.newsdk.qrcode.logging.tuple.Pair;
import com.torderix.newsdk.qrcode.storage.DataHelper;

import java.util.Date;
import java.util.Locale;

/**
 * Makes an offline ride code on the phone from the certificate the platform issued:
 * <pre>cert_no|city_id|service_scope|voucher_no|start|end|signature</pre>
 * start and end are seconds since 2017-01-01 on the platform's clock (the certificate's clock offset
 * applied, start moved back by forward_time_offset, end after expires_in plus both offsets).
 * voucher_no is the next voucher of user_secret's voucher_no_list, or else cert_no followed by the
 * six-digit number of this code under the certificate (1 to max_gen_count). The signature covers
 * everything before it, with user_secret's private_secret and the rule's sign_algorithms, so the
 * platform checks it with the public_secret it issued.
 */
public class QrGenerator {

    public VoucherData generate(String userId, String cityId, QrCodeRule rule) {
        UserSecretHelper secret = UserSecretHelper.parse(rule.getUserSecret());
        if (!secret.isUserSecretReady()) {
            return null;
        }
        UserAuthInfo info = secret.getUserAuthInfo();
        Pair<String, String> keys = SdkUtils.keyPairCreator.apply(rule.getSignAlgorithms(), info.getPrivateSecret(), info.getPublicSecret());
        CertInfoHelper cert = new CertInfoHelper(rule);
        Date start = cert.computeStartDate();
        Date end = cert.addValidityPeriod(start);
        String voucherNo = secret.isVoucherAvailable() ? secret.getVoucherNo()
                : rule.getCertNo() + String.format(Locale.US, "%06d", DataHelper.getQrCodeGenCount(userId, cityId) + 1);
        if (CheckUtil.isEmpty(voucherNo)) {
            return null;
        }
        String data = CheckUtil.join(rule.getCertNo(), "|", cityId, "|", rule.getServiceScope(), "|", voucherNo, "|",
                String.valueOf(SdkUtils.toSdkTimestamp(start)), "|", String.valueOf(SdkUtils.toSdkTimestamp(end)));
        String signature = SdkUtils.signData(data, keys.first, rule.getSignAlgorithms());
        if (CheckUtil.isEmpty(signature)) {
            return null;
        }
        VoucherData voucher = new VoucherData();
        voucher.setVoucherNo(voucherNo);
        voucher.setQrcodeData(data + "|" + signature);
        voucher.setCreateTime(SdkUtils.formatDate(start, "yyyyMMddHHmmss"));
        voucher.setExpiresIn((int) cert.getTotalValiditySeconds());
        voucher.setQrcodeFormat(rule.getQrcodeFormat());
        return voucher;
    }
}
