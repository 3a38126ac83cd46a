/*
 * Maps one row of the PT_URLATTR table to nine string fields and back. The cursor constructor
 * fills the fields from the cursor's current row. getConvertValues turns them into ContentValues
 * under the same column names, so a row read in can be written back with all nine columns.
 * encryptString and decryptString rewrite every field in place through EbsSafeManager. Nothing
 * records which of the two states the object is in, so callers must track whether it currently
 * holds plain or encrypted text.
 */
package com.symetor.framework.sqladdress.tableBean;

import android.content.ContentValues;

import com.symetor.common.safe.EbsSafeManager;
import com.symetor.common.sqlite.CcbCursor;
import com.symetor.framework.database.liteormsource.db.annotation.IsEncrypt;
import com.symetor.framework.database.liteormsource.db.annotation.NotNull;
import com.symetor.framework.database.liteormsource.db.annotation.PrimaryKey;
import com.symetor.framework.database.liteormsource.db.annotation.Table;
import com.symetor.framework.database.liteormsource.db.enums.AssignType;

import java.io.Serializable;

/**
 * Binds the class to the table named PT_URLATTR for the annotation-based ORM.
 */
@Table("PT_URLATTR")
public class PT_URLATTR implements Serializable {
    /**
     * URLID is the primary key, and with BY_MYSELF the caller must set it before saving; it
     * defaults to "" rather than null.
     */
    @NotNull
    @PrimaryKey(AssignType.BY_MYSELF)
    public String URLID = "";
    /**
     * Only MBURLDESC and URI carry the IsEncrypt annotation, while encryptString and decryptString
     * below process all nine fields.
     */
    @IsEncrypt(true)
    public String MBURLDESC = "";
    public String DOMAINID = "";
    @IsEncrypt(true)
    public String URI = "";
    public String NCHANNELS = "";
    public String URLTYPE = "";
    public String REMARK1 = "";
    public String REMARK2 = "";
    public String REMARK3 = "";

    public PT_URLATTR() {
    }

    public PT_URLATTR(CcbCursor cursor) {
        // A null or empty cursor leaves every field at its "" default. A non-empty cursor is not
        // moved here, so the caller must already have placed it on the row to read.
        if (cursor == null || cursor.getCount() == 0) return;
        URLID = cursor.getString(cursor.getColumnIndex("URLID"));
        MBURLDESC = cursor.getString(cursor.getColumnIndex("MBURLDESC"));
        DOMAINID = cursor.getString(cursor.getColumnIndex("DOMAINID"));
        URI = cursor.getString(cursor.getColumnIndex("URI"));
        NCHANNELS = cursor.getString(cursor.getColumnIndex("NCHANNELS"));
        URLTYPE = cursor.getString(cursor.getColumnIndex("URLTYPE"));
        REMARK1 = cursor.getString(cursor.getColumnIndex("REMARK1"));
        REMARK2 = cursor.getString(cursor.getColumnIndex("REMARK2"));
        REMARK3 = cursor.getString(cursor.getColumnIndex("REMARK3"));
    }

    public ContentValues getConvertValues() {
        ContentValues contentValues = new ContentValues();
        // Each key matches the column name the cursor constructor reads, so the two stay
        // symmetric; a renamed column must change in both places.
        contentValues.put("URLID", this.URLID);
        contentValues.put("MBURLDESC", this.MBURLDESC);
        contentValues.put("DOMAINID", this.DOMAINID);
        contentValues.put("URI", this.URI);
        contentValues.put("NCHANNELS", this.NCHANNELS);
        contentValues.put("URLTYPE", this.URLTYPE);
        contentValues.put("REMARK1", this.REMARK1);
        contentValues.put("REMARK2", this.REMARK2);
        contentValues.put("REMARK3", this.REMARK3);
        return contentValues;
    }

    public void encryptString() {
        // Each field is replaced by its encrypted form, the primary key URLID included. A second
        // call encrypts the already encrypted text again, because no flag guards it.
        URLID = EbsSafeManager.encryptString(URLID);
        MBURLDESC = EbsSafeManager.encryptString(MBURLDESC);
        DOMAINID = EbsSafeManager.encryptString(DOMAINID);
        URI = EbsSafeManager.encryptString(URI);
        NCHANNELS = EbsSafeManager.encryptString(NCHANNELS);
        URLTYPE = EbsSafeManager.encryptString(URLTYPE);
        REMARK1 = EbsSafeManager.encryptString(REMARK1);
        REMARK2 = EbsSafeManager.encryptString(REMARK2);
        REMARK3 = EbsSafeManager.encryptString(REMARK3);
    }

    public void decryptString() {
        // This undoes encryptString field by field and should only run on values that were
        // encrypted.
        URLID = EbsSafeManager.decryptString(URLID);
        MBURLDESC = EbsSafeManager.decryptString(MBURLDESC);
        DOMAINID = EbsSafeManager.decryptString(DOMAINID);
        URI = EbsSafeManager.decryptString(URI);
        NCHANNELS = EbsSafeManager.decryptString(NCHANNELS);
        URLTYPE = EbsSafeManager.decryptString(URLTYPE);
        REMARK1 = EbsSafeManager.decryptString(REMARK1);
        REMARK2 = EbsSafeManager.decryptString(REMARK2);
        REMARK3 = EbsSafeManager.decryptString(REMARK3);
    }

    @Override
    public String toString() {
        // Prints the fields as they are now held, so after encryptString it shows the encrypted
        // text.
        return "PT_URLATTR{" +
                "URLID='" + URLID + '\'' +
                ", MBURLDESC='" + MBURLDESC + '\'' +
                ", DOMAINID='" + DOMAINID + '\'' +
                ", URI='" + URI + '\'' +
                ", NCHANNELS='" + NCHANNELS + '\'' +
                ", URLTYPE='" + URLTYPE + '\'' +
                ", REMARK1='" + REMARK1 + '\'' +
                ", REMARK2='" + REMARK2 + '\'' +
                ", REMARK3='" + REMARK3 + '\'' +
                '}';
    }
}
