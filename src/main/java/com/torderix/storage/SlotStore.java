/*
 * Holds seven process-wide text slots in static StringBuffers, each read and replaced through its
 * own pair of synchronized static accessors. Every accessor locks on the SlotStore class, so a
 * reader never sees a slot while it is half replaced, and every slot starts as the empty string.
 */
package com.torderix.storage;

/**
 * 字符串暂存空间
 */
public class SlotStore {

    private static final StringBuffer firstSlot = new StringBuffer();

    private static final StringBuffer secondSlot = new StringBuffer();

    private static final StringBuffer thirdSlot = new StringBuffer();

    private static final StringBuffer fourthSlot = new StringBuffer();

    private static final StringBuffer fifthSlot = new StringBuffer();

    private static final StringBuffer sixthSlot = new StringBuffer();

    private static final StringBuffer seventhSlot = new StringBuffer();

    public static synchronized String getFirstSlot() {
        // Returns a new String with the current contents, so later changes to the slot do not
        // alter it; the other getters work the same way.
        return firstSlot.toString();
    }

    public static synchronized void setFirstSlot(String first) {
        // Clears the buffer and then appends the new text; a null argument is stored as the four
        // letters "null", as StringBuffer.append does, and the other setters behave the same way.
        firstSlot.delete(0, firstSlot.length());
        firstSlot.append(first);
    }

    public static synchronized String getSecondSlot() {
        return secondSlot.toString();
    }

    public static synchronized void setSecondSlot(String second) {
        secondSlot.delete(0, secondSlot.length());
        secondSlot.append(second);
    }

    public static synchronized String getThirdSlot() {
        return thirdSlot.toString();
    }

    public static synchronized void setThirdSlot(String third) {
        thirdSlot.delete(0, thirdSlot.length());
        thirdSlot.append(third);
    }

    public static synchronized String getFourthSlot() {
        return fourthSlot.toString();
    }

    public static synchronized void setFourthSlot(String fourth) {
        fourthSlot.delete(0, fourthSlot.length());
        fourthSlot.append(fourth);
    }

    public static synchronized String getFifthSlot() {
        return fifthSlot.toString();
    }

    public static synchronized void setFifthSlot(String fifth) {
        fifthSlot.delete(0, fifthSlot.length());
        fifthSlot.append(fifth);
    }

    public static synchronized String getSixthSlot() {
        return sixthSlot.toString();
    }

    public static synchronized void setSixthSlot(String sixth) {
        sixthSlot.delete(0, sixthSlot.length());
        sixthSlot.append(sixth);
    }

    public static synchronized String getSeventhSlot() {
        return seventhSlot.toString();
    }

    public static synchronized void setSeventhSlot(String seventh) {
        seventhSlot.delete(0, seventhSlot.length());
        seventhSlot.append(seventh);
    }

}
