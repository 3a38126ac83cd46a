/*
 * Turns a backend return code into the text to show the user, and falls back to the message that
 * came with the code. resolveMessage is one if-else chain. The first branch whose test matches
 * sets the result, and a code that matches no branch keeps errorMessage as it was. The class holds
 * no state, so the method can be called from any thread.
 */
package org.velsatia.eticket.utils;

/**
 * 리턴코드 매핑
 */
public class ErrorCodeMapper {

    /**
     * The result starts as errorMessage and is replaced only by the first branch, in source order,
     * whose test matches. Every test is a constant's equals(code), so a null code matches nothing
     * and errorMessage comes back unchanged.
     */
    public static String resolveMessage(String code, String errorMessage) {
        String message = errorMessage;
        // This is the same all-zero success code that EticketApiClient checks before it decrypts a
        // response body.
        if ("000000000000".equals(code)) {
            // success code keeps the given message
        } else if ("".equals(code)) {
            message = "";
        } else if ("".equals(code)) {
            message = "您未开通此项服务";
        } else if ("".equals(code)) {
            message = "龙支付、微信和支付宝不能混搭使用";
        } else if ("".equals(code)) {
            message = "";
        } else if ("".equals(code)) {
            message = "";
        } else if ("FACECZFA9998".equals(code) || "FACECZFA9997".equals(code) || "FACECZFA9996".equals(code)) {
            message = "您已开通刷脸乘车，请勿重复开通";
        } else if ("FACECZFA9995".equals(code)) {
            message = "未检测到人脸信息，请重试";
        } else if ("FACECZFA9989".equals(code) || "FACELZFA9987".equals(code) || "FACECZFA9992".equals(code)
                || "FACELZFA9987".equals(code)) {
            message = "";
        } else if ("YBLTS1001239".equals(code)) {
            message = "";
        } else if ("FACECZFA9999".equals(code) || "FACECZFA9990".equals(code)) {
            message = "您未开通刷脸乘车，请先开通";
        } else if ("FACECZFA9994".equals(code)) {
            message = "更新失败，您的身份证校验不通过";
        } else if ("FACECZFA9993".equals(code)) {
            message = "请确认是否为本人操作";
        } else if ("FACELZFA9985".equals(code)) {
            message = "";
        } else if ("FACECZFA9987".equals(code)) {
            message = "检测到多张人脸，请重试";
        } else if ("FACECZFA9991".equals(code)) {
            message = "您还未开通刷脸功能";
        } else if ("FACELGFA9999".equals(code) || "FACELZWA9994".equals(code)) {
            message = "";
        } else if ("FACELZFA9996".equals(code)) {
            message = "";
        } else if ("FACELZFA9995".equals(code)) {
            message = "刷脸信息有误，请联系工作人员";
        } else if ("FACELZFA9994".equals(code)) {
            message = "";
        } else if ("FACELZFA9982".equals(code)) {
            message = "";
        } else if ("FACELGFA9998".equals(code)) {
            message = "";
        } else if ("".equals(code)) {
            message = "该服务暂对内测用户开放，敬请期待！";
        } else if ("0002".equals(code)) {
            message = "";
        } else if ("0003".equals(code)) {
            message = "";
        } else if ("0004".equals(code) || "0005".equals(code)) {
            message = "";
        } else if ("".equals(code)) {
            message = "";
        } else if ("".equals(code) || "".equals(code)) {
            message = "二维码已失效";
        } else if ("FACECZFA9985".equals(code)) {
            message = "注册人数已达上限，敬请期待！";
        } else if ("YBLTS1001834".equals(code)) {
            message = "人脸核查失败";
        } else if ("YBLTS1001833".equals(code) || "".equals(code) || "".equals(code)) {
            message = "";
        } else if ("FACELZFA9981".equals(code)) {
            message = "";
        } else if ("FACECZFA9995".equals(code) || "FACELZFA9979".equals(code) || "FACECZFA9979".equals(code)) {
            message = "请正视摄像头";
        } else if ("0002".equals(code)) {
            message = "";
        } else if ("0003".equals(code)) {
            message = "";
        } else if ("0004".equals(code)) {
            message = "";
        } else if ("0005".equals(code)) {
            message = "";
        } else if ("9001".equals(code) || "9002".equals(code)) {
            message = "";
        } else if ("FACELZWA9993".equals(code)) {
            message = "";
        } else if ("".equals(code) || "".equals(code)
                || "FACELZFA9985".equals(code) || "".equals(code)
                || "".equals(code) || "".equals(code)
                || "CPAYCSER0001".equals(code) || "CPAYCEWA0001".equals(code)
                || "CPAYCEER0001".equals(code) || "CPAYCEFA0001".equals(code)
                || "CPAYCEFA0002".equals(code) || "".equals(code)
                || "".equals(code) || "CPAYCEFA9999".equals(code)
                || "".equals(code) || "".equals(code)
                || "".equals(code) || "FACECZFA9989".equals(code)
                || "9000".equals(code) || "9003".equals(code) || "9004".equals(code)
                || "9005".equals(code) || "9006".equals(code) || "9007".equals(code)
                || "9008".equals(code) || "FACELGER9998".equals(code)
                || "FACELGER9997".equals(code) || "FACELGER9996".equals(code)
                || "FACELGFA9996".equals(code) || "FACECZER0000".equals(code)
                || "FACECZWA9992".equals(code) || "YBLTS1001832".equals(code)
                || "YBLTS1001837".equals(code) || "YBLTS1001835".equals(code)
                || "FACELZFA9983".equals(code) || "FACELZFA9990".equals(code)
                || "FACELGER9999".equals(code) || "FACELZFA9991".equals(code)
                || "FACELZFA9984".equals(code) || "FACELZFA9992".equals(code)
                || "".equals(code) || "FACECZFA9988".equals(code)
                || "YBLTS1001836".equals(code) || "".equals(code)
                || "YBLTS1001838".equals(code)) {
            message = "";
        }
        // The result is errorMessage unchanged, possibly null, when no branch matched or when the
        // success branch matched.
        return message;
    }
}
