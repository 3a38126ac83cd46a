/*
 * Builds signed QR code payloads from a seed record, which is a string of key=value fields joined
 * by '&', and caches that record in the SharedPreferUtil store with a generation count and an
 * expiry 156 hours ahead. Online generation parses the record passed in and re-caches it with
 * count 0. Offline generation reads the cached record by id and refuses once 10 codes exist or the
 * expiry has passed; otherwise it signs a new code and bumps the count.
 * SharedPreferUtil.initSdkData must run first, or cache reads return defaults and writes do
 * nothing.
 */
package com.symetor.qrcodesdk.maker;

import android.text.TextUtils;

import com.symetor.qrcodesdk.constant.CCbContants;
import com.symetor.qrcodesdk.util.BinStrUtil;
import com.symetor.qrcodesdk.util.CcbSdkLogUtil;
import com.symetor.qrcodesdk.util.CommonUtil;
import com.lorvatix.mobile.signutil.SignUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CCBQRCodeMaker {

    /**
     * 获取sdk版本号
     *
     * @return
     */
    public String currentVersion() {
        return CCbContants.SDK_VERSION;
    }

    /**
     * 获取在线二维码string
     *
     * @param SeedInfo 随机种子文件内容
     * @return
     */
    public String getOnLineQRCodeStr(String SeedInfo) {
        // getKeyWords takes the text from the key up to the next '&', so a record missing any of
        // these three fields returns "" before anything is cached.
        String uuid = CommonUtil.getKeyWords(SeedInfo, "UUID=");
        String seed = CommonUtil.getKeyWords(SeedInfo, "QR_code_seed=");
        CcbSdkLogUtil.i("---hexStr---", seed);
        String prikey = CommonUtil.getKeyWords(SeedInfo, "Prikey=");
        if (TextUtils.isEmpty(seed) || TextUtils.isEmpty(uuid) || TextUtils.isEmpty(prikey)) {
            return "";
        }
        //生成二维码
        Date now = new Date();
        // The record is cached below even when signing produced "", which resets the count to 0
        // and the expiry to now plus 156 hours.
        String resHex = getcodeTimes(seed, prikey, now);
        CcbSdkLogUtil.i("---reshex---", resHex);
        //缓存随机文件有效信息
        operateCache(uuid, SeedInfo, 0, getValidTime(now));
        return resHex;
    }

    /**
     * 获取离线二维码(最多生成10次，超过次数或过期则清理缓存)
     *
     * @param sdkRandomID 生成随机种子文件序号
     * @return
     */
    public String getOutLineQRCodeStr(String sdkRandomID) {
        // The value is "" when nothing is stored under this id or when SharedPreferUtil was never
        // initialised.
        String SeedInfo = SharedPreferUtil.getInstance().getPrefString(sdkRandomID, "");
        if (TextUtils.isEmpty(sdkRandomID) || TextUtils.isEmpty(SeedInfo)) {
            return "";
        }
        //判断有效期
        Date now = new Date();
        // The keys "num"+id and "time"+id hold the values that operateCache wrote alongside the
        // record.
        int genNum = SharedPreferUtil.getInstance().getPreInt("num" + sdkRandomID, 0);
        long valid = now.getTime();
        long seedTime = SharedPreferUtil.getInstance().getPreLong("time" + sdkRandomID, 0);
        // A stored expiry of 0 means no expiry exists for this id, so no code is produced.
        if (0 == seedTime) {
            return "";
        }
        // The first test is genNum >= 10: with genNum 9 the 10th code is made and 10 is stored,
        // and the next call clears the store. The second test is true once the current millis pass
        // the stored expiry.
        if ((0 >= 10 - genNum) || (valid > seedTime)) {
            //清理缓存
            SharedPreferUtil.getInstance().clearAllData();
            return "";
        }
        String seed = CommonUtil.getKeyWords(SeedInfo, "QR_code_seed=");
        String prikey = CommonUtil.getKeyWords(SeedInfo, "Prikey=");
        if (TextUtils.isEmpty(seed) || TextUtils.isEmpty(prikey)) {
            return "";
        }
        //生成二维码
        String resHex = getcodeTimes(seed, prikey, now);
        //缓存生成次数
        operateCache(sdkRandomID, SeedInfo, genNum + 1, seedTime);
        //返回结果
        Map<String, String> map = new HashMap<>(0);
        // The result is JSON holding three strings: the new count, the hex code, and the expiry in
        // epoch millis. The count advances even if resHex is empty.
        map.put("GenerateNum", String.valueOf(genNum + 1));
        map.put("QRCodeStr", resHex);
        map.put("SeedValidTime", String.valueOf(seedTime));
        return CommonUtil.makeCallBack(map);
    }

    /**
     * 保存随机种子文件信息
     *
     * @param rspInfo 文件明文
     * @return
     */
    public boolean saveQRCodeInfo(String rspInfo) {
        // The record is stored under its own UUID with count 0 and a fresh expiry, replacing any
        // cached record. The result is false for empty input, a missing UUID, or an exception
        // inside operateCache.
        if (TextUtils.isEmpty(rspInfo)) {
            return false;
        }
        String uuid = CommonUtil.getKeyWords(rspInfo, "UUID=");
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        return operateCache(uuid, rspInfo, 0, getValidTime(new Date()));
    }

    /**
     * 清理缓存
     *
     * @param sdkRandomID
     * @return
     */
    private boolean clearCache(String sdkRandomID) {
        // Removes only the three keys for one id, unlike the public clearCache(), which empties
        // the whole file.
        try {
            SharedPreferUtil.getInstance().clearByKey(sdkRandomID);
            SharedPreferUtil.getInstance().clearByKey("num" + sdkRandomID);
            SharedPreferUtil.getInstance().clearByKey("time" + sdkRandomID);
            return true;
        } catch (Exception e) {
            CcbSdkLogUtil.i("----清理缓存异常----", e.getMessage());
        }
        return false;
    }

    /**
     * 清理缓存
     * @return
     */
    public boolean clearCache() {
        // Empties every key in the preferences file, including any record cached by other ids.
        try {
            SharedPreferUtil.getInstance().clearAllData();
            return true;
        } catch (Exception e) {
            CcbSdkLogUtil.i("----清理缓存异常----", e.getMessage());
        }
        return false;
    }

    /**
     * 操作缓存(先清理旧的缓存数据，再写入新数据)
     *
     * @param sdkRandomID
     * @param SeedInfo    随机种子文件内容
     * @param GenNum      生成二维码次数
     * @param validTime   种子文件有效时间
     * @return
     */
    private boolean operateCache(String sdkRandomID, String SeedInfo, int GenNum, long validTime) {
        // Clearing before writing means the store keeps only the latest record written here. Each
        // write commits on its own.
        try {
            //清理旧的缓存数据sharepreference
            SharedPreferUtil.getInstance().clearAllData();
            //写入缓存数据
            SharedPreferUtil.getInstance().setPrefString(sdkRandomID, SeedInfo);
            // Prefixes "num" and "time" keep the count and expiry apart from the record, which is
            // stored under the bare id.
            SharedPreferUtil.getInstance().setPreInt("num" + sdkRandomID, GenNum);
            SharedPreferUtil.getInstance().setPreLong("time" + sdkRandomID, validTime);
            return true;
        } catch (Exception e) {
            CcbSdkLogUtil.i("----operateCache Exception----", e.getMessage());
        }
        return false;
    }


    /**
     * 按照指定规则生成二维码字符串
     *
     * @param randomSeedInfo 种子文件信息
     * @param privatKey      私钥
     * @return 二维码字符串
     */
    private String getcodeTimes(String randomSeedInfo, String privatKey, Date now) {
        //转换种子数据
        byte[] backendRandom = BinStrUtil.hexStringToBytes(randomSeedInfo);
        // Callers reject empty seeds first, so hexStringToBytes does not return null here. An
        // odd-length seed loses its last character.
        CcbSdkLogUtil.i("---hexToBytes---", Arrays.toString(backendRandom));
        //获取当前时间戳
        int currtimes = CommonUtil.getSecondTimeStamp(now);
        CcbSdkLogUtil.i("---currtimes---", currtimes + "");
        //时间戳转字节数组
        byte[] bintime = BinStrUtil.int2byteArray(currtimes);
        CcbSdkLogUtil.i("---bintime---", Arrays.toString(bintime));
        //拼接
        byte[] newStr = BinStrUtil.byteMerger(backendRandom, bintime);//body + stamp
        CcbSdkLogUtil.i("---newStr---", BinStrUtil.byteToHexString(newStr));
        //签名
        byte[] sign;
        try {
            // An exception or a null signature makes the whole code "".
            sign = SignUtil.sm2Sign(newStr, privatKey);
        } catch (Exception e) {
            CcbSdkLogUtil.i("---sm2Sign Exception---", e.getMessage());
            return "";
        }
        if (sign == null) {
            return "";
        }
        //拼接
        byte[] res = BinStrUtil.byteMerger(newStr, sign);// body + stamp + sign
        // The output is uppercase hex, two characters per byte, of message plus signature.
        CcbSdkLogUtil.i("---res length---", res.length + "");
        return BinStrUtil.byteToHexString(res);
    }

    /**
     * 获取种子信息有效期，触发时间往后推156小时，便于判断缓存种子是否过期
     * @param now
     * @return
     */
    private long getValidTime(Date now) {
        // Adds 156 hours in milliseconds, which is 561,600,000 ms; for example, a now of 0 ms
        // yields 561600000.
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.HOUR, 156);//小时
        String validTime = c.getTimeInMillis() + "";
        CcbSdkLogUtil.i("---valid times---", validTime);
        return Long.valueOf(validTime).longValue();
    }

    /**
     * The holder class creates the single instance on the first getInstance call. JVM class
     * initialisation makes this creation happen once.
     */
    private CCBQRCodeMaker() {
    }

    private static class SingletonHolder {
        private static final CCBQRCodeMaker INSTANCE = new CCBQRCodeMaker();
    }

    public static final CCBQRCodeMaker getInstance() {
        return SingletonHolder.INSTANCE;
    }
}
