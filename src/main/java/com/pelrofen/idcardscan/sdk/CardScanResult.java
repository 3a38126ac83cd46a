/*
 * Mutable, serializable record of one ID-card side's recognized text fields, saved image paths and
 * image-quality flags. Several setters are aliases: each textType setter, and each of
 * setFaceImagePath, setElapsedTime, setIsFontSide, setIsCardComplete and setGrayOrColorCard,
 * forwards to the plain setter of the same field. Whichever name the recognizer calls, the
 * matching getter sees the value, and a later call through either name overwrites the earlier one.
 * ISCardScanActivity accepts a result only when isCardComplete is true and isFrontSide matches the
 * requested side.
 */
package com.pelrofen.idcardscan.sdk;

import java.io.Serializable;

/**
 * What the recognizers read off one side of an ID card, and where they saved its images.
 * Serializable, so the scan screen can hand it back through an Intent. The textType setters are
 * the native line codes (0 name .. 5 ID number, 7 validity, 14 issuing authority) and fill the
 * same fields as the named setters.
 */
public class CardScanResult implements Serializable {

    /**
     * Every text and path field stays null, every flag false and rotateAngle 0 until a setter
     * fills it; getters return that raw state with no defaults.
     */
    private String cardName;
    private String cardSex;
    private String cardNation;
    private String cardBirth;
    private String cardAddress;
    private String cardIdNumber;
    private String cardValidPeriod;
    private String cardIssueOrg;
    private String imagePath;
    private String otherImagePath;
    private String smallImagePath;
    private String fullImagePath;
    private String costTime;
    private boolean frontSide;
    private boolean cardComplete;
    private boolean colorImage;
    private boolean blurCard;
    private int rotateAngle;

    public void setCardName(String v) { cardName = v; }
    public void setCardSex(String v) { cardSex = v; }
    public void setCardNation(String v) { cardNation = v; }
    public void setCardBirth(String v) { cardBirth = v; }
    public void setCardAddress(String v) { cardAddress = v; }
    public void setCardIdNumber(String v) { cardIdNumber = v; }
    public void setCardValidPeriod(String v) { cardValidPeriod = v; }
    public void setCardIssueOrg(String v) { cardIssueOrg = v; }

    /**
     * Example: a line recognized with code 5 goes through setTextType5, lands in cardIdNumber, and
     * is read back by getCardIdNumber.
     */
    public void setTextType0(String v) { setCardName(v); }
    public void setTextType1(String v) { setCardSex(v); }
    public void setTextType2(String v) { setCardNation(v); }
    public void setTextType3(String v) { setCardBirth(v); }
    public void setTextType4(String v) { setCardAddress(v); }
    public void setTextType5(String v) { setCardIdNumber(v); }
    public void setTextType7(String v) { setCardValidPeriod(v); }
    public void setTextType14(String v) { setCardIssueOrg(v); }

    /** The saved frame (face side or back). */
    public void setImagePath(String v) { imagePath = v; }
    public void setFaceImagePath(String v) { setImagePath(v); }
    public void setOtherImagePath(String v) { otherImagePath = v; }
    /** The name-region crop. */
    public void setSmallImagePath(String v) { smallImagePath = v; }
    /** The rectified card. */
    public void setFullImagePath(String v) { fullImagePath = v; }

    /** Milliseconds the native call took, as text. */
    public void setCostTime(String v) { costTime = v; }
    public void setElapsedTime(String v) { setCostTime(v); }

    public void setFrontSide(boolean v) { frontSide = v; }
    /**
     * Alias of setFrontSide under the name setIsFontSide; both write frontSide, which
     * ISCardScanActivity compares with the requested side.
     */
    public void setIsFontSide(boolean v) { setFrontSide(v); }
    public void setCardComplete(boolean v) { cardComplete = v; }
    public void setIsCardComplete(boolean v) { setCardComplete(v); }
    /**
     * colorImage has no setter named setColorImage; setIsColorImage and setGrayOrColorCard both
     * write it, and isColorImage reads it.
     */
    public void setIsColorImage(boolean v) { colorImage = v; }
    public void setGrayOrColorCard(boolean v) { setIsColorImage(v); }
    public void setBlurCard(boolean v) { blurCard = v; }
    /**
     * Stored as given; no range or step is enforced on the angle.
     */
    public void setRotateAngle(int v) { rotateAngle = v; }

    public String getCardName() { return cardName; }
    public String getCardSex() { return cardSex; }
    public String getCardNation() { return cardNation; }
    public String getCardBirth() { return cardBirth; }
    public String getCardAddress() { return cardAddress; }
    public String getCardIdNumber() { return cardIdNumber; }
    public String getCardValidPeriod() { return cardValidPeriod; }
    public String getCardIssueOrg() { return cardIssueOrg; }
    public String getImagePath() { return imagePath; }
    public String getOtherImagePath() { return otherImagePath; }
    public String getSmallImagePath() { return smallImagePath; }
    public String getFullImagePath() { return fullImagePath; }
    public String getCostTime() { return costTime; }
    public boolean isFrontSide() { return frontSide; }
    public boolean isCardComplete() { return cardComplete; }
    public boolean isColorImage() { return colorImage; }
    public boolean isBlurCard() { return blurCard; }
    public int getRotateAngle() { return rotateAngle; }
}
