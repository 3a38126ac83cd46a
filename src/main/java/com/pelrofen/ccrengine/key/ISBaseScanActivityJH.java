/*
 * Runs a full-screen card-scanning camera screen. onResume opens the back camera and hands it to
 * the Preview view group, which sizes the SurfaceView and draws a dimmed card frame on top. Each
 * one-shot preview frame goes from onPreviewFrame into DetectThread's one-slot queue. The worker
 * runs detectBorder, pushes the corners to the overlay, then calls processFrame, and asks for the
 * next one-shot frame only while processFrame returns zero or less, so frames arrive one at a
 * time. The camera field is shared by the UI thread, the handler, the click listeners and the
 * worker, and onPause sets it to null before releasing it. detectBorder, processFrame and
 * onScanResultReady return defaults here, so a subclass supplies the real detection and result
 * handling.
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
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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

public class ISBaseScanActivityJH extends Activity implements Camera.PreviewCallback {
    /**
     * Handler message code that puts the camera back into continuous-picture focus; the touch
     * listener sends it 3000 ms after a tap. Code 100 in the same handler triggers a single
     * autoFocus instead.
     */
    private static final int FOCUS_RESTORE_MESSAGE = 101;

    /**
     * Intent extra keys that onCreate reads, each falling back to the field's default when absent:
     * white match color, green normal color, font size 18, white font, full-screen preview on,
     * close button off.
     */
    public static final String EXTRA_KEY_COLOR_MATCH = "EXTRA_KEY_COLOR_MATCH";
    public static final String EXTRA_KEY_COLOR_NORMAL = "EXTRA_KEY_COLOR_NORMAL";
    public static final String EXTRA_KEY_TIPS = "EXTRA_KEY_TIPS";
    public static final String EXTRA_KEY_TIPS_FONT_SIZE = "EXTRA_KEY_TIPS_FONT_SIZE";
    public static final String EXTRA_KEY_ORIENTATION = "EXTRA_KEY_ORIENTATION";
    public static final String EXTRA_KEY_APP_KEY = "EXTRA_KEY_APP_KEY";
    public static final String EXTRA_KEY_DEBUG_MODE = "EXTRA_KEY_DEBUG_MODE";
    public static final String EXTRA_KEY_SHOW_CLOSE = "EXTRA_KEY_SHOW_CLOSE";
    public static final String EXTRA_KEY_BOOL_ALL_SCREEN = "EXTRA_KEY_BOOL_ALL_SCREEN";
    public static final String EXTRA_KEY_TIPS_FONT_COLOR = "EXTRA_KEY_TIPS_FONT_COLOR";

    /**
     * Only an exact ORIENTATION_VERTICAL value makes isVertical true; a missing extra or any other
     * string gives the horizontal layout.
     */
    public static final String ORIENTATION_VERTICAL = "ORIENTATION_VERTICAL";
    public static final String ORIENTATION_HORIZONTAL = "ORIENTATION_HORIZONTAL";
    public static final String EXTRA_SHOW_EXPIRE = "EXTRA_SHOW_EXPIRE";

    /**
     * Log tag used by this activity and by its nested classes through the activity reference.
     */
    private final String tag="ISCardScanActivity";


    private RelativeLayout rootLayout;
    
    Camera camera;
    /**
     * Always set to backCameraId after a successful open in onResume.
     */
    int activeCameraId;
    int cameraCount;
    /**
     * Index of the last back-facing camera found in onCreate's loop; it stays 0 when none is
     * back-facing, so Camera.open then tries camera 0.
     */
    int backCameraId;

    /**
     * When false, Preview.onLayout letterboxes the surface to the chosen preview size's aspect;
     * when true, the surface fills the whole view.
     */
    private boolean allScreen=true;
    private int tipFontColor=Color.WHITE;
    private String tipText=null;
    private boolean noRotation = false;
    
    /**
     * Passed straight to TextView.setTextSize, so it is read in scaled pixels.
     */
    int tipFontSize;

    boolean flagS=false;

    /**
     * Picks the card-frame proportions in CardOverlayView and DetectThread, the tip layout branch
     * in showTipView, and the extra 90 degree turn in cropYuvToBitmap.
     */
    boolean isVertical=true;

    private int colorNormal=Color.GREEN;
    private int colorMatch=Color.WHITE;

    private boolean debugMode = false;

    /**
     * onResume adds the top-right torch button only when this is true, the button does not exist
     * yet and the camera supports torch mode.
     */
    protected boolean flashEnabled = false;
    private boolean showExpire = true;
    boolean showClose = false;
    /**
     * Guards showTipView, which CardOverlayView calls on every size change, so the tip text and
     * icons are added once.
     */
    boolean tipsShown = false;
    /**
     * Torch state for the tip-view flash icon; onResume turns the torch back on from it after the
     * camera has been reopened.
     */
    boolean flashOn = false;

    
    /**
     * Created once; while it is non-null, later resumes skip building another button.
     */
    private ImageView flashButton;

    private ISBaseScanActivityJH.Preview preview;

    protected final int portraitMode = 0;
    protected final int landscapeMode = 1;
    /**
     * False until the first onResume, and reset by surfaceDestroyed. When it is true at resume
     * time the surface has survived the pause, so onResume drives the surface callbacks itself.
     */
    boolean hasResumed = false;
    /**
     * Focus mode the touch listener switches to before calling autoFocus; configureCamera sets it
     * to auto, or to the camera's current mode when auto is unsupported.
     */
    private String autoFocusMode = null;
    /**
     * Set when continuous-picture focus is supported; it makes each tap schedule a return to
     * continuous focus.
     */
    private boolean continuousFocus = false;

    // 100 triggers a single auto focus, FOCUS_RESTORE_MESSAGE switches back to continuous focus
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Sent by onResume 100 ms after a resume that reused the surface; autoFocus gets no
            // callback, so the result is ignored.
            if (msg.what == 100) {
                try {
                    if (camera != null) {
                        camera.autoFocus(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.what == FOCUS_RESTORE_MESSAGE && camera != null) {
                try {
                    Camera.Parameters params = camera.getParameters();
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(params);
                } catch (Exception e) {
                }
                try {
                    // Cancelling after the switch lets continuous focus resume once the tap's
                    // single autofocus is over; failures from a released camera are swallowed.
                    camera.cancelAutoFocus();
                } catch (Exception e) {
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //screen rotate

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature must come before setContentView, which is called further down.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // hide title
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //hide navigate bar
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { 
            View v = getWindow().getDecorView();
            // On these API levels only the navigation bar is hidden, and any touch brings it back.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode hides both bars and lets them show only briefly after an edge
            // swipe.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }


        Intent intent = this.getIntent();

        String ori = null;
        // With no intent every field keeps its initial value and the layout is horizontal.
        if (intent != null) {
            ori = intent.getStringExtra(EXTRA_KEY_ORIENTATION);
            colorMatch = intent.getIntExtra(EXTRA_KEY_COLOR_MATCH,
                    Color.WHITE);
            colorNormal = intent.getIntExtra(EXTRA_KEY_COLOR_NORMAL,
                    Color.GREEN);
            tipText=intent.getStringExtra(EXTRA_KEY_TIPS);
            showExpire = intent.getBooleanExtra(EXTRA_SHOW_EXPIRE, true);
            showClose = intent.getBooleanExtra(EXTRA_KEY_SHOW_CLOSE, false);
            tipFontSize = intent.getIntExtra(EXTRA_KEY_TIPS_FONT_SIZE, 18);
            tipFontColor=intent.getIntExtra(EXTRA_KEY_TIPS_FONT_COLOR, tipFontColor);
            allScreen=intent.getBooleanExtra(EXTRA_KEY_BOOL_ALL_SCREEN, true);
        }

        if (ori != null && ori.equals(ORIENTATION_VERTICAL)) {
            isVertical = true;
        } else {
            isVertical = false;
        }

        // The preview is created before rootLayout exists. That works because its overlay calls
        // showTipView from onSizeChanged, which only happens at layout time after setContentView.
        preview = new ISBaseScanActivityJH.Preview(this, this);

        float density = getResources().getDisplayMetrics().density;

        // Semi-transparent gray that shows around the surface when onLayout letterboxes it.
        int backgroundColor = 0xaa666666;
        rootLayout = new RelativeLayout(this);
        rootLayout.setBackgroundColor(backgroundColor);

        RelativeLayout.LayoutParams cameraPreviewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        rootLayout.addView(preview, cameraPreviewParams);

        setContentView(rootLayout);


        cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // No break, so with several back cameras the highest index wins.
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                backCameraId = i;
            }
        }

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        final File dir = new File(path + "/bcs");
        // The mkdir result is ignored, so an existing directory or a failed create raises no
        // error.
        dir.mkdir();
        
        // A tap switches to autoFocusMode if the camera is in another mode, then runs one
        // autofocus, and with continuous focus available schedules the switch back. Each camera
        // step is guarded separately, so a failed mode change still tries the focus.
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (camera != null) {
                    try {
                        Camera.Parameters params = camera.getParameters();
                        if (!TextUtils.equals(autoFocusMode, params.getFocusMode())) {
                            params.setFocusMode(autoFocusMode);
                            camera.setParameters(params);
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
                        // Removing the pending message first means repeated taps push the restore
                        // to 3 seconds after the last tap instead of stacking up.
                        handler.removeMessages(FOCUS_RESTORE_MESSAGE);
                        handler.sendEmptyMessageDelayed(FOCUS_RESTORE_MESSAGE, 3000);
                    }
                }

                // Returning false leaves the touch unconsumed.
                return false;
            }

        });

    }


    /**
     * healthHeight is the card frame's top edge from CardOverlayView. The vertical layout uses it
     * to put the tip text just above the frame; the horizontal layout ignores it and rotates the
     * text along the right edge.
     */
    void showTipView(int healthHeight) {

        if(tipsShown){
            return;
        }

        TextView tv=new TextView(this);
        tv.setTextSize(tipFontSize);
        tv.setTextColor(tipFontColor);
        tv.setText(tipText);

        ImageView closeImageView=new ImageView(this);
        ImageView flashImageView;
        
        RelativeLayout.LayoutParams tvLP=null;
        RelativeLayout.LayoutParams closeImgLP=null;
        RelativeLayout.LayoutParams flashLP = null;
        flashImageView=new ImageView(this);
        
        // setRotation needs API 11, so older devices fall through to the vertical layout even when
        // horizontal was asked for.
        if(!isVertical && Build.VERSION.SDK_INT >= 11){
            int w=getResources().getDisplayMetrics().widthPixels;

            float density = getResources().getDisplayMetrics().density;

            tvLP=new RelativeLayout.LayoutParams(w, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int margin = (int)(density*20);
            // The text view is one screen width wide and rotated about its center, so this
            // negative margin moves the center to one margin from the right edge. Example: w 1080
            // and density 3 give margin 60 and rightMargin -480; the right edge sits 480 px past
            // the parent and the center lands 60 px inside it.
            tvLP.rightMargin=margin-w/2;

            tv.setRotation(90);
            tv.setGravity(Gravity.CENTER);
            tvLP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            tvLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

            if(showClose) {
                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    closeImageView.setImageBitmap(decodeAsset("cui_close.png", opts));
                    closeImgLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    closeImgLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    closeImgLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                    Log.e("density", density + "");
                    Log.e("width", w + "");

                    closeImgLP.rightMargin = margin;
                    int bottomM = (int)(density * 30);
                    closeImgLP.bottomMargin = bottomM;

                    closeImageView.setFocusableInTouchMode(false);
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.e("closeImageViewonClick", "onClick");
                            // In this layout the close icon calls the onScanResultReady hook,
                            // while in the vertical layout it cancels and finishes.
                            onScanResultReady(ISBaseScanActivityJH.this);
                        }
                    });

                    BitmapFactory.Options opts2 = new BitmapFactory.Options();
                    opts2.inSampleSize = 1;
                    final Bitmap flashOnBitmap = decodeAsset("cui_flash.png", opts2);
                    final Bitmap flashOffBitmap = decodeAsset("cui_flash_close.png", opts2);
                    // Returning here skips adding the tip text and leaves tipsShown false, so the
                    // next size change builds everything again.
                    if(flashOnBitmap==null){
                        return;
                    }
                    if(flashOffBitmap==null){
                        return;
                    }
                    flashImageView.setImageBitmap(flashOffBitmap);
                    flashLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    flashLP.addRule(RelativeLayout.ALIGN_TOP, RelativeLayout.TRUE);
                    flashLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);

                    Log.e("density", density + "");
                    Log.e("width", w + "");

                    flashLP.rightMargin = margin;
                    // The top margin reuses the close icon's 30 dp bottom margin, so both icons
                    // sit the same distance from their edges.
                    flashLP.topMargin = bottomM;

                    flashImageView.setFocusableInTouchMode(false);
                    flashImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // flashOn alone decides the toggle and the icon, so the torch state
                            // shown follows this field rather than the camera's live flash mode.
                            if (flashOn) {
                                flashImageView.setImageBitmap(flashOffBitmap);
                                turnLightOff(camera);
                                flashOn = false;
                            } else {
                                flashImageView.setImageBitmap(flashOnBitmap);
                                turnLightOn(camera);
                                flashOn = true;
                            }

                        }
                    });
                }catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }else {
            // Vertical layout: full-width text centered above the card frame.
            tvLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tvLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            // Moves the text 32 dp above the frame. Example: frame top 600 px at density 3 gives a
            // top margin of 600 - 96 = 504. The compound assignment narrows the float result back
            // to int.
            healthHeight -= (32 * getResources().getDisplayMetrics().density);

            tvLP.topMargin = healthHeight;

            float density = getResources().getDisplayMetrics().density;

            if (showClose) {

                try {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 1;
                    closeImageView.setImageBitmap(decodeAsset("cui_close.png", opts));

                    closeImgLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    closeImgLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                    closeImgLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                    // The close icon becomes a square of 30 dp set 20 dp from the left and 30 dp
                    // from the top; at density 2 that is a 60 x 60 icon at (40, 60).
                    closeImgLP.leftMargin=(int)(20*density);
                    closeImgLP.topMargin=(int)(30*density);
                    closeImgLP.width=closeImgLP.topMargin;
                    closeImgLP.height=closeImgLP.topMargin;

                    closeImageView.setFocusableInTouchMode(false);
                    closeImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Log.e("closeImageViewonClick", "onClick");
                            // Vertical close reports RESULT_CANCELED to the caller and finishes
                            // without calling onScanResultReady.
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });

                    BitmapFactory.Options opts2 = new BitmapFactory.Options();
                    opts2.inSampleSize = 1;
                    final Bitmap flashOnBitmap = decodeAsset("cui_flash.png", opts2);
                    final Bitmap flashOffBitmap = decodeAsset("cui_flash_close.png", opts2);
                    if (flashOnBitmap == null) {
                        return;
                    }
                    if (flashOffBitmap == null) {
                        return;
                    }
                    flashImageView.setImageBitmap(flashOffBitmap);
                    flashLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    flashLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    flashLP.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    flashLP.rightMargin = closeImgLP.leftMargin;
                    flashLP.bottomMargin = (int)(density * 80);
                    // Makes the flash icon a 60 dp square centered 80 dp above the bottom.
                    flashLP.height=flashLP.width = (int) (60*density);

                    flashImageView.setFocusableInTouchMode(false);
                    flashImageView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (flashOn) {
                                flashImageView.setImageBitmap(flashOffBitmap);
                                turnLightOff(camera);
                                flashOn = false;
                            } else {
                                flashImageView.setImageBitmap(flashOnBitmap);
                                turnLightOn(camera);
                                flashOn = true;
                            }

                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }

        rootLayout.addView(tv, tvLP);

        // An IOException from decodeAsset leaves the later layout params null, so only the icons
        // whose params were built get added.
        if(showClose) {
            if (closeImgLP != null) {
                rootLayout.addView(closeImageView, closeImgLP);
            }
            if (flashLP != null) {
                rootLayout.addView(flashImageView, flashLP);
            }
        }




        // Reached only after the tip text has been added; the early returns above skip it.
        tipsShown=true;
    }

    /**
     * open flash
     *
     * @param camera
     */
    public static void turnLightOn(Camera camera) {
        // Does nothing for a null camera, null parameters or a camera that reports no flash modes.
        // It writes parameters only when torch mode is supported and not already active.
        if (null == camera) {
            return;
        }
        Camera.Parameters paramsInner = camera.getParameters();
        if (null == paramsInner) {
            return;
        }
        List<String> flashModes = paramsInner.getSupportedFlashModes();
        if (flashModes == null) {
            return;
        }
        String flashMode = paramsInner.getFlashMode();
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            // 判断闪关灯当前状态是否是关闭状态
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                paramsInner.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(paramsInner);
            }
        }
    }

    /**
     * close flash
     *
     * @param camera
     */
    public static void turnLightOff(Camera camera) {
        // Mirrors turnLightOn: it writes FLASH_MODE_OFF only when the current mode is something
        // else and off is listed as supported, and otherwise only logs.
        if (null == camera) {
            return;
        }
        Camera.Parameters paramsInner = camera.getParameters();
        if (null == paramsInner) {
            return;
        }
        List<String> flashModes = paramsInner.getSupportedFlashModes();
        String flashMode = paramsInner.getFlashMode();
        if (flashModes == null) {
            return;
        }
        // check light status, if not in close status, then close camera
        if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
            // check is support close flash
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                paramsInner.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(paramsInner);
            } else {
                Log.d("turnLightOff", "FLASH_MODE_OFF not supported");
            }
        }
    }

    /**
     * Opening a missing asset throws IOException, and BitmapFactory returns null for data it
     * cannot decode; the stream is closed in both cases.
     */
    private Bitmap decodeAsset(String name, BitmapFactory.Options opts) throws IOException {
        InputStream in = getAssets().open(name);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * stopRun queues the worker's one-byte stop signal so its blocking take returns and the loop
     * ends; the pending single-autofocus message is dropped as well.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (detectThread != null) {
            detectThread.stopRun();
        }
        handler.removeMessages(100);
    }

    protected void setRotationFlag(int flag) {
        // Flag 0 sets noRotation true; any other value sets it false.
        this.noRotation = flag == 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; the
            // method then shows the error dialog and returns with camera still null.
            camera = Camera.open(backCameraId);
        } catch (RuntimeException e) {
            e.printStackTrace();
            showCameraErrorDialog();
            return;
        }
        activeCameraId = backCameraId;
        // setCamera comes before configureCamera so the supported preview sizes are cached and a
        // layout pass is requested before the camera is set up.
        preview.setCamera(camera);
        configureCamera();
        if (flashOn) {
            turnLightOn(camera);
        }
        try {
            // Asks for the first one-shot frame; its arrival in onPreviewFrame starts the
            // detection loop.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On the first resume the system creates the surface and calls the callbacks. Later
        // resumes whose surface survived must attach the new camera, start the preview and
        // schedule autofocus here.
        if (hasResumed) {
            preview.surfaceCreated(preview.mHolder);
            preview.surfaceChanged(preview.mHolder, 0, preview.mSurfaceView.getWidth(), preview.mSurfaceView.getHeight());
            handler.sendEmptyMessageDelayed(100, 100);
        }
        hasResumed = true;

        // show flash button if necessary
        // no flash icon if flashEnabled false
        if (flashEnabled && flashButton == null && camera != null) {
            Camera.Parameters parameters;
            parameters = camera.getParameters();
            if (parameters == null) {
                Log.d(tag, "fail to get camera Parameters");
                // no flash icon
            } else {
                List<String> flashModes;
                flashModes = parameters.getSupportedFlashModes(); // get flashModes
                if (flashModes != null) {
                    int flashModesSize = flashModes.size();
                    if (flashModesSize > 0) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            // init flash
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                            flashButton = new ImageView(this);

                            Bitmap bitmap = null;
                            try {
                                // The icon is decoded from the byte array in FlashIconData; a
                                // decode failure only logs and no button is added.
                                bitmap = BitmapFactory.decodeByteArray(FlashIconData.flashOffIcon, 0, FlashIconData.flashOffIcon.length);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (bitmap == null) {
                                Log.d(tag, "bimap == null");
                            } else {
                                flashButton.setImageBitmap(bitmap);
                                rootLayout.addView(flashButton, params);

                                flashButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        Bitmap bitmap;
                                        if (camera == null) {
                                            // get camera failed;
                                            Log.d(tag, "fail to open camera");
                                        } else {
                                            Camera.Parameters parameters;
                                            parameters = camera.getParameters();
                                            if (parameters == null) {
                                                // get parameters failed
                                                Log.d(tag, "parameters is empty");
                                            } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters
                                                    .getFlashMode())) {
                                                try {
                                                    // Any pending autofocus is cancelled before the
                                                    // flash mode changes; failures are ignored and the
                                                    // flash change is still tried.
                                                    camera.cancelAutoFocus();
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    // light is on now, need
                                                    // turn off flash
                                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                                    camera.setParameters(parameters);
                                                    bitmap = BitmapFactory.decodeByteArray(FlashIconData.flashOffIcon, 0,
                                                            FlashIconData.flashOffIcon.length);
                                                    flashButton.setImageBitmap(bitmap);
                                                } catch (Exception e) {
                                                    Log.d(tag, "turn off ", e);
                                                }
                                            } else {
                                                try {
                                                    camera.cancelAutoFocus();
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    // light is off now, need
                                                    // turn on flash
                                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                                    camera.setParameters(parameters);
                                                    bitmap = BitmapFactory.decodeByteArray(FlashIconData.flashOnIcon, 0,
                                                            FlashIconData.flashOnIcon.length);
                                                    flashButton.setImageBitmap(bitmap);
                                                } catch (Exception e) {
                                                    Log.d(tag, "turn on ", e);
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
        }

    }

    void showCameraErrorDialog() {
        // Not cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this).setMessage(CameraMessages.cameraErrorMessage()).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).create().show();
    }

    /**
     * Sets the preview's display rotation from the back camera's mount angle and the current
     * display rotation, then picks the focus modes. Example: mount angle 90 with display rotation
     * 0 gives (90 - 0 + 360) % 360 = 90; with display rotation 90 it gives 0.
     */
    void configureCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(backCameraId, info);
        Display display = getWindowManager().getDefaultDisplay();
        int angle;
        int dm_rotation = display.getRotation();
        switch (dm_rotation) {
            case Surface.ROTATION_90:
                angle = 90;
                break;
            case Surface.ROTATION_180:
                angle = 180;
                break;
            case Surface.ROTATION_270:
                angle = 270;
                break;
            default:
                angle = 0;
        }
        int result = (info.orientation - angle + 360) % 360;

        try {
            camera.setDisplayOrientation(result);
            Camera.Parameters params = camera.getParameters();
            // Auto is preferred for tap-to-focus; if it is unsupported, the mode the camera
            // already uses is kept so the touch listener's setFocusMode stays valid.
            autoFocusMode = Camera.Parameters.FOCUS_MODE_AUTO;
            List<String> supportedFocusModes = params.getSupportedFocusModes();
            if (!isModeSupported(autoFocusMode, supportedFocusModes)) {
                autoFocusMode = params.getFocusMode();
            }

            // Continuous-picture focus becomes the resting mode when it is supported; the
            // handler's restore message returns to it after each tap.
            if (isModeSupported(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, supportedFocusModes)) {
                continuousFocus = true;

                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isModeSupported(String str, List<String> modes) {
        // A null list from the camera counts as unsupported.
        return modes != null && modes.indexOf(str) >= 0;
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (camera != null) {
            // The field is set to null before release so the handler, listeners and the worker's
            // requestPreviewFrame, which all check for null, stop using the released camera.
            final Camera _camera = camera;
            camera = null;
            try {
                _camera.setOneShotPreviewCallback(null);
                // Clearing Preview's camera makes its surface callbacks skip camera calls until
                // onResume sets a new one.
                preview.setCamera(null);
                _camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the first frame and replaced only when the previous thread has ended, after a
     * positive processFrame, the stop signal or an exception.
     */
    DetectThread detectThread;

    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        // Size is read from the callback's camera, which is the one that produced the frame.
        Camera.Size size = camera.getParameters().getPreviewSize();

        // A thread still alive is reused across pauses; it stays blocked on its queue until the
        // next frame.
        if (detectThread == null || !detectThread.isAlive()) {
            detectThread = new DetectThread(this);
            detectThread.start();
        }
        detectThread.addDetect(data, size.width, size.height);
    }

    /**
     * Called from the worker thread. It requests nothing once onPause has nulled the camera or the
     * activity is finishing, and onResume then restarts the cycle with its own one-shot request.
     */
    private void requestPreviewFrame() {
        if (camera != null && !isFinishing()) {
            try {
                camera.setOneShotPreviewCallback(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Converts an NV21 frame to a bitmap through a quality-80 JPEG, returning the whole frame when
     * no corners are given. Otherwise it crops to the corners' bounding box and rotates it by
     * rotate, plus 90 degrees in vertical mode. Any failure, such as a box outside the bitmap,
     * returns null.
     */
    protected Bitmap cropYuvToBitmap(byte[] yuvData, int w, int h, int[] dectectRet, int rotate) {
        Bitmap bitmap =null;
        try {
            YuvImage yuv = new YuvImage(yuvData, ImageFormat.NV21, w, h, null);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, w, h), 80, baos);
            byte[] rawImage = baos.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            if (dectectRet == null) {
                return bitmap;
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            if (isVertical) {
                matrix.postRotate(90f);
            }
            int left = Integer.MAX_VALUE;
            int top = Integer.MAX_VALUE;
            int right = 0;
            int bottom = 0;

            // dectectRet holds four x,y pairs at indices 2i and 2i+1. Example: (100,50), (400,60),
            // (390,300), (110,290) give left 100, top 50, right 400, bottom 300, a 300 x 250 crop.
            for (int i = 0; i < 4; i++) {
                if (left > dectectRet[2 * i]) {
                    left = dectectRet[2 * i];
                }
                if (right < dectectRet[2 * i]) {
                    right = dectectRet[2 * i];
                }
                if (top > dectectRet[2 * i + 1]) {
                    top = dectectRet[2 * i + 1];
                }
                if (bottom < dectectRet[2 * i + 1]) {
                    bottom = dectectRet[2 * i + 1];
                }
            }

            Bitmap bmp = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top, matrix, false);
            // The full-frame bitmap is recycled only after the crop has been made from it.
            bitmap.recycle();
            return bmp;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * rotate Yuv data
     * 
     * @param rotate
     *            :range from [0, 90, 180, 270]
     * @return rotated data
     */
    public static byte[] rotateYuv(byte[] data, int imageWidth, int imageHeight, int rotate) {
        // A zero rotation returns the same array with no copy.
        if (rotate == 0) {
            return data;
        }
        // Angles other than 90, 180 and 270 also return the input unchanged.
        if (rotate % 90 != 0 || rotate < 0 || rotate > 270) {
            return data;
        }

        try {
            // The output has the same NV21 layout: a w*h luma plane followed by interleaved chroma
            // pairs at half resolution in both directions.
            byte[] yuv = new byte[data.length];
            int cut = imageWidth * imageHeight;
            // 90 and 270 swap the axes, 90 and 180 mirror x, and 180 and 270 mirror y. Example:
            // with rotate 90 on a 4x2 image, pixel (0,0) maps to x = 2 - 0 - 1 = 1, y = 0 in the
            // 2-wide output, so the top-left corner moves to the top-right, a clockwise turn.
            int swap = rotate % 180 != 0 ? 1 : 0;
            int xflip = rotate % 270 != 0 ? 1 : 0;
            int yflip = rotate >= 180 ? 1 : 0;

            for (int j = 0; j < imageHeight; j++) {
                for (int i = 0; i < imageWidth; i++) {
                    int yValue = j * imageWidth + i;
                    // The chroma pair for a pixel sits in row j/2 of the chroma plane at the even
                    // column of its pair. Each pair is written once for each of the four luma
                    // pixels it covers, with the same bytes, and kept in its original order.
                    int uValue = (j >> 1) * imageWidth + cut + (i & ~1);
                    int vValue = uValue + 1;

                    int swapWidth = (swap != 0) ? imageHeight : imageWidth;
                    int swapHeight = (swap != 0) ? imageWidth : imageHeight;

                    int tmp = (swap == 0) ? i : j;
                    int ni_x = (xflip == 1) ? swapWidth - tmp - 1 : tmp;
                    tmp = (swap == 0) ? j : i;
                    int ni_y = (yflip == 1) ? swapHeight - tmp - 1 : tmp;

                    int ni_yValue = ni_y * swapWidth + ni_x;
                    int ni_uValue = cut + (ni_y >> 1) * swapWidth + (ni_x & ~1);
                    int ni_vValue = ni_uValue + 1;

                    yuv[ni_yValue] = (byte) (data[yValue] & 0xff);
                    yuv[ni_uValue] = (byte) (data[uValue] & 0xff);
                    yuv[ni_vValue] = (byte) (data[vValue] & 0xff);
                }
            }

            return yuv;
        } catch (Exception e) {
        }
        // Reached when an index runs outside the array, for example when data is shorter than the
        // NV21 size for the given dimensions; the unrotated input is returned.
        return data;
    }

    /**
     * Hook that returns 0 here. Zero or less makes the worker request another frame, and a
     * positive value ends the detection loop.
     */
    public int processFrame(final byte[] data, int width, int height) {
        return 0;
    }

    /**
     * Hook invoked by the horizontal layout's close icon; it does nothing here.
     */
    public void onScanResultReady(Activity activity) {
    }

    /**
     * Hook that returns null here, so the worker clears the overlay's corners on every frame.
     */
    public int[] detectBorder(byte[] data, int width, int height, int left, int top, int right, int bottom) {
        return null;
    }


    /**
     * The camera preview: the SurfaceView with the card-frame overlay on top (as
     * ISBaseScanActivity.PreviewContainer).
     */
    static class Preview extends ViewGroup implements SurfaceHolder.Callback {
        /**
         * The activity reference gives access to allScreen, the error dialog, the log tag,
         * hasResumed and debugMode.
         */
        final ISBaseScanActivityJH activity;
        SurfaceView mSurfaceView;
        SurfaceHolder mHolder;
        CardOverlayView overlayView;
        Camera camera;
        List<Camera.Size> supportedPreviewSizes;
        Camera.Size previewSize;

        /**
         * The SurfaceView is added first and the overlay second; onLayout relies on this order
         * when it takes child 0 as the surface.
         */
        Preview(Context context, ISBaseScanActivityJH activity) {
            super(context);
            this.activity = activity;
            mSurfaceView = new SurfaceView(context);
            addView(mSurfaceView);
            overlayView = new CardOverlayView(context, activity);
            addView(overlayView);
            mHolder = mSurfaceView.getHolder();
            mHolder.addCallback(this);
        }

        /**
         * Caching the sizes and requesting layout makes onMeasure choose previewSize before
         * surfaceChanged applies it. A null camera keeps the old size list.
         */
        public void setCamera(Camera c) {
            camera = c;
            if (camera != null) {
                try {
                    supportedPreviewSizes = c.getParameters().getSupportedPreviewSizes();
                    requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The view takes whatever size its parent offers; the children are placed later in
            // onLayout.
            final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            if (supportedPreviewSizes != null) {
                // The target preview height is 720 unless the view width is above 720 and at most
                // 1080, in which case it is the width. Example: width 1080 gives 1080, width 1440
                // gives 720. Height and width are passed in swapped order because camera sizes are
                // landscape while the screen is portrait.
                int matchHeight = 720;
                if (width > 720 && width <= 1080) {
                    matchHeight = width;
                }
                previewSize = chooseBestPreviewSize(supportedPreviewSizes, height, width, matchHeight);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Laying out only on change means a later change to previewSize alone does not move
            // the children.
            if (changed && getChildCount() > 0) {
                final View child = getChildAt(0);
                final int width = r - l;
                final int height = b - t;
                int previewWidth = width;
                int previewHeight = height;
                // Camera sizes are landscape, so height and width are swapped to get the portrait
                // aspect.
                if (!activity.allScreen && previewSize != null) {
                    previewWidth = previewSize.height;
                    previewHeight = previewSize.width;
                }
                // Fits the surface and overlay to the same centered box so overlay coordinates
                // line up with the preview. Example: a 1080x1920 view with preview 1280x960 gives
                // 1080*1280 = 1382400, not above 1920*960 = 1843200, so the box is 1080 x 1440
                // from y 240 to 1680.
                if (width * previewHeight > height * previewWidth) {
                    final int scaledChildHeight = height * previewWidth / previewHeight;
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
            try {
                if (camera != null) {
                    camera.setPreviewDisplay(holder);
                }
            } catch (Exception e) {
                // A failure to attach the surface is shown as a camera error, and the user can
                // only close the screen.
                activity.showCameraErrorDialog();
                Log.e(activity.tag, "IOException caused by setPreviewDisplay()", e);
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
            // Clearing hasResumed tells the next onResume that the system will call surfaceCreated
            // and surfaceChanged for a new surface.
            activity.hasResumed = false;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (camera != null) {
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    // The size comes from onMeasure, not from the width and height arguments. If
                    // previewSize is still null the resulting exception is caught and the preview
                    // is not started.
                    parameters.setPreviewSize(previewSize.width, previewSize.height);
                    // NV21 is the layout that rotateYuv and cropYuvToBitmap assume.
                    parameters.setPreviewFormat(ImageFormat.NV21);
                    requestLayout();
                    // The overlay gets the landscape preview size and uses its height to scale
                    // debug corners to the view width.
                    overlayView.setPreviewSize(previewSize.width, previewSize.height);

                    // The picture size nearest to 4,000,000 pixels.
                    int va = Integer.MAX_VALUE;
                    Camera.Size selected = null;
                    for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                        // Example: 2592x1944 is 5,038,848 pixels, off by 1,038,848, which beats
                        // 1920x1080 at 2,073,600, off by 1,926,400.
                        int value = Math.abs(size.width * size.height - 2000 * 2000);
                        if (value < va) {
                            selected = size;
                            va = value;
                        }
                    }
                    if (selected != null) {
                        parameters.setPictureSize(selected.width, selected.height);
                    }
                    camera.setParameters(parameters);
                    // Debug mode logs the full flattened parameter string before the preview
                    // starts.
                    if (activity.debugMode)
                        Log.e(activity.tag, "xxx  " + parameters.flatten());
                    camera.startPreview();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        /** Same choice as ISBaseScanActivity.PreviewContainer.chooseBestPreviewSize. */
        private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int preferWidth, int preferHeight, int minWidth) {
            // A zero preferHeight gives an infinite or NaN ratio, which fails every first-pass
            // test and falls through to the height-only pass.
            double rate = (double) preferWidth / preferHeight;
            if (sizes == null) {
                return null;
            }
            Camera.Size resultSize = null;
            double diffX = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                double currentRate = (double) size.width / size.height;
                if (Math.abs(currentRate - rate) <= 0.2 && Math.abs(size.height - minWidth) < diffX
                        && Math.abs(currentRate - 1.77f) < 0.02) {
                    diffX = Math.abs(size.height - minWidth);
                    resultSize = size;
                }
            }
            if (resultSize == null) {
                diffX = Double.MAX_VALUE;
                for (Camera.Size size : sizes) {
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

    /**
     * Dims the preview outside the card frame and draws its corner marks, colorMatch while the
     * detection is stable, else colorNormal (as ISBaseScanActivity.CardOverlayView, without the
     * sample digits).
     */
    static class CardOverlayView extends View {
        final ISBaseScanActivityJH activity;
        Path cardPath = new Path();
        RectF cardRect = new RectF();
        float cornerRadius = 1;
        /**
         * Four x,y pairs in the worker's rotated portrait frame coordinates, or null when nothing
         * was detected.
         */
        int[] corners;
        int previewWidth;
        int previewHeight;
        float cornerLength;
        float cornerStroke;
        Paint strokePaint = new Paint();
        boolean cardDetected;

        CardOverlayView(Context context, ISBaseScanActivityJH activity) {
            super(context);
            this.activity = activity;
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setAntiAlias(true);
            float density = getResources().getDisplayMetrics().density;
            cornerRadius *= density;
            strokePaint.setTextSize(16 * density);
            // A software layer keeps the clipPath with DIFFERENCE in onDraw on the software
            // renderer.
            if (Build.VERSION.SDK_INT > 11) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            cornerLength = 30 * density;
            // updateCardRect overwrites this with 6 dp on the first size change, so the drawn
            // corner stroke is 6 dp.
            cornerStroke = density * 8;
        }

        /**
         * The worker thread calls this, so the redraw is posted rather than done with invalidate.
         */
        public void setDetectionResult(int[] points, boolean detected) {
            corners = points;
            cardDetected = detected;
            postInvalidate();
        }

        public void setPreviewSize(int width, int height) {
            previewWidth = width;
            previewHeight = height;
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            updateCardRect();
            activity.showTipView((int) cardRect.top);
        }

        /**
         * Vertical mode uses 5 percent side margins and a frame height of 0.618 times the inner
         * width, centered. Example: a 1080x1920 view gives left 54, right 1026, height about
         * 600.7, top about 659.6. Horizontal mode uses 12.5 percent margins and divides by 0.618,
         * making a tall frame: a 1080 width gives height about 1310.7 and top about 304.6.
         */
        public void updateCardRect() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            cornerLength = 30 * metrics.density;
            cornerStroke = 6 * metrics.density;
            float left, top, right, bottom;
            if (activity.isVertical) {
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
            cardPath.addRoundRect(cardRect, cornerRadius, cornerRadius, Path.Direction.CW);
        }

        @Override
        public void onDraw(Canvas canvas) {
            canvas.save();
            // Clipping to everything outside the card path makes drawColor dim only the
            // surroundings with semi-transparent black, leaving the frame clear.
            canvas.clipPath(cardPath, Region.Op.DIFFERENCE);
            canvas.drawColor(0xAA000000);
            canvas.restore();

            if (activity.debugMode && corners != null) {
                strokePaint.setStrokeWidth(3);
                strokePaint.setColor(Color.BLUE);
                // Corners are in portrait frame pixels whose width is the preview height, so they
                // scale by view width over preview height. Example: a 1080 px wide view and
                // preview 1280x720 give a ratio of 1.5.
                float ratio = getWidth() / (float) previewHeight;
                for (int i = 0; i < 4; i++) {
                    int j = (i + 1) % 4;
                    canvas.drawLine(corners[i * 2] * ratio, corners[i * 2 + 1] * ratio,
                            corners[j * 2] * ratio, corners[j * 2 + 1] * ratio, strokePaint);
                }
            }

            // The frame turns colorMatch while the worker reports a stable detection, and
            // colorNormal otherwise.
            strokePaint.setColor(cardDetected ? activity.colorMatch : activity.colorNormal);
            float len = cornerLength;
            float sw = cornerStroke;
            float half = sw / 2;
            strokePaint.setStrokeWidth(sw);
            RectF r = cardRect;
            // Two lines per corner, each inset by half the stroke so the thick line stays inside
            // the rectangle. Example: a 6 dp stroke at density 3 gives sw 18, half 9 and len 90,
            // so the top-left horizontal runs from (left, top + 9) to (left + 99, top + 9).
            canvas.drawLine(r.left, r.top + half, r.left + len + half, r.top + half, strokePaint);
            canvas.drawLine(r.left + half, r.top + half, r.left + half, r.top + len + half, strokePaint);
            canvas.drawLine(r.right - len - half, r.top + half, r.right, r.top + half, strokePaint);
            canvas.drawLine(r.right - half, r.top + half, r.right - half, r.top + len + half, strokePaint);
            canvas.drawLine(r.right - len - half, r.bottom - half, r.right, r.bottom - half, strokePaint);
            canvas.drawLine(r.right - half, r.bottom - len - half, r.right - half, r.bottom - half, strokePaint);
            canvas.drawLine(r.left, r.bottom - half, r.left + len + half, r.bottom - half, strokePaint);
            canvas.drawLine(r.left + half, r.bottom - len - half, r.left + half, r.bottom - half, strokePaint);
        }
    }

    /**
     * The detection worker (as ISBaseScanActivity.CardDetectThread): takes one-shot frames, runs
     * detectBorder over the card region and processFrame, and asks for the next frame until
     * processFrame returns a positive value or stopRun's sentinel arrives.
     */
    static class DetectThread extends Thread {
        final ISBaseScanActivityJH activity;
        /**
         * Capacity 1 matches the one-shot cycle, where a new frame is requested only after the
         * previous one was taken. ArrayBlockingQueue.add throws IllegalStateException if a frame
         * is already waiting.
         */
        ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<byte[]>(1);
        /**
         * Written on the UI thread in addDetect and read by the worker after take; the queue
         * hand-off orders the writes before the reads.
         */
        int frameWidth;
        int frameHeight;
        /**
         * Counts consecutive stable detections and resets to zero on the first unstable one.
         */
        int stableCount = 0;

        DetectThread(ISBaseScanActivityJH activity) {
            this.activity = activity;
        }

        public void addDetect(byte[] data, int width, int height) {
            // The stop signal passes -1, and this check keeps it from overwriting the real frame
            // size.
            if (width > 0) {
                frameWidth = width;
                frameHeight = height;
            }
            frameQueue.add(data);
        }

        public void stopRun() {
            // A one-byte array is the stop signal; a real NV21 frame is width*height*3/2 bytes, so
            // it never has length 1.
            addDetect(new byte[1], -1, -1);
        }

        @Override
        public void run() {
            try {
                // Negative starting values mark the scan region as not yet computed; it is
                // computed once from the first frame's size and then reused.
                float left = -1, right = -1, top = -1, bottom = -1;
                while (true) {
                    byte[] data = frameQueue.take();
                    if (data.length == 1) {
                        break;
                    }
                    // On this one device model the frame is turned 180 degrees before detection.
                    if ("Nexus 5X".equals(Build.MODEL)) {
                        data = rotateYuv(data, frameWidth, frameHeight, 180);
                    }
                    // Same proportions as the overlay frame but along the landscape frame's
                    // height. Example: vertical 1280x720 gives top 36, bottom 684, left about
                    // 439.8, right about 840.2.
                    if (top < 0) {
                        if (activity.isVertical) {
                            top = frameHeight * 0.05f;
                            bottom = frameHeight - top;
                            left = (frameWidth - (bottom - top) * 0.618f) / 2;
                        } else {
                            top = frameHeight * 0.125f;
                            bottom = frameHeight - top;
                            left = (frameWidth - (bottom - top) / 0.618f) / 2;
                        }
                        right = frameWidth - left;
                    }
                    // The vertical bounds are flipped against frameHeight; with the example above,
                    // 720 - 684 = 36 and 720 - 36 = 684, so a symmetric region keeps its values.
                    int[] bounds = activity.detectBorder(data, frameWidth, frameHeight, (int) left,
                            (int) (frameHeight - bottom), (int) right, (int) (frameHeight - top));
                    if (bounds != null) {
                        // rotate the corner points into the portrait display frame
                        for (int i = 0; i < 4; i++) {
                            int value = bounds[i * 2];
                            bounds[i * 2] = frameHeight - bounds[i * 2 + 1];
                            bounds[i * 2 + 1] = value;
                        }
                        // The region edges are passed in the order top, left, bottom, right,
                        // filling isStableDetection's left, top, right and bottom parameters in
                        // that order.
                        boolean stable = isStableDetection((int) top, (int) left, (int) bottom, (int) right, bounds);
                        activity.preview.setDetectionResult(bounds, stable);
                    } else {
                        activity.preview.setDetectionResult(null, false);
                    }
                    // A result of zero or less requests the next one-shot frame. A positive result
                    // ends the loop and the thread, and no further frames are requested from here.
                    if (activity.processFrame(data, frameWidth, frameHeight) <= 0) {
                        activity.requestPreviewFrame();
                        continue;
                    }
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** Three or more corners within 120 px of the region's corners count as stable. */
        boolean isStableDetection(int left, int top, int right, int bottom, int[] bounds) {
            // Corners are checked in pairs: point 3 against (left, top), point 0 against (right,
            // top), point 1 against (right, bottom) and point 2 against (left, bottom). Example:
            // three pairs within range give validCount 3, which counts as stable.
            int validCount = 0;
            if (Math.abs(left - bounds[6]) < 120 && Math.abs(top - bounds[7]) < 120)
                validCount++;
            if (Math.abs(right - bounds[0]) < 120 && Math.abs(top - bounds[1]) < 120)
                validCount++;
            if (Math.abs(right - bounds[2]) < 120 && Math.abs(bottom - bounds[3]) < 120)
                validCount++;
            if (Math.abs(left - bounds[4]) < 120 && Math.abs(bottom - bounds[5]) < 120)
                validCount++;
            // Every detection is logged at error level with its points and match count.
            Log.e(activity.tag, "inside " + Arrays.toString(bounds) + " " + validCount);
            if (validCount > 2) {
                stableCount++;
                return true;
            }
            stableCount = 0;
            return false;
        }
    }
}
