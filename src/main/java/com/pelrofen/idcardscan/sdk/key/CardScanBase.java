/*
 * Wraps the native card-scanning library with shared helpers for its recognizer subclasses.
 * Successful initialization sets a flag, and edge detection and memory release check it before
 * calling the native library. The image helpers turn a camera frame, a file or the native
 * processed pixel buffer into a Bitmap, rotating it by the angle the native `Result` reports.
 * Other helpers crop a field region out of such a bitmap and save it as a JPEG. Output file names
 * come from static prefixes shared by every instance, or from a millisecond timestamp when no
 * prefix is set.
 */
package com.pelrofen.idcardscan.sdk.key;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.text.TextUtils;

import com.pelrofen.nativelib.IDCardScan;
import com.pelrofen.nativelib.IDCardScan.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;

public abstract class CardScanBase extends EngineInitializer {

	public static final int MODE_FRONT = 0;
	public static final int MODE_BACK = 1;
	
	private static String frontFileName = null;
	private static String backFileName = null;
	private static String firstNamePrefix;
	private static String secondNamePrefix;
	private static String thirdNamePrefix;
	private static String fourthNamePrefix;

	/**
	 * Set only when the inherited initialize returns 0. Until then `detectCardBounds` returns null
	 * and `releaseMemory` does nothing.
	 */
	protected boolean initialized2 = false;

	@Override
	public int initialize(Context context, String appKey) {
		int state = super.initialize(context, appKey);
		if(state == 0) {
		  initialized2 = true;
		} else {
		  initialized2 = false;
		}
		return state;
	 }

	// 用以提供预览帧边缘检测，该函数为同步调用
	public int[] detectCardBounds(byte[] imgdata, int imgWidth, int imgHeight, int roi_width, int roi_height, int preImgWidth, int imageType)
	{
		if(!initialized2) {
		  return null;
		}

		int[] corners = new int[8];
		// The native call fills the eight-slot `corners` array. A positive return means a card was
		// found; zero or a negative value makes this method return null.
		int ret = IDCardScan.DetectCard(imgdata, imgWidth, imgHeight, roi_width, roi_height, preImgWidth,
		  imageType, corners);
		if (ret > 0) {
			return corners;
		}
		return null;
	}

	public void releaseMemory() {
		if(initialized2) {
		  IDCardScan.ReleaseMemory();
		}
	}

	protected Bitmap decodeYuvToBitmap(byte[] data, int width, int height, Result result) {
		Bitmap image = null;
		try {
			// The frame must be NV21. It is compressed to an in-memory JPEG at quality 70 and
			// decoded back, so the returned bitmap carries JPEG loss.
			YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, width, height, null);
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			yuvImage.compressToJpeg(new Rect(0, 0, width, height), 70, stream);
			final byte[] imageBytes = stream.toByteArray();
            image = BitmapFactory.decodeByteArray(imageBytes, 0, stream.size());
            if (result != null && result.rotateAngle != 0) {
                Matrix matrix = new Matrix();
                // The pivot uses integer halves of the frame size (a 641-wide frame pivots at
                // 320), and `createBitmap` then sizes the output to the rotated bounds.
                matrix.setRotate(result.rotateAngle, width / 2, height / 2);
                Bitmap newImage = null;
                try {
                    newImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                } catch (OutOfMemoryError err) {}

                // `createBitmap` can hand back the source itself, and recycling the source in that
                // case would also destroy the returned bitmap.
                if (newImage != null && !newImage.equals(image)) {
                    if (!image.isRecycled()) {
                        image.recycle();
                    }
                    image = newImage;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	protected Bitmap decodeFileToBitmap(String file, int width, int height, Result result) {
		Bitmap image = null;
		try {
			// Same rotation handling as `decodeYuvToBitmap`, but the image is decoded from a file
			// path. `width` and `height` are used only for the rotation pivot.
			image = BitmapFactory.decodeFile(file);
            if (result != null && result.rotateAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(result.rotateAngle, width / 2, height / 2);
                Bitmap newImage = null;
                try {
                    newImage = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
                } catch (OutOfMemoryError err) {}

                if (newImage != null && !newImage.equals(image)) {
                    if (!image.isRecycled()) {
                        image.recycle();
                    }
                    image = newImage;
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	protected Bitmap processPreviewImage(byte[] data, int width, int height, Result result) {
		Bitmap image = null;
		try {
			// The native call fills `result`, including `processedImage`, `newWidth` and
			// `newHeight`. `copyPixelsFromBuffer` reads four bytes per pixel, so the buffer must
			// hold at least newWidth*newHeight*4 bytes.
			IDCardScan.ProcessImagePreview(data, width, height, result);
			if (result.processedImage != null) {
				image = Bitmap.createBitmap(result.newWidth, result.newHeight,
						Bitmap.Config.ARGB_8888);
				image.copyPixelsFromBuffer(ByteBuffer.wrap(result.processedImage));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	protected Bitmap processImageFile(String imageFile, int width, int height, Result result) {
		Bitmap image = null;
		try {
			// File-path counterpart of `processPreviewImage`, with the same rules for the pixel
			// buffer.
			IDCardScan.ProcessImage(imageFile, width, height, result);
			if (result.processedImage != null) {
				image = Bitmap.createBitmap(result.newWidth, result.newHeight,
						Bitmap.Config.ARGB_8888);
				image.copyPixelsFromBuffer(ByteBuffer.wrap(result.processedImage));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}

	protected Bitmap cropItemRegion(Bitmap image, Result result) {
		if (image != null) {
			try {
				// Item position 30 is given in a 600x378 reference frame and is scaled to the
				// processed image. For example, with newWidth 1200, ratioX is 2.0 and a left edge
				// of 100 becomes 200.
				Rect[] rects = new Rect[]{result.getItemPos(30)};
				float ratioX = result.newWidth / 600.0F;
				float ratioY = result.newHeight / 378.0F;
				for (Rect rect : rects) {
					// Compound assignment casts the scaled value back to int, so fractional pixels
					// are truncated.
					rect.left *= ratioX;
					rect.right *= ratioX;
					rect.top *= ratioY;
					rect.bottom *= ratioY;
				}
				// min and abs accept a rectangle whose edges are swapped. A region outside the
				// bitmap makes `createBitmap` throw, which is caught below and gives null.
				return Bitmap.createBitmap(image, Math.min(rects[0].left, rects[0].right), Math.min(rects[0].top, rects[0].bottom), Math.abs(rects[0].right - rects[0].left), Math.abs(rects[0].bottom - rects[0].top));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private Bitmap rotateBitmap(Bitmap srcBitmap, int rotate) {
		Matrix matrixOut = new Matrix();
		matrixOut.setRotate(rotate, srcBitmap.getWidth() / 2.0f, srcBitmap.getHeight() / 2.0f);
		float[] valuesTmp = new float[9];
		matrixOut.getValues(valuesTmp);
		// Both branches compute the same x shift; only the y shift depends on whether the rotation
		// is 90.
		float disX = rotate == 90 ? srcBitmap.getHeight() - valuesTmp[2] : srcBitmap.getHeight() -valuesTmp[2];
		float disY = rotate == 90 ? 0 - valuesTmp[5] : srcBitmap.getWidth() - valuesTmp[5];
		matrixOut.postTranslate(disX, disY);

		// The target swaps width and height, which fits a quarter-turn rotation. It uses RGB_565,
		// so any alpha is dropped.
		Bitmap rotatedBitmap = Bitmap.createBitmap(srcBitmap.getHeight(),
				srcBitmap.getWidth(), Bitmap.Config.RGB_565);

		Paint paint = new Paint();
		Canvas canvas = new Canvas(rotatedBitmap);
		canvas.drawBitmap(srcBitmap, matrixOut, paint);
		return rotatedBitmap;
	}

	protected Bitmap cropDefaultItemRegion(Bitmap image, Result result) {
		if (image != null) {
			try {
				// Same scaling and cropping as `cropItemRegion`, but for item position 0.
				Rect[] rects = new Rect[]{result.getItemPos(0)};
				float ratioX = result.newWidth / 600.0F;
				float ratioY = result.newHeight / 378.0F;
				for (Rect rect : rects) {
					rect.left *= ratioX;
					rect.right *= ratioX;
					rect.top *= ratioY;
					rect.bottom *= ratioY;
				}
				return Bitmap.createBitmap(image, Math.min(rects[0].left, rects[0].right), Math.min(rects[0].top, rects[0].bottom), Math.abs(rects[0].right - rects[0].left), Math.abs(rects[0].bottom - rects[0].top));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	protected String saveBitmapAsJpeg(String folder, String name, Bitmap image) {
		if (!TextUtils.isEmpty(folder) && !TextUtils.isEmpty(name) && image != null) {
			File file = new File(folder, name);
			// An existing file of the same name is deleted first, so a save always replaces it.
			if (file.exists()) {
				file.delete();
			}

			try {
				FileOutputStream out = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.flush();
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The path is returned even when opening or writing the file threw, so callers check
			// that the file exists before using it.
			return file.getAbsolutePath();
		}
		return null;
	}

	public void setFirstNamePrefix(String value)
	{
		firstNamePrefix = value;
	}
	
	public void setSecondNamePrefix(String value)
	{
		secondNamePrefix = value;
	}
	
	public void setFrontFileName(String value) {
		frontFileName = value;
	}
	
	public void setBackFileName(String value) {
		backFileName = value;
	}
	
	/**
	 * A name containing ".jpg" is cut at its last occurrence, and the cut value is written back to
	 * the shared static field. For example, "front.jpg" becomes "front" for every later caller.
	 * With no name set, a fresh timestamp is returned on each call.
	 */
	protected static String getFrontFileName() {
		if (!TextUtils.isEmpty(frontFileName)) {
			if (frontFileName.contains(".jpg")) {
				frontFileName = frontFileName.substring(0, frontFileName.lastIndexOf(".jpg"));
			}
			return frontFileName;
		}
		return currentTimestamp();
	}
	
	public void setThirdNamePrefix(String value)
	{
		thirdNamePrefix = value;
	}
	
	public void setFourthNamePrefix(String value)
	{
		fourthNamePrefix = value;
	}
	
	protected static String getThirdNamePrefix() {
		if (!TextUtils.isEmpty(thirdNamePrefix)) {
			if (thirdNamePrefix.contains(".jpg")) {
				thirdNamePrefix = thirdNamePrefix.substring(0, thirdNamePrefix.lastIndexOf(".jpg"));
			}
			return thirdNamePrefix;
		}
		return currentTimestamp();
	}
	
	protected static String getFourthNamePrefix() {
		if (!TextUtils.isEmpty(fourthNamePrefix)) {
			if (fourthNamePrefix.contains(".jpg")) {
				fourthNamePrefix = fourthNamePrefix.substring(0, fourthNamePrefix.lastIndexOf(".jpg"));
			}
			return fourthNamePrefix;
		}
		return currentTimestamp();
	}
	
	protected static String getBackFileName() {
		if (!TextUtils.isEmpty(backFileName)) {
			if (backFileName.contains(".jpg")) {
				backFileName = backFileName.substring(0, backFileName.lastIndexOf(".jpg"));
			}
			return backFileName;
		}
		return currentTimestamp();
	}

	protected static String getSecondNamePrefix() {
		if (!TextUtils.isEmpty(secondNamePrefix)) {
			if (secondNamePrefix.contains(".jpg")) {
				secondNamePrefix = secondNamePrefix.substring(0, secondNamePrefix.lastIndexOf(".jpg"));
			}
			return secondNamePrefix;
		}
		return currentTimestamp();
	}

	protected static String getFirstNamePrefix() {
		if (!TextUtils.isEmpty(firstNamePrefix)) {
			if (firstNamePrefix.contains(".jpg")) {
				firstNamePrefix = firstNamePrefix.substring(0, firstNamePrefix.lastIndexOf(".jpg"));
			}
			return firstNamePrefix;
		}
		return currentTimestamp();
	}


	/**
	 * Fields are not zero-padded and have millisecond resolution, so two calls in the same
	 * millisecond produce the same name.
	 */
	protected static String currentTimestamp() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH)
				+ "-" + c.get(Calendar.HOUR_OF_DAY) + "-"
				+ c.get(Calendar.MINUTE) + "-"  + c.get(Calendar.SECOND) + "-" + c.get(Calendar.MILLISECOND);
	}
}
