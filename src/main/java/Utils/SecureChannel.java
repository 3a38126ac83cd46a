/*
 * Base class for a card channel that reaches the card only through sender, whose hex replies end
 * in a two-byte status word. encryptData and decryptData run verifyChannel once and send one setup
 * command. They then send the hex data in chunks of at most 496 characters (248 bytes), each
 * prefixed with its byte length, and concatenate the replies with status words removed. The
 * optional-key variants instead repeat verification and a key command before every chunk.
 * Subclasses supply connection, authentication and record handling, while state and counter track
 * indicator status and a lazily read card counter.
 */
package Utils;

import com.symetor.pboc.SDTSP;

public abstract class SecureChannel {
	protected String sessionId;
	protected SDTSP sender;
	protected byte[] sessionKey;
	/**
	 * Upper-case digit table that asciiToHex indexes by nibble value 0..15.
	 */
	protected static String hexDigits = "0123456789ABCDEF";

	protected String ivHex = null;
	protected byte[] iv = null;

	private int state = 1;
	/**
	 * -2 means not yet read, so the first getCounter call triggers readCounter.
	 */
	private int counter = -2;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
		// State 1 shows indicator status 2; every other state shows status 1.
		if (state == 1) {
			StatusIndicator.setStatus(2);
		} else {
			StatusIndicator.setStatus(1);
		}
	}

	public String bytesToHex(byte[] bytes) {
		StringBuffer sb = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xff maps negative bytes to 0..255, and the padding keeps two digits
			// per byte, so 0x0A gives "0A" and (byte)0xF0 gives "F0".
			int v = bytes[i] & 0xff;

			if (v < 16) {
				sb.append('0');
			}
			sb.append(Integer.toHexString(v));
		}
		return sb.toString().toUpperCase();
	}

	public abstract boolean authenticate(String stepOneData, int lowerAuthIncludingMsb, int upperAuthIncludingMsb);

	public abstract void writeRecord(String data);

	public abstract String readData();

	public abstract boolean connect() throws Exception;

	public abstract void disconnect();

	public abstract String readCardInfo();
	
	public abstract void close();

	public static byte[] hexToBytes(String str) {
		int len = str.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Expects an even number of characters: each pair becomes one byte via
			// Character.digit, so "1f" gives 0x1F, and an odd length makes charAt(i + 1) throw.
			data[i / 2] = (byte) ((Character.digit(str.charAt(i), 16) << 4) + Character.digit(str.charAt(i + 1), 16));
		}
		return data;
	}

	public String transmit(byte[] cmd) {
		// All card traffic passes through here, so sender must be set first or this throws
		// NullPointerException.
		return sender.sendApdu(cmd);
	}

	public String asciiToHex(String ascii) {
		byte[] strBytes = ascii.getBytes();
		StringBuilder hex = new StringBuilder(strBytes.length * 2);
		for (int i = 0; i < strBytes.length; i++) {
			hex.append(hexDigits.charAt((strBytes[i] & 0xF0) >> 4)).append(hexDigits.charAt((strBytes[i] & 0x0F) >> 0));
		}
		return hex.toString();
	}

	public String encryptData(String data) {
		// Verification and the setup command must precede the data commands; the setup reply is
		// not examined.
		verifyChannel();

		String clrText = data;

		transmit(hexToBytes(""));

		int paddingRemainder = 0;

		// Data that is not a multiple of 16 hex characters (8 bytes) gets one append followed by
		// neededPadding more. For example, 20 characters leave remainder 4, so neededPadding is 8
		// - 2 - 1 = 5.
		if ((data.length() % 16) != 0) {
			paddingRemainder = data.length() % 16;
			int neededPadding = (8 - paddingRemainder / 2) - 1;
			clrText = clrText + "";
			for (int i = 0; i < neededPadding; i++) {
				clrText = clrText + "";
			}
		}
		String resp = "";
		// data is sent in chunks of at most 496 hex characters
		if (clrText.length() <= 496) {
			// The prefix is the byte count in hex, padded to an even number of digits: 32
			// characters give 16 bytes and prefix "10", while 10 characters give "05".
			String length = Integer.toHexString(clrText.length() / 2);

			if ((length.length() % 2) == 1) {
				length = '0' + length;
			}

			resp = transmit(hexToBytes("" + length + clrText));
			// Removes the last four hex characters, which hold the two-byte status word, leaving
			// only the data.
			resp = resp.substring(0, resp.length() - 4);

			return resp;
		}

		int clrTextLength = clrText.length();
		// For 1000 characters there are three passes sending 496 characters (prefix "f8"), 496,
		// and the last 8 (prefix "04"). clrTextLength carries the remainder between passes, and i
		// * 496 marks each chunk's start.
		int numMessages = (clrTextLength / 496) + 1;
		String currentData = "";
		String currentLength = "";

		for (int i = 0; i < numMessages; i++) {
			int newRemainingLength = clrTextLength;
			
			if (newRemainingLength >= 496) {
				newRemainingLength -= 496;
				clrTextLength = 496;
			}
			currentLength = Integer.toHexString(clrTextLength / 2);
			
			if ((currentLength.length() % 2) == 1) {
				currentLength = '0' + currentLength;
			}
			
			currentData = "" + clrText.substring(i * 496, clrTextLength + (i * 496));
			currentData = transmit(hexToBytes("" + currentLength + currentData));
			currentData = currentData.substring(0, currentData.length() - 4);
			resp = resp + currentData;
			clrTextLength = newRemainingLength;
		}

		return resp;
	}

	public String decryptData(String encrData){
		// A length that is not a multiple of 16 hex characters only produces a printed stack
		// trace; processing continues.
		if ((encrData.length() % 16) != 0) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		verifyChannel();
		transmit(hexToBytes(""));
		
		String resp = "";
		if(encrData.length() <= 496){
			String length = Integer.toHexString(encrData.length() / 2);
			if ((length.length() % 2) == 1) {
				length = '0' + length;
			}

			String clrText = transmit(hexToBytes("" + length + encrData));

			return clrText.substring(0, clrText.length() - 4);
		}
		int encrTextLength = encrData.length();
		// Uses the same chunking and status-word stripping as encryptData, but without padding.
		int numMessages = (encrTextLength / 496) + 1;
		for (int i = 0; i < numMessages; i++) {
			
			int newRemainingLength = encrTextLength;
			
			if (newRemainingLength >= 496) {
				newRemainingLength -= 496;
				encrTextLength = 496;
			}
			String currentLength = Integer.toHexString(encrTextLength / 2);
			
			if ((currentLength.length() % 2) == 1) {
				currentLength = '0' + currentLength;
			}
			
			String currentData = "" + encrData.substring(i * 496, encrTextLength + (i * 496));
			currentData = transmit(hexToBytes("" + currentLength + currentData));
			currentData = currentData.substring(0, currentData.length() - 4);
			resp = resp + currentData;
			encrTextLength = newRemainingLength;
		}

		return resp;
	}
	
	public String encryptWithOptionalKey(String data, boolean useCustomKey, String key) throws Exception{
		String encrKey;
		
		if(!useCustomKey){
			encrKey = "";
		}
		else{
			// A custom key must be exactly 16 hex characters (8 bytes), or an Exception is thrown
			// before anything is sent; the key is wrapped in a fixed prefix and suffix to form the
			// key command.
			if(key.length() != 16){
				throw new Exception("");
			}
			encrKey = "" + key + "";
		}
			
		byte[] encrKeyByte = hexToBytes(encrKey);

		String clrText = data;

		int paddingRemainder = 0;

		if ((data.length() % 16) != 0) {
			paddingRemainder = data.length() % 16;
			int neededPadding = (8 - paddingRemainder / 2) - 1;
			clrText = clrText + "";
			for (int i = 0; i < neededPadding; i++) {
				clrText = clrText + "";
			}
		}
		String resp = "";
		if(clrText.length() <= 496){
			String length = Integer.toHexString(clrText.length() / 2);

			if ((length.length() % 2) == 1) {
				length = '0' + length;
			}

			byte[] cmd = hexToBytes("" + length + clrText);
			// The command bytes are built first, but the card sees verification, then the key
			// command, then the data.
			verifyChannel();
			transmit(encrKeyByte);
			String currentData = transmit(cmd);
			
			currentData = currentData.substring(0, currentData.length() - 4);
			resp = currentData;
			
			return resp;
		}

		int clrTextLength = clrText.length();
		int numMessages = (clrTextLength / 496) + 1;
		String currentData = "";
		String currentLength = "";

		for (int i = 0; i < numMessages; i++) {
			int newRemainingLength = clrTextLength;
			
			if (newRemainingLength >= 496) {
				newRemainingLength -= 496;
				clrTextLength = 496;
			}
			currentLength = Integer.toHexString(clrTextLength / 2);
			
			if ((currentLength.length() % 2) == 1) {
				currentLength = '0' + currentLength;
			}
			currentData = "" + clrText.substring(i * 496, clrTextLength + (i * 496));
			byte[] cmd = hexToBytes("" + currentLength + currentData);
			// Verification and the key command are repeated before every chunk, unlike
			// encryptData, which sends them once per call.
			verifyChannel();
			transmit(encrKeyByte);
			currentData = transmit(cmd);

			currentData = currentData.substring(0, currentData.length() - 4);
			
			resp = resp + currentData;
			clrTextLength = newRemainingLength;
		}

		return resp;
	}

	public String decryptWithOptionalKey(String data, boolean useCustomKey, String key) throws Exception{
		if ((data.length() % 16) != 0) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		String encrKey;
		
		if(!useCustomKey){
			encrKey = "";
		}
		else{
			if(key.length() != 16){
				throw new Exception("");
			}
			encrKey = "" + key + "";
		}
			
		// Key handling and per-chunk ordering match encryptWithOptionalKey; the data is sent
		// unpadded.
		byte[] encrKeyByte = hexToBytes(encrKey);
		
		if(data.length() <= 496){
			String length = Integer.toHexString(data.length() / 2);

			if ((length.length() % 2) == 1) {
				length = '0' + length;
			}

			byte[] cmd = hexToBytes("" + length + data);
			verifyChannel();
			transmit(encrKeyByte);
			String clrText = transmit(cmd);

			return clrText.substring(0, clrText.length() - 4);
		}
		
		int encrTextLength = data.length();
		int numMessages = (encrTextLength / 496) + 1;
		String resp = "";
		for (int i = 0; i < numMessages; i++) {
			
			int newRemainingLength = encrTextLength;
			
			if (newRemainingLength >= 496) {
				newRemainingLength -= 496;
				encrTextLength = 496;
			}
			String currentLength = Integer.toHexString(encrTextLength / 2);
			
			if ((currentLength.length() % 2) == 1) {
				currentLength = '0' + currentLength;
			}
			
			String currentData = "" + data.substring(i * 496, encrTextLength + (i * 496));
			byte[] cmd = hexToBytes("" + currentLength + currentData);
			verifyChannel();
			transmit(encrKeyByte);
			currentData = transmit(cmd);
			
			currentData = currentData.substring(0, currentData.length() - 4);
			
			resp = resp + currentData;
			encrTextLength = newRemainingLength;
		}

		return resp;
	}

	public String toTwoDigitHex(int i) {
		String j = Integer.toHexString(i);
		// A single digit is padded with '0', so 10 gives "0a"; values above 255 still yield three
		// or more digits.
		if (j.length() == 1) {
			return '0' + j;
		} else {
			return j;
		}

	}

	public void sendFrame(String userdata, String carrier, String customChecksum) {
		verifyChannel();
		// The +6 counts the three one-byte length fields in the frame. With 4 hex characters each
		// of userdata, carrier and checksum, (12 + 6) / 2 = 9, giving "09".
		String length = toTwoDigitHex((userdata.length() + carrier.length() + customChecksum.length() + 6) / 2);
		String carrierLength = toTwoDigitHex(userdata.length() / 2);
		String checksumLength = toTwoDigitHex(customChecksum.length() / 2);

		String cmd = "" + length + carrierLength + userdata + carrierLength + carrier + checksumLength + customChecksum;

		transmit(hexToBytes(cmd));
	}

	public int verifyChannel() {
		// The card's reply minus its status word is the challenge. It is encrypted by
		// CryptoUtils.desEdeEncryptHex under a 32-hex-character key taken from the hex form of a
		// fixed string, and the first 16 hex characters of the result are sent back.
		String response = transmit(hexToBytes(""));

		String cardChallenge = response.substring(0, response.length() - 4);
		String derivedKey = HexUtils.stringToHex("").substring(0, 32);
		String encryptedCardChallenge = CryptoUtils.desEdeEncryptHex(derivedKey, cardChallenge);

		response = transmit(hexToBytes("" + encryptedCardChallenge.subSequence(0, 16)));
		// A failing reply throws IllegalStateException carrying that reply, which aborts the
		// calling encrypt, decrypt or sendFrame; on success the method always returns 0.
		if (!response.endsWith("")) {
			throw new IllegalStateException("" + response);
		}

		return 0;
	}

	public void resetChannel() {
		// The counter is refreshed before the reset command is sent.
		readCounter();
		transmit(hexToBytes(""));
	}

	public void readCounter(){
		String response = transmit(hexToBytes(""));
		// A failed check stores -1 and a reply equal to the fixed value stores 0; otherwise the
		// hex before the last four characters is parsed, so a data part "0A" gives 10.
		if (!response.endsWith("")) {
			counter = -1;
		} else {
			if (response.equals("")) {
				counter = 0;
			} else {
				counter = Integer.parseInt(response.substring(0, response.length() - 4), 16);
			}
		}
	}

	public int getCounter() {
		// Only the -2 sentinel triggers a read; a stored -1 is returned without retrying.
		if (counter == -2) {
			readCounter();
		}
		return counter;
	}

}
