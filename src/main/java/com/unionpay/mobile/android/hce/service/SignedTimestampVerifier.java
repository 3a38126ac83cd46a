/*
 * Checks a JSON object holding a timestamp and a hex signature. The timestamp must lie within five
 * minutes of the device clock, and its bytes must verify under SHA256withRSA. The verifying
 * certificate is read through NetWorkModel, decrypted by TSMCrypts, wrapped in PEM markers and
 * parsed as X.509 before its public key checks the signature. Bad JSON, parse errors and any other
 * exception end as false.
 */
package com.unionpay.mobile.android.hce.service;

import Utils.HexUtils;

import android.content.Context;
import android.text.TextUtils;

import com.symetor.hce.PBOCHCE.db.NetWorkModel;
import com.symetor.tsm.crypts.TSMCrypts;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SignedTimestampVerifier {
    public static final boolean verifySignedTimestamp(Context ctx, String input) {
        boolean result = false;
        try {
            // Empty fields leave result false. A null input gives a null object whose field access
            // throws and is caught below, so the method returns false in that case too.
            SignedTimestamp timestamp = new Gson().fromJson(input, SignedTimestamp.class);
            if (!TextUtils.isEmpty(timestamp.timestamp) && !TextUtils.isEmpty(timestamp.signature)) {

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                Date nowDate = new Date();
                // The timestamp is read in the device's default time zone. Taking the absolute
                // difference below tolerates clock skew in either direction.
                Date parseDate = dateFormat.parse(timestamp.timestamp);
                long nowMilis = nowDate.getTime();
                long parseMilis = parseDate.getTime();
                long sub = Math.abs(nowMilis - parseMilis);
                
                HCEUnionpayService.log("nowMilis=" + nowMilis + ",parseMilis=" + parseMilis);
                // A difference of exactly 300000 ms still passes; one more millisecond fails.
                if (sub > 300000L) { // 时间戳不同超过5分钟
                    HCEUnionpayService.log("验证时间戳超时");
                    return false;
                }

                // The signed data is the timestamp string's bytes in the platform default charset,
                // and the hex signature is converted to raw bytes before verifying.
                result = verifyRsaSignature(ctx, timestamp.timestamp.getBytes(), HexUtils.hexStringToBytes(timestamp.signature));
                if (!result) {
                    HCEUnionpayService.log("验证时间戳rsa失败");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    private static final boolean verifyRsaSignature(Context ctx, byte[] plain, byte[] sig) throws Exception {
        String unionpayCertStr;
        NetWorkModel netWork = NetWorkModel.getUnionpayCert(ctx);
        unionpayCertStr = new String(netWork.NetWrokDESKEY);
        HCEUnionpayService.log("读取到证书密文\n" + unionpayCertStr);
        String decrypedCertStr = TSMCrypts.TSMCheckSHA(unionpayCertStr);
        HCEUnionpayService.log("解密并验证证书得到明文\n" + decrypedCertStr);

        // The PEM header and footer are added so that CertificateFactory can parse the decrypted
        // base64 body as a certificate.
        String pemFormat = "-----BEGIN CERTIFICATE-----\n" + decrypedCertStr + "\n-----END CERTIFICATE-----\n";

        Signature s = Signature.getInstance("SHA256withRSA");
        CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
        InputStream inputStream = new ByteArrayInputStream(pemFormat.getBytes());
        Certificate certificate = null;
        try {
            certificate = certificateFactory.generateCertificate(inputStream);
        } finally {
            inputStream.close();
        }
        s.initVerify(certificate.getPublicKey());
        s.update(plain);
        return s.verify(sig);
    }




    final static class BankInfo {
        public String bankCode;
        public String bankName;
        public String title;
        public String note;

        public BankInfo() {
            bankName = "示例机构";
            bankCode = "01050001";
        }
    }

    /**
     * Gson fills these fields by name from the JSON keys "timestamp" and "signature".
     */
    final static class SignedTimestamp {
        public String timestamp;
        public String signature;
    }
}
