/*
 * Result holder with a status code, a message and a QRCodeResultDetails payload; the CODE_ and
 * TYPE_ constants give the string values these fields are compared against.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class QRCodeResult implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Codes are Strings, so compare them with equals, as in
     * CODE_SUCCESS.equals(result.getErrorCode()); written that way, a null errorCode gives false
     * rather than throwing.
     */
    public static  final  String CODE_SUCCESS = "0000"; //成功
    public static  final  String CODE_DEBT = "0003"; //欠费
    public static  final  String CODE_OUTLINE_FAILURE = "0004"; //离线启码器不可用
    public static  final  String CODE_ONLINE_FAILURE = "0005"; //在线启码器不可用
    public static  final  String CODE_UNKNOW = "9999"; //未知错误
    public static  final  String TYPE_OUTLINE = "0"; //离线刷脸
    public static  final  String TYPE_ONLINE = "1"; //在线刷脸

    private String errorCode; // 返回码
    private String errorMsg; // 返回信息
    private QRCodeResultDetails details;

    public QRCodeResultDetails getDetails() {
        return details;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setDetails(QRCodeResultDetails details) {
        this.details = details;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
}
