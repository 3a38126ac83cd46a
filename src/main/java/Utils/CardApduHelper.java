/*
 * Drives a smart card through hex-encoded APDU commands sent with ApduChannel.transmit, whose
 * result map holds a transport code under "ret", the card status word under "sw" and the reply hex
 * under "outdata". Each step checks that "ret" is "0" and then that "sw" is "9000" before going
 * on, and it stops at the first failure with a numeric code. mutualAuthenticate runs ahead of the
 * commands in personalizeCard, signData, isCardBlank and readFile, and personalizeCard repeats it
 * before later steps. The static cardType is state shared by all callers, and readFile reads it to
 * pick its first read command.
 */
package Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class CardApduHelper {
	
	// 1多应用卡，2单应用卡
	private static int cardType=1;

	public static int getCardType() {
		return cardType;
	}

	/**
	 * Changes the shared static value for every caller, and readFile reads it on its next call;
	 * only 1 and 2 select a first read command there.
	 */
	public static void setCardType(int cardType) {
		CardApduHelper.cardType = cardType;
	}

	/**************************************************************************
	 *                         准备一张白卡
	 *                          PREPARECARDAPP
	 *public static int prepareCard()
	 * 0-success
	 * 1-failure
	 **************************************************************************/
	public static int prepareCard(){
		// The two commands go out in fixed order, and the second is sent only if the first returns
		// ret 0 and 9000. Either kind of failure on either command returns 1, so the caller cannot
		// tell which one failed.
		Map<String, String> map;
		String ret;
		String sw;
		// 1.删除已有应用实例
		map = ApduChannel.transmit("80E400800B4F09504B4930303130303100");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 2.安装应用，指定实例化数据
		map = ApduChannel.transmit("80E60C002109504B4930303130303107504B493030303108BDBBD0D0CDA81001010002C9000000");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		return 0;	
	}
	
	
	/**************************************************************************
	 *                       个人化卡片	                        
	 *                         PERSONALIZECARDAPP
	 *public static int personalizeCard()
	 * 0-success
	 * 1-failure
	 **************************************************************************/
	public static int personalizeCard(){
		// Thirteen steps run in fixed order, and each must succeed before the next is sent. Any
		// failure returns 1 at once, and steps already sent are not undone here.
		Map<String, String> map;
		String ret;
		String sw;
		// 1.选择应用
		map = ApduChannel.transmit("01A4040008BDBBD0D0CDA81001");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 2.初始化安全通道
		map = ApduChannel.transmit("81F400000A5500335599FFFFFFFFFF");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 3.主控相互认证
		int data = mutualAuthenticate();
		switch(data)
		{
			case 0:
				break;
			default:
				return 1;		//相互认证失败
		}
		// 4.创建文件
		map = ApduChannel.transmit("81E2000007000100010D1000");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 5.创建文件
		map = ApduChannel.transmit("81E2000407EF2101010A0100");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 6.创建文件
		map = ApduChannel.transmit("81E2000007000400010C001E");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 7.创建文件
		map = ApduChannel.transmit("81E2000407EF2201010B0200");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 8.主控相互认证
		data = mutualAuthenticate();
		switch(data)
		{
			case 0:
				break;
			default:
				return 1;		//相互认证失败
		}
		// 9.更新记录
		map = ApduChannel.transmit("01DC01540701450001000080");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 10.主控相互认证
		data = mutualAuthenticate();
		switch(data)
		{
			case 0:
				break;
			default:
				return 1;		//相互认证失败
		}
		// 11.更新记录
		map = ApduChannel.transmit("01DC015C1001450101000080080140024003400440");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		// 12.主控相互认证
		data = mutualAuthenticate();
		switch(data)
		{
			case 0:
				break;
			default:
				return 1;		//相互认证失败
		}
		// 13.生成密钥
		map = ApduChannel.transmit("01470101021024");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 1;
		}
		return 0;
	}	

	/**************************************************************************
	 *                           选择应用
	 *                           SELECTAPP
	 *public static int selectApplet
	 **************************************************************************/
	public static int selectApplet(){
		// Unlike most methods here, it keeps the two failures apart: 1 for a transport failure, 2
		// for a status word other than 9000, and 0 on success.
		Map<String, String> map;
		String ret;
		String sw;
		String outData;
		// 选择应用
		map = ApduChannel.transmit("01A4040008BDBBD0D0CDA8100100");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		outData=(String) map.get("outdata");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 2;
		}
		return 0;	
	}
	
	/**************************************************************************
	 *                         对一段数据进行签名
	 *                          SIGNDATA
	 * mode	0或1，决定设置指令的参数，其他值返回2     keyRef：密钥引用
	 * map.get("signData"), ret  ret:0-success 1-error ,2-本地问题,3-失败(usb,卡片)
	 * 分段发送数据失败时返回null
	 **************************************************************************/
	public static Map<String, String> signData(String data,String keyRef,byte mode){
		// result always carries a "ret" code, except when a digest segment fails. In that case
		// null comes back instead of a map, so callers must check for null first.
		Map<String, String> result=new HashMap<String, String>();
		String cmd;
		try{
			// 1.主控相互认证
			int ret = mutualAuthenticate();
			switch(ret){
				case 0:break;
				default:{
					result.put("ret", "2");
					return result;
				}
			}
			// 2.按mode发送签名前的设置指令
			if (mode == 0){
				cmd = "013382A6068001"+keyRef+"820112";
			}else if (mode == 1){
				cmd = "013382A6068001"+keyRef+"820132";
			}else{
				result.put("ret", "2");
				return result;
			}
			Map<String, String> map = ApduChannel.transmit(cmd);
			String ret1=(String) map.get("ret");
			String sw=(String) map.get("sw");     
			String outData=(String) map.get("outdata");
			if(!ret1.equals("0")){					
				result.put("ret", "1");
				return result;
			}
			if(!sw.equals("9000")){
				result.put("ret", "3");
				return result;
			}
			// A second authentication sits between the setup command and the digest transfer.
			ret = mutualAuthenticate();
			switch(ret)
			{
				case 0:break;
				default:{
					result.put("ret", "2");
					return result;
				}
			}
			// data is decoded from hex to bytes and hashed with SHA-1, so the card receives the
			// 20-byte digest, not the data itself.
			byte[] buf = sha1Digest(HexUtils.hexStringToBytes(data));
			data = CryptoUtils.bytesToHex(buf, buf.length);
			int length2 = data.length()/2;
			// Worked case: the digest is 40 hex characters, so length2 is 20, pac starts at 0, l
			// is 20, and pac becomes 1; the loop runs once.
			int pac = length2 / 250;
			int l = length2 % 250;
			if (l != 0){
				pac = pac +1 ;
			}			
			// 按250字节分段发送摘要，最后一段用9080
			for(int m=1;m<=pac;m++){
				// Each segment is 500 hex characters, and the last takes data.length() % 500. For
				// the 40-character digest that is all 40, sent with length 14, the hex of 20.
				String de = data.substring((m-1)*250*2, (m-1)*250*2+(m==pac?(data.length()%500):500));
				if(m==pac){
					map = ApduChannel.transmit("012A9080"+Integer.toHexString(de.length()/2)+de);
				}
				else{
					map = ApduChannel.transmit("012A9081"+Integer.toHexString(de.length()/2)+de);
				}
				ret1=(String) map.get("ret");
				sw=(String) map.get("sw");
				outData+=(String) map.get("outdata");
				if(!ret1.equals("0")||!sw.equals("9000")){
					return null;
				}
			}
			// This command returns the signature in outdata, and that value replaces anything
			// gathered from the segment replies.
			map = ApduChannel.transmit("012A9E9A00");
			ret1 = map.get("ret");
			sw = map.get("sw");
			outData = (String) map.get("outdata");
			if(!ret1.equals("0"))
			{
				result.put("ret", "1");
				return result;
			}
			if(!sw.equals("9000"))
			{
				result.put("ret", "3");
				return result;
			}
			result.put("ret", "0");
			result.put("signData", outData);
			return result;
		}catch(Exception e){
			e.printStackTrace();
			result.put("ret", "3");
			return result;
		}
	}

	/**************************************************************************
	 *                       SHA1摘要
	 *                       SHA1DIGEST()
	 * public static byte[] sha1Digest(byte[] data)
	 **************************************************************************/
	public static byte[] sha1Digest(byte[] data) throws NoSuchAlgorithmException
	{
		// A new MessageDigest is made on each call, so callers share no digest state; update
		// followed by digest hashes the whole array and yields 20 bytes.
		MessageDigest instance = MessageDigest.getInstance("SHA1");
		instance.update(data);
		return instance.digest();
	}
	
	/**************************************************************************
	 *                         主控相互认证
	 *                        MUTUALAUTHENTICATE
	 * 0--success
	 * 1-失败
	 * 2-本卡端认证失败
	 **************************************************************************/
	public static int mutualAuthenticate()
	{
		String ret;
		String sw;
		String outData;
		String tmp;
		Map<String, String> map;
		// 1.init for authenticate
		map = ApduChannel.transmit("0184000008");
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		outData=(String) map.get("outdata");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 2;
		}
		// 2.encrypt the random number and send it to the card
		tmp = CryptoUtils.desEdeEncryptHex(HexUtils.stringToHex("335599FFFFFFFFFF").substring(0, 16*2),
									outData);
		// desEdeEncryptHex takes the fixed constant, hex-converted and cut to 32 hex digits,
		// together with the card's reply. The result is upper-cased and cut to 16 hex digits (8
		// bytes) before it is appended to the second command.
		tmp = tmp.toUpperCase();
		tmp = tmp.substring(0, 16);
		map = ApduChannel.transmit("0182000008"+tmp);
		ret=(String) map.get("ret");
		sw=(String) map.get("sw");
		outData=(String) map.get("outdata");
		if(!ret.equals("0")){									
			return 1;
		}
		if(!sw.equals("9000")){
			return 2;
		}
		return 0;
	}
	
	/**************************************************************************
	 *                       判断卡片是否空白
	 * 0-空白卡
	 * 1-非空白卡
	 * 2-通信异常
	 * 3-认证失败或卡片损坏
	 **************************************************************************/
	public static int isCardBlank()
	{
		int ret;
		// 1.主控相互认证
		ret = mutualAuthenticate();
		switch(ret)
		{
			case 0: break;
			// Every authentication failure, whether transport or status, is folded into 3 here.
			default: return 3;
		}
		// 2.读多应用卡的前32字节
		Map<String, String> map = ApduChannel.transmit("01B08D0020");	
		// The command reads 32 bytes. The card counts as blank only when the first 64 hex
		// characters of the reply are all zero.
		String ret1=(String) map.get("ret"), outData;
		String sw=(String) map.get("sw");
		outData=(String) map.get("outdata");
		if(!ret1.equals("0"))
		{									
			return 2;	//Failure, 通信异常
		}
		if(!sw.equals("9000"))
		{
			return 3;	//卡损坏
		}
		if(outData.subSequence(0, 64).equals("0000000000000000000000000000000000000000000000000000000000000000"))
		{
			return 0;	//卡空白
		}
		return 1;	//卡非空白
	}
	
	
	
	/**************************************************************************
	 *                         读多应用卡指定应用文件中的信息
	 *                             READFILE()
	 **************************************************************************/
	public static String readFile()
	{
		// Every failure returns "", so a failed read looks the same as a file whose stored length
		// is zero.
		String ret1;
		String sw;
		String outData = "";
		// 1.主控相互认证
		if(mutualAuthenticate() != 0)
		{
			return "";
		}
		Map<String, String> map = null;
		// 2.读前255字节
		int len2 = 0;
		// At most ten reads of 255 bytes are made. The first two bytes of the file hold the
		// content length, and reading stops once that length plus the 2 length bytes is covered.
		for (int i = 1; i<=10; i++)
		{
			if(i == 1)
			{
				if(cardType == 1)
				{
					// 读多应用卡的前255字节
					map = ApduChannel.transmit("01B08D00"+Integer.toHexString(255));
				}
				else if(cardType == 2)
				{
					// 读单应用卡的前255字节
					map = ApduChannel.transmit("01B08E00"+Integer.toHexString(255));
				}
			}
			else if(i == 2)
			{
				// Later reads put the offset 255*(i-1) in hex into the command, for example ff for
				// the second read.
				map = ApduChannel.transmit("01B000"+Integer.toHexString(255*(i-1))+Integer.toHexString(255));
			}
			else
			{
				map = ApduChannel.transmit("01B00"+Integer.toHexString(255*(i-1))+Integer.toHexString(255));
			}
			// 取出ret1、sw以及读出的数据
			ret1 = (String) map.get("ret");
			sw = (String) map.get("sw");
			outData += (String) map.get("outdata");
			if(!ret1.equals("0"))
			{									
				return "";
			}
			if(!sw.equals("9000"))
			{
				return "";
			}
			// Worked case: a length field of 0100 gives 256 + 2 = 258. After the first read len2
			// is 3, so a second read follows; len2 then falls to -252 and the loop ends.
			if(i == 1)
			{
				// 读出前两个字节，得到总的字节，计算还须读的字节数
				len2 = Integer.valueOf(outData.substring(0,4), 16) + 2;
			}
			len2 = len2 - 255;
			if(len2 <= 0)
			{
				break;
			}
		}
		// 3.接收数据，总长+数据内容
		String len1 = outData.substring(0,4);
		// Skips the 4 length hex digits and returns exactly length bytes of content, at 2 hex
		// characters per byte.
		return outData.substring(4, Integer.valueOf(len1, 16)*2+4);
	}
	
	/**************************************************************************
	 *                         写多应用卡指定应用文件中的信息
	 *                             WRITEDATA()
	 **************************************************************************/
	public static int writeData(String data)
	{
		String ret1;
		String sw;
		String outData = "";
		String de;
		int m;
		// data is hex, so 500 characters make one 250-byte chunk, and a1 is the chunk count
		// rounded up. For example, 1200 characters give 2 remainder 200, so 3 chunks of 250, 250
		// and 100 bytes.
		int a1 = data.length() / 500;
		int a2 = data.length() % 500;
		if (a2 != 0)
		{
			a1 = a1 +1 ;
		}
		for(m=1;m<=a1;m++)
		{
			 // The last chunk runs to the end of data, and every other chunk is 500 characters.
			 de = data.substring((m-1)*250*2, (m==a1?data.length():(m-1)*250*2+500));
			 Map<String, String> map;
			 if(m == 1)
			 {
				// 写多应用卡的第一字节
				map=ApduChannel.transmit("01D68D00"+String.format("%02x", de.length()/2)+de);
			}
			else if(m == 2)
			{
				// Later chunks put the byte offset (m-1)*250 in hex into the command, fa for the
				// second and 1f4 for the third. The length byte is always two hex digits.
				map=ApduChannel.transmit("01D600"+Integer.toHexString((m-1)*250)+String.format("%02x", de.length()/2)+de);
			}
			else
			{
				map=ApduChannel.transmit("01D60"+Integer.toHexString((m-1)*250)+String.format("%02x", de.length()/2)+de);
			}
			ret1=(String) map.get("ret");
			sw=(String) map.get("sw");
			outData+=(String) map.get("outdata");
			// The loop stops at the first failing chunk, and this method neither rewrites nor
			// undoes the earlier chunks.
			if(!ret1.equals("0"))
			{									
				return 2;	//通信异常
			}
			if(!sw.equals("9000"))
			{
				return 3;	//写卡异常
			}
		}
		return 0;
	}
	
	
}
