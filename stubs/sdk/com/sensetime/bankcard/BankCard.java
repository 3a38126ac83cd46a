/*
 * Holds five read-only strings set at construction, writes them to a Parcel as one string array in
 * constructor order, and rebuilds them from that array by index.
 */
package com.sensetime.bankcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the SenseTime card OCR SDK's bank-card result (the SDK is not served): what its
 * scanner screen reads off a bank card, as CardScannerImpl reads it.
 */
public class BankCard implements Parcelable {

    private final String number;
    private final String bankName;
    private final String bankIdentificationNumber;
    private final String cardName;
    private final String cardType;

    public BankCard(String number, String bankName, String bankIdentificationNumber, String cardName, String cardType) {
        this.number = number;
        this.bankName = bankName;
        this.bankIdentificationNumber = bankIdentificationNumber;
        this.cardName = cardName;
        this.cardType = cardType;
    }

    public String getNumber() { return number; }
    public String getBankName() { return bankName; }
    public String getBankIdentificationNumber() { return bankIdentificationNumber; }
    public String getCardName() { return cardName; }
    public String getCardType() { return cardType; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{number, bankName, bankIdentificationNumber, cardName, cardType});
    }

    public static final Creator<BankCard> CREATOR = new Creator<BankCard>() {
        @Override
        public BankCard createFromParcel(Parcel in) {
            String[] f = in.createStringArray();
            return new BankCard(f[0], f[1], f[2], f[3], f[4]);
        }

        @Override
        public BankCard[] newArray(int size) { return new BankCard[size]; }
    };
}
