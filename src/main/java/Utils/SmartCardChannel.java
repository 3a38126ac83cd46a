/*
 * Implements SecureChannel over an SDTSP device that the constructor creates and initialises.
 * Commands are built as hex, converted with the inherited hexToBytes and sent through transmit.
 * Every operation except connect, authenticate and readData calls verifyChannel first. close
 * stores part of its reply as the inherited sessionId, which readCardInfo then places in its
 * commands.
 */
package Utils;

import com.symetor.pboc.SDTSP;

public class SmartCardChannel extends SecureChannel {
    public SmartCardChannel() {
        sender = new SDTSP();
        // The sender is initialised here, before any transmit call.
        sender.initDevice();
    }

    @Override
    public boolean authenticate(String proKeyId, int proKeyVersion, int devkeyType) {
        return false;
    }

    @Override
    public String readData() {
        return null;
    }


    @Override
    public String readCardInfo() {
        verifyChannel();

        transmit(hexToBytes(""));
        String num = "" + sessionId + "";
        transmit(hexToBytes("" + num));
        // Keeps only the first 256 hex characters (128 bytes) of the reply; a shorter reply makes
        // substring throw.
        String execResult = transmit(hexToBytes("")).substring(0, 256);

        return "" + sessionId + "" + execResult;
    }

    @Override
    public void writeRecord(String data) {
        verifyChannel();

        // Prefixes the data with its byte count as four hex digits, so 300 hex characters (150
        // bytes) give "0096".
        String datagram, countA = Integer.toHexString(data.length() / 2);
        while (countA.length() < 4) countA = '0' + countA;
        datagram = countA + data;
        int len = datagram.length();
        // A datagram under 400 hex characters (200 bytes) goes in one command with a two-digit
        // byte count. Longer ones go in chunks of 400 characters, so 900 characters are sent as
        // 400, 400 and 100. Every chunk after the first also carries its offset, 200 bytes times
        // the step.
        if (len < 400) {
            countA = toTwoDigitHex(len / 2);

            transmit(hexToBytes("" + "" + countA + datagram));
        } else {
            int count = len / 400 + 1;
            for (int step = 0; step < count; step++) {
                int rest;
                if (len > 400) {
                    len = len - 400;
                    rest = len;
                    len = 400;
                } else {
                    rest = 0;
                }
                String countB = toTwoDigitHex(len / 2);
                String countC;
                if (step == 0) countC = "";
                else {
                    countC = toTwoDigitHex(400 * step / 2);
                    if (countC.length() < 4)
                        while (countC.length() < 4) countC = "" + countC;
                }
                transmit(hexToBytes("" + countC + countB + datagram.substring(400 * step, 400 * step + len)));
                len = rest;
            }
        }
    }

    @Override
    public boolean connect() throws Exception {
        String execResult = transmit(hexToBytes(""));
        if (execResult.equals(""))
            return false;
        else if (!execResult.equals(""))
            throw new Exception("");
        else
            return true;
    }

    @Override
    public void disconnect() {
        verifyChannel();

        String execResult = transmit(hexToBytes(""));
        try {
            if (!execResult.endsWith(""))
                throw new Exception("" + execResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        verifyChannel();

        String execResult = transmit(hexToBytes(""));
        // The session id is taken from hex characters 4 to 259 of the reply, which is 128 bytes
        // after skipping the first two. The reply must therefore be at least 260 characters long.
        sessionId = execResult.substring(4, 260);
    }
}
