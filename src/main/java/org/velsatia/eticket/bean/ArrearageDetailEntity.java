/*
 * Holds one arrears record as 21 string fields, each with a getter and a setter, and is
 * Serializable so Java serialization can write the whole record. Nothing is parsed or checked:
 * amounts, dates, times, flags and error values stay exactly as the strings that were stored, and
 * a field that is never set stays null.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;

public class ArrearageDetailEntity implements Serializable {
    private String debt_flag;
    private String Rcrd_Num;
    /**
     * Amounts such as Acm_Ow_Tamt and Ahn_TxnAmt are kept as strings, so any arithmetic on them
     * first needs parsing by whoever reads them.
     */
    private String Acm_Ow_Tamt;
    private String ARREARAGE_INFO;
    private String Svc_ID;
    private String Cptl_AccNo;
    private String Cst_AccNo;
    private String PltNo_No;
    private String Ed_Crd_Prty_Idr_CD;
    private String OnLn_Py_Txn_Ordr_ID;
    /**
     * Entry and exit dates and station ids are stored as the given strings, and no format is
     * enforced.
     */
    private String InDate;
    private String InStationId;
    private String OutDate;
    private String OutStationId;
    private String Ahn_TxnAmt;
    private String CcyCd;
    private String Acpt_Lnd_Txn_Tm;
    private String Acpt_Lnd_Txn_Dt;
    /**
     * ERRORCODE and ERRORMSG are stored on each record next to its data and are not checked here.
     */
    private String ERRORCODE;
    private String ERRORMSG;
    /**
     * The only field the full constructor does not take, so it stays null unless setOrig_TxnSrlNo
     * is called.
     */
    private String Orig_TxnSrlNo;

    /**
     * Leaves all 21 fields null; values must then come from the setters.
     */
    public ArrearageDetailEntity() {
    }

    /**
     * Takes 20 values in field order, leaving out Orig_TxnSrlNo. All parameters are Strings, so
     * passing them in the wrong order still compiles. Where a parameter differs from its field
     * only in case, as rcrd_Num and Rcrd_Num do, a bare assignment reaches the field. Where the
     * names match exactly (debt_flag, ARREARAGE_INFO, ERRORCODE, ERRORMSG), this. is needed, or
     * the parameter would be assigned to itself.
     */
    public ArrearageDetailEntity(String debt_flag, String rcrd_Num, String acm_Ow_Tamt, String ARREARAGE_INFO, String svc_ID, String cptl_AccNo, String cst_AccNo, String pltNo_No, String ed_Crd_Prty_Idr_CD, String onLn_Py_Txn_Ordr_ID, String inDate, String inStationId, String outDate, String outStationId, String ahn_TxnAmt, String ccyCd, String acpt_Lnd_Txn_Tm, String acpt_Lnd_Txn_Dt, String ERRORCODE, String ERRORMSG) {
        this.debt_flag = debt_flag;
        Rcrd_Num = rcrd_Num;
        Acm_Ow_Tamt = acm_Ow_Tamt;
        this.ARREARAGE_INFO = ARREARAGE_INFO;
        Svc_ID = svc_ID;
        Cptl_AccNo = cptl_AccNo;
        Cst_AccNo = cst_AccNo;
        PltNo_No = pltNo_No;
        Ed_Crd_Prty_Idr_CD = ed_Crd_Prty_Idr_CD;
        OnLn_Py_Txn_Ordr_ID = onLn_Py_Txn_Ordr_ID;
        InDate = inDate;
        InStationId = inStationId;
        OutDate = outDate;
        OutStationId = outStationId;
        Ahn_TxnAmt = ahn_TxnAmt;
        CcyCd = ccyCd;
        Acpt_Lnd_Txn_Tm = acpt_Lnd_Txn_Tm;
        Acpt_Lnd_Txn_Dt = acpt_Lnd_Txn_Dt;
        this.ERRORCODE = ERRORCODE;
        this.ERRORMSG = ERRORMSG;
    }

    /**
     * Getters return the stored reference with no copy and no default, so a field that was never
     * set comes back as null.
     */
    public String getARREARAGE_INFO() {
        return ARREARAGE_INFO;
    }

    public String getAcm_Ow_Tamt() {
        return Acm_Ow_Tamt;
    }

    public String getAcpt_Lnd_Txn_Dt() {
        return Acpt_Lnd_Txn_Dt;
    }

    public String getAcpt_Lnd_Txn_Tm() {
        return Acpt_Lnd_Txn_Tm;
    }

    public String getAhn_TxnAmt() {
        return Ahn_TxnAmt;
    }

    public String getCcyCd() {
        return CcyCd;
    }

    public String getCptl_AccNo() {
        return Cptl_AccNo;
    }

    public String getCst_AccNo() {
        return Cst_AccNo;
    }

    public String getDebt_flag() {
        return debt_flag;
    }

    public String getERRORCODE() {
        return ERRORCODE;
    }

    public String getERRORMSG() {
        return ERRORMSG;
    }

    public String getEd_Crd_Prty_Idr_CD() {
        return Ed_Crd_Prty_Idr_CD;
    }

    public String getInDate() {
        return InDate;
    }

    public String getInStationId() {
        return InStationId;
    }

    public String getOnLn_Py_Txn_Ordr_ID() {
        return OnLn_Py_Txn_Ordr_ID;
    }

    /**
     * Null unless setOrig_TxnSrlNo has been called, since no constructor sets it.
     */
    public String getOrig_TxnSrlNo() {
        return Orig_TxnSrlNo;
    }

    public String getOutDate() {
        return OutDate;
    }

    public String getOutStationId() {
        return OutStationId;
    }

    public String getPltNo_No() {
        return PltNo_No;
    }

    public String getRcrd_Num() {
        return Rcrd_Num;
    }

    public String getSvc_ID() {
        return Svc_ID;
    }

    /**
     * Setters store their argument as is, null included, with no checks, so any field can be
     * changed after construction.
     */
    public void setARREARAGE_INFO(String ARREARAGE_INFO) {
        this.ARREARAGE_INFO = ARREARAGE_INFO;
    }

    public void setAcm_Ow_Tamt(String acm_Ow_Tamt) {
        Acm_Ow_Tamt = acm_Ow_Tamt;
    }

    public void setAcpt_Lnd_Txn_Dt(String acpt_Lnd_Txn_Dt) {
        Acpt_Lnd_Txn_Dt = acpt_Lnd_Txn_Dt;
    }

    public void setAcpt_Lnd_Txn_Tm(String acpt_Lnd_Txn_Tm) {
        Acpt_Lnd_Txn_Tm = acpt_Lnd_Txn_Tm;
    }

    public void setAhn_TxnAmt(String ahn_TxnAmt) {
        Ahn_TxnAmt = ahn_TxnAmt;
    }

    public void setCcyCd(String ccyCd) {
        CcyCd = ccyCd;
    }

    public void setCptl_AccNo(String cptl_AccNo) {
        Cptl_AccNo = cptl_AccNo;
    }

    public void setCst_AccNo(String cst_AccNo) {
        Cst_AccNo = cst_AccNo;
    }

    public void setDebt_flag(String debt_flag) {
        this.debt_flag = debt_flag;
    }

    public void setERRORCODE(String ERRORCODE) {
        this.ERRORCODE = ERRORCODE;
    }

    public void setERRORMSG(String ERRORMSG) {
        this.ERRORMSG = ERRORMSG;
    }

    public void setEd_Crd_Prty_Idr_CD(String ed_Crd_Prty_Idr_CD) {
        Ed_Crd_Prty_Idr_CD = ed_Crd_Prty_Idr_CD;
    }

    public void setInDate(String inDate) {
        InDate = inDate;
    }

    public void setInStationId(String inStationId) {
        InStationId = inStationId;
    }

    public void setOnLn_Py_Txn_Ordr_ID(String onLn_Py_Txn_Ordr_ID) {
        OnLn_Py_Txn_Ordr_ID = onLn_Py_Txn_Ordr_ID;
    }

    /**
     * The only way to fill Orig_TxnSrlNo.
     */
    public void setOrig_TxnSrlNo(String orig_TxnSrlNo) {
        Orig_TxnSrlNo = orig_TxnSrlNo;
    }

    public void setOutDate(String outDate) {
        OutDate = outDate;
    }

    public void setOutStationId(String outStationId) {
        OutStationId = outStationId;
    }

    public void setPltNo_No(String pltNo_No) {
        PltNo_No = pltNo_No;
    }

    public void setRcrd_Num(String rcrd_Num) {
        Rcrd_Num = rcrd_Num;
    }

    public void setSvc_ID(String svc_ID) {
        Svc_ID = svc_ID;
    }
}
