/*
 * Extension helpers for logging, input validation, date formatting and relative-time labels,
 * keyword highlighting, line colors and hashing. The date helpers share one input shape, an
 * ISO-style timestamp with milliseconds and a trailing Z, which is rewritten to " UTC" before
 * parsing. formatToShow builds its labels by calling formatDate on the same string.
 */
package org.velsatia.eticket.extentions

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException
import org.velsatia.eticket.app.EApplication
import org.velsatia.eticket.utilities.HexUtil

/**
 * Logs only when showLog returns true, as do the other logI and logE overloads.
 */
fun <T> T.logI() {
    if (showLog()) {
        Log.i("metro", this.toString())
    }
}

fun <T> T.showLog(): Boolean {
    return ("product" != "product").thenWithReturn {
        true
    }.elseWithReturn {
        false
    }
}

fun <T> T.logI(tag: String) {
    if (showLog()) {
        Log.i(tag, this.toString())
    }
}

fun <T> T.logE() {
    if (showLog()) {
        Log.e("metro", this.toString())
    }
}

fun <T> T.logE(tag: String) {
    if (showLog()) {
        Log.e(tag, this.toString())
    }
}


/**
 * Wraps the receiver in a viewport meta tag that blocks zooming, and limits image width to 100% of
 * the page.
 */
fun String.html(): String {
    return "<html><header><meta name='viewport' content='width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no'><style>img{max-width:100%}</style></header>$this</body></html>"
}

fun String.toastShort(context: Context) {
    Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
}

/**
 * The input must be exactly 11 digits: 1, then a digit from 3 to 9, then nine more. For example, a
 * number starting "138" passes and one starting "12" fails.
 */
fun String.verifyPhoneNum(): Boolean {
    val mobileRegex = "^1([3456789])\\d{9}$"//兼容19开头
    val p = Pattern.compile(mobileRegex)
    val m = p.matcher(this)
    return m.matches()
}

/**
 * The lookaheads reject strings made only of digits or only of letters. So "abc123" passes and
 * "123456" fails, and the length must be 6 to 16.
 */
fun String.verifyPwd(): Boolean {
    val pwdRegex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{6,16}\$"//必须同时包含数字和字母
    val p = Pattern.compile(pwdRegex)
    val m = p.matcher(this)
    return m.matches()
}

fun String.verifyEmail(): Boolean {
    val emailRegex =
        "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}\$"
    val p = Pattern.compile(emailRegex)
    val m = p.matcher(this)
    return m.matches()
}

/**
 * Allows letters, digits, '_', '@' and '.', and needs at least one character.
 */
fun String.isLetterOrDitital(): Boolean {
    val nameRegex = "^[a-zA-Z0-9_@.]+\$"
    val p = Pattern.compile(nameRegex)
    val m = p.matcher(this)
    return m.matches()
}

/**
 * matches() anchors the whole string, so this needs 6 to 16 alphanumerics. Unlike verifyPwd, it
 * accepts all digits or all letters.
 */
fun String.verifyIsNumOrLetter(): Boolean {
    val pwdRegex = "[0-9A-Za-z]{6,16}"//必须是数字或字母
    val p = Pattern.compile(pwdRegex)
    val m = p.matcher(this)
    return m.matches()
}

fun String.containEmoji(): Boolean {
    // 表情规则
    val emoji =
        "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]|[\ue000-\uf8ff]"
    val emojiRegex = Pattern.compile(emoji, Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE)
    val matcher = emojiRegex.matcher(this)
    // find() returns true if even one character falls in any of the listed ranges.
    return matcher.find()
}

fun String?.formatDate(): String {
    return formatDate("MM-dd HH:mm")
}

fun String?.formatDateDetail(): String {
    return formatDate("yy-MM-dd HH:mm:ss")
}

/**
 * Null or empty returns "". A string that can't be parsed throws from parse. Both formats use the
 * device's default locale and time zone.
 */
fun String?.formatDate(format: String): String {
    if (this == null || isEmpty()) {
        return ""
    }
    val dataFormat =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z", Locale.getDefault())
    val date = dataFormat.parse(this.replace("Z", " UTC"))
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    return sdf.format(date)
}

/**
 * Same conversion as formatDate(format), but any failure returns the input unchanged.
 */
fun String.formatDateWithCatch(format: String): String {
    return try {
        val date = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z", Locale.getDefault())
            .parse(this.replace("Z", " UTC"))
        SimpleDateFormat(format, Locale.getDefault()).format(date)
    } catch (e: Exception) {
        this
    }
}

fun <T> T.formatDate(format: String): String {
    return try {
        // SimpleDateFormat.format(Object) takes a Date or a Number of epoch milliseconds. Any
        // other receiver throws, and the catch falls back to toString().
        SimpleDateFormat(format, Locale.getDefault()).format(this)
    } catch (e: Exception) {
        this.toString()
    }
}

fun <T> T.currentTime(): String {
    // The receiver is ignored, and the current device time is formatted.
    val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return sdf.format(Date())
}


@SuppressLint("CheckResult")
fun String?.formatToShow(hasYear: Boolean, su: Consumer<String>): Disposable {
    // Emits one label and then completes. A parse failure inside create reaches the error
    // consumer, which only logs it.
    return Observable.create<String> {
        if (this == null || isEmpty()) {
            it.onNext("")
            it.onComplete()
        } else {
            val dataFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS Z", Locale.getDefault())
            val date = Calendar.getInstance()
            date.time = dataFormat.parse(this.replace("Z", " UTC"))
            val curTime = Calendar.getInstance()
            curTime.get(Calendar.HOUR).logI("curTime")
            date.get(Calendar.HOUR).logI("curTime1")
            // The checks run in order: an earlier year gives a full date, more than one day back
            // gives MM-dd, and exactly one day back gives "昨天". On the same day, an earlier hour
            // gives "今天 HH:mm". For example, 10:05 seen at 10:20 gives an hour difference of 0 and
            // a minute difference of 15, so the label is "15分钟前".
            val timeTitle = if (curTime.get(Calendar.YEAR) - date.get(Calendar.YEAR) > 0) {
                //不是当年，显示日期
                formatDate(if (hasYear) "yyyy-MM-dd HH:mm" else "MM-dd HH:mm")
            } else {
                //今年
                if (curTime.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR) > 1) {
                    //两天之前
                    formatDate("MM-dd HH:mm")
                } else if (curTime.get(Calendar.DAY_OF_YEAR) - date.get(Calendar.DAY_OF_YEAR) == 1) {
                    //昨天
                    "昨天 ${formatDate("HH:mm")}"
                } else {
                    //如果是当天比较当前时间和发送时间
                    if (curTime.get(Calendar.HOUR_OF_DAY) - date.get(Calendar.HOUR_OF_DAY) > 0) {
                        //今天
                        "今天 ${formatDate("HH:mm")}"
                    } else if (curTime.get(Calendar.MINUTE) - date.get(Calendar.MINUTE) > 0) {
                        "${curTime.get(Calendar.MINUTE) - date.get(Calendar.MINUTE)}分钟前"
                    } else {
                        "刚刚"
                    }
                }
            }
            it.onNext(timeTitle)
            it.onComplete()
        }
    }.transformThread().subscribe(su, Consumer<Throwable> { it.logE() })
}


fun getString(@StringRes resId: Int, args: Any?): String {
    // args goes in as a single format argument.
    return EApplication.instance.getString(resId, args)
}

fun String?.changeKeywordColor(key: String?, color: Int): SpannableString {
    if (this == null || this.isEmpty()) {
        return SpannableString("")
    }
    val ss = SpannableString(this)
    if (key == null) {
        return ss
    }
    // key is used as a regex, so an invalid pattern returns the text without color.
    val p = try {
        Pattern.compile(key)
    } catch (e: PatternSyntaxException) {
        return ss
    }
    val m = p.matcher(ss)
    // Every match gets its own span. For example, key "a" in "banana" colors three letters.
    while (m.find()) {
        ss.setSpan(
            ForegroundColorSpan(color),
            m.start(),
            m.end(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    return ss
}

fun String?.getLineColor(): Int{
    if(this == null || this.isEmpty()){
        return Color.parseColor("#38B5FA")
    }
    // "1" and "01" map to the same color. Any unlisted or empty value gets the default blue.
    return when (this) {
        "1", "01" -> Color.parseColor("#E50113")
        "2", "02" -> Color.parseColor("#F8C91E")
        "5", "05" -> Color.parseColor("#008344")
        "9", "09" -> Color.parseColor("#A1AD72")
        "14" -> Color.parseColor("#B289BC")
        "城郊线" -> Color.parseColor("#920983")
        else -> Color.parseColor("#38B5FA")
    }
}

fun String?.getNumber(): String{
    if(this == null || this.isEmpty()){
        return ""
    }
    val number = this
    // Removes every non-digit, so "a1-2" becomes "12".
    val p = Pattern.compile("[^\\d]")
    val m = p.matcher(number)
    return m.replaceAll("")
}

//题目日期是否在同一天
fun isSameData(currentTime: Long, lastTime: Long): Boolean {
    try {
        val  cal = Calendar.getInstance()
        val  selectCal = Calendar.getInstance();
        val now =  SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
        val data =  SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.CHINA);
        // Formatting to text and parsing back drops the milliseconds before the calendar
        // comparison. Any exception returns false.
        val currentData = now.format(currentTime)
        val lastData = data.format(lastTime)
        val date: Date = now.parse(currentData);
        val seleData = data.parse(lastData);
        cal.time = date;
        selectCal.time = seleData;
        return isSameDay(cal, selectCal)
    } catch (e: Exception) {
        e.printStackTrace();
        return false
    }
}

/**
 * 判断两个日期是否在同一天
 *
 * @param  cal1 Calendar
 * @param  cal2 Calendar
 * @return boolean
 */
fun isSameDay(cal1: Calendar?, cal2: Calendar?): Boolean {
    if (cal1 != null && cal2 != null) {
        // Two dates are the same day only when era, year and day-of-year all match. A null on
        // either side returns false.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(
            Calendar.YEAR
        )
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR))
    }
    return false
}

fun String?.getValueWithDefault(resId: Int): String{
    if(this == null || isEmpty()){
        // Null or empty falls back to the string resource.
        return EApplication.instance.getString(resId)
    }
    return this
}

fun String.toMD5() : String {
    return try {
        val md5 = MessageDigest.getInstance("MD5")
        val byteArray = this.toByteArray(Charsets.UTF_8)
        // Hashes the UTF-8 bytes, then turns them into lower-case hex through HexUtil. Any
        // exception returns the input unchanged.
        val md5Bytes = md5.digest(byteArray)
        HexUtil.bytesToHexString(md5Bytes).toLowerCase()
    } catch (e: Exception) {
        this
    }
}

fun getCurSecondTime() : Long {
    // Integer division drops the milliseconds.
    return System.currentTimeMillis() / 1000
}

fun getAppIdPara(): String {
    return "appId=YOUR_APP_ID"
}
