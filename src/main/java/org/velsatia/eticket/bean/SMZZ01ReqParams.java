/*
 * Serializable request holder of eight string fields, each read and written unchanged through a
 * getter and setter, with no validation, defaults or conversion. Any field left unset stays null
 * when the object is serialized or passed on.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class SMZZ01ReqParams implements Serializable {
    /**
     * Fixed at 1L, so Java serialization does not flag changes to this class; a renamed field
     * reads back as null from data written before the rename.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Crdt_No  证件号码
     */
    private String Crdt_No;

    /**
     * Crdt_TpCd  证件类型
     */
    private String Crdt_TpCd;

    /**
     * BRANCHID 支行号
     */
    private String BRANCHID;
    /**
     * Cst_AccNo_ShrtNm 客户简称
     */
    private String Cst_AccNo_ShrtNm;

    /**
     * PosId 终端号
     */
    private String POSID;

    /**
     * MERCHANTID 商户号
     */
    private String MERCHANTID;

    /**
     * Cst_ID 客户编号
     */
    private String Cst_ID;

    /**
     * TXCODE 交易码
     */
    private String TXCODE;

    public String getBRANCHID() {
        return BRANCHID;
    }

    public String getCrdt_No() {
        return Crdt_No;
    }

    public String getCrdt_TpCd() {
        return Crdt_TpCd;
    }

    public String getCst_AccNo_ShrtNm() {
        return Cst_AccNo_ShrtNm;
    }

    public String getCst_ID() {
        return Cst_ID;
    }

    public String getMERCHANTID() {
        return MERCHANTID;
    }

    public String getPOSID() {
        return POSID;
    }

    public String getTXCODE() {
        return TXCODE;
    }

    public void setBRANCHID(String BRANCHID) {
        this.BRANCHID = BRANCHID;
    }

    /**
     * The parameter differs from the field only by case, so plain assignment reaches the field. A
     * parameter named exactly like its field would need this., or the assignment would hit the
     * parameter itself.
     */
    public void setCrdt_No(String crdt_No) {
        Crdt_No = crdt_No;
    }

    public void setCrdt_TpCd(String crdt_TpCd) {
        Crdt_TpCd = crdt_TpCd;
    }

    public void setCst_AccNo_ShrtNm(String cst_AccNo_ShrtNm) {
        Cst_AccNo_ShrtNm = cst_AccNo_ShrtNm;
    }

    public void setCst_ID(String cst_ID) {
        Cst_ID = cst_ID;
    }

    public void setMERCHANTID(String MERCHANTID) {
        this.MERCHANTID = MERCHANTID;
    }

    public void setPOSID(String POSID) {
        this.POSID = POSID;
    }

    public void setTXCODE(String TXCODE) {
        this.TXCODE = TXCODE;
    }
}
