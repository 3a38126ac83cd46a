/*
 * Prepares launch intents for a card-scanning activity and turns that activity's results into
 * extras under this library's own keys. Callers get the singleton with getInstance, which also
 * records the context used for toasts. They then call startScanIDCardActivity or
 * startScanBankCardActivity to fill an intent that they launch themselves, and pass the returned
 * result code and intent to the matching result method. The ID-card path shares static state: the
 * quality set when the scan is prepared becomes the JPEG quality of the portrait crop afterwards.
 * Cancel and failure codes only show a toast.
 */
package com.brivono.ocrlib.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sensetime.bankcard.BankCard;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardRecognizer;
import com.sensetime.service.STService;
import com.brivono.ocrlib.log.OcrLogConfig;
import com.brivono.ocrlib.log.OcrLogger;

import java.io.ByteArrayOutputStream;

public class CardScannerImpl implements OcrlibInterface {

	/**
	 * Created lazily by getInstance. The constructor ignores its context argument, so the only
	 * context kept is the static appContext.
	 */
	private static CardScannerImpl cardScannerImpl = null;
	/**
	 * Overwritten by every getInstance call, so toasts use whichever context was passed last.
	 * ocrService and both result methods read it, so getInstance must run before them.
	 */
	public static Context appContext;
	public static int scanSide;
	/**
	 * Set by startScanIDCardActivity and read later by ScanIDCardActivityResult as the
	 * Bitmap.compress JPEG quality (0 to 100) of the portrait crop. The start call must therefore
	 * come before the result is handled.
	 */
	public static int imageQuality;
	private String logTag = "OcrLib";

	private CardScannerImpl(Context context) {}

	@Override
	public void setDebug(boolean enable) {
		OcrLogConfig.debug = enable;
	}

	@Override
	public void ocrService(String issuer, String subject) {
		// Activation runs in the background with the caller's issuer and subject and the stored
		// appContext, which is null if getInstance was never called.
		STService.getInstance(appContext)
				.activateInBackground(issuer, subject);
	}

	/**
	 * Static variant that activates with empty issuer and subject, using the given context rather
	 * than appContext, so it needs no prior getInstance call.
	 */
	public static void activateService(Context context) {
		STService.getInstance(context)
				.activateInBackground("", "");
	}

	public static CardScannerImpl getInstance(Context context) {
		appContext = context;
		if (cardScannerImpl == null) {
			cardScannerImpl = new CardScannerImpl(context);
		}
		return cardScannerImpl;
	}

	@Override
	public void startScanIDCardActivity(Intent intent, int side, int quality) {
		OcrLogger.log(4, logTag, "startScanIDCardActivity start");
		scanSide = side;
		imageQuality = quality;
		switch (side) {
		case 1: // 正面
			intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面与扫描边缘对齐\n并保持稳定和图像清晰");
			break;
		case 2: // 反面
			intent.putExtra("com.sensetime.card.scanTips", "请将身份证反面与扫描边缘对齐\n并保持稳定和图像清晰");
			break;
		default:
			break;
		}
		// Orientation 1 is set the same way for bank cards, so both scans share one screen
		// orientation.
		intent.putExtra("com.sensetime.card.orientation", 1);
		// 选择模式自动多面识别且开启人脸识别
		intent.putExtra("com.sensetime.idcard.recognizeMode", IDCardRecognizer.Mode.SMART);
		// Asks for the face, the full image and the rectified image. ScanIDCardActivityResult
		// reads the rectified bytes back under the same key.
		intent.putExtra("com.sensetime.idcard.face", true);
		intent.putExtra("com.sensetime.card.image", true);
		// 使用裁剪模式获取裁剪后图像
		intent.putExtra("com.sensetime.card.rectifiedImage", true);
		OcrLogger.log(4, logTag, "startScanIDCardActivity stop");
	}

	@Override
	public void startScanBankCardActivity(Intent intent) {
		OcrLogger.log(4, logTag, "startScanBankCardActivity start");
		intent.putExtra("com.sensetime.card.rectifiedImage", true); // 使用裁剪模式获取裁剪后图像
		intent.putExtra("com.sensetime.card.orientation", 1);
		intent.putExtra("com.sensetime.card.scanTips", "请将银行卡正面与扫描边缘对齐，并保持设备稳定");
		OcrLogger.log(4, logTag, "startScanBankCardActivity stop");
	}

	@Override
	public void ScanIDCardActivityResult(int resultCode, Intent result) {
		OcrLogger.log(4, logTag, "ScanIDCardActivityResult start");
		switch (resultCode) {
		case 1: // 识别成功
			IDCard idCard = result
					.getParcelableExtra("com.sensetime.card.scanResult");
			// 获取裁剪后图像数据的字节数组
			byte[] byteArray = result
					.getByteArrayExtra("com.sensetime.card.rectifiedImage");
			Bitmap bitmap = null;
			// 将字节数组转成位图对象
			if (byteArray != null) {
				bitmap = BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length);
				// The rectified bytes are passed on unchanged as the picture. The decoded bitmap
				// is used only for the portrait crop.
				result.putExtra("com.brivono.ocrlib.picture", byteArray);
			}
			if (idCard != null) {
				if (idCard.getSide() == IDCard.Side.FRONT) {
					result.putExtra("com.brivono.ocrlib.side",
							"com.brivono.ocrlib.front");
					result.putExtra("com.brivono.ocrlib.name",
							idCard.getStrName());
					result.putExtra("com.brivono.ocrlib.sex",
							idCard.getStrSex());
					// With no image bytes the avatar extra is absent, while the text fields are
					// still filled.
					if (bitmap != null) {
					int hight = bitmap.getHeight();
					int width = bitmap.getWidth();
					// Crops a fixed region right of centre using integer division. For an 800x500
					// image: x = 800/8*5 = 500, y = 500/7 = 71, width = 800/3 = 266, height =
					// 500/5*3 = 300. The region ends at 766 and 371, inside the image.
					Bitmap bmp = Bitmap.createBitmap(bitmap, width / 8 * 5,
							hight / 7, width / 3, hight / 5 * 3);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG, imageQuality, baos);
					byte[] avatarCode = baos.toByteArray();
					result.putExtra("com.brivono.ocrlib.avatar", avatarCode);
					}
					result.putExtra("com.brivono.ocrlib.nation",
							idCard.getStrNation());
					result.putExtra("com.brivono.ocrlib.date",
							idCard.getStrDate());
					result.putExtra("com.brivono.ocrlib.address",
							idCard.getStrAddress());
					result.putExtra("com.brivono.ocrlib.id", idCard.getStrID());
				} else if (idCard.getSide() == IDCard.Side.BACK) {
					result.putExtra("com.brivono.ocrlib.side",
							"com.brivono.ocrlib.back");
					result.putExtra("com.brivono.ocrlib.authority",
							idCard.getStrAuthority());
					result.putExtra("com.brivono.ocrlib.validity",
							idCard.getStrValidity());
				} else {
					// When the side is neither front nor back, or the card object is missing, no
					// fields are added and only a toast appears. Callers should therefore check
					// for the side extra.
					Toast.makeText(appContext, "身份证识别结果出现异常", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(appContext, "身份证识别结果出现异常", Toast.LENGTH_SHORT)
					.show();
			}
			break;
		case 0: // 取消
			Toast.makeText(appContext, "扫描被取消", Toast.LENGTH_SHORT).show();
			break;
		case 2: // 摄像头不可用
			Toast.makeText(appContext, "摄像头不可用，或用户拒绝授权使用",
					Toast.LENGTH_SHORT).show();
			break;
		case 3: // 识别器初始化失败
			Toast.makeText(appContext, "Recognizer无法初始化",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(appContext, "未知结果", Toast.LENGTH_SHORT).show();
			break;
		}
		OcrLogger.log(4, logTag, "ScanIDCardActivityResult stop");
	}

	@Override
	public void ScanBankCardActivityResult(int resultCode, Intent result) {
		OcrLogger.log(4, logTag, "ScanBankCardActivityResult start");
		switch (resultCode) {
		case 1: // 识别成功
			BankCard bankCard = result
					.getParcelableExtra("com.sensetime.card.scanResult");
			byte[] byteArray = result
					.getByteArrayExtra("com.sensetime.card.rectifiedImage"); // 获取裁剪后图像数据的字节数组
			if (byteArray != null) {
				result.putExtra("com.brivono.ocrlib.bitmap", byteArray);
			}
			if (bankCard != null) {
				// Splits the number into groups of four with the remainder last. A 19-digit number
				// gives temp = 1 + 19/4 = 5, and the fifth group is substring(16, 19), e.g. "6222
				// 0212 3456 7890 123". A 16-digit number gives exactly four groups. An empty
				// number gives temp 0 and an empty string.
				StringBuffer cardId = new StringBuffer();
				int len = bankCard.getNumber().length();
				int temp = 0;
				if (len % 4 == 0) {
					temp = bankCard.getNumber().length() / 4;
				} else {
					temp = 1 + bankCard.getNumber().length() / 4;
				}
				for (int i = 0; i < temp; i++) {
					// The last group runs to the end of the string, so a short remainder cannot
					// throw from substring.
					if (i == temp - 1) {
						cardId.append(bankCard.getNumber().substring(i * 4,
								bankCard.getNumber().length()));
					} else {
						cardId.append(bankCard.getNumber().substring(i * 4,
								i * 4 + 4));
					}
					cardId.append(" ");
				}
				// trim drops the space appended after the last group.
				result.putExtra("com.brivono.ocrlib.number",
						cardId.toString().trim());
				result.putExtra("com.brivono.ocrlib.bankname",
						bankCard.getBankName());
				result.putExtra("com.brivono.ocrlib.bankidentificationnumber",
						bankCard.getBankIdentificationNumber());
				result.putExtra("com.brivono.ocrlib.cardname",
						bankCard.getCardName());
				result.putExtra("com.brivono.ocrlib.cardtype",
						bankCard.getCardType());
			} else {
				Toast.makeText(appContext, "银行卡识别结果出现异常",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 0: // 取消
			Toast.makeText(appContext, "扫描被取消", Toast.LENGTH_LONG).show();
			break;
		case 2: // 摄像头不可用
			Toast.makeText(appContext, "摄像头不可用，或用户拒绝授权使用",
					Toast.LENGTH_LONG).show();
			break;
		case 3: // 识别器初始化失败
			Toast.makeText(appContext, "Recognizer无法初始化" + appContext.getPackageName(),
					Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(appContext, "未知结果", Toast.LENGTH_LONG).show();
			break;
		}
		OcrLogger.log(4, logTag, "ScanBankCardActivityResult stop");
	}

}
