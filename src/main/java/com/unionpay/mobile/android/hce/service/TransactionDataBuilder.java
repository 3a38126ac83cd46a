/*
 * Builds the EMV data of an online transaction in three steps run against PBOCApp.
 * buildTransactionJson first copies terminal values from UnionTagInfo into the fields. It then
 * sends a SELECT, reads the PDOL (tag 9F38) from the answer, fills the PDOL from those fields in
 * buildPdolData, and sends the GPO command. Tags from the GPO reply are stored in further fields,
 * logged as a tag-length-value string, and returned as JSON keyed by tag. All these steps share
 * the fields, so concurrent calls on one instance would mix their values.
 */
package com.unionpay.mobile.android.hce.service;

import Utils.LogHelper.AppLog;
import Utils.HexUtils;

import android.content.Context;

import cn.com.infosec.netsign.crypto.util.RadomNumber;

import com.symetor.hce.PBOCHCE.bean.TLVObject;
import com.symetor.hce.PBOCHCE.bean.UnionTagInfo;
import com.symetor.hce.PBOCHCE.trade.PBOCApp;
import com.symetor.hce.PBOCHCE.util.DecodeTLVUtil;
import com.symetor.hce.PBOCHCE.util.DecodeTagUtil;
import com.symetor.hce.PBOCHCE.util.HandleData;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionDataBuilder {


    private byte[] terminalTransactionQualifiers; // 9F66
    private byte[] aip; // 82
    private byte[] atc; // 9F36
    private byte[] cryptogram; // （ARQC）
    private byte[] issuerAppData; // （TAG  9F10
    private byte[] panSequence; // （TAG  5F34
    private byte[] transactionDate; // （TAG  9A
    private byte[] transactionTime; // （TAG  9F21
    private byte[] unpredictableNumber; // （TAG  9F37
    /**
     * These defaults only matter until buildTransactionJson runs, which overwrites tvr,
     * transactionType, both amounts, the country code and the currency code from UnionTagInfo.
     */
    private byte[] tvr =new byte[]{(byte) 0x80, 0, 0, 0, 0}; // 95
    private byte[] transactionType=new byte[]{0x08}; //（TAG_9C

    private String track2; // 57


    private byte[] amountAuthorized =new byte[6]; // 9F02
    private byte[] amountOther=new byte[6]; // 9F03
    private byte[] terminalCountryCode=new byte[]{0x01,0x56}; // 9F1A
    private byte[] currencyCode=new byte[]{0x01,0x56}; // 5F2A
    /**
     * terminalCapabilities, cid and lastOnlineAtc are never reassigned, so these fixed values
     * always reach the output.
     */
    private byte[] terminalCapabilities = new byte[]{0x20,(byte) 0xA1,0}; // 9F33

    private byte[] cid=new byte[]{(byte) 0x80}; // (cryptogram  9F27
    private byte[] lastOnlineAtc= new byte[]{0,0x44}; // 9F13

    public TransactionDataBuilder() {
        // This default is replaced by tag 9F66 from UnionTagInfo at the start of every
        // buildTransactionJson call.
        terminalTransactionQualifiers = new byte[]{0x24, (byte) 0x80, 0x00, 0x00};
    }


    /**
     * Returns JSON mapping tag names to uppercase hex values. It throws in five cases: the AID is
     * shorter than 5 bytes, the SELECT reply lacks 9F38, the PDOL decodes empty, a PDOL length
     * disagrees with a stored value, or the GPO reply is two bytes or fewer.
     */
    public String buildTransactionJson(String aid, UnionTagInfo tagInfo, Context context) throws Exception {
        //外部银联传入的TAG元素
        terminalTransactionQualifiers= HexUtils.hexStringToBytes(tagInfo.tag_9F66);
        amountAuthorized=HexUtils.hexStringToBytes(tagInfo.tag_9F02);
        amountOther=HexUtils.hexStringToBytes(tagInfo.tag_9F03);
        terminalCountryCode=HexUtils.hexStringToBytes(tagInfo.tag_9F1A);
        tvr=HexUtils.hexStringToBytes(tagInfo.tag_95);
        currencyCode=HexUtils.hexStringToBytes(tagInfo.tag_5F2A);
        transactionDate=HexUtils.hexStringToBytes(tagInfo.tag_9A);
        transactionType=HexUtils.hexStringToBytes(tagInfo.tag_9C);
        unpredictableNumber=HexUtils.hexStringToBytes(tagInfo.tag_9F37);

        // HHmmss part of the yyyyMMddHHmmss bytes
        transactionTime = new byte[3];
        byte[] allTime ;
        allTime = currentTimeBytes();
        // The 14-digit date string packs into 7 bytes of two digits each, so offset 4 skips the
        // year, month and day bytes and copies hour, minute and second.
        System.arraycopy(allTime, 4, transactionTime, 0,transactionTime.length);

        PBOCApp pboc = new PBOCApp();
        // tradeType and isOnline are static fields of PBOCApp, so setting them affects every user
        // of PBOCApp, not only this call.
        PBOCApp.tradeType="HCE";

        byte[] aid_select=pboc.getAIDbyToken(aid,false,context);
        if (aid_select == null || aid_select.length < 5) {
            throw new Exception("当前获取的AID异常");
        }

        //第一步，获取GPO所需参数
        byte[] select_gpo = buildGpoApdu(aid_select);
        // The SELECT reply must carry the PDOL. getPdol_9F38 returns that TLV, and the tag check
        // rejects anything else.
        byte[] retData = pboc.processCommandApdu2(aid, select_gpo,false,context);
        TLVObject object = DecodeTagUtil.getPdol_9F38(retData);
        String tag9F38 = object.getTag();
        if (!tag9F38.equalsIgnoreCase("9f38")) {
            throw new Exception("没有获取到PDOL(9f38)的数据");
        }
        byte[] tlvList = object.getData();
        // The PDOL lists tags with lengths but no values, so decodeTLData yields only what the
        // terminal must supply.
        List<TLVObject> tlvObjects = DecodeTLVUtil.decodeTLData(tlvList);
        if (tlvObjects == null || tlvObjects.size() == 0) {
            throw new Exception("解析出的PDOL的TagList为空或长度为0");
        }

        byte[] gpo = buildGpoCommand(tlvObjects);
        //第二步执行GPO指令
        PBOCApp.isOnline=true;
        retData = pboc.processCommandApdu2(aid, gpo,false,context);
        // A reply of two bytes or fewer can hold at most a status word and no data, so it is
        // treated as failure.
        if (retData.length <= 2) {
            throw new Exception("GPO指令执行错误");
        }
        //第三步解析GPO数据
        TLVObject object1 = DecodeTLVUtil.decodeTLVData(retData).get(0);
        List<TLVObject> list = DecodeTLVUtil.decodeTLVData(object1.getData());
        for (TLVObject tlvObject : list) {
            String tag = tlvObject.getTag();
            // Tags are matched in upper case, and unlisted tags are ignored. A listed tag missing
            // from the reply leaves its field null, or at the value from an earlier call on this
            // instance. Track 2 is kept as a hex string rather than as bytes.
            switch (tag.toUpperCase()) {
                case "82":  aip = tlvObject.getData(); break;
                case "9F36": atc = tlvObject.getData();  break;
                case "57":track2= HexUtils.bytesToHexUpper(tlvObject.getData());  break;
                case "9F10": issuerAppData = tlvObject.getData();  break;
                case "9F26": cryptogram = tlvObject.getData();  break;
                case "5F34": panSequence = tlvObject.getData();  break;
                default:
                    break;
            }

        }
        AppLog.info("线上交易55域数据"+concatTagLenValue());
        // A HashMap gives the JSON no fixed key order. The logged string comes from
        // collectOnlineFields instead, which keeps a fixed order.
        Map<String, String> map = new HashMap<>();
        map.put("82", HexUtils.bytesToHexUpper(aip));
        map.put("9F36", HexUtils.bytesToHexUpper(atc));
        map.put("57", track2);
        map.put("9F10", HexUtils.bytesToHexUpper(issuerAppData));
        map.put("9F26", HexUtils.bytesToHexUpper(cryptogram));
        map.put("9F27", HexUtils.bytesToHexUpper(cid));
        map.put("9F10", HexUtils.bytesToHexUpper(issuerAppData));

        map.put("5F34", HexUtils.bytesToHexUpper(panSequence));
        map.put("9F37",HexUtils.bytesToHexUpper( unpredictableNumber));

        map.put("95",HexUtils.bytesToHexUpper( tvr));
        map.put("9A",HexUtils.bytesToHexUpper(transactionDate));
        map.put("9C",HexUtils.bytesToHexUpper( transactionType));

        map.put("9F02",HexUtils.bytesToHexUpper( amountAuthorized));

        map.put("5F2A", HexUtils.bytesToHexUpper(currencyCode));
        map.put("9F1A", HexUtils.bytesToHexUpper(terminalCountryCode));
        map.put("9F03", HexUtils.bytesToHexUpper(amountOther));
        map.put("9F33", HexUtils.bytesToHexUpper(terminalCapabilities));
        return  new Gson().toJson(map);
    }

    private byte[] generateRandomBytes() {
        String uuid = RadomNumber.getRandom();
        if (uuid.length() > 8)
            uuid=uuid.substring(0,8);
        byte[] allBytes = new byte[uuid.length()/2];
        for (int i = 0; i < allBytes.length; i++)
            allBytes[i] = (byte) Integer.parseInt(uuid.substring(i*2, i*2+2), 16);
        return allBytes;
    }


    private byte[] currentTimeBytes() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String dateString = Integer.toString(year) + twoDigits(month) + twoDigits(day) + twoDigits(hour)
                + twoDigits(minute) + twoDigits(second);

        return HexUtils.hexStringToBytes(dateString);
    }

    private static String twoDigits(int s) {
        if (s >= 10) {
            return String.valueOf(s);
        }
        return "0" + String.valueOf(s);
    }


    /**
     * Builds an ISO 7816 SELECT by name: 00 A4 04 00, then an Lc byte equal to the AID length,
     * then the AID itself, with no Le byte. A 7-byte AID gives a 12-byte command.
     */
    private byte[] buildGpoApdu(byte[] aid) {
        byte[] first = new byte[]{0x00, (byte) 0xA4, 0x04, 0x00};

        byte[] gpoCommand = new byte[first.length + aid.length + 1];
        System.arraycopy(first, 0, gpoCommand, 0, first.length);

        gpoCommand[4] = (byte) aid.length;
        System.arraycopy(aid, 0, gpoCommand, 5, aid.length);

        return gpoCommand;
    }


    /**
     * Wraps the PDOL data in a GPO command: 80 A8 00 00, Lc, then tag 83 and its length. Lc adds 2
     * for tag 83 and its length byte, so 33 bytes of PDOL data give Lc 0x23 and a 40-byte command.
     */
    private byte[] buildGpoCommand(List<TLVObject> list) throws Exception {
        byte[] pdolData = buildPdolData(list);
        byte[] tagData = new byte[] { (byte) 0x80, (byte) 0xA8, 0x00, 0x00, (byte) (pdolData.length + 2), (byte) 0x83, (byte) pdolData.length };
        byte[] gpoApduData = new byte[tagData.length + pdolData.length];
        System.arraycopy(tagData, 0, gpoApduData, 0, tagData.length);
        System.arraycopy(pdolData, 0, gpoApduData, tagData.length, pdolData.length);

        return gpoApduData;
    }


    /**
     * Concatenates, in PDOL order, the stored value for each requested tag, and throws if a
     * value's length differs from the requested one. Tags are compared as short values of their
     * bytes. The two-byte tag 9F66 becomes -24730, and a one-byte tag such as 95 appears as its
     * sign-extended byte, -107.
     */
    private byte[] buildPdolData(List<TLVObject> list) throws Exception {
        // This scratch buffer holds 256 bytes, so PDOL lengths summing beyond that throw an index
        // exception. The copy at the end trims the result to the byteTo bytes actually written.
        byte[] bArr = new byte[256];
        int byteTo = 0;
        for (int i = 0; i < list.size(); i++) {
            TLVObject tlvObject = (TLVObject) list.get(i);
            String tag = tlvObject.getTag();
            int length = tlvObject.getLength();
            switch (HandleData.byteToShort(HexUtils.hexStringToBytes(tag))) {
                case -24730: // (short) 0x9f66,
                    if (this.terminalTransactionQualifiers.length != length) {
                        throw new Exception("终端性能数据长度不符合规范");
                    }
                    System.arraycopy(this.terminalTransactionQualifiers, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -24806: //(short) 0x9f1a,
                    if (this.terminalCountryCode.length != length) {
                        throw new Exception("终端国家代码数据长度不符合规范");
                    }
                    System.arraycopy(this.terminalCountryCode, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -107: //(short) 0x95,
                    if (this.tvr.length != length) {
                        throw new Exception("终端验证结果数据长度不符合规范");
                    }
                    System.arraycopy(this.tvr, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -24799:// (short) 0x9f21,
                    if (this.transactionTime.length != length) {
                        throw new Exception("交易时间数据长度不符合规范");
                    }
                    System.arraycopy(this.transactionTime, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case 24362://(short) 0x5f2a,
                    if (this.currencyCode.length != length) {
                        throw new Exception("交易货币代码数据长度不符合规范");
                    }
                    System.arraycopy(this.currencyCode, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -102: //(short) 0x9a,
                    if (this.transactionDate.length != length) {
                        throw new Exception("交易日期数据长度不符合规范");
                    }
                    System.arraycopy(this.transactionDate, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -100://(short) 0x9c,
                    if (this.transactionType.length != length) {
                        throw new Exception("交易类型数据长度不符合规范");
                    }
                    System.arraycopy(this.transactionType, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -24777: //(short) 0x9f37,
                    if (this.unpredictableNumber.length != length) {
                        throw new Exception("不可预知数数据长度不符合规范");
                    }
                    System.arraycopy(this.unpredictableNumber, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -24830: //(short) 0x9f02,
                    if (this.amountAuthorized.length != length) {
                        throw new Exception("授权金额数据长度不符合规范");
                    }
                    System.arraycopy(this.amountAuthorized, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                case -24829: //(short) 0x9f03,
                    if (this.amountOther.length != length) {
                        throw new Exception("其他金额数据长度不符合规范");
                    }
                    System.arraycopy(this.amountOther, 0, bArr, byteTo, length);
                    byteTo += length;
                    break;
                default:
                    // A tag with no stored value is answered with zero bytes of the requested
                    // length, which keeps later values at the offsets the PDOL implies.
                    byte[] arrayOfByte1=new byte[length];
                    System.arraycopy(arrayOfByte1, 0, bArr, byteTo, length);
                    byteTo += length;

                    break;
            }
        }
        byte[] bArr2 = new byte[byteTo];
        System.arraycopy(bArr, 0, bArr2, 0, byteTo);
        return bArr2;
    }

    /**
     * Holds the JSON's tags minus 57 and 5F34, plus 9F13. The LinkedHashMap keeps insertion order
     * for the logged string.
     */
    private LinkedHashMap<String, String> collectOnlineFields() {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();

        map.put("82", HexUtils.bytesToHexUpper(aip));

            map.put("9F26", HexUtils.bytesToHexUpper(cryptogram));

            map.put("9F10", HexUtils.bytesToHexUpper(issuerAppData));

        map.put("9F36", HexUtils.bytesToHexUpper(atc));


        map.put("9A", HexUtils.bytesToHexUpper(transactionDate));

        map.put("95", HexUtils.bytesToHexUpper(tvr));


        map.put("9C", HexUtils.bytesToHexUpper(transactionType));

        map.put("9F02", HexUtils.bytesToHexUpper(amountAuthorized));

        map.put("9F03", HexUtils.bytesToHexUpper(amountOther));

        map.put("9F1A", HexUtils.bytesToHexUpper(terminalCountryCode));

        map.put("5F2A", HexUtils.bytesToHexUpper(currencyCode));
        map.put("9F33", HexUtils.bytesToHexUpper(terminalCapabilities));

        map.put("9F27", HexUtils.bytesToHexUpper(cid));
        map.put("9F13", HexUtils.bytesToHexUpper(lastOnlineAtc));
        map.put("9F37", HexUtils.bytesToHexUpper(unpredictableNumber));
        return map;
    }

    /**
     * Emits tag, a one-byte hex length, then the value, for each entry in map order. For example,
     * 9F36 with value "0012" becomes "9F36020012".
     */
    private String concatTagLenValue() {
        LinkedHashMap<String, String> map = collectOnlineFields();
        Iterator<String> it = map.keySet().iterator();
        String tag;
        String len;
        StringBuffer buffer = new StringBuffer();
        String val;//域信息
        while (it.hasNext()) {
            tag = it.next();
            val = map.get(tag);
            len = lengthHex(val);

            buffer.append(tag).append(len).append(val);
        }
        return buffer.toString();
    }


    /**
     * The byte count is half the number of hex characters, padded to two digits. For example, 10
     * characters give 5, written "05". Values up to 255 bytes give exactly two digits.
     */
    private String lengthHex(String data) {
        String lenStr = Integer.toHexString(data.length() / 2);
        if (lenStr.length() < 2) {
            lenStr = "0" + lenStr;
        }
        return lenStr;
    }


}
