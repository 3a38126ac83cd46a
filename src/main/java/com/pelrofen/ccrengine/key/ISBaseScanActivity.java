/*
 * Opens the back camera, shows its preview full screen under a dimmed overlay with a card-shaped
 * guide frame, and passes preview frames one at a time to a background thread. onResume opens and
 * configures the camera and registers a one-shot preview callback. Each onPreviewFrame hands the
 * NV21 buffer to CardDetectThread, which calls detectCorners and processFrame, sends the corner
 * result to the overlay and asks for another frame only while processFrame returns zero or less.
 * onPause releases the camera, and onDestroy stops the thread with a one-byte sentinel buffer.
 * Intent extras read in onCreate set the frame shape, colours, tips text and optional close and
 * flash buttons, which are added on the overlay's first size change.
 */
package com.pelrofen.ccrengine.key;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Frames arrive through onPreviewFrame only after a setOneShotPreviewCallback registration, and
 * each registration delivers one frame, so detection never runs faster than the worker thread asks
 * for frames.
 */
public class ISBaseScanActivity extends Activity implements Camera.PreviewCallback {


	/**
	 * Returns null here, which the worker treats as "no card" and passes on to the overlay as a
	 * null result. A non-null result must hold at least eight ints, four x,y corner pairs in
	 * preview-buffer coordinates, because the worker and isStableDetection read indices 0 through
	 * 7. The x0,y0,x1,y1 arguments are the recognition region the worker computes from the first
	 * frame's size.
	 */
	public int[] detectCorners(byte[] previewBuffer, int width, int height,
			int x0, int y0, int x1, int y1) {
		return null;
	}

	/**
	 * The return value drives the worker loop: zero or less requests another frame and continues,
	 * and a positive value ends the thread without requesting more frames. With the 0 returned
	 * here the loop keeps going until stopped.
	 */
	public int processFrame(byte[] previewBuffer, int width, int height) {
		return 0;
	}
	
	/**
	 * Only the close button built by the horizontal branch of addTipsView calls this, and the body
	 * is empty, so that button does nothing unless this public method is overridden. The vertical
	 * branch's close button cancels and finishes on its own instead.
	 */
	public void onCloseRequested(Activity scanActivity){

	}
	
	private final String tag = "ISCardScanActivity";
	protected final int MODE_PORTRAIT = 0;
	protected final int MODE_LANDSCAPE = 1;
	/**
	 * Posted 3000 ms after a tap-to-focus, so focusHandler can switch the camera back to
	 * continuous-picture focus.
	 */
	private static final int MSG_CONTINUOUS_FOCUS = 101;
	/**
	 * Boolean extra, default true. When false, onLayout fits the preview to the camera preview's
	 * aspect ratio instead of filling the whole view.
	 */
	public static final String KEY_BOOL_ALL_SCREEN = "EXTRA_KEY_BOOL_ALL_SCREEN";


	/**
	 * Only VALUE_ORIENTATION_VERTICAL selects the vertical layout; any other value, or no extra,
	 * gives the horizontal one. The activity is always locked to portrait, so this changes only
	 * the frame shape, the detection region and where text is drawn.
	 */
	public static final String KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";

	/**
	 * Colour of the corner brackets when isStableDetection reported a stable card.
	 */
	public static final String KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";

	/**
	 * Colour of the corner brackets when there is no detection or it is not stable.
	 */
	public static final String KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";
	
	public static final String KEY_TIPS = "EXTRA_KEY_TIPS";
	
	/**
	 * Besides the close button, this flag also controls whether addTipsView builds its flash
	 * toggle.
	 */
	public static final String KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";
	
	/**
	 * Passed to TextView.setTextSize(float), so the value is in scaled pixels; the default is 18.
	 */
	public static final String KEY_TIPS_FONT_SIZE = "EXTRA_KEY_TIPS_FONT_SIZE";
	
	public static final String KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
	
	public static final String KEY_TIPS_FONT_COLOR = "EXTRA_KEY_TIPS_FONT_COLOR";
	
	/**
	 * Controls whether drawSampleNumber draws its second, smaller text line.
	 */
	public static final String KEY_SHOW_EXPIRE = "EXTRA_SHOW_EXPIRE";
	
	public static final String KEY_DEBUG_MODE = "EXTRA_KEY_DEBUG_MODE";

	public static final String VALUE_ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";

	public static final String VALUE_ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";


	private boolean allScreen = true;

	private int tipsColor = Color.WHITE;
	
	private String tips = null;

	/**
	 * Keeps addTipsView to one run even though onSizeChanged can fire more than once.
	 */
	boolean tipsAdded;
	
	/**
	 * Set only through setTipsVisible. When true, onDraw draws placeholder number text inside the
	 * guide frame.
	 */
	private boolean tipsShown = false;
	
	boolean debugMode = false;

	/**
	 * Chooses both the drawn frame proportions in CardOverlayView and the detection region in
	 * CardDetectThread, so the two stay in step.
	 */
	boolean verticalOrientation = true;

	private int colorNormal = 0xFF00FF00;

	private int colorMatch = 0xFFFFFFFF;

	private RelativeLayout rootLayout;

	private boolean ready = false;

	/**
	 * When true, onResume adds a top-right torch toggle that uses the FlashIconData icons, if the
	 * camera supports torch mode and the flashButton field is still null.
	 */
	protected boolean torchEnabled = false;

	/**
	 * Set only in onResume. Once non-null it stops later resumes from adding a second toggle. This
	 * is a different object from the local flashButton built in addTipsView.
	 */
	private ImageView flashButton;
	
	private boolean showExpireText = true;
	
	boolean showCloseButton = false;
	
	int tipsFontSize;
		
	/**
	 * Records the torch state for addTipsView's toggle. onResume re-applies torch when this is
	 * true, because a freshly opened camera starts from its own default parameters.
	 */
	boolean torchOn = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is always requested; the orientation extra affects drawing only.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Window features must be requested before setContentView, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Nothing is set on API 11 and below. API 12 to 18 only hide the navigation bar, and API
		// 19 and up add immersive sticky and fullscreen so the bars stay hidden after a swipe.
		if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		} else if (Build.VERSION.SDK_INT >= 19) {
			getWindow()
					.getDecorView()
					.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_VISIBLE
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_FULLSCREEN);
		}

		// Stays null without an intent or extra, which falls to the horizontal layout below.
		String orientation = null;

		Intent intent = getIntent();
		if (intent != null) {
			orientation = intent.getStringExtra(KEY_ORIENTATION);
			colorMatch = intent.getIntExtra(KEY_COLOR_MATCH, 0xFFFFFFFF);
			colorNormal = intent.getIntExtra(KEY_COLOR_NORMAL, 0xFF00FF00);
			tips = intent.getStringExtra(KEY_TIPS);
			showExpireText = intent.getBooleanExtra(KEY_SHOW_EXPIRE, true);
			showCloseButton = intent.getBooleanExtra(KEY_SHOW_CLOSE, false);
			tipsFontSize = intent.getIntExtra(KEY_TIPS_FONT_SIZE, 18);
			tipsColor = intent.getIntExtra(KEY_TIPS_FONT_COLOR, tipsColor);

			allScreen = intent.getBooleanExtra(KEY_BOOL_ALL_SCREEN, true);

		}
		if (orientation != null && orientation.equals(VALUE_ORIENTATION_VERTICAL)) {
			verticalOrientation = true;
		} else {
			verticalOrientation = false;
		}
		
		// The container owns the SurfaceView and the overlay and registers itself for surface
		// callbacks, so it must exist before setContentView.
		previewContainer = new PreviewContainer(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float density = metrics.density;

		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundColor(-1436129690);
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		rootLayout.addView(previewContainer, rootParams);

		setContentView(rootLayout);

		// The loop keeps the last back-facing index it finds. If there is none, backCameraId keeps
		// its default of 0 and onResume opens camera 0.
		cameraCount = Camera.getNumberOfCameras();

		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK) {
				backCameraId = i;
			}
		}

		// mkdir returns false when the directory already exists or cannot be made; that result is
		// ignored.
		String sdcardPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		File f = new File(sdcardPath + "/bcs");
		f.mkdir();

		// Tap-to-focus: restores the focus mode chosen by configureCamera (auto, or the camera's
		// own default), runs one autoFocus, and when continuous focus is available re-schedules
		// the switch back to it. Removing the pending message first means repeated taps restart
		// the 3000 ms timer. Returning false leaves the touch event unconsumed.
		previewContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// camera is null between onPause and the next successful onResume.
				if (camera == null) {
					return false;
				}

				try {
					Camera.Parameters param = camera.getParameters();
					String defaultMode = param.getFocusMode();
					if (!TextUtils.equals(focusMode, defaultMode)) {
						param.setFocusMode(focusMode);
						camera.setParameters(param);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					camera.autoFocus(null);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (continuousFocus) {
					focusHandler.removeMessages(MSG_CONTINUOUS_FOCUS);
					focusHandler.sendEmptyMessageDelayed(MSG_CONTINUOUS_FOCUS,
							3000);
				}
				return false;
			}
		});

	}
	
	/**
	 * Called from the overlay's onSizeChanged with the guide frame's top edge in overlay pixels.
	 * It builds the tips TextView and, if showCloseButton is set, a close button and a flash
	 * toggle, placing them differently for the horizontal and vertical layouts.
	 */
	void addTipsView(int top)
	{
		if(tipsAdded)
			return;

		TextView tipsView = new TextView(this);
		tipsView.setTextSize(tipsFontSize);
		tipsView.setTextColor(tipsColor);
		tipsView.setText(tips);

		RelativeLayout.LayoutParams tvParams = null;
		ImageView closeImageView = new ImageView(this);
		RelativeLayout.LayoutParams closeParams = null;
		final ImageView flashButton = new ImageView(this);
		RelativeLayout.LayoutParams flashParams = null;
	
		// The horizontal layout needs API 11 for setRotation; on older versions the vertical
		// layout is used even when verticalOrientation is false.
		if(!verticalOrientation && Build.VERSION.SDK_INT>=11)
		{
			int w = getResources().getDisplayMetrics().widthPixels;
			float density = getResources().getDisplayMetrics().density;
			tvParams = new RelativeLayout.LayoutParams(
					w,ViewGroup.LayoutParams.WRAP_CONTENT);
			// The view is one screen wide and rotated 90 degrees about its centre. A right margin
			// of 20dp minus w/2 puts that centre 20dp from the right edge: with w=1080 and density
			// 3 the margin is 60-540=-480, so the centre lands at x=1020 and the text runs down
			// the screen there.
			tvParams.rightMargin = (int) (20 * density) - w / 2;
			tipsView.setRotation(90);
			tipsView.setGravity(Gravity.CENTER);
			tvParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			tvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
					RelativeLayout.TRUE);
			
			if(showCloseButton)
			{
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					// An IOException from any asset decode skips the rest of the try block; if it
					// comes after closeParams is set, the close button is still added but the
					// flash toggle is not.
					closeImageView.setImageBitmap(decodeAsset("cui_close.png", options));
					closeParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);

					Log.e("density", String.valueOf(density));
					Log.e("width", String.valueOf(w));
					closeParams.rightMargin = (int) (20 * density);
					closeParams.bottomMargin = (int) (30 * density);
					closeImageView.setFocusableInTouchMode(false);
					closeImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.e("closeImageViewonClick", "onClick");
									onCloseRequested(ISBaseScanActivity.this);
								}
							});
					
					
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inSampleSize = 1;
					final Bitmap flashOnBitmap = decodeAsset("cui_flash.png", options2);

					final Bitmap flashOffBitmap = decodeAsset("cui_flash_close.png", options2);

					// Returning here leaves the whole method before anything is added, so tipsView
					// is not shown and tipsAdded stays false; the next onSizeChanged runs the
					// method again.
					if (flashOnBitmap == null) {
						return;
					}

					if (flashOffBitmap == null) {
						return;
					}

					flashButton.setImageBitmap(flashOffBitmap);
					flashParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					flashParams.addRule(RelativeLayout.ALIGN_TOP,
							RelativeLayout.TRUE);
					flashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);

					Log.e("density", String.valueOf(density));
					Log.e("width", String.valueOf(w));
					flashParams.rightMargin = (int) (20 * density);
					flashParams.topMargin = (int) (30 * density);
					flashButton.setFocusableInTouchMode(false);
					flashButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The toggle trusts torchOn rather than reading the camera's current
							// flash mode.
							if (torchOn) {
								//进入点亮状态，点击灭掉闪光灯
								flashButton.setImageBitmap(flashOffBitmap);
								turnOffFlash(camera);
								torchOn = false;
							} else {
								//进入灭掉状态，点亮后点击关闭闪光灯
								flashButton.setImageBitmap(flashOnBitmap);
								turnOnFlash(camera);
								torchOn = true;
							}
						}
					});

					
					
				
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			
			
			
		}else
		{			
			// The tips sit full width and centred, with their top 32dp above the guide frame: top
			// 600 at density 3 gives a topMargin of 600-96=504.
			tvParams = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tipsView.setGravity(Gravity.CENTER_HORIZONTAL);
			tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
					RelativeLayout.TRUE);
			tvParams.topMargin = (int) (top - getResources().getDisplayMetrics().density * 32);
			
			float density = getResources().getDisplayMetrics().density;

			if(showCloseButton){
				
				try {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 1;
					closeImageView.setImageBitmap(decodeAsset("cui_close.png", options));
					closeParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
							RelativeLayout.TRUE);

					
					int marginSize =  (int) (20 * density);
					closeParams.leftMargin = marginSize;
					closeParams.topMargin = (int) (30 * density);
					// Fixed 30dp square at the top-left, 20dp in from the left and 30dp down.
					closeParams.height = closeParams.width = (int) (30 * density);
					closeImageView.setFocusableInTouchMode(false);
					closeImageView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Log.e("closeImageViewonClick", "onClick");
									// Unlike the horizontal branch, this closes directly with
									// RESULT_CANCELED and does not call onCloseRequested.
									setResult(RESULT_CANCELED);
									finish();
								}
							});
					
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inSampleSize = 1;
					final Bitmap flashOnBitmap = decodeAsset("cui_flash.png", options2);

					final Bitmap flashOffBitmap = decodeAsset("cui_flash_close.png", options2);

					if (flashOnBitmap == null) {
						return;
					}

					if (flashOffBitmap == null) {
						return;
					}

					flashButton.setImageBitmap(flashOffBitmap);
					flashParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

					flashParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
							RelativeLayout.TRUE);
					flashParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
							RelativeLayout.TRUE);

					flashParams.rightMargin = marginSize;
					// The flash toggle is a 60dp square, centred horizontally, 80dp above the
					// bottom.
					flashParams.bottomMargin = (int) (80 * density);
					flashParams.height = flashParams.width = (int) (60 * density);
					
					flashButton.setFocusableInTouchMode(false);
					flashButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (torchOn) {
								//进入点亮状态，点击灭掉闪光灯
								flashButton.setImageBitmap(flashOffBitmap);
								turnOffFlash(camera);
								torchOn = false;
							} else {
								//进入灭掉状态，点亮后点击关闭闪光灯
								flashButton.setImageBitmap(flashOnBitmap);
								turnOnFlash(camera);
								torchOn = true;
							}
						}
					});

					
					
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			
		}
		
		// The tips view is always added; the close and flash views are added only when their
		// layout params were built, which needs every decode before them to succeed.
		rootLayout.addView(tipsView,tvParams);
		if(showCloseButton){
			if(closeParams!=null)
				rootLayout.addView(closeImageView, closeParams);
			if(flashParams!=null)
				rootLayout.addView(flashButton, flashParams);
		}
		
		tipsAdded = true;
	}
	
	/**
	 * The stream is closed in finally even if decoding throws. BitmapFactory returns null rather
	 * than throwing when the data cannot be decoded, so callers check for null.
	 */
	private Bitmap decodeAsset(String name, BitmapFactory.Options options) throws IOException {
		InputStream in = getAssets().open(name);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * Returns quietly when there is no camera, no parameters, or no flash-mode list (a device
	 * without flash). Parameters are written only when torch is supported and not already set, so
	 * a repeat call does no camera work.
	 */
	public static void turnOnFlash(Camera mCamera) {
		if (mCamera == null) {
			return;
		}

		Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}

		List<String> flashModes = parameters.getSupportedFlashModes();
		if (flashModes == null) {
			return;
		}

		String flashMode = parameters.getFlashMode();
		if (!Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			if (flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(parameters);
			}
		}
	}

	/**
	 * Same guards as turnOnFlash; only logs when the camera offers no FLASH_MODE_OFF.
	 */
	public static void turnOffFlash(Camera mCamera) {
		if (mCamera == null) {
			return;
		}

		Parameters parameters = mCamera.getParameters();
		if (parameters == null) {
			return;
		}
		List<String> flashModes = parameters.getSupportedFlashModes();
		String flashMode = parameters.getFlashMode();
		// Check if camera flash exists
		if (flashModes == null) {
			// no flash
			return;
		}
		if (!Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			// turn off flash
			if (flashModes.contains(Parameters.FLASH_MODE_OFF)) {
				parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(parameters);
			} else {
				Log.d("turnLightOff", "FLASH_MODE_OFF not supported");
			}
		}
	}

	/**
	 * The sentinel buffer wakes the worker from take() and makes it exit. Message code 100 is the
	 * delayed autofocus queued by onResume.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (previewThread != null) {
			previewThread.requestStop();
		}

		focusHandler.removeMessages(100);

	}

	/**
	 * Only stores the flag and does not invalidate; the change shows on the overlay's next redraw,
	 * such as the one each detection result triggers.
	 */
	protected void setTipsVisible(int visibility) {
		tipsShown = visibility == View.VISIBLE;
	}
		
	@Override
	protected void onResume() {
		// If open fails, the error dialog is shown and camera stays null, which the touch, frame
		// and surface paths all check for. setCamera comes before configureCamera so the container
		// has the supported preview sizes and asks for a new layout.
		super.onResume();
		try {
			camera = Camera.open(backCameraId);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			showCameraErrorDialog();
			return;
		}
		currentCameraId = backCameraId;
		previewContainer.setCamera(camera);
		configureCamera();
		if (torchOn) {
			turnOnFlash(camera);
		}
		try {
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// surfaceReady is false on the first resume and after surfaceDestroyed, and then the
		// system's own surface callbacks start the preview. If the surface survived the pause,
		// those callbacks will not come again, so they are called by hand and an autofocus is
		// queued 100 ms later.
		if (surfaceReady) {
			previewContainer.surfaceCreated(previewContainer.surfaceHolder);
			previewContainer.surfaceChanged(previewContainer.surfaceHolder, 0,
					previewContainer.surfaceView.getWidth(),
					previewContainer.surfaceView.getHeight());
			focusHandler.sendEmptyMessageDelayed(100, 100);
		}
		surfaceReady = true;

		// flashButton is assigned before the icon decode is checked, so if decoding fails nothing
		// is shown and later resumes do not try again.
		if (torchEnabled && flashButton == null && camera != null) {
			Parameters param = camera.getParameters();
			if (param == null) {
				Log.d(tag, "fail to get camera Parameters");
			} else {
				List<String> flashModes = param.getSupportedFlashModes();
				if (flashModes != null && flashModes.size() > 0
						&& flashModes.contains(Parameters.FLASH_MODE_TORCH)) {
					RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
							RelativeLayout.TRUE);
					rp.addRule(RelativeLayout.ALIGN_PARENT_TOP,
							RelativeLayout.TRUE);
					flashButton = new ImageView(this);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeByteArray(
								FlashIconData.flashOffIcon, 0, FlashIconData.flashOffIcon.length);
					} catch (Exception e) {
						bitmap = null;
						e.printStackTrace();
					}
					if (bitmap == null) {
						Log.d(tag, "bimap == null");
					} else {
						flashButton.setImageBitmap(bitmap);
						rootLayout.addView(flashButton, rp);
						flashButton
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Reads the camera field when clicked, so it acts on
										// whichever camera the latest onResume opened. The mode
										// toggles on the camera's current flash mode, not on
										// torchOn, and autofocus is cancelled before each change
										// with errors ignored.
										if (camera == null) {
											Log.d(tag, "fail to open camera");
											return;
										}
										Parameters param = camera
												.getParameters();
										if (param == null) {
											Log.d(tag, "parameters is empty");
										} else {
											if (!Parameters.FLASH_MODE_TORCH
													.equals(param
															.getFlashMode())) {
												try {
													camera.cancelAutoFocus();
												} catch (Exception e) {
												}
												try {
													param.setFlashMode(Parameters.FLASH_MODE_TORCH);
													camera.setParameters(param);
													Bitmap bitmap = BitmapFactory
															.decodeByteArray(
																	FlashIconData.flashOnIcon,
																	0,
																	FlashIconData.flashOnIcon.length);
													flashButton
															.setImageBitmap(bitmap);
												} catch (Exception e) {
													Log.d(tag,
															"turn on ", e);
												}
											} else {
												try {
													camera.cancelAutoFocus();
												} catch (Exception e) {
												}
												try {
													param.setFlashMode(Parameters.FLASH_MODE_OFF);
													camera.setParameters(param);
													Bitmap bitmap = BitmapFactory
															.decodeByteArray(
																	FlashIconData.flashOffIcon,
																	0,
																	FlashIconData.flashOffIcon.length);
													flashButton
															.setImageBitmap(bitmap);
												} catch (Exception e) {
													Log.d(tag,
															"turn off ", e);
												}
											}
										}
									}
								});
					}
				}
			}
		}
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps; OK is the only way out, and it
	 * finishes the activity.
	 */
	void showCameraErrorDialog() {
		new AlertDialog.Builder(this)
		.setMessage(CameraMessages.cameraErrorMessage())
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		})
		.create()
		.show(); 
	}

	/**
	 * Sets the display rotation for the back camera, then picks focus modes. focusMode, which the
	 * tap handler restores, becomes FOCUS_MODE_AUTO if supported and otherwise the camera's
	 * current mode. Continuous-picture focus is applied and continuousFocus set only when the
	 * camera lists it.
	 */
	void configureCamera() {
		CameraInfo info = new CameraInfo();
		Camera.getCameraInfo(backCameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		// Back-facing formula: sensor orientation 90 with display rotation 0 gives
		// (90-0+360)%360=90; with rotation 270 it gives (90-270+360)%360=180.
		int result = (info.orientation - degrees + 360) % 360;
		try {
			camera.setDisplayOrientation(result);// rotate
			Parameters param = camera.getParameters();
			focusMode = Parameters.FOCUS_MODE_AUTO;
			List<String> supportedFocusModes = param.getSupportedFocusModes();
			if (!isFocusModeSupported(focusMode, supportedFocusModes)) {
				focusMode = param.getFocusMode();
			}
			if (isFocusModeSupported(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE,
					supportedFocusModes)) {
				continuousFocus = true;
				param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(param);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null list of supported modes counts as unsupported.
	 */
	public boolean isFocusModeSupported(String focusMode, List<String> supports) {
		return supports != null && supports.indexOf(focusMode) >= 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The field is cleared before release so the touch handler, focusHandler and the worker's
		// requestNextFrame see null and do not touch the released camera. The container is
		// detached too, so later surface callbacks skip it.
		Camera c = camera;
		if (c != null) {
			camera = null;
			try {
				c.setOneShotPreviewCallback(null);
				previewContainer.setCamera(null);
				c.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Shared by the UI callbacks, focusHandler and the worker thread; null whenever no camera is
	 * open.
	 */
	Camera camera;

	int cameraCount;

	int currentCameraId;

	int backCameraId;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size s = camera.getParameters().getPreviewSize();
		if (previewThread == null || !previewThread.isAlive()) {
			previewThread = new CardDetectThread();
			previewThread.start();
		}
		previewThread.enqueueFrame(data, s.width, s.height);
	}

	/**
	 * Runs on the worker thread. It asks for another frame only while a camera is open and the
	 * activity is not finishing, which is what lets the loop stop quietly after onPause.
	 */
	private void requestNextFrame() {
		if (camera != null && !isFinishing()) {
			try {
				camera.setOneShotPreviewCallback(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Converts the NV21 frame to a JPEG at quality 80, decodes it and, given corner points, crops
	 * their bounding box while rotating by orientation, plus 90 more in vertical mode. Points
	 * (10,20),(110,25),(105,80),(12,78) give a 100x60 crop starting at (10,20) before rotation.
	 * Any failure, such as a box outside the bitmap, returns null.
	 */
	protected Bitmap yuvToCroppedBitmap(byte[] previewBuffer, int width,
			int height, int[] points, int orientation) {
		try {
			YuvImage image = new YuvImage(previewBuffer, ImageFormat.NV21,
					width, height, null);
			ByteArrayOutputStream outputSteam = new ByteArrayOutputStream();
			image.compressToJpeg(new Rect(0, 0, width, height), 80,
					outputSteam);
			Bitmap bitmap = BitmapFactory.decodeByteArray(
					outputSteam.toByteArray(), 0, outputSteam.size());
			if (points == null) {
				return bitmap;
			}

			Matrix m = new Matrix();
			m.postRotate(orientation);
			if (verticalOrientation) {
				m.postRotate(90);
			}


			int left = Integer.MAX_VALUE;
			int top = Integer.MAX_VALUE;
			int right = 0;
			int bottom = 0;
			for (int i = 0; i < 4; i++) {
				if (left > points[i * 2]) {
					left = points[i * 2];
				}

				if (right < points[i * 2]) {
					right = points[i * 2];
				}

				if (top > points[i * 2 + 1]) {
					top = points[i * 2 + 1];
				}

				if (bottom < points[i * 2 + 1]) {
					bottom = points[i * 2 + 1];
				}

			}

			Bitmap bmp = null;

			// crop to the bounding box of the corner points
			bmp = Bitmap.createBitmap(bitmap, left, top, right - left, bottom
					- top, m, false);

			// The full-frame bitmap is no longer needed once the cropped copy exists.
			bitmap.recycle();
			return bmp;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Detection worker. frameQueue holds at most one buffer, and frameWidth and frameHeight
	 * describe the buffers it holds.
	 */
	class CardDetectThread extends Thread {
		ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(
				1);
		int frameWidth;
		int frameHeight;

		public void enqueueFrame(byte[] previewBuffer, int width, int height) {
			// The width check stops the sentinel's -1 size from overwriting the real frame
			// dimensions.
			if (width > 0) {
				frameWidth = width;
				frameHeight = height;
			}
			// ArrayBlockingQueue.add throws IllegalStateException when the single slot is already
			// full, so a second buffer must not be enqueued before the worker takes the first.
			frameQueue.add(previewBuffer);
		}

		public void requestStop() {
			// A one-byte buffer is the stop signal; a real NV21 frame holds width*height*3/2
			// bytes, so it is never that short.
			enqueueFrame(new byte[1], -1, -1);
		}

		@Override
		public void run() {
			try {
				// The region is computed from the first frame's size and reused, so a later
				// preview size change within the same thread does not move it.
				float recognizeLeft = -1;
				float recognizeRight = -1;
				float recognizeTop = -1;
				float recognizeBottom = -1;

				while (true) {
					byte[] previewBuffer = frameQueue.take();
					if (previewBuffer.length == 1) {

						break;
					}

					// On one device model, matched by Build.MODEL, frames are turned 180 degrees
					// before detection.
					if ("Nexus 5X".equals(android.os.Build.MODEL)) {
						previewBuffer = rotateYuv(previewBuffer, frameWidth,
								frameHeight, 180);
					}

					// A 1920x1080 frame gives, in vertical mode, top 54, bottom 1026, width
					// 972*0.618≈600.7, left≈659.6, right≈1260.4. In horizontal mode it gives top
					// 135, bottom 945, width 810/0.618≈1310.7, left≈304.6, right≈1615.4.
					if (recognizeTop < 0) {
						if (verticalOrientation) {
							recognizeTop = frameHeight * 0.05f;
							recognizeBottom = frameHeight - recognizeTop;
							recognizeLeft = (frameWidth - (recognizeBottom - recognizeTop) * 0.618f) / 2;
							recognizeRight = frameWidth - recognizeLeft;
						} else {
							recognizeTop = frameHeight * 0.125f;
							recognizeBottom = frameHeight - recognizeTop;
							recognizeLeft = (frameWidth - (recognizeBottom - recognizeTop) / 0.618f) / 2;
							recognizeRight = frameWidth - recognizeLeft;
						}

					}

					System.currentTimeMillis();
					// The y bounds are mirrored as frameHeight minus bottom and frameHeight minus
					// top. Because the region is centred this gives the same values, for example
					// 1080-1026=54.
					int[] bounds = detectCorners(previewBuffer, frameWidth,
							frameHeight, (int) recognizeLeft,
							(int) (frameHeight - recognizeBottom),
							(int) recognizeRight,
							(int) (frameHeight - recognizeTop));

					if (bounds != null) {
						// rotate the corner points into the portrait display frame
						for (int i = 0; i < 4; i++) {
							// Each (x,y) becomes (frameHeight-y, x), a quarter turn into portrait
							// coordinates: with frameHeight 1080, (700,100) becomes (980,700).
							int value = bounds[i * 2];
							bounds[i * 2] = frameHeight - bounds[i * 2 + 1];
							bounds[i * 2 + 1] = value;
						}
						boolean stable = isStableDetection((int)recognizeTop, (int)recognizeLeft, (int)recognizeBottom, (int)recognizeRight, bounds);

						previewContainer.setDetectionResult(bounds, stable);

					}else
					{
						previewContainer.setDetectionResult(null, false);
					}

					// processFrame runs on every frame, whether or not corners were found.
					int result = processFrame(previewBuffer, frameWidth,
							frameHeight);

					if (result <= 0) {
						requestNextFrame();
						continue;
					}

					// A positive result ends the thread with no frame requested. A new thread
					// starts only if a later frame arrives, for example after the next onResume
					// registers the callback.
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Checks the four corners, pairing bounds[6,7], [0,1], [2,3] and [4,5] with the expected
		 * corners, and counts those within 120 pixels on both axes. Three or four matches raise
		 * stableCount, and since the threshold is 1 that frame is already stable; fewer matches
		 * reset the count.
		 */
		public boolean isStableDetection(int recognizeLeft, int recognizeTop, int recognizeRight, int recognizeBottom, int [] bounds){
			boolean stable = false;
			int validCount = 0;
			if(Math.abs(recognizeLeft-bounds[6] )<120 && Math.abs(recognizeTop-bounds[7])<120)
				validCount++;
			
			if(Math.abs(recognizeRight-bounds[0] )<120 && Math.abs(recognizeTop-bounds[1])<120)
				validCount++;
			
			if(Math.abs(recognizeRight-bounds[2] )<120 && Math.abs(recognizeBottom-bounds[3])<120)
				validCount++;
			
			if(Math.abs(recognizeLeft-bounds[4] )<120 && Math.abs(recognizeBottom-bounds[5])<120)
				validCount++;
			
			Log.e(tag, "inside " + Arrays.toString(bounds) + " <>" + recognizeLeft + ", " + recognizeTop + ", " + recognizeRight + ", " + recognizeBottom + "           " + validCount);
			if(validCount>2)
			{
				stableCount++;
				if(stableCount>=1)
					stable = true;
			}else{
				stableCount = 0;
			}
			
			return stable;
		}
		
		/**
		 * One counter per worker, so it starts from zero whenever onPreviewFrame starts a new
		 * thread.
		 */
		int stableCount = 0;

	}

	/**
	 * Turns an NV21 frame by 0, 90, 180 or 270 degrees; any other angle returns the input
	 * unchanged. For 180, swap is false and both flips are true, so pixel (i,j) goes to (w-1-i,
	 * h-1-j). For 90, width and height swap and only xflip holds, so (i,j) goes to (h-1-j, i). Any
	 * exception, such as a short buffer, also returns the input.
	 */
	public static byte[] rotateYuv(byte[] yuv, int width, int height,
			int rotation) {
		if (rotation == 0)
			return yuv;
		if (rotation % 90 != 0 || rotation < 0 || rotation > 270) {
			return yuv;
		}
		try {
			byte[] output = new byte[yuv.length];
			final int frameSize = width * height;
			final boolean swap = rotation % 180 != 0;
			final boolean xflip = (rotation % 270 != 0);
			final boolean yflip = rotation >= 180;
			for (int j = 0; j < height; j++) {
				for (int i = 0; i < width; i++) {
					final int yIn = j * width + i;
					// The interleaved chroma plane starts at frameSize, with one byte pair per 2x2
					// block; i&~1 picks the even column of the pair. Each pair is therefore
					// written four times, once for every pixel in its block.
					final int uIn = frameSize + (j >> 1) * width + (i & ~1);
					final int vIn = uIn + 1;
					final int wOut = swap ? height : width;
					final int hOut = swap ? width : height;
					final int iSwapped = swap ? j : i;
					final int jSwapped = swap ? i : j;
					final int iOut = xflip ? wOut - iSwapped - 1 : iSwapped;
					final int jOut = yflip ? hOut - jSwapped - 1 : jSwapped;
					final int yOut = jOut * wOut + iOut;
					final int uOut = frameSize + (jOut >> 1) * wOut
							+ (iOut & ~1);
					final int vOut = uOut + 1;
					output[yOut] = (byte) (0xff & yuv[yIn]);
					output[uOut] = (byte) (0xff & yuv[uIn]);
					output[vOut] = (byte) (0xff & yuv[vIn]);
				}
			}
			return output;
		} catch (Exception ex) {

			return yuv;
		}
	}

	/**
	 * Holds the SurfaceView as child 0 and the overlay as child 1, lays both out over the same
	 * rectangle so the frame matches the preview, and starts the preview from the surface
	 * callbacks.
	 */
	class PreviewContainer extends ViewGroup implements SurfaceHolder.Callback {
		PreviewContainer(Context context) {
			super(context);
			surfaceView = new SurfaceView(context);
			addView(surfaceView);
			overlayView = new CardOverlayView(context);
			addView(overlayView);
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
		}

		SurfaceView surfaceView;
		CardOverlayView overlayView;
		Camera camera;
		SurfaceHolder surfaceHolder;
		List<Camera.Size> supportedPreviewSizes;
		Camera.Size previewSize;

		/**
		 * Passing null detaches the camera, which onPause relies on. A non-null camera stores its
		 * preview sizes and requests layout so onMeasure can choose a preview size.
		 */
		public void setCamera(Camera c) {
			camera = c;
			if (camera != null) {
				try {
					supportedPreviewSizes = c.getParameters()
							.getSupportedPreviewSizes();
					requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			final int width = resolveSize(getSuggestedMinimumWidth(),
					widthMeasureSpec);
			final int height = resolveSize(getSuggestedMinimumHeight(),
					heightMeasureSpec);
			setMeasuredDimension(width, height);

			Log.e(tag, "xxxx onMesaure " + width + " " + height);
			// The target height is 720, or the view width when that is above 720 and at most 1080:
			// width 1080 gives 1080, width 1440 gives 720. Height and width are swapped in the
			// call because camera sizes are landscape and the view is portrait.
			if (supportedPreviewSizes != null) {
				int matchHeight = 720;
				if (width > 720 && width <= 1080) {
					matchHeight = width;
				}

				previewSize = chooseBestPreviewSize(supportedPreviewSizes,
						height, width, matchHeight);
			}
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (changed && getChildCount() > 0) {
				final View child = getChildAt(0);

				final int width = r - l;
				final int height = b - t;

				int previewWidth = width;
				int previewHeight = height;
				// With allScreen the preview aspect equals the view's, so the else branch fills
				// the whole view. Otherwise the preview's swapped size is used so the surface
				// keeps the camera's aspect.
				if (!allScreen && previewSize != null) {
					previewWidth = previewSize.height;
					previewHeight = previewSize.width;
				}
			

				// Center the child SurfaceView within the parent.
				if (width * previewHeight > height * previewWidth) {
					// The surface is fitted inside the view, not cropped. A 1080x2160 view with a
					// 1920x1080 preview (pw=1080, ph=1920) takes the else branch: surface height
					// 1080*1920/1080=1920, placed at y 120 to 2040.
					final int scaledChildHeight = height * previewWidth
							/ previewHeight;
					int leftOffset = (width - scaledChildHeight) / 2;
					int rightOffset = (width + scaledChildHeight) / 2;

					child.layout(leftOffset, 0, rightOffset, height);
					overlayView.layout(leftOffset, 0, rightOffset, height);
				} else {
					final int scaledChildWidth = width * previewHeight / previewWidth;
					int topOffset = (height - scaledChildWidth) / 2;
					int bottomOffset = (height + scaledChildWidth) / 2;
					child.layout(0, topOffset, width, bottomOffset);
					overlayView.layout(0, topOffset, width, bottomOffset);
				}
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			
			// Attaches the preview to the surface; a failure shows the error dialog.
			try {
				if (camera != null) {
					camera.setPreviewDisplay(holder);
				}
			} catch (Exception e) {
				showCameraErrorDialog();
				Log.e(tag, "IOException caused by setPreviewDisplay()", e);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				try {
					camera.stopPreview();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Lets the next onResume know it must wait for new system surface callbacks.
			surfaceReady = false;
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.e(tag, "xxxx surfaceChanged " + width + ", " + height);
			// Applies the preview size chosen in onMeasure, so a measure pass must come first; any
			// exception here is printed and the preview is not started.
			if (camera != null) {
				try {
					Camera.Parameters parameters = camera.getParameters();
					parameters.setPreviewSize(previewSize.width,
							previewSize.height);
					parameters.setPreviewFormat(ImageFormat.NV21);
					requestLayout();
					overlayView.setPreviewSize(previewSize.width,
							previewSize.height);

					List<Camera.Size> list = parameters
							.getSupportedPictureSizes();

					int va = Integer.MAX_VALUE;
					Camera.Size selected = null;
					for (Camera.Size size : list) {
						int sv = size.width * size.height;
						// Picks the picture size whose area is closest to 4,000,000 pixels; ties
						// keep the earlier entry. 2592x1944 (5,038,848, off by 1,038,848) beats
						// 1920x1080 (2,073,600, off by 1,926,400).
						int value = Math.abs(sv - 2000 * 2000);
						if (value < va) {
							selected = size;
							va = value;
						}
					}

					if (selected != null) {
						parameters.setPictureSize(selected.width,
								selected.height);
						System.out.println("xxxxxxxxxxx setPictureSize "
								+ selected.width + "," + selected.height);
					}

					camera.setParameters(parameters);

					if(debugMode)
						Log.e(tag, "xxx  " + parameters.flatten());

					camera.startPreview();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}

		/**
		 * First pass keeps sizes whose aspect is within 0.2 of the view's and within 0.02 of 1.77,
		 * and picks the one whose height is nearest minWidth. If none qualify, the second pass
		 * takes the nearest height regardless of aspect. For a 1080x1920 view with minWidth 1080,
		 * 1920x1080 (aspect ≈1.778) passes with a distance of 0 and wins.
		 */
		private Size chooseBestPreviewSize(List<Size> supportedPreviewSizes,
				int preferWidth, int preferHeight, int minWidth) {

			double rate = (double) preferWidth / preferHeight;
			if (supportedPreviewSizes == null) {
				return null;
			}
			Size resultSize = null;
			double diffX = Double.MAX_VALUE;
			for (Size size : supportedPreviewSizes) {
				double currentRate = (double) size.width / size.height;
				if (Math.abs(currentRate - rate) <= 0.2) {
					if (Math.abs(size.height - minWidth) < diffX) {
						double diff = Math.abs(currentRate - 1.77f);
						if (diff < 0.02) {
							diffX = Math.abs(size.height - minWidth);
							resultSize = size;
						}
					}
				}
			}
			if (resultSize == null) {
				diffX = Double.MAX_VALUE;
				for (Size size : supportedPreviewSizes) {
					if (Math.abs(size.height - minWidth) < diffX) {
						diffX = Math.abs(size.height - minWidth);
						resultSize = size;
					}
				}
			}

			return resultSize;
		}

		/**
		 * Called from the worker thread; the overlay redraws through postInvalidate.
		 */
		public void setDetectionResult(int[] rect, boolean stable) {
			overlayView.setDetectionResult(rect, stable);
		}

	}

	private PreviewContainer previewContainer;
	CardDetectThread previewThread;
	boolean surfaceReady = false;

	/**
	 * Set by configureCamera and restored by the tap handler before each autoFocus call.
	 */
	private String focusMode = null;

	/**
	 * Set only when the camera supports continuous-picture focus; it enables the 3000 ms return to
	 * that mode after a tap.
	 */
	private boolean continuousFocus = false;

	/**
	 * Runs on the main thread's looper, since the activity is created there. Code 100 runs one
	 * autofocus. MSG_CONTINUOUS_FOCUS sets continuous-picture focus again and cancels autofocus so
	 * the lock left by the tap's autoFocus call is released.
	 */
	Handler focusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				try {
					if (camera != null) {
						camera.autoFocus(null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == MSG_CONTINUOUS_FOCUS && camera != null) {
				try {
					Parameters param = camera.getParameters();
					param.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
					camera.setParameters(param);
				} catch (Exception e) {
				}
				try {
					camera.cancelAutoFocus();
				} catch (Exception e) {
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Draws the dim mask outside the guide frame, corner brackets coloured by stability, optional
	 * placeholder text, and, in debug mode, the detected outline and the preview size.
	 */
	class CardOverlayView extends View {
		Path cardPath = new Path();
		RectF cardRect = new RectF();

		float cornerRadius = 1;
		int[] corners;
		int previewWidth;
		int previewHeight;
		int strokeWidth = 9;
		float cornerLength = 100;
		float cornerStroke = 6;
		Paint strokePaint = new Paint();
		String label;
		boolean cardDetected;
		Paint textPaint;
		float textSize;
		float textMargin;

		public CardOverlayView(Context context) {
			super(context);

			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setAntiAlias(true);
			float density = getResources().getDisplayMetrics().density;
			cornerRadius *= density;
			strokeWidth *= density;
			strokePaint.setTextSize(16 * density);

			// Software rendering is set so the clipPath with Region.Op.DIFFERENCE in onDraw is
			// drawn on the CPU.
			if (Build.VERSION.SDK_INT > 11) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			textPaint = new Paint();
			textPaint.setColor(0xCCEEEEEE);
			textPaint.setAntiAlias(true);

			textSize = 30 * density;
			textMargin = 20 * density;
			cornerLength = 30 * density;
			cornerStroke = density * 8;
		}

		/**
		 * Keeps the array reference and can be called from any thread, since postInvalidate
		 * schedules the redraw on the UI thread.
		 */
		public void setDetectionResult(int[] points, boolean detected) {
			corners = points;
			cardDetected = detected;
			postInvalidate();
		}

		/**
		 * Used only to scale the debug outline and print the preview size.
		 */
		public void setPreviewSize(int width, int height) {
			previewWidth = width;
			previewHeight = height;
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// The rect must be updated before addTipsView reads its top edge; the tipsAdded guard
			// keeps later calls from adding views again.
			updateCardRect();
			addTipsView((int)cardRect.top);
		}
		
		
		public void updateCardRect() {
			float cornerLen = 30;
			float cornerWidth = 6;

			float left, top, right, bottom;
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			float density = metrics.density;
			cornerLength = cornerLen * density;
			cornerStroke = cornerWidth * density;

			// The proportions match the worker's region with the axes swapped. A 1080x1920 overlay
			// in vertical mode gives left 54, right 1026, height 972*0.618≈600.7 and top≈659.6. In
			// horizontal mode it gives left 135, right 945, height 810/0.618≈1310.7 and top≈304.6.
			if (verticalOrientation) {
				left = getWidth() * 0.05f;
				right = getWidth() - left;
				top = (getHeight() - (getWidth() - left - left) * 0.618f) / 2;
				bottom = getHeight() - top;
			} else {
				left = getWidth() * 0.125f;
				right = getWidth() - left;
				top = (getHeight() - (getWidth() - left - left) / 0.618f) / 2;
				bottom = getHeight() - top;
			}

			cardPath.reset();
			cardRect.set(left, top, right, bottom);
			cardPath.addRoundRect(cardRect, cornerRadius, cornerRadius,
					Direction.CW);
		}

		void drawSampleNumber(Canvas canvas, float width, float height,
				Paint paint, float textSize) {

			// Works in card-local coordinates after the caller's translate: the number line sits
			// at 35/54 of the card height, with the second line height/6 below it at 0.8 of the
			// size.
			float textCenterX = width / 2;
			float textCenterY = 35 * height / 54;
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(textSize);
			// setAlpha replaces the alpha of the shared textPaint's 0xCC colour and stays set for
			// later draws.
			paint.setAlpha(0x60);
			canvas.drawText(" 1234  5678 9012  3456", textCenterX, textCenterY,
					paint);
			if (showExpireText) {
				paint.setTextSize(textSize * 0.8f);
				canvas.drawText("      08/08", textCenterX, textCenterY
						+ height / 6, paint);
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.save();
			// Clipping to everything outside the frame path dims only the surroundings and leaves
			// the card area clear.
			canvas.clipPath(cardPath, Region.Op.DIFFERENCE);
			int bgColor = 0xAA000000;
			canvas.drawColor(bgColor);
			canvas.restore();
			if (tipsShown) {

				canvas.save();
				// In horizontal mode the canvas moves to the frame's top-right and turns 90
				// degrees, so width and height are passed swapped and the text runs down the right
				// side.
				if (verticalOrientation) {
					canvas.translate(cardRect.left, cardRect.top);
					drawSampleNumber(canvas, cardRect.width(), cardRect.height()
							, textPaint, textSize*4/5);
				} else {
					canvas.translate(cardRect.right, cardRect.top);
					canvas.rotate(90, 0, 0);
					drawSampleNumber(canvas, cardRect.height(), cardRect.width()
							, textPaint, textSize);
				}

				
				canvas.restore();

			}

			
			if (debugMode && corners != null) {
				strokePaint.setStrokeWidth(3);
				strokePaint.setColor(Color.BLUE);
				// Corners are in the worker's portrait coordinates, whose x range is the preview
				// height. The scale is the view width over that height: a 1080-wide view with a
				// 1920x1080 preview gives 1.0.
				float ratio = getWidth() / (float) previewHeight;
				canvas.drawLine(corners[0] * ratio, corners[1] * ratio,
						corners[2] * ratio, corners[3] * ratio, strokePaint);
				canvas.drawLine(corners[2] * ratio, corners[3] * ratio,
						corners[4] * ratio, corners[5] * ratio, strokePaint);
				canvas.drawLine(corners[4] * ratio, corners[5] * ratio,
						corners[6] * ratio, corners[7] * ratio, strokePaint);
				canvas.drawLine(corners[6] * ratio, corners[7] * ratio,
						corners[0] * ratio, corners[1] * ratio, strokePaint);
			}

			if (cardDetected) {
				strokePaint.setColor(colorMatch);
			} else {
				strokePaint.setColor(colorNormal);
			}

			// Each corner gets two strokes offset by half the stroke width so they sit inside the
			// frame edge. At density 3 the stroke is 18 px and the length 90, so the top-left bar
			// runs from left to left+99 at y=top+9.
			float cornerLines = cornerLength;
			float strokeWidth = cornerStroke;
			strokePaint.setStrokeWidth(strokeWidth);
			canvas.drawLine(cardRect.left, cardRect.top + strokeWidth / 2,
					cardRect.left + cornerLines + strokeWidth / 2, cardRect.top
							+ strokeWidth / 2,

					strokePaint);
			canvas.drawLine(cardRect.left + strokeWidth / 2, cardRect.top
					+ strokeWidth / 2,

			cardRect.left + strokeWidth / 2, cardRect.top + cornerLines
					+ strokeWidth / 2, strokePaint);

			// right-top
			canvas.drawLine(cardRect.right - cornerLines - strokeWidth / 2,
					cardRect.top + strokeWidth / 2, cardRect.right, cardRect.top
							+ strokeWidth / 2, strokePaint);
			canvas.drawLine(cardRect.right - strokeWidth / 2, cardRect.top
					+ strokeWidth / 2, cardRect.right - strokeWidth / 2,
					cardRect.top + cornerLines + strokeWidth / 2, strokePaint);

			canvas.drawLine(cardRect.right - cornerLines - strokeWidth / 2,
					cardRect.bottom - strokeWidth / 2, cardRect.right,
					cardRect.bottom - strokeWidth / 2, strokePaint);

			canvas.drawLine(cardRect.right - strokeWidth / 2, cardRect.bottom
					- cornerLines - strokeWidth / 2, cardRect.right
					- strokeWidth / 2, cardRect.bottom - strokeWidth / 2,
					strokePaint);

			canvas.drawLine(cardRect.left, cardRect.bottom - strokeWidth / 2,
					cardRect.left + cornerLines + strokeWidth / 2, cardRect.bottom
							- strokeWidth / 2, strokePaint);
			canvas.drawLine(cardRect.left + strokeWidth / 2, cardRect.bottom
					- cornerLines - strokeWidth / 2,

			cardRect.left + strokeWidth / 2, cardRect.bottom - strokeWidth / 2,
					strokePaint);

			// Debug text reuses strokePaint with width 1, after the brackets have been drawn.
			if (debugMode) {
			
				strokePaint.setColor(Color.WHITE);
				strokePaint.setStrokeWidth(1);
				int left = 100;
				int y = 50;
				canvas.drawText("preview：" + previewWidth + "," + previewHeight, left,
						y, strokePaint);
			}
		}
	}
}
