/*
 * Reads EMV/PBOC application records from a card through pboc.RunScript and merges the tags it
 * finds into the tlvs map shared with the caller. parseRecordList splits tag 94 (Application File
 * Locator) into 4-byte entries. readAllRecords or readAsync then sends READ RECORD for every
 * record in each entry and hands each successful response to parseTlv, which stores every BER-TLV
 * element it walks, replacing earlier values. collectResponses and readAsync also read the
 * transaction log: its SFI comes from tag 9F4D, or is searched for from 0x0B to 0x1F.
 * storeResponses decodes those log records by the tag list in 9F4F and fills
 * TransactionCache.cardAppList.
 */
package Utils;

import com.symetor.pboc.PBOC;
import com.symetor.pboc.TagLengthValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EmvRecordReader {
    /**
     * The constructor replaces this default with the caller's map. Parsed tags therefore become
     * visible to the caller, and tags 94, 9F4D and 9F4F are read from what the caller already
     * holds.
     */
    protected Map<String, TagLengthValue> tlvs = new HashMap<>();

    /**
     * Refilled by parseRecordList at the start of readAllRecords and readAsync.
     */
    ArrayList<RecordRange> records = new ArrayList<RecordRange>();

    protected PBOC pboc = null;

    public EmvRecordReader(PBOC pboc, Map<String, TagLengthValue> tlvs) {
        this.pboc = pboc;
        this.tlvs = tlvs;
    }

    public String readAllRecords() throws Exception {
        // Each RecordRange names one SFI and an inclusive record range from first to last. Every
        // record is requested even after a failed read, because readRecord ignores responses that
        // do not end in 9000.
        records = parseRecordList();

        for (int i = 0; i < records.size(); ++i) {
            RecordRange recordRange = records.get(i);

            for (int j = recordRange.first; j <= recordRange.last; ++j) {
                readRecord(recordRange.sfi, j, recordRange.afl);
            }
        }
        // The fixed "0000" does not reflect failed record reads; only exceptions from RunScript
        // reach the caller.
        return "0000";
    }

    public void collectResponses() throws Exception {
        // Reads the transaction log only; the AFL records are not read here.
        ArrayList<String> readRecordResponses = new ArrayList<>();
        if (TransactionCache.cardAppList != null)
            TransactionCache.cardAppList.clear();

        // With no usable 9F4D, SFIs from 0x0B to 0x1F are tried in turn. A 2-byte 9F4D value (4
        // hex characters) pins the SFI to its first byte, so "0B0A" gives start = end = 0x0B. Up
        // to 10 records are read whatever the second byte says.
        int start = 0x0B, end = 0x1F;
        String sfi = PbocUtils.getTagValue("9F4D", tlvs);
        if (sfi != null && sfi.length() == 4) {
            byte[] data = HexUtils.hexStringToBytes(sfi);
            start = data[0] & 0xFF;
            end = start;
        }
        for (int i = start; i <= end; ++i) {
            // flag stays true only when record 1 of this SFI answered 9000. That SFI is then taken
            // as the log and the search stops, so records from just one SFI are collected.
            boolean flag = true;
            String execResult = buildReadCommand(i, 1);
            execResult = pboc.RunScript(execResult);
            if (execResult == null || !execResult.endsWith("9000")) {
                flag = false;
            }
            // Each successful response is added before the next record is requested, so the last
            // response is still pending when the loop ends. The check after the loop adds it only
            // if it succeeded, which happens only when record 10 was read. For example, if records
            // 1 to 3 succeed and record 4 fails, only records 1 to 3 are kept.
            for (int j = 2; execResult != null && execResult.endsWith("9000") && j <= 10; j++) {
                readRecordResponses.add(execResult);
                execResult = buildReadCommand(i, j);
                execResult = pboc.RunScript(execResult);
            }
            if (execResult != null && execResult.endsWith("9000"))
                readRecordResponses.add(execResult);
            if (flag) {
                break;
            }
        }
        // storeResponses clears and refills TransactionCache.cardAppList. If no log record was
        // read, the list stays cleared.
        if (readRecordResponses.size() > 0)
            storeResponses(readRecordResponses);
    }

    /**
     * Reads the log the same way as collectResponses, then reads the AFL records. Log decoding
     * runs on a separate thread, so TransactionCache.cardAppList may still be filling when this
     * method returns.
     */
    public String readAsync() throws Exception {
        ArrayList<String> readRecordResponses = new ArrayList<>();
        records = parseRecordList();

        if (TransactionCache.cardAppList != null)
            TransactionCache.cardAppList.clear();

        int start = 0x0B, end = 0x1F;
        String temp = PbocUtils.getTagValue("9F4D", tlvs);
        if (temp != null && temp.length() == 4) {
            byte[] data = HexUtils.hexStringToBytes(temp);
            start = data[0] & 0xFF;
            end = start;
        }
        for (int i = start; i <= end; ++i) {
            boolean flag = true;
            String execResult = buildReadCommand(i, 1);
            execResult = pboc.RunScript(execResult);
            if (execResult == null || !execResult.endsWith("9000")) {
                flag = false;
            }
            for (int j = 2; execResult != null && execResult.endsWith("9000") && j <= 10; j++) {
                readRecordResponses.add(execResult);
                execResult = buildReadCommand(i, j);
                execResult = pboc.RunScript(execResult);
            }
            if (execResult != null && execResult.endsWith("9000"))
                readRecordResponses.add(execResult);
            if (flag) {
                break;
            }
        }
        // The list is not touched on this thread after start(), so the new thread is its only user
        // from here on.
        if (readRecordResponses.size() > 0) new Thread() {
            @Override
            public void run() {
                storeResponses(readRecordResponses);
            }
        }.start();

        for (int i = 0; i < records.size(); ++i) {
            RecordRange recordRange = records.get(i);

            for (int j = recordRange.first; j <= recordRange.last; ++j) {
                readRecord(recordRange.sfi, j, recordRange.afl);
            }
        }
        return "0000";
    }

    /**
     * Tag 9F4F describes the log format: tags and lengths, with no values, which every log record
     * follows in order. If that list is absent or empty, nothing is added to cardAppList.
     */
    private void storeResponses(ArrayList<String> readRecordResponses) {
        ArrayList<Tlv.TagInfo> tagInfoList1 = null;
        tagInfoList1 = Tlv.TagInfo.parseList(HexUtils.hexStringToBytes(PbocUtils.getTagValue(
                "9F4F",
                tlvs)));
        if (tagInfoList1 == null || tagInfoList1.isEmpty())
            return;
        ArrayList<String> ret = new ArrayList<String>(readRecordResponses.size());
        if (TransactionCache.cardAppList == null) {
            TransactionCache.cardAppList = new ArrayList<>();
        }
        // Cleared again so the list holds only this log's entries. formatRecord appends one entry
        // per record it decodes.
        TransactionCache.cardAppList.clear();
        for (String rsp : readRecordResponses) {
            String item = formatRecord(tagInfoList1, HexUtils.hexStringToBytes(rsp));

            if (item != null) {
                ret.add(item);
            }
        }

        if (!ret.isEmpty()) {
            String[] arr = ret.toArray(new String[ret.size()]);
            ArrayList<String> items = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                items.add(arr[i]);
            }
        }
    }

    /**
     * The running sum of format lengths is used as the byte offset into the record. With a format
     * of 9A 03, 9F21 03, 9F02 06, the amount starts at offset 6. Only date, time, type and amount
     * are decoded, as BCD integers; other tags are skipped by their length. Any exception logs a
     * stack trace and returns null, adding no record.
     */
    private static String formatRecord(ArrayList<Tlv.TagInfo> tagInfoList1, byte[] rsp) {
        try {
            int offset = 0;
            // -1 marks a date, time or type that the format does not contain; an absent amount
            // counts as 0.
            int transactionType = -1, transactionDate = -1, transactionTime = -1, transactionAmount = 0;
            for (Tlv.TagInfo tagInfo : tagInfoList1) {
                int length = tagInfo.getLength();
                switch (tagInfo.tag.getId()) {
                    case 0x9F21:
                        transactionTime = ByteUtil.bcdToInt(rsp, offset, length);
                        break;

                    case 0x9A:
                        transactionDate = ByteUtil.bcdToInt(rsp, offset, length);
                        break;

                    case 0x9C:
                        transactionType = ByteUtil.bcdToInt(rsp, offset, length);
                        break;

                    case 0x9F02:
                        transactionAmount = ByteUtil.bcdToInt(rsp, offset, length);
                        break;
                }

                offset += length;
            }
            String transactionTypeString;
            // Maps the BCD transaction type to a display label. Only 0x1E and 0x28 get non-empty
            // labels here, and every other type, including the default case, gets an empty string.
            switch (transactionType) {
                case 0x00:
                    transactionTypeString = "";
                    break;
                case 0x01:
                    transactionTypeString = "";
                    break;
                case 0x14:
                    transactionTypeString = "";
                    break;
                case 0x15:
                    transactionTypeString = "";
                    break;
                case 0x1E:
                    transactionTypeString = "\u53ef\u7528\u91d1\u989d\u67e5\u8be2";
                    break;
                case 0x1F:
                    transactionTypeString = "";
                    break;
                case 0x21:
                    transactionTypeString = "";
                    break;
                case 0x28:
                    transactionTypeString = "\u6301\u5361\u4eba\u8d26\u6237\u8f6c\u8d26";
                    break;
                case 0x3C:
                    transactionTypeString = "";
                    break;
                case 0x3E:
                    transactionTypeString = "";
                    break;
                case 0x3F:
                    transactionTypeString = "";
                    break;
                default:
                    transactionTypeString = "";
                    break;
            }
            String strtransactionDate, strtransactionTime;
            // The date is YYMMDD read as an integer. It is split with /10000, /100 and %100 and
            // printed as "20YY.MM.DD", while zero or an absent date prints as stars.
            if (transactionDate <= 0) strtransactionDate = "****.**.**";
            else {
                strtransactionDate = String.format("20%02d.%02d.%02d", transactionDate / 10000 % 100,
                        transactionDate / 100 % 100, transactionDate % 100);
            }
            // The time is HHMMSS and seconds are dropped, so 143025 gives "14:30".
            if (transactionTime <= 0) strtransactionTime = "**:**";
            else {
                strtransactionTime = String.format("%02d:%02d", transactionTime / 10000 % 100,
                        transactionTime / 100 % 100);
            }
            StringBuilder sb = new StringBuilder();
            if (transactionTypeString.equals("") && transactionAmount == 0) {
                transactionTypeString = "";
            }
            sb.append(String.format("", strtransactionDate, strtransactionTime,
                    transactionTypeString, ((float) transactionAmount) / 100));
            // The amount is in minor units and divided by 100, so 1250 becomes 12.5 before
            // formatAmount. cardAppList must be non-null here, which storeResponses ensures before
            // calling.
            TransactionRecord record = new TransactionRecord(strtransactionDate + " " + strtransactionTime, transactionTypeString, CommonUtils.formatAmount(((float) transactionAmount) / 100 + "") + "");
            TransactionCache.cardAppList.add(record);
            LogHelper.AppLog.info(sb.toString());
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Tag 94 holds 4-byte entries of 8 hex characters each. If its length is not a multiple of 8,
     * substring throws on the last entry.
     */
    private ArrayList<RecordRange> parseRecordList() {
        ArrayList<RecordRange> al = new ArrayList<RecordRange>();

        String temp = PbocUtils.getTagValue("94", tlvs);

        for (int index = 0; index < temp.length(); ) {
            RecordRange recordRange = new RecordRange();

            recordRange.parse(temp.substring(index, index + 8));
            al.add(recordRange);
            index += 8;
        }

        return al;
    }

    /**
     * A response whose status is not 9000 is ignored, and a parse exception is printed and
     * swallowed, so the remaining records are still read.
     */
    public void readRecord(int sfi, int index, String afl) throws Exception {
        LogHelper.AppLog.info("" + sfi + ",index=" + index);
        String execResult = buildReadCommand(sfi, index);

        execResult = pboc.RunScript(execResult);
        if (execResult != null && execResult.endsWith("9000")) {
            try {
                parseTlv(execResult, sfi, index, afl);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds READ RECORD as CLA 00, INS B2, P1 = record number, P2 = SFI shifted left by 3 with
     * 0x04 set (P1 is a record number), and Le 00. For example, sfi 1 and index 2 give
     * "00B2020C00".
     */
    public static String buildReadCommand(int sfi, int index) {
        String ret = "00B2" + String.format("%02X", index);
        ret += String.format("%02X", (sfi << 3) | 0x04);
        ret += "00";
        return ret;
    }

    /**
     * Reads the AFL entry's bytes: SFI, first record, and the count of records used for offline
     * data authentication. A record is marked for saving when index < first + count, so first 1
     * with count 2 saves records 1 and 2. afl needs at least 8 hex characters.
     */
    private boolean isRecordEnabled(int sfi, int index, String afl) {
        int start = Integer.valueOf(afl.substring(0, 2), 16);
        int first = Integer.valueOf(afl.substring(2, 4), 16);
        int count = Integer.valueOf(afl.substring(6, 8), 16);

        if (count == 0 || index >= (first + count))
            return false;

        return true;
    }

    /**
     * Walks the hex response one byte (two characters) at a time and stops 4 characters before the
     * end, so the status word is not parsed. A tag is one byte unless its low five bits are all
     * set, in which case it has two. A length is one byte unless bit 7 is set, in which case its
     * low seven bits count the length bytes that follow. For records chosen by isRecordEnabled,
     * the raw tag, length and value text is also concatenated into sb. The method returns 0
     * whenever it finishes.
     */
    public int parseTlv(String value, int sfi, int index, String afl) {
        int end = value.length() - 4;
        int harmony = 0x1F, and = 0x7F, bit = 7;
        boolean isSave = isRecordEnabled(sfi, index, afl);
        String sb = "";

        for (int i = 0, j; i < end; ) {
            // The i += 2 inside the call moves i past the first tag byte, which is also kept in j.
            // 0x9F & 0x1F equals 0x1F, so 9F36 is read as a two-byte tag, while 0x5A gives 0x1A
            // and stays one byte.
            if (((j = Integer.valueOf(value.substring(i, i += 2), 16)) & harmony) != harmony) {
                String tag = value.substring(i - 2, i).toUpperCase();
                String length = value.substring(i, i += 2);

                if (((Integer.valueOf(length, 16) >> bit) & 0x01) == 0) {
                    // Short form: the length byte itself is the value size in bytes, so length
                    // "08" means the value is the next 16 hex characters.
                    int j_1 = (Integer.valueOf(value.substring(i - 2, i), 16) * 2) + i;
                    String strValue = value.substring(i, j_1);
                    // tag 70 is a record template: continue parsing inside it
                    if (tag.equals("70")) {
                        continue;
                    }
                    String type = PbocUtils.getDataType2(tag);
                    tlvs.put(tag, new TagLengthValue(length, strValue, type));
                    LogHelper.AppLog.info(
                            "parse readcord tag=[" + tag + "]     length=[" + length + "]       value=[" + strValue + "]");
                    if (isSave)
                        sb += tag + length + strValue;
                    i = j_1;
                } else {
                    // Long form: length byte 0x81 means 0x81 & 0x7F = 1 more length byte follows,
                    // so the next 2 hex characters hold the real length. len is the index where
                    // the value starts.
                    int len = (Integer.valueOf(length, 16) & and) * 2 + i;
                    String lenstr = value.substring(i, len);

                    int j_1 = (Integer.valueOf(lenstr, 16) * 2) + len;
                    String strValue = value.substring(len, j_1);
                    // Same template handling for a long length: i skips only the length bytes, not
                    // the value, so the inner tags come next.
                    if (tag.equals("70")) {
                        i = len;
                        continue;
                    }
                    String type = PbocUtils.getDataType2(tag);
                    tlvs.put(tag, new TagLengthValue(lenstr, strValue, type));
                    LogHelper.AppLog.info(
                            "parse readcord tag=[" + tag + "]     length=[" + lenstr + "]       value=[" + strValue + "]");
                    if (isSave)
                        sb += tag + lenstr + strValue;
                    i = j_1;
                }
            } else {
                // Two-byte tag: the substring starts at the first byte, takes both bytes and moves
                // i past the second. Tag 70 cannot occur here, because 0x70 & 0x1F is not 0x1F.
                String tag = value.substring(i - 2, i += 2).toUpperCase();
                String length = value.substring(i, i += 2);

                if (((Integer.valueOf(length, 16) >> bit) & 0x01) == 0) {
                    int j_1 = (Integer.valueOf(value.substring(i - 2, i), 16) * 2) + i;
                    String strValue = value.substring(i, j_1);
                    String type = PbocUtils.getDataType2(tag);
                    tlvs.put(tag, new TagLengthValue(length, strValue, type));
                    LogHelper.AppLog.info(
                            "parse readcord tag=[" + tag + "]     length=[" + length + "]       value=[" + strValue + "]");
                    if (isSave)
                        sb += tag + length + strValue;
                    i = j_1;
                } else {
                    int len = (Integer.valueOf(length, 16) & and) * 2 + i;
                    String lenstr = value.substring(i, len);

                    int j_1 = (Integer.valueOf(lenstr, 16) * 2) + len;
                    String strValue = value.substring(len, j_1);
                    String type = PbocUtils.getDataType2(tag);
                    tlvs.put(tag, new TagLengthValue(lenstr, strValue, type));
                    LogHelper.AppLog.info(
                            "parse readcord tag=[" + tag + "]     length=[" + lenstr + "]       value=[" + strValue + "]");
                    if (isSave)
                        sb += tag + lenstr + strValue;
                    i = j_1;
                }
            }
        }
        // Saved under a fixed key only when an enabled record produced data. A later record
        // replaces the stored text rather than adding to it.
        if (!sb.equals("")) {
            tlvs.put("", new TagLengthValue("", sb, ""));
        }
        return 0;
    }
}
