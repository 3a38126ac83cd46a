/*
 * Holds six process-wide text slots in static StringBuffers, each read and replaced through its
 * own getter and setter. All twelve methods synchronize on the StringHolder class, so a read never
 * sees a half-replaced value, and all slots share one lock. Each slot starts empty.
 */
package com.torderix.newsdk.qrcode.storage;

public class StringHolder
{
    private static final StringBuffer bufferOne = new StringBuffer();
    private static final StringBuffer bufferTwo = new StringBuffer();
    private static final StringBuffer bufferThree = new StringBuffer();
    private static final StringBuffer bufferFour = new StringBuffer();
    private static final StringBuffer bufferFive = new StringBuffer();
    private static final StringBuffer bufferSix = new StringBuffer();

    public synchronized static String getBufferOne()
    {
        // Returns a copy, so later sets do not change the String already handed out.
        return bufferOne.toString();
    }

    public synchronized static void setBufferOne(String one)
    {
        // Clearing before appending replaces the whole content. Appending a null String stores the
        // four characters "null".
        bufferOne.delete(0,bufferOne.length());
        bufferOne.append(one);
    }

    public synchronized static String getBufferTwo()
    {
        return bufferTwo.toString();
    }

    public synchronized static void setBufferTwo(String one)
    {
        bufferTwo.delete(0,bufferTwo.length());
        bufferTwo.append(one);
    }

    public synchronized static String getBufferThree()
    {
        return bufferThree.toString();
    }

    public synchronized static void setBufferThree(String one)
    {
        bufferThree.delete(0,bufferThree.length());
        bufferThree.append(one);
    }

    public synchronized static String getBufferFour()
    {
        return bufferFour.toString();
    }

    public synchronized static void setBufferFour(String one)
    {
        bufferFour.delete(0,bufferFour.length());
        bufferFour.append(one);
    }

    public synchronized static String getBufferFive()
    {
        return bufferFive.toString();
    }

    public synchronized static void setBufferFive(String one)
    {
        bufferFive.delete(0,bufferFive.length());
        bufferFive.append(one);
    }

    public synchronized static String getBufferSix()
    {
        return bufferSix.toString();
    }

    public synchronized static void setBufferSix(String one)
    {
        bufferSix.delete(0,bufferSix.length());
        bufferSix.append(one);
    }
}
