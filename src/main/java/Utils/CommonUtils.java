/*
 * Static helpers for card numbers, money amounts, Intent extras and six-digit dates. The amount
 * helpers convert among display form with commas, cents as a long, twelve-digit zero-padded cents,
 * and eight-digit hex, and some build on others: toPaddedAmount uses formatAmount, and hexToAmount
 * uses formatCentsAsAmount. The date helpers share one SharedPreferences file and key through
 * AppConfig.appContext, so that context must be set before any of them runs. getBeijingDate reads
 * the stored date, and only when it finds the "000000" sentinel does it try a network date and
 * then the local clock.
 */
package Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.symetor.bean.CardInfo;

import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CommonUtils {

    /**
     * Returns true only for a String whose text is empty; null and every non-String argument give
     * false, because instanceof is false for null.
     */
    public static boolean isEmptyString(Object value) {
        if (value instanceof String) {
            return value == null || "".equals(value.toString());
        }
        return false;
    }

    /**
     * The -1 default survives only when the activity has no extras bundle (getExtras gives null
     * and the exception is swallowed); a bundle that lacks the key yields Bundle's own default of
     * 0.
     */
    public static int getIntExtra(Activity activity, String key) {
        int result = -1;
        try {
            Bundle extras = activity.getIntent().getExtras();
            result = extras.getInt(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Gives 0.0 both when the extras bundle is absent and, through Bundle.getDouble's default,
     * when the key is missing.
     */
    public static Double getDoubleExtra(Activity activity, String key) {
        Double result = 0.0;
        try {
            Bundle extras = activity.getIntent().getExtras();
            result = extras.getDouble(key);
        } catch (Exception e) {
        }
        return result;
    }
    /**
     * The empty string is returned only when the extras bundle is absent; a bundle without the key
     * returns null from getString.
     */
    public static String getStringExtra(Activity activity, String key) {
        String result = "" ;
        try {
            Bundle extras = activity.getIntent().getExtras();
            result = extras.getString(key);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Strips every space, then puts one space before each fourth character. For example "62220212
     * 3456789" becomes "622202123456789" and then "6222 0212 3456 789". Null or empty input is
     * returned unchanged.
     */
    public static String groupByFour(String cardnoOld) {
        String originalVal = null;
        if (cardnoOld == null || "".equals(cardnoOld)) {
            return cardnoOld;
        } else {
            originalVal = cardnoOld.replace(" ", "");
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < originalVal.length(); i++) {
            // The i != 0 test keeps the result from starting with a space.
            if (i % 4 == 0 && i != 0) {
                sb.append(" ");
            }
            sb.append(originalVal.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Same grouping loop as groupByFour, but the spaces are first filtered by removeGroupSpaces
     * instead of all being removed.
     */
    public static String regroupByFour(String cardnoOld) {
        String strNew = null;
        if (cardnoOld == null || "".equals(cardnoOld)) {
            return cardnoOld;
        } else {
            strNew = removeGroupSpaces(cardnoOld);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < strNew.length(); i++) {
            if (i % 4 == 0 && i != 0) {
                sb.append(" ");
            }
            sb.append(strNew.charAt(i));
        }
        return sb.toString();
    }

    /**
     * Copies every non-space character; a space is copied only when its index minus the index of
     * the last space in s equals 4.
     */
    private static String removeGroupSpaces(String s) {
        StringBuilder ret = new StringBuilder();
        int numLastSpace = s.lastIndexOf(" ");
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) != ' ') {
                ret.append(s.charAt(i));
            } else {
                final int currentAsterisk = i - numLastSpace;
                if (currentAsterisk == 4) {
                    ret.append(s.charAt(i));
                }
            }
        }
        return ret.toString();
    }

    /**
     * Formats an amount with thousands commas and exactly two decimals. For example "1234567.5"
     * has integer part "1234567", which becomes "1,234,567"; the dot plus one digit gives
     * lengthDiff 2, so ".50" is appended and the result is "1,234,567.50". Null or empty input is
     * returned unchanged.
     */
    public static String formatAmount(String strOld) {
        String strNew = null;
        if (strOld == null || "".equals(strOld)) {
            return strOld;
        }
        // Only one leading zero is removed, and only from strings longer than three characters:
        // "023.00" becomes "23.00", while "0012.00" becomes "012.00".
        if (".00".equals(strOld)) {
            strOld = "0.00";
        } else if (strOld.length() > 3 && (strOld.charAt(0) == '0') && (strOld.charAt(1) <= '9')
                && (strOld.charAt(1) > '0')) {   // 删除无效的数字如：023.00;094.00
            strOld = strOld.substring(1);
        } else if (strOld.length() > 3 && (strOld.charAt(0) == '0') && (strOld.charAt(1) == '0')) {
            strOld = strOld.substring(1);
        }
        // Removes spaces, ASCII commas and full-width commas, so an amount that is already
        // formatted can be formatted again.
        strNew = strOld.replaceAll(" |,|，", "");
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int endPlace;
        // endPlace marks where the integer digits end; when there is no dot, the whole string is
        // the integer part.
        int dotIndex = strNew.indexOf(".");
        if (dotIndex == -1) {
            endPlace = strNew.length();
        } else {
            endPlace = dotIndex;
        }
        // Walks the integer digits from right to left, prepending each one; after every third
        // digit a comma is prepended first, so "1234" becomes "1,234".
        for (int index = endPlace - 1; index >= 0; index--) {
            if (i % 3 == 0 && i != 0) {
                sb.insert(0, ",");
            }
            i++;
            sb.insert(0, strNew.charAt(index));
        }
        // lengthDiff counts the dot plus the fraction digits. A value of 1 means a bare trailing
        // dot ("5." gives "5.00"), 2 means one digit padded with a zero, 3 keeps both digits, and
        // anything longer is cut to two digits without rounding ("1.239" gives "1.23").
        if (endPlace == strNew.length()) {
            sb.append(".00");
        } else {
            final int lengthDiff = strNew.length() - endPlace;
            switch (lengthDiff) {
                case 1:
                    sb.append(".00");
                    break;
                case 2:
                    sb.append(".");
                    sb.append(strNew.substring(dotIndex + 1));
                    sb.append("0");
                    break;
                case 3:
                    sb.append(".");
                    sb.append(strNew.substring(dotIndex + 1));
                    break;
                default:
                    sb.append(".");
                    sb.append(strNew.substring(dotIndex + 1, dotIndex + 3));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * Produces twelve-digit zero-padded cents: "1,234.5" goes through formatAmount to "1,234.50",
     * then to "123450", then to "000000123450". A result longer than twelve digits gets no padding
     * and is not cut.
     */
    public static String toPaddedAmount(String amount) {
        String intermedia = formatAmount(amount);
        intermedia = intermedia.replaceAll("\\.", "");
        intermedia = intermedia.replaceAll(",", "");
        StringBuilder sb = new StringBuilder();
        int paddingLength = 12 - intermedia.length();
        for (int i = 0; i < paddingLength; i++) {
            sb.append("0");
        }
        sb.append(intermedia);
        return sb.toString();
    }


    public static void main(String[] args) {
    }

    /**
     * Big-endian: buf[0] holds the most significant byte, so 0x01020304 gives {1, 2, 3, 4}. This
     * is the inverse of CryptoUtils.bytesToInt for four bytes.
     */
    public static byte[] intToBytes(int s) {
        byte[] buf = new byte[4];
        for (int i = 0; i < 4; i++) {
            buf[3 - i] = (byte) ((s >> (8 * i)) & 0xff);
        }
        return buf;
    }


    /**
     * Uses the device clock; the result is six digits, two each for year, month and day.
     */
    public static String getCurrentDate() {
        Date d = new Date();
        DateFormat format = new SimpleDateFormat("yyMMdd");

        return  format.format(d);
    }


    /**
     * Stores the local-clock date under the "BeiJingTime" key so that later getBeijingDate calls
     * return it without going to the network; commit() writes synchronously.
     */
    public static String saveLocalDate() {
        String currentDate = getCurrentDate();
        SharedPreferences setting = AppConfig.appContext.getSharedPreferences("BeiJingTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = setting.edit();
        mEditor.putString("BeiJingTime", currentDate);
        mEditor.commit();
        LogHelper.AppLog.debug("获取时间为： " + currentDate);
        return currentDate;
    }

    /**
     * Reads the date from the HTTP Date response header (conn.getDate()), with five-second connect
     * and read timeouts. Any failure is logged and gives null, and nothing is stored.
     */
    private static String fetchBeijingTime() {
        try {
            LogHelper.AppLog.error("开始获取北京时间");
            URL url = new URL("http://www.bjtime.cn");
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.connect();
            long timeInMillis = conn.getDate();
            Date mDate = new Date(timeInMillis);

            SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
            String currentDate = format.format(mDate);
            LogHelper.AppLog.debug("获取北京时间成功,yyMMdd = " + currentDate);
            return currentDate;
        } catch (Exception e) {
            LogHelper.AppLog.error("获取北京时间失败");
        }
        return null;
    }

    /**
     * Writes a fixed date string to the same key and returns it, so later getBeijingDate calls
     * return that value.
     */
    public static String useDefaultDate() {
        SharedPreferences setting = AppConfig.appContext.getSharedPreferences("BeiJingTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = setting.edit();
        mEditor.putString("BeiJingTime", "051111");
        mEditor.commit();
        LogHelper.AppLog.debug("获取时间为： " + "051111");
        return "051111";
    }

    /**
     * "000000" means nothing is stored yet. In that case the network date is tried first and
     * returned without being saved, so the next call fetches again. If the fetch fails, the local
     * date is saved and returned, and every later call returns that stored value.
     */
    public static String getBeijingDate() {
        SharedPreferences setting = AppConfig.appContext.getSharedPreferences("BeiJingTime", Context.MODE_PRIVATE);
        String currentDate = setting.getString("BeiJingTime", "000000");

        if (currentDate.equalsIgnoreCase("000000")) {
            String date = fetchBeijingTime();
            if (date != null) {
                return date;
            }
            LogHelper.AppLog.error("使用了系统时间");
            currentDate = saveLocalDate();
            return currentDate;
        } else {
            LogHelper.AppLog.debug("获取时间为： " + currentDate);
            return currentDate;
        }
    }

    /**
     * Returns two entries from one Date, so they match: index 0 is the date as yyyyMMdd and index
     * 1 is the time as HHmmss.
     */
    public static List<String> getCurrentDateTime() {
        List<String> result = new ArrayList<String>();
        Date dNow = new Date();   //当前时间

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd"); //设置时间格式
        String defaultEndDate = sdf.format(dNow);
        SimpleDateFormat sdf2 = new SimpleDateFormat("HHmmss"); //设置时间格式
        String defaultEndtTime = sdf2.format(dNow);

        result.add(defaultEndDate);
        result.add(defaultEndtTime);
        return result;
    }

    /**
     * Substring tests run in order: "010101" gives 0, "010102" gives 1, "010106" gives 2, anything
     * else gives 3, and null gives -1. Input containing several codes takes the first match.
     */
    public static int getCardTypeCode(String accountType) {
        if (accountType == null)
            return -1;
        if (accountType.contains("010101"))
            return 0;
        else if (accountType.contains("010102"))
            return 1;
        else if (accountType.contains("010106"))
            return 2;
        else
            return 3;
    }

    /**
     * Rounds s times 100 to whole cents and pads to twelve digits, so 12.34 gives 1234 and then
     * "000000001234". Any value above 1000 returns the empty string.
     */
    public static String formatCentsString(double s) {
        if (s > 1000) {  //没有做处理
            return "";
        }
        String str = Long.toString(Math.round(s * 100));
        int index = str.indexOf(".");
        if (index != -1) str = str.substring(0, index);
        while (str.length() < 12) str = "0" + str;
        return str;
    }

    /**
     * Double.valueOf throws NumberFormatException for non-numeric text before any formatting
     * happens.
     */
    public static String formatCentsFromString(String s) {
        return formatCentsString(Double.valueOf(s));
    }

    /**
     * Returns the first key in HashMap iteration order (which is unspecified) whose CardInfo.accNo
     * matches. TextUtils.equals treats two nulls as equal. The empty string is returned when
     * nothing matches.
     */
    public static String findAccountKey(String accNo, HashMap<String, CardInfo> tempMap) {
        @SuppressWarnings("unused")
        String rtn = "";
        for (String element : tempMap.keySet()) {
            if (TextUtils.equals(tempMap.get(element).accNo, accNo)) {
                rtn = element;
                break;
            }
        }
        return rtn;
    }

    /**
     * Masks a card number of 13 to 19 digits as the first six, " **** " and the last four, then
     * re-appends any suffix from the first "(". For example "6222021234567890123(Debit)" gives
     * "622202 **** 0123(Debit)". Any other length is returned unchanged.
     */
    public static String maskCardNumber(String cardnoString) {
        if (cardnoString == null || cardnoString.equals("")) {
            return "";
        }
        String tmpStr = "";

        if (cardnoString.indexOf("(") == -1) {
            tmpStr = cardnoString;
        } else {
            tmpStr = cardnoString.substring(0, cardnoString.indexOf("("));
        }
        tmpStr = tmpStr.replaceAll(" ", "");
        if (tmpStr.length() < 13 || tmpStr.length() > 19) {
            return cardnoString;
        }
        String headCard = tmpStr.substring(0, 6);
        String tailCard = tmpStr.substring(tmpStr.length() - 4, tmpStr.length());
        String maskCard = headCard + " **** " + tailCard;
        if (cardnoString.indexOf("(") != -1) {
            maskCard += cardnoString.substring(cardnoString.indexOf("("));
        }
        return maskCard;
    }

    /**
     * Works in long cents to avoid floating-point error, then formats the result with two
     * decimals. For example "1.5" minus "2.25" gives 150 - 225 = -75, then "0.75", then "-0.75". A
     * type other than "+" or "-" leaves result at 0 and gives "0.00".
     */
    public static String calcAmount(String amount1, String amount2, String type) {
        long a = parseAmountToCents(amount1);
        long b = parseAmountToCents(amount2);
        long result = 0;
        if (type.equals("+")) {
            result = a + b;
        }
        if (type.equals("-")) {
            result = a - b;
        }
        // Formats the absolute value first, so the "0." padding is never applied to a string that
        // starts with "-"; the sign is added afterwards.
        String str = Math.abs(result) + "";
        if (str.length() >= 3) {
            str = str.substring(0, str.length() - 2) + "." + str.substring(str.length() - 2);
        } else if (str.length() == 2) {
            str = "0." + str;
        } else {
            str = "0.0" + str;
        }
        if (result < 0) str = "-" + str;
        return str;
    }

    /**
     * Cases: "12" gives 1200, and "12.5" gives 125 × 10 = 1250. For "12.345", the dot is at i = 2;
     * removing it gives "12345", and substring(0, i + 2) keeps "1234". Digits past two decimals
     * are therefore truncated, and i + 2 accounts for the removed dot.
     */
    public static long parseAmountToCents(String amount) {
        int i = amount.indexOf(".");
        long cents = 0;

        if (i == -1) {
            cents = Long.parseLong(amount) * 100;
        } else if (amount.length() - i == 2) {
            cents = Long.parseLong(amount.replace(".", "")) * 10;
        } else if (amount.length() - i >= 3) {
            cents = Long.parseLong(amount.replace(".", "").substring(0, i + 2));
        }

        return cents;
    }

    /**
     * Performs the same conversion as parseAmountToCents, step for step.
     */
    public static long parseAmountToFen(String amount) {
        int i = amount.indexOf(".");
        long fen = 0;
        if (i == -1) {
            fen = Long.parseLong(amount) * 100;
        } else if (amount.length() - i == 2) {
            fen = Long.parseLong(amount.replace(".", "")) * 10;
        } else if (amount.length() - i >= 3) {
            fen = Long.parseLong(amount.replace(".", "").substring(0, i + 2));
        }
        return fen;
    }

    /**
     * Turns an amount into cents as a digit string with no dot, padding or truncating to two
     * decimals: ".5" gives "50", "7." gives "700", "3.456" gives "345", and "12" gives "1200".
     * Leading zeros of the integer part are kept.
     */
    public static String normalizeAmount(String s) {
        StringBuilder sb = new StringBuilder();
        if ((s != null) && (!s.equals(""))) {
            if (s.contains(".")) {
                int index = s.indexOf(".");
                if (index == 0) {
                    if (s.length() == 1) {
                        sb.append("00");
                    } else if (s.length() > 1) {
                        String tmp = s.replace(".", "");
                        if (tmp.length() == 1) {
                            sb.append(tmp).append("0");
                        } else if (tmp.length() > 1) {
                            sb.append(tmp.substring(0, 2));
                        }
                    }
                } else if ((index > 0) && (index == s.length() - 1)) {
                    sb.append(s.replace(".", "")).append("00");
                } else {
                    String before = s.substring(0, index);
                    String after = s.substring(index + 1);
                    int len = after.length();
                    if (len == 0) {
                        sb.append(before).append("00");
                    } else if (len == 1) {
                        sb.append(before).append(after).append("0");
                    } else if (len > 1) {
                        sb.append(before).append(after.substring(0, 2));
                    }
                }
            } else {
                sb.append(s).append("00");
            }
        }
        // toString() is never null here; the empty check makes null, empty and similar inputs
        // return "00".
        if ((sb.toString() == null) || (sb.toString().equals(""))) {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Inserts a dot two places from the right: 12345 gives "123.45", 42 gives "0.42", and 5 gives
     * "0.05".
     */
    public static String formatCentsAsAmount(int cents) {
        String center = cents + "";
        String format;
        if (cents >= 100) {
            format = center.substring(0, center.length() - 2) + "." + center.substring(center.length() - 2);
        } else if (cents < 10) {
            format = "0." + "0" + center;
        } else {
            format = "0." + center;
        }
        return format;
    }

    /**
     * Converts to cents, truncating past two decimals, then to eight lowercase hex digits: "12.5"
     * gives "1250", then 1250 = 0x4E2, then "000004e2". Integer.parseInt limits the cents to the
     * int range.
     */
    public static String toHexAmount(String strAmount) {
        String formatted_amt = strAmount;

        if (strAmount.indexOf(".") == -1) {
            formatted_amt = strAmount + "00";
        } else {
            int subst = strAmount.length() - strAmount.indexOf(".") - 1;
            if (1 == subst) {
                formatted_amt = strAmount.replace(".", "") + "0";
            } else {
                if (2 < subst) {
                    strAmount = strAmount.substring(0, strAmount.indexOf(".") + 3);
                }
                formatted_amt = strAmount.replace(".", "");
            }
        }

        return String.format("%08x", Integer.parseInt(formatted_amt));
    }


    /**
     * Parses the hex text as base 16 and formats it as an amount, so "000004e2" gives 1250 and
     * then "12.50".
     */
    public static String hexToAmount(String strAmount) {
        return formatCentsAsAmount(Integer.valueOf(strAmount, 16));
    }

    // Converts full-width characters to their half-width forms
    public static String toHalfWidth(String InputStr) {
        // Maps U+3000 to an ASCII space, and U+FF01 through U+FF5E to ASCII by subtracting 65248,
        // the distance from U+FF01 to '!'. For example U+FF21 becomes 'A'. All other characters
        // are left unchanged.
        StringBuilder BCStr = new StringBuilder("");

        char[] InputCharArray = InputStr.toCharArray();

        for (int index = 0; index < InputCharArray.length; index++) {
            if (InputCharArray[index] == '\u3000') InputCharArray[index] = ' ';
            else if (InputCharArray[index] > '\uff00' && InputCharArray[index] < '\uff5f') {
                InputCharArray[index] = (char) (InputCharArray[index] - 65248);
            }
        }

        BCStr.append(new String(InputCharArray));

        return BCStr.toString();
    }

    /**
     * Keeps the first six and last four digits, fills the middle with stars so the length is
     * unchanged, then writes groups of four, each followed by a space, including a trailing one.
     * For example "6222021234567890" gives "622202******7890" and then "6222 02** **** 7890 ". It
     * expects at least ten non-space characters.
     */
    public static String maskCardGrouped(String maskCardNo) {
        if (TextUtils.isEmpty(maskCardNo)) return maskCardNo;
        String srcCardNo = maskCardNo.replace(" ", "");
        final String head = srcCardNo.substring(0, 6);
        final String tail = srcCardNo.substring(srcCardNo.length() - 4);
        String mask = "";
        while ((head.length() + mask.length() + tail.length()) < srcCardNo.length()) {
            mask += "*";
        }
        String output = head + mask + tail;
        StringBuilder sb = new StringBuilder();
        int len = output.length();
        for (int i = 0; i < len; i += 4) {
            sb.append(output.substring(i, (i + 4 > len) ? len : i + 4));
            sb.append(" ");
        }
        return sb.toString();
    }

    /**
     * Like maskCardNumber but with no length check and no handling of a "(" suffix: "6222 0212
     * 3456 7890" gives "622202 **** 7890".
     */
    public static String maskCardDisplay(String cardno) {
        if (TextUtils.isEmpty(cardno)) return cardno;
        String newstr = cardno.replace(" ", "");
        String head = newstr.substring(0, 6);
        String tail = newstr.substring(newstr.length() - 4);
        return head + " **** " + tail;
    }

}
