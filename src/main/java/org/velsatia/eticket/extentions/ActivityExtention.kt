/*
 * Helper extensions on Activity and Context that show toasts, start activities, build
 * AlertDialogs, read screen metrics and the status bar height, open the app's system settings
 * pages, and route to a screen by name. The functions share no state; each builds an Intent,
 * Dialog or value from its arguments and the receiver alone. jumpActivity maps five names onto
 * MainArgs indexes. For any other name it loads an Activity class by reflection and turns a string
 * map into typed Intent extras, using each key's prefix to pick the type.
 */
package org.velsatia.eticket.extentions

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import java.io.Serializable
import org.velsatia.eticket.args.MainArgs
import org.velsatia.eticket.utilities.JsonUtil

fun Activity.toast(msg: String) {

    logI("Activity.toast:$msg")

    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * The resource-id overload skips the log call that the String overload makes.
 */
fun Activity.toast(@StringRes msg: Int) {
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}

/**
 * cls is not bounded to Activity, so a wrong class still compiles and only fails when the Intent
 * is resolved at runtime.
 */
fun <T> Activity.startActivity(cls: Class<T>) {

    startActivity(Intent(this, cls))
}

/**
 * The reified T lets callers write startActivity<SomeActivity>() without passing a Class object.
 */
inline fun <reified T:Activity> Context.startActivity() {
    startActivity(Intent(this, T::class.java))
}

fun <T> Activity.startActivityFinish(cls: Class<T>) {
    // The new activity is requested before finish(), so Back from the started screen does not
    // return here.
    startActivity(Intent(this, cls))
    finish()
}

fun Activity.getScreenSize() : DisplayMetrics {

    // Fills a fresh DisplayMetrics from the default display; when the receiver is an Activity,
    // Kotlin picks this overload over the identical Context one below.
    val manager : WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager;

    val metric : DisplayMetrics = DisplayMetrics();

    manager.defaultDisplay.getMetrics(metric);

    logI("屏幕高度:" + metric.heightPixels + "    宽度:" + metric.widthPixels + "  屏幕密度：" + metric.density);

    return metric;
}

fun Context.getScreenSize() : DisplayMetrics {

    val manager : WindowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager;

    val metric : DisplayMetrics = DisplayMetrics();

    manager.defaultDisplay.getMetrics(metric);

    logI("屏幕高度:" + metric.heightPixels + "    宽度:" + metric.widthPixels + "  屏幕密度：" + metric.density);

    return metric;
}

inline fun <reified T:Activity> Activity.startActivityFinish() {
    startActivity(Intent(this, T::class.java))
    finish()
}

fun <T> Activity.startActivityWithBundle(cls: Class<T>, b: Bundle?){
    val intent = Intent(this, cls)
    // A null bundle simply yields an Intent with no extras.
    if (b != null)
        intent.putExtras(b)
    startActivity(intent)
}

inline fun <reified T:Activity> Context.startActivityWithBundle(b: Bundle?) {
    val intent = Intent(this, T::class.java)
    if (b != null)
        intent.putExtras(b)
    startActivity(intent)
}

inline fun <reified T:Activity> Activity.startActivityWithBundleForResult(b: Bundle?, requestCode: Int) {
    val intent = Intent(this, T::class.java)
    if (b != null)
        intent.putExtras(b)

    // requestCode comes back to this activity's onActivityResult with the launched activity's
    // result.
    startActivityForResult(intent, requestCode)
}

fun <T> Activity.startActivityWithBundleForResult(cls: Class<T>, b: Bundle?, requestCode: Int) {
    val intent = Intent(this, cls)
    if (b != null)
        intent.putExtras(b)
    startActivityForResult(intent, requestCode)
}

/**
 * simple confirm dialog
 * @param title dialog title
 * @param message dialog message
 * @param positiveText positive text. default is "确定"
 * @param positiveListener click listener for positive button
 * @param isCanceledOnTouchOutside can cancel when click screen out of dialog area
 * @param isCancelable can cancel when click back
 */
fun Activity.createPositiveDialog(@StringRes title : Int, @StringRes message : Int,
                                  @StringRes positiveText: Int = android.R.string.ok,
                                  positiveListener : DialogInterface.OnClickListener,
                                  isCanceledOnTouchOutside : Boolean, isCancelable: Boolean) : Dialog{
    val builder = AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    // Only a positive button is added, so the dialog offers a single choice.
    builder.setPositiveButton(positiveText, positiveListener);
    val dialog = builder.create();
    // The cancel flags are set on the built dialog, not the builder.
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    dialog.setCancelable(isCancelable);
    return dialog;
}

/**
 * confirm cancel dialog
 * @param title dialog title
 * @param message dialog message
 * @param positiveText positive text. default is "确定"
 * @param positiveListener click listener for positive button
 * @param negativeText nevative text. default is "取消"
 * @param negativeListener click listener for negative button
 * @param isCanceledOnTouchOutside can cancel when click screen out of dialog area
 */
fun Activity.createNormalDialog(title : CharSequence, message : CharSequence,
                                positiveText: CharSequence = getString(android.R.string.ok),
                                positiveListener : DialogInterface.OnClickListener,
                                negativeText: CharSequence = getString(android.R.string.cancel),
                                negativeListener : DialogInterface.OnClickListener,
                                isCanceledOnTouchOutside : Boolean) : AlertDialog {

    val builder = AlertDialog.Builder(this);
    builder.setTitle(title);
    builder.setMessage(message);
    builder.setPositiveButton(positiveText, positiveListener);
    builder.setNegativeButton(negativeText, negativeListener);
    val dialog = builder.create();
    // Unlike the Int variant, cancelability is left at the dialog's default.
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

    return dialog;
}

/**
 * 获取状态栏高度
 */
fun Activity.statueBarHeight(): Int {
    val resources = this.applicationContext.resources
    // Looks up the platform dimension by name; getIdentifier returns 0 when it is absent, so the
    // result is then 0 instead of a lookup error.
    val resourceId = resources.getIdentifier("status_bar_height",
            "dimen", "android")
    return (resourceId > 0).thenWithReturn {
        applicationContext.resources.getDimensionPixelSize(resourceId)
    }.elseWithReturn { 0 }
}
@SuppressLint("ResourceType")
fun createNormalDialog(context : Context?, @StringRes title : Int, @StringRes message : Int,
                       @StringRes positiveText: Int = android.R.string.ok,
                       positiveListener : DialogInterface.OnClickListener? = null,
                       @StringRes negativeText: Int = android.R.string.cancel,
                       negativeListener : DialogInterface.OnClickListener? = null,
                       isCanceledOnTouchOutside : Boolean, isCancelable: Boolean) : AlertDialog {
    // context!! throws a NullPointerException for a null context even though the parameter type
    // allows it.
    val builder = AlertDialog.Builder(context!!);
    // A resource id of 0 means "leave out". A button is added only when its text id is positive
    // and its listener is non-null, so with the default null listeners the dialog has no buttons.
    if(title > 0) builder.setTitle(title);
    if(message > 0) builder.setMessage(message);
    if(positiveText > 0 && positiveListener != null) builder.setPositiveButton(positiveText, positiveListener);
    if(negativeText > 0 && negativeListener != null) builder.setNegativeButton(negativeText, negativeListener);
    val dialog = builder.create();
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    dialog.setCancelable(isCancelable)

    return dialog;
}

fun Activity?.createNormalDialog(title: String,
                       message: String,
                       positiveText: String,
                                 positiveListener : DialogInterface.OnClickListener? = null,
                       negativeText: String?,
                                 negativeListener : DialogInterface.OnClickListener? = null,
                       isCanceledOnTouchOutside : Boolean, isCancelable: Boolean): Dialog {

    // this!! throws when the nullable receiver is null.
    val builder = AlertDialog.Builder(this!!)
    builder.setTitle(title)
    builder.setMessage(message)
    // The positive button is always added, even when its listener is null.
    builder.setPositiveButton(positiveText, positiveListener)

    // A null or empty negativeText, e.g. "", yields a single-button dialog.
    if (!TextUtils.isEmpty(negativeText)) builder.setNegativeButton(negativeText, negativeListener)

    val dialog = builder.create()
    dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
    dialog.setCancelable(isCancelable)

    return dialog
}

fun Activity.goAPPDetail() {
    // Opens the system details page for this package through a "package:" URI.
    // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
    val intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.data = Uri.fromParts("package", packageName, null)
    startActivity(intent)
}

fun Activity.checkNotificationPermission(): Boolean {
    // Reports the app-wide notification switch only, not individual channels.
    return NotificationManagerCompat.from(this).areNotificationsEnabled()
}

fun Activity.goAppNoticeSetting() {
    val intent: Intent
    // From Android O the dedicated notification settings screen is used; older versions fall back
    // to the app details page.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, applicationInfo.uid)
    } else {
        intent =  Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.fromParts("package", packageName, null)
    }
    startActivity(intent)
}

/**
 * Called from an Activity with one argument, the Activity overloads above win because their
 * receiver is more specific.
 */
fun Context.toast(msg:String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}

fun Context.toast(msg:Int,duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, msg, duration).show()
}

fun Activity.jumpActivity(className: String, jsonData: Map<String, String>?) {
    // The five tab names open the main screen at tab indexes 0 to 4. Any other value is treated as
    // a fully qualified class name.
    when(className) {
        "HomeFragment" ->{
            MainArgs(index = 0).launch(this)
            return
        }
        "SyxMallFragment" ->{
            MainArgs(index = 1).launch(this)
            return
        }
        "TravelQrCodeFragment" ->{
            MainArgs(index = 2).launch(this)
            return
        }
        "MemberFragment" ->{
            MainArgs(index = 3).launch(this)
            return
        }
        "MeFragment" ->{
            MainArgs(index = 4).launch(this)
            return
        }
        else -> {
            // An unknown class name or a class that is not an Activity makes the call return
            // silently without starting anything.
            val activityClass = try { Class.forName(className, false, classLoader) } catch (e: ClassNotFoundException) { return }
            if (!Activity::class.java.isAssignableFrom(activityClass)) return
            val intent = Intent(this, activityClass)
            // Extras are copied only on Android N and later; on older versions the activity starts
            // with none.
            jsonData?.let { map ->
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
                    map.forEach {
                        // keys look like "<Type>_<extraName>"; the part after "_" is the extra name
                        when {
                            // Example: key "Int_count" with value "5" becomes extra "count" = 5. A
                            // non-numeric value throws NumberFormatException, and a key with no
                            // "_" throws IndexOutOfBoundsException at list[1]. Prefix checks run
                            // in order, so any key starting with "Int" lands here.
                            it.key.startsWith("Int") -> {
                                val list= it.key.split("_", limit = 2)
                                intent.putExtra(list[1], it.value.toInt())
                            }
                            it.key.startsWith("Boolean") -> {
                                val list= it.key.split("_", limit = 2)
                                intent.putExtra(list[1], it.value.toBoolean())
                            }
                            it.key.startsWith("Double") -> {
                                val list= it.key.split("_", limit = 2)
                                intent.putExtra(list[1], it.value.toDouble())
                            }
                            it.key.startsWith("Float") -> {
                                val list= it.key.split("_", limit = 2)
                                intent.putExtra(list[1], it.value.toFloat())
                            }
                            // The value must be JSON holding "className" and a "data" string. The
                            // data is deserialized into that class and stored as Serializable if
                            // it implements it, else as Parcelable. Otherwise no extra is added. A
                            // missing key throws NoSuchElementException.
                            it.key.startsWith("Class") -> {
                                val list = it.key.split("_", limit = 2)
                                val mapFromJson = JsonUtil.getInstance().getMapFromJson(it.value)!!
                                val modelClassName = mapFromJson.getValue("className") as String
                                val clz = Class.forName(modelClassName, false, classLoader)
                                if (Serializable::class.java.isAssignableFrom(clz)){
                                    val data = JsonUtil.getInstance().fromJson(mapFromJson.getValue("data") as String, clz)
                                    intent.putExtra(list[1], data as Serializable)
                                } else if (Parcelable::class.java.isAssignableFrom(clz)){
                                    val data = JsonUtil.getInstance().fromJson(mapFromJson.getValue("data") as String, clz)
                                    intent.putExtra(list[1], data as Parcelable)
                                }
                            }
                            else -> {
                                // Keys without a known prefix are passed whole as String extras,
                                // e.g. "title" → "abc".
                                intent.putExtra(it.key, it.value)
                            }
                        }
                    }
                }
            }

            // Reached with or without extras, including when jsonData is null.
            startActivity(intent)
        }
    }
}
