/*
 * Queries and adjusts notch (display cutout) behaviour through vendor-specific classes reached
 * only by reflection, so the code runs on devices that lack them. hasNotch and getNotchSize call
 * the vendor size utility by name, the two window methods wrap the window's layout parameters in a
 * vendor wrapper and add or clear FLAG_NOTCH_SUPPORT, and getIsNotchSwitchOpen reads a secure
 * system setting. Every reflective failure is caught and passed to logE, whose body is empty, so
 * callers get defaults (false, {0, 0}) or no change instead of an exception. No state is shared
 * beyond the two constants.
 */
package org.velsatia.eticket.utilities;

import android.content.Context;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HwNotchUtils {
    /**
     * Name of the secure system setting read by getIsNotchSwitchOpen; when it is absent the method
     * returns 0.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    /**
     * Flag bit 0x10000 passed to the vendor addHwFlags and clearHwFlags methods to turn use of the
     * cutout area on or off.
     */
    private static final int FLAG_NOTCH_SUPPORT = 65536;
    /**
     * 判断是否有刘海屏
     *
     * @param context 上下文
     * @return true 是刘海屏 false 不是刘海屏
     */
    public static boolean hasNotch(Context context) {
        // Stays false unless the vendor call succeeds, because the finally block returns this
        // value whatever was thrown.
        boolean hasNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // 刘海屏全面尺寸工具类
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // 获取刘海屏判断方法
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            hasNotch = (boolean) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            logE("hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            logE("hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            logE("hasNotchInScreen Exception");
        } finally {
            return hasNotch;
        }
    }
    /**
     * 获取刘海尺寸
     * @param context 上下文
     */
    public static int[] getNotchSize(Context context) {
        // Returned as is on any failure, so {0, 0} means no size could be read.
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            // On success the array from the vendor method is returned without any length check.
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            logE("getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            logE("getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            logE("getNotchSize Exception");
        } finally {
            return ret;
        }
    }
    /**
     * 设置应用窗口在刘海屏手机使用刘海区
     * @param window 应用页面window对象
     */
    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }

        // getAttributes runs outside the try, so only the reflective steps below are guarded.
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 通过反射实例化LayoutParamsEx并添加刘海屏标志
        Constructor LayoutParamsEx = null;
        try {
            Class layoutParamsExCla = Class.forName("com.huawei.android.view.LayoutParamsEx");
            LayoutParamsEx = layoutParamsExCla.getConstructor(WindowManager.LayoutParams.class);
            // Each step needs the one before it; a failure at any point skips the rest and lands
            // in the matching catch.
            Object mLayoutParamsEx = LayoutParamsEx.newInstance(layoutParams);

            Method addHwFlags =
                    layoutParamsExCla.getMethod("addHwFlags", int.class);
            addHwFlags.invoke(mLayoutParamsEx, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            logE("hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            logE("hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            logE("hw add notch screen flag api error");
        } catch (InstantiationException e) {
            logE("hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            logE("hw add notch screen flag api error");
        } catch (Exception e) {
            logE("other Exception");
        }
    }
    /**
     * 设置应用窗口在刘海屏手机不使用刘海区
     * @param window 应用页面window对象
     */
    public static void setNotFullScreenWindowLayoutInDisplayCutout(Window window) {
        if (window == null) {
            return;
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();

        // 通过反射实例化LayoutParamsEx并清除刘海屏标志
        Constructor LayoutParamsEx = null;
        try {
            Class layoutParamsExCla = Class.forName("com.huawei.android.view.LayoutParamsEx");
            LayoutParamsEx = layoutParamsExCla.getConstructor(WindowManager.LayoutParams.class);
            Object mLayoutParamsEx = LayoutParamsEx.newInstance(layoutParams);

            Method clearHwFlags =
                    layoutParamsExCla.getMethod("clearHwFlags", int.class);
            // Mirrors the add path with the same wrapper, but clearHwFlags removes
            // FLAG_NOTCH_SUPPORT.
            clearHwFlags.invoke(mLayoutParamsEx, FLAG_NOTCH_SUPPORT);
        } catch (ClassNotFoundException e) {
            logE("hw clear notch screen flag api error");
        } catch (NoSuchMethodException e) {
            logE("hw clear notch screen flag api error");
        } catch (IllegalAccessException e) {
            logE("hw clear notch screen flag api error");
        } catch (InstantiationException e) {
            logE("hw clear notch screen flag api error");
        } catch (InvocationTargetException e) {
            logE("hw clear notch screen flag api error");
        } catch (Exception e) {
            logE("other Exception");
        }
    }
    /**
     * 获取“隐藏显示区域设置状态”，未设置时为0
     * @param context 上下文
     */
    public static int getIsNotchSwitchOpen(Context context) {
        // Needs a non-null context; returns 0 when the setting is missing, otherwise the stored
        // integer.
        return Settings.Secure.getInt(context.getContentResolver(),
                DISPLAY_NOTCH_STATUS, 0);
    }



    /**
     * 错误日志输出（空实现）
     **/
    public static void logE(String str) {
    }


}
