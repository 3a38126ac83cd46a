/*
 * Parses BER-style TLV bytes into a map keyed by uppercase hex tag. parseTlvs reads one outer
 * object, then repeatedly copies the unread rest of its value and passes it to parseTlv. parseTlv
 * stores a single entry and returns the bytes it consumed, so the loop can advance. A repeated tag
 * overwrites the earlier entry.
 */
package Utils;

import com.symetor.pboc.TagLengthValue;

import java.util.Map;

public class TlvParser {
    public static int parseTlv(byte[] source, Map<String, TagLengthValue> dst) {
        byte[] tagBytes = getTagBytes(source);
        int length = getLength(source, tagBytes.length);
        int offset = tagBytes.length;
        // A length above 127 can only come from the two-byte length form, so both length bytes are
        // skipped.
        if (length > 127)
            offset += 2;
        else
            offset += 1;
        byte[] valueBytes = new byte[length];
        System.arraycopy(source, offset, valueBytes, 0, length);
        offset += length;

        final String sTag = HexUtils.bytesToHex(tagBytes).toUpperCase();
        final String sValue = HexUtils.bytesToHex(valueBytes).toUpperCase();
        // The length is stored as at least two uppercase hex digits: 5 gives "05" and 200 gives
        // "C8".
        String sLength = Integer.toHexString(length).toUpperCase();
        sLength = sLength.length() == 1 ? "0" + sLength : sLength;

        LogHelper.AppLog.verbose("T = " + sTag + "    L = " + sLength + "    value = " + sValue);

        dst.put(sTag, new TagLengthValue(sLength, sValue, "var"));

        // Consumed bytes equal tag plus length bytes plus value; for example tag 9F02 with length
        // 06 gives 2 + 1 + 6 = 9.
        return offset;
    }

    public static void parseTlvs(byte[] source, Map<String, TagLengthValue> dst) {
        byte[] tagBytes = getTagBytes(source);
        int length = getLength(source, tagBytes.length);
        int offset = tagBytes.length;
        if (length > 127)
            offset += 2;
        else
            offset += 1;
        byte[] valueBytes = new byte[length];
        System.arraycopy(source, offset, valueBytes, 0, length);

        LogHelper.AppLog.verbose("T = " + HexUtils.bytesToHex(tagBytes) + "    L = " + length + "    value = " + HexUtils.bytesToHex(valueBytes));

        // parse subTlvs
        int currentReaded = 0;
        int len = 0;
        int max = valueBytes.length;
        byte[] temp;
        // Each copied slice starts at index 0 for parseTlv. Nested objects inside a child value
        // are stored as raw hex and not expanded.
        while (currentReaded < max) {
            len = max - currentReaded;

            temp = new byte[len];
            System.arraycopy(valueBytes, currentReaded, temp, 0, len);

            currentReaded += parseTlv(temp, dst);
        }
    }

    private static byte[] getTagBytes(byte[] source) {
        byte[] tagBytes = new byte[2];
        // When the low five bits are all set, a second tag byte follows, as in 9F02.
        if ((0x1F & source[0]) == 0x1F) {
            System.arraycopy(source, 0, tagBytes, 0, 2);
        } else {
            tagBytes = new byte[1];
            tagBytes[0] = source[0];
        }
        return tagBytes;
    }

    private static int getLength(byte[] source, final int offset) {
        // With the high bit set, the single next byte holds the length.
        if ((source[offset] & 0x80) != 0x00) {
            return source[offset + 1] & 0xff;
        } else {
            return source[offset] & 0xff;
        }
    }
}
