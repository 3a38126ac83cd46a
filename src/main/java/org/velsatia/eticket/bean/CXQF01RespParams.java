/*
 * Carries one parsed response as plain strings: top-level status, trace and flag fields, plus a
 * list of ARREARAGEINFOBean records that each hold a flat set of per-record strings such as
 * station ids and names, dates and account numbers. Every member is reached only through a getter
 * and setter pair that stores or returns the value unchanged, with no validation or conversion.
 * Nulls, empty strings and malformed values therefore pass straight through to callers. Both the
 * outer class and the nested record implement Serializable, so the two travel together when the
 * response is serialized.
 */
package org.velsatia.eticket.bean;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape. Adding, removing or
 * renaming any member changes it, and previously serialized instances then fail to deserialize.
 * Field names also make up the default serialized form, so they must stay exactly as spelled.
 */
public class CXQF01RespParams implements Serializable {
    /**
     * Kept as text, like every field here: any count or amount must be parsed by the caller, and a
     * non-numeric value is not rejected.
     */
    private String Acm_Ow_Tamt;
    private String ERRORCODE;
    private String ERRORMSG;
    private String Rcrd_Num;
    private String USP_TRACE_NO;
    private String timestamp;
    private String wallet_type;
    private String uuid;
    private String debt_flag; //欠费标识
    /**
     * Holds whatever list reference the setter received, and getARREARAGE_INFO returns that same
     * reference. Callers that add or remove records therefore change this object's contents. The
     * value is null until set.
     */
    private List<ARREARAGEINFOBean> ARREARAGE_INFO;
    private List<Object> PAY_INFO;

    public String getDebt_flag() {
        return debt_flag;
    }

    public void setDebt_flag(String debt_flag) {
        this.debt_flag = debt_flag;
    }

    public String getAcm_Ow_Tamt() {
        return Acm_Ow_Tamt;
    }

    public void setAcm_Ow_Tamt(String Acm_Ow_Tamt) {
        this.Acm_Ow_Tamt = Acm_Ow_Tamt;
    }

    public String getERRORCODE() {
        return ERRORCODE;
    }

    public void setERRORCODE(String ERRORCODE) {
        this.ERRORCODE = ERRORCODE;
    }

    public String getERRORMSG() {
        return ERRORMSG;
    }

    public void setERRORMSG(String ERRORMSG) {
        this.ERRORMSG = ERRORMSG;
    }

    public String getRcrd_Num() {
        return Rcrd_Num;
    }

    public void setRcrd_Num(String Rcrd_Num) {
        this.Rcrd_Num = Rcrd_Num;
    }

    public String getUSP_TRACE_NO() {
        return USP_TRACE_NO;
    }

    public void setUSP_TRACE_NO(String USP_TRACE_NO) {
        this.USP_TRACE_NO = USP_TRACE_NO;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getWallet_type() {
        return wallet_type;
    }

    public void setWallet_type(String wallet_type) {
        this.wallet_type = wallet_type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public List<ARREARAGEINFOBean> getARREARAGE_INFO() {
        return ARREARAGE_INFO;
    }

    public void setARREARAGE_INFO(List<ARREARAGEINFOBean> ARREARAGE_INFO) {
        this.ARREARAGE_INFO = ARREARAGE_INFO;
    }

    /**
     * Static nested class, so records can be created or deserialized without an outer instance and
     * hold no hidden reference to one. Like the outer class it declares no serialVersionUID, so
     * its derived UID changes with any member change.
     */
    public static class ARREARAGEINFOBean implements Serializable {
        private String Acpt_Lnd_Txn_Dt;
        private String Acpt_Lnd_Txn_Tm;
        private String Ahn_TxnAmt;
        private String CcyCd;
        private String Cptl_AccNo;
        private String Cst_AccNo;
        private String Ed_Crd_Prty_Idr_CD;
        /**
         * InDate and OutDate are independent strings; nothing here checks their format or that one
         * comes before the other.
         */
        private String InDate;
        private String InStationId;
        private String InStationName;
        private String OnLn_Py_Txn_Ordr_ID;
        private String Orig_TxnSrlNo;
        private String OutDate;
        private String OutStationId;
        private String OutStationName;
        private String PltNo_No;
        private String Svc_ID;
        /**
         * Has the same name as the outer wallet_type, but the two are independent fields: setting
         * one never updates the other.
         */
        private String wallet_type;

        public String getAcpt_Lnd_Txn_Dt() {
            return Acpt_Lnd_Txn_Dt;
        }

        public void setAcpt_Lnd_Txn_Dt(String Acpt_Lnd_Txn_Dt) {
            this.Acpt_Lnd_Txn_Dt = Acpt_Lnd_Txn_Dt;
        }

        public String getAcpt_Lnd_Txn_Tm() {
            return Acpt_Lnd_Txn_Tm;
        }

        public void setAcpt_Lnd_Txn_Tm(String Acpt_Lnd_Txn_Tm) {
            this.Acpt_Lnd_Txn_Tm = Acpt_Lnd_Txn_Tm;
        }

        public String getAhn_TxnAmt() {
            return Ahn_TxnAmt;
        }

        public void setAhn_TxnAmt(String Ahn_TxnAmt) {
            this.Ahn_TxnAmt = Ahn_TxnAmt;
        }

        public String getCcyCd() {
            return CcyCd;
        }

        public void setCcyCd(String CcyCd) {
            this.CcyCd = CcyCd;
        }

        public String getCptl_AccNo() {
            return Cptl_AccNo;
        }

        public void setCptl_AccNo(String Cptl_AccNo) {
            this.Cptl_AccNo = Cptl_AccNo;
        }

        public String getCst_AccNo() {
            return Cst_AccNo;
        }

        public void setCst_AccNo(String Cst_AccNo) {
            this.Cst_AccNo = Cst_AccNo;
        }

        public String getEd_Crd_Prty_Idr_CD() {
            return Ed_Crd_Prty_Idr_CD;
        }

        public void setEd_Crd_Prty_Idr_CD(String Ed_Crd_Prty_Idr_CD) {
            this.Ed_Crd_Prty_Idr_CD = Ed_Crd_Prty_Idr_CD;
        }

        public String getInDate() {
            return InDate;
        }

        public void setInDate(String InDate) {
            this.InDate = InDate;
        }

        public String getInStationId() {
            return InStationId;
        }

        public void setInStationId(String InStationId) {
            this.InStationId = InStationId;
        }

        public String getInStationName() {
            return InStationName;
        }

        public void setInStationName(String InStationName) {
            this.InStationName = InStationName;
        }

        public String getOnLn_Py_Txn_Ordr_ID() {
            return OnLn_Py_Txn_Ordr_ID;
        }

        public void setOnLn_Py_Txn_Ordr_ID(String OnLn_Py_Txn_Ordr_ID) {
            this.OnLn_Py_Txn_Ordr_ID = OnLn_Py_Txn_Ordr_ID;
        }

        public String getOrig_TxnSrlNo() {
            return Orig_TxnSrlNo;
        }

        public void setOrig_TxnSrlNo(String Orig_TxnSrlNo) {
            this.Orig_TxnSrlNo = Orig_TxnSrlNo;
        }

        public String getOutDate() {
            return OutDate;
        }

        public void setOutDate(String OutDate) {
            this.OutDate = OutDate;
        }

        public String getOutStationId() {
            return OutStationId;
        }

        public void setOutStationId(String OutStationId) {
            this.OutStationId = OutStationId;
        }

        public String getOutStationName() {
            return OutStationName;
        }

        public void setOutStationName(String OutStationName) {
            this.OutStationName = OutStationName;
        }

        public String getPltNo_No() {
            return PltNo_No;
        }

        public void setPltNo_No(String PltNo_No) {
            this.PltNo_No = PltNo_No;
        }

        public String getSvc_ID() {
            return Svc_ID;
        }

        public void setSvc_ID(String Svc_ID) {
            this.Svc_ID = Svc_ID;
        }

        public String getWallet_type() {
            return wallet_type;
        }

        public void setWallet_type(String wallet_type) {
            this.wallet_type = wallet_type;
        }

    }
}
