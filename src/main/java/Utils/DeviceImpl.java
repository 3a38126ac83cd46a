/*
 * Adapts a reader SDK singleton to the IDevice interface, converting hex-string APDUs to bytes on
 * the way in and back to upper-case hex on the way out. Every SDK call is made inside a
 * synchronized block on AppConfig.deviceLock, so one thread at a time uses the reader. initDevice
 * ends any open transmission, opens the reader on AppConfig.devicePort and reads the ATR. On first
 * success it caches the ATR, and the POS number when enabled, in AppConfig and acquires the wake
 * lock, which disconnect releases. When an exchange fails, sendApdu calls initDevice and resends
 * the command once.
 */
package Utils;

import com.symetor.pboc.SmartSDLib;

import com.symetor.bean.IDevice;

import java.util.Date;

public class DeviceImpl implements IDevice {

    /**
     * Static, so all DeviceImpl instances share one SDK handle, and each constructor call
     * reassigns it for all of them.
     */
    private static SmartSDLib sdk;
    private static boolean ready = true;

    public DeviceImpl() {
        try {
            sdk = SmartSDLib.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String sendApdu(String apduCmd) {
        LogHelper.AppLog.debug("apdu command is : " + apduCmd);
        // Two hex characters make one byte, and a trailing odd character is dropped, so "00A4"
        // becomes 2 bytes.
        byte[] apdu = hexToBytes(apduCmd);
        // The SDK writes up to 1024 response bytes into buff and the real count into recvlen[0].
        // Only that many bytes are turned into hex.
        byte[] buff = new byte[1024];
        int[] recvlen = new int[1];
        int ret = -1;
        synchronized (AppConfig.deviceLock) {
            // The last argument, 30 * 1000 = 30000, is the timeout value handed to the SDK.
            ret = sdk.SendAPDUCommand(apdu.length, apdu, recvlen, buff, 30 * 1000);
        }
        if (ret == 0) {
            LogHelper.AppLog.debug("apdu command response is : " + bytesToHex(buff, recvlen[0]));
            return bytesToHex(buff, recvlen[0]);
        } else {
            LogHelper.AppLog.debug("apdu command response is : " + ret);
            if (sdk == null) {
                sdk = new SmartSDLib();
            }
            LogHelper.AppLog.debug("");

            // Re-initialises the reader and sends the same APDU a second time. If the second
            // attempt also fails, null is returned, so callers must check for null rather than for
            // a status code.
            initDevice();
            LogHelper.AppLog.debug("result = " + ret + "");
            synchronized (AppConfig.deviceLock) {
                ret = sdk.SendAPDUCommand(apdu.length, apdu, recvlen, buff, 30 * 1000);
            }
            LogHelper.AppLog.debug("" + ret);

            if (ret == 0) {
                LogHelper.AppLog.debug("apdu command response is : " + bytesToHex(buff, recvlen[0]));
                return bytesToHex(buff, recvlen[0]);
            }
        }
        return null;
    }

    @Override
    public String sendApdu(byte[] apduCmd) {
        // Goes through the hex form so both overloads share the logging and the retry path.
        return sendApdu(bytesToHex(apduCmd, apduCmd.length));
    }

    @Override
    public boolean initDevice() {
        // Starting point for the elapsed-milliseconds values written by the trace logs below.
        Date startTime = new Date(System.currentTimeMillis());
        byte[] rdata = new byte[1024];
        int[] rdatalen = new int[1];
        int ret = -1;
        if (LogHelper.AppLog.isEnabled()) {
            DeviceImpl.sdk.LogSwitch(1);
        }
        synchronized (AppConfig.deviceLock) {
            // Closes any open transmission first, then waits 200 ms before initReader reopens the
            // reader on the configured port.
            sdk.Endtransmission(rdatalen, rdata);
            LogHelper.AppLog.trace("" + (new Date(System.currentTimeMillis()).getTime() - startTime.getTime()) + "");
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            ret = sdk.initReader(AppConfig.devicePort, rdatalen, rdata);
            LogHelper.AppLog.trace("" + (new Date(System.currentTimeMillis()).getTime() - startTime.getTime()) + "");
            LogHelper.AppLog.debug("init result " + ret);
            if (ret == 0) {
                ret = sdk.getAtr(rdatalen, rdata);
                LogHelper.AppLog.trace("" + (new Date(System.currentTimeMillis()).getTime() - startTime.getTime()) + "");
                if (ret == 0) {
                    LogHelper.AppLog.debug("" + bytesToHex(rdata, rdatalen[0]));
                    // The ATR is cached only while AppConfig.atr holds at most one character.
                    // After the first successful init, later inits leave the stored value
                    // unchanged.
                    if (AppConfig.atr.length() <= 1) {
                        AppConfig.atr = bytesToHex(rdata, rdatalen[0]);
                        if (AppConfig.snEnabled) {
                            AppConfig.posNo = sdk.getPosNo();
                        }
                        LogHelper.AppLog.debug(
                                "atr result " + AppConfig.atr + "\n" + " pos_no = " + AppConfig.posNo);
                    }
                } else {
                    LogHelper.AppLog.debug("");
                    return false;
                }
                // Acquired on every successful init; disconnect is the only place here that
                // releases it.
                if (AppConfig.wakeLock != null) {
                    AppConfig.wakeLock.acquire();
                }
                LogHelper.AppLog.trace("" + (new Date(System.currentTimeMillis()).getTime() - startTime.getTime()) + "");
                return true;
            }
        }
        // Reached when initReader returns a nonzero result.
        LogHelper.AppLog.trace("" + (new Date(System.currentTimeMillis()).getTime() - startTime.getTime()) + "");
        LogHelper.AppLog.debug("");
        return false;
    }

    @Override
    public void disconnect() {
        byte[] outMsg = new byte[1024];
        int[] outDataLen = new int[1];
        try {
            synchronized (AppConfig.deviceLock) {
                // The try block means an SDK or wake-lock exception is logged at info level
                // instead of reaching the caller.
                sdk.Endtransmission(outDataLen, outMsg);
            }
            if (AppConfig.wakeLock != null) {
                AppConfig.wakeLock.release();
            }
        } catch (Exception ex) {
            LogHelper.AppLog.info(ex.toString());
        }
    }

    @Override
    public boolean isConnected() {
        return false;
    }


    @Override
    public String GetATR() {
        byte[] rdata = new byte[1024];
        int[] rdatalen = new int[1];
        int ret = -1;
        synchronized (AppConfig.deviceLock) {
            ret = DeviceImpl.sdk.getAtr(rdatalen, rdata);
        }
        if (ret == 0) {
            return bytesToHex(rdata, rdatalen[0]);
        } else
            return "";
    }

    @Override
    public String GetSEID() {
        byte[] rdata = new byte[1024];
        int[] rdatalen = new int[1];
        int ret = -1;
        synchronized (AppConfig.deviceLock) {
            // Returns the SDK INFO response bytes as hex, or an empty string on a nonzero result.
            ret = sdk.INFO(rdatalen, rdata);
        }
        if (ret == 0) {
            return bytesToHex(rdata, rdatalen[0]);
        } else
            return "";
    }

    /**
     * Produces upper-case hex of the first len bytes; len must not exceed bytes.length. Masking
     * with 0x0F after the shift removes the sign bits of negative bytes, so {0x9F, 0x0A} gives
     * "9F0A".
     */
    private String bytesToHex(byte[] bytes, int len) {
        byte[] chars = new byte[len * 2];
        char[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for (int i = 0; i < len; i++) {
            chars[2 * i] = (byte) hex[(bytes[i] >> 4) & 0x0F];
            chars[2 * i + 1] = (byte) hex[bytes[i] & 0x0F];
        }
        return (new String(chars)).toString();
    }

    /**
     * Works on the string's bytes in the default charset. A non-hex character makes Byte.decode
     * throw NumberFormatException.
     */
    private static byte[] hexToBytes(String hexString) {
        byte[] chars = hexString.getBytes();
        byte[] bytes = new byte[chars.length / 2];

        for (int i = 0; i < bytes.length; i++)
            bytes[i] = combineNibbles(chars[i * 2], chars[i * 2 + 1]);

        return bytes;
    }

    /**
     * After the shift the low four bits of h are zero, so the XOR acts as OR. For example 'A' and
     * '5' give 0xA0 ^ 0x05 = 0xA5, held as the signed byte -91.
     */
    private static byte combineNibbles(byte high, byte low) {
        byte h = decodeNibble(high);
        byte l = decodeNibble(low);

        h <<= 4;
        h ^= l;

        return h;
    }

    /**
     * Parses "0x" plus one character, so either case of A-F yields a value from 0 to 15.
     */
    private static byte decodeNibble(byte src) {
        byte[] bytes = new byte[]{src};
        Byte aByte = Byte.decode("0x" + new String(bytes));
        return aByte.byteValue();
    }
}
