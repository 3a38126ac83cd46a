/*
 * Serializable payload holding QRCodeStr, GenerateNum, Rcrd_Num, Acm_Ow_Tamt, debt_flag and a type
 * that uses the same "0" and "1" values as QRCodeResult.TYPE_OUTLINE and TYPE_ONLINE. All of them
 * are unvalidated strings.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class QRCodeResultDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    private String GenerateNum;
    private String QRCodeStr;
    private String Rcrd_Num;
    private String Acm_Ow_Tamt;
    private String type; //0：离线刷脸，1：在线
    private String debt_flag; //欠费标识

    public String getDebt_flag() {
        return debt_flag;
    }

    public void setDebt_flag(String debt_flag) {
        this.debt_flag = debt_flag;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRcrd_Num() {
        return Rcrd_Num;
    }

    public String getAcm_Ow_Tamt() {
        return Acm_Ow_Tamt;
    }

    public void setRcrd_Num(String rcrd_Num) {
        Rcrd_Num = rcrd_Num;
    }

    public void setAcm_Ow_Tamt(String acm_Ow_Tamt) {
        Acm_Ow_Tamt = acm_Ow_Tamt;
    }

    public String getGenerateNum() {
        return GenerateNum;
    }

    public String getQRCodeStr() {
        return QRCodeStr;
    }

    public void setGenerateNum(String generateNum) {
        GenerateNum = generateNum;
    }

    /**
     * The parameter has the same name as the field, so this. is needed here. The other setters
     * take lower-cased names and assign the field directly.
     */
    public void setQRCodeStr(String QRCodeStr) {
        this.QRCodeStr = QRCodeStr;
    }
}
