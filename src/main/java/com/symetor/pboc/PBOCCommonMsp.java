/*
 * Keeps the tag data of one card transaction in the Tag_Set map, keyed by tag name; each entry
 * holds a hex byte length, a hex value and a format string. WriteTag loads terminal default values
 * plus a fresh random 9F37, and WriteTagQPboc layers quick-payment overrides on top of it.
 * getCardNo and the tag getters read values back, and getFiveFive joins fifteen tags into one
 * tag-length-value string. resetTransactionMarkValue drops the per-transaction cryptogram and
 * script tags so that a following transaction starts without them.
 */
package com.symetor.pboc;

import Utils.PbocUtils;

import Utils.CommonUtils;
import Utils.Constants;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * PBOCCommonMsp<br>
 * Pboc通用交易处理过程类
 */

public class PBOCCommonMsp {
    protected int mCardType = Constants.STATE_SET;
    /**
     * A later put under the same key replaces the earlier entry, which is how the WriteTagQPboc
     * overrides take effect.
     */
    protected Map<String, TagLengthValue> Tag_Set = new HashMap<String, TagLengthValue>();

    /**
     *  磁道的主账号
     * @return  主账号
     */
    protected String getCardNo() {
        String CardNo = "";
        // Prefers tag 5A, trimmed by stripPadF; when 5A is absent or empty, the number is taken
        // from tag 57 through stripPadD instead.
        if (PbocUtils.getTagValue("5A", Tag_Set) == null || PbocUtils.getTagValue("5A", Tag_Set).isEmpty()) {
            CardNo = PbocUtils.stripPadD(PbocUtils.getTagValue("57", Tag_Set));
        } else {
            CardNo = PbocUtils.stripPadF(PbocUtils.getTagValue("5A", Tag_Set));
        }
        return CardNo;
    }

    /**
     * Returns "" when the tag is absent. getTagValueForTerm reads the same map in the same way, so
     * card and terminal tags share one set of keys.
     */
    protected String getTagValueForCard(String tagString) {
        return Tag_Set.get(tagString) != null ? Tag_Set.get(tagString).getValue() : "";
    }

    protected String getTagValueForTerm(String tagString) {
        return Tag_Set.get(tagString) != null ? Tag_Set.get(tagString).getValue() : "";
    }

    /**
     *  获取2磁道数据中的账号
     * @param s  字符串
     * @return  账号
     */
    protected String account(String s) {
        String s1 = null;
        s = s.toLowerCase();
        // Collects the prefix before the first 'd' after lowercasing: "1234D567" gives "1234". If
        // s starts with 'd', the loop never runs and null is returned. If s has no 'd', substring
        // runs past the end and throws StringIndexOutOfBoundsException.
        for (int i = 0; !"d".equals(s.substring(i, i + 1)); i++) {
            s1 = s.substring(0, i + 1);
        }

        return s1;
    }

    protected void WriteTagQPboc() {

        // WriteTag must run first because its 9F66 and 9C entries are overwritten here, giving
        // 34800000 and 33, and 9F27 is added as 80. Calling WriteTag afterwards would restore its
        // defaults.
        WriteTag();
        Tag_Set.put("9F66", new TagLengthValue("04", "34800000", "n8"));
        Tag_Set.put("9C", new TagLengthValue("01", "33", "n2"));// 交易类型
        Tag_Set.put("9F27", new TagLengthValue("01", "80", "n2"));// cid

    }

    /**
     *  写标签
     */
    protected void WriteTag() {

        // Lengths are byte counts in two hex digits, half the value's hex length: 9F02 holds 12
        // hex digits, so its length is "06".
        Tag_Set.put("9F7A", new TagLengthValue("01", "01", "b"));//PBOC 电子现金终端支持指示器
        Tag_Set.put("9F02", new TagLengthValue("06", "000000000000", "n12"));// 9F02 授权金额（参考金额）
        Tag_Set.put("9F03", new TagLengthValue("06", "000000000000", "n12"));// 9F03 其他金额
        Tag_Set.put("5F2A", new TagLengthValue("02", "0156", "n3"));// 5F2A 交易货币代码

        /** 7. 终端交易要素 */
        Tag_Set.put("9F3C", new TagLengthValue("02", "0156", "n3"));// 9F3C 交易参考货币代码
        Tag_Set.put("9F1A", new TagLengthValue("02", "0156", "n3"));// 终端国家代码
        Tag_Set.put("9C", new TagLengthValue("01", "00", "n2"));// 交易类型
        Tag_Set.put("5F57", new TagLengthValue("01", "20", "n2"));// 账户数据

        /**
         * ****************************** 8. 随机数据
         * ******************************
         */
        Tag_Set.put("9F21", new TagLengthValue("03", "000000", "n6")); // 交易时间
        // 9A takes the current date from CommonUtils on each call, while 9F21 stays fixed at
        // "000000".
        String sDate = CommonUtils.getCurrentDate();
        Tag_Set.put("9A", new TagLengthValue("03", sDate, "n6")); // 交易日期
        Tag_Set.put("9F1B", new TagLengthValue("04", "00000000", "b"));
        // Keys such as RANDOM_PERCENT, TSI and TAC_ONLINE are settings kept in the same map;
        // getFiveFive does not emit them.
        Tag_Set.put("RANDOM_PERCENT", new TagLengthValue("02", "100", "n4"));
        Tag_Set.put("BIAS_MAXPERCENT", new TagLengthValue("02", "100", "n4"));
        Tag_Set.put("BIAS_RANDOM", new TagLengthValue("02", "1000", "n4"));
        Tag_Set.put("TRAN_DETAIL", new TagLengthValue("01", "01", "n2"));

        /**
         * ***********************9. 拒绝代码 10. 终端校验结果 11. 中止码 12. 交易状态信息 *********************
         */
        Tag_Set.put("95", new TagLengthValue("05", "0000000000", "b"));
        Tag_Set.put("TSI", new TagLengthValue("02", "0000", "b"));
        // "14" is hex for 20 bytes, matching the 40 hex digits of the value.
        Tag_Set.put("9F4E", new TagLengthValue("14", "0000000000000000000000000000000000000000", "n20"));

        /**
         * *********************** 13. 事务处理决策及防欺诈相关 *********************
         */

        Tag_Set.put("8A", new TagLengthValue("02", "00", "an2"));
        Tag_Set.put("9F35", new TagLengthValue("01", "35", "n2"));
        Tag_Set.put("9F33", new TagLengthValue("03", "2008C0", "b"));
        Tag_Set.put("9F40", new TagLengthValue("05", "8C00B05005", "b"));


        /**
         * *********************** 14. 终端基本参数 *********************
         */

        Tag_Set.put("5F36", new TagLengthValue("01", "02", "n1"));
        Tag_Set.put("9F66", new TagLengthValue("04", "74800000", "b"));
        // Each WriteTag call puts a new random 9F37, so every transaction setup gets a fresh
        // value.
        unknown();
        Tag_Set.put("9F09", new TagLengthValue("02", "0020", "b"));
        Tag_Set.put("9F34", new TagLengthValue("03", "420300", "b"));
        Tag_Set.put("9F41", new TagLengthValue("04","00000000", "var|n|4-8"));
        Tag_Set.put("DF60", new TagLengthValue("01", "00", "b"));
        Tag_Set.put("TAC_ONLINE", new TagLengthValue("05", "D8683CF800", "b"));
        Tag_Set.put("TAC_DEFAULT", new TagLengthValue("05", "D8603CA800", "b"));
        Tag_Set.put("MAN_ONLINE", new TagLengthValue("01", "00", "b"));

    }

    /**
     *  生成8位十六进制随机数写入9F37
     */
    protected void unknown() {
        Random random = new SecureRandom();
        // Math.abs leaves every int non-negative except Integer.MIN_VALUE, which prints as
        // "80000000". Either way, toHexString yields at most 8 digits.
        String mString = Integer.toHexString(Math.abs(random.nextInt()));

        int length = mString.length();
        // Shorter strings are left-padded to 8 digits: "3fa2" becomes "00003fa2".
        if (length < 8) {
            // The bound uses the length captured before padding, so the number of zeros added does
            // not shrink as the string grows.
            for (int i = 0; i < 8-length; i++) {
                mString = "0" + mString;
            }
        }
        Tag_Set.put("9F37", new TagLengthValue("04", mString, "b"));
    }

    /**
     *  55域包含的联机交易必输项
     * @return  所有的标签数据值封装成终端需要的数据格式
     */
    public String getFiveFive() {
        // Fifteen tags in fixed order, each written as tag, then length and value from Tag_Set.
        // WriteTag puts none of 9F26, 9F10, 9F36 and 82, and 9F27 comes only from WriteTagQPboc,
        // so the card's data must be in Tag_Set first for these to carry values.
        return
                "9F26" + PbocUtils.getTagLength("9F26", Tag_Set)+ PbocUtils.getTagValue("9F26", Tag_Set)
                +"9F27" + PbocUtils.getTagLength("9F27", Tag_Set)+ PbocUtils.getTagValue("9F27", Tag_Set)
                + "9F10" + PbocUtils.getTagLength("9F10", Tag_Set)+ PbocUtils.getTagValue("9F10", Tag_Set)
                + "9F37" + PbocUtils.getTagLength("9F37", Tag_Set)+ PbocUtils.getTagValue("9F37", Tag_Set)
                +"9F36"+PbocUtils.getTagLength("9F36", Tag_Set)+PbocUtils.getTagValue("9F36",Tag_Set)
                +"95"+PbocUtils.getTagLength("95", Tag_Set)+PbocUtils.getTagValue("95",Tag_Set)
                +"9A"+PbocUtils.getTagLength("9A", Tag_Set)+PbocUtils.getTagValue("9A",Tag_Set)
                +"9C"+PbocUtils.getTagLength("9C", Tag_Set)+PbocUtils.getTagValue("9C",Tag_Set)
                +"9F02"+PbocUtils.getTagLength("9F02", Tag_Set)+PbocUtils.getTagValue("9F02",Tag_Set)

                +"5F2A"+PbocUtils.getTagLength("5F2A", Tag_Set)+PbocUtils.getTagValue("5F2A",Tag_Set)
                +"82"+PbocUtils.getTagLength("82", Tag_Set)+PbocUtils.getTagValue("82",Tag_Set)
                +"9F1A"+PbocUtils.getTagLength("9F1A", Tag_Set)+PbocUtils.getTagValue("9F1A",Tag_Set)
                +"9F03"+PbocUtils.getTagLength("9F03", Tag_Set)+PbocUtils.getTagValue("9F03",Tag_Set)
                +"9F33"+PbocUtils.getTagLength("9F33", Tag_Set)+PbocUtils.getTagValue("9F33",Tag_Set)
                +"9F34"+PbocUtils.getTagLength("9F34", Tag_Set)+PbocUtils.getTagValue("9F34",Tag_Set);
    }

    /**
     * Removes seven tags that belong to a single transaction: 9F26, 9F27, 9F10, 9F36 and the
     * issuer tags 91, 71 and 72. Terminal defaults stay, but 9F27 set by WriteTagQPboc is removed
     * as well.
     */
    protected void resetTransactionMarkValue() {
        Tag_Set.remove("9F26");
        Tag_Set.remove("9F27");
        Tag_Set.remove("9F10");
        Tag_Set.remove("9F36");
        Tag_Set.remove("91");
        Tag_Set.remove("71");
        Tag_Set.remove("72");
    }

}
