package com.pelrofen.idcardscan.sdk.key;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.pelrofen.ccrengine.key.ISBaseScanActivity;
import com.pelrofen.idcardscan.sdk.CardScanResult;

import org.velsatia.eticket.R;

import java.io.File;

/**
 * The SDK's ID-card scan screen: ISBaseScanActivity's camera loop with the recognizers behind its
 * hooks. The licence key (KEY_APP_KEY) initialises the engine off the main thread; frames run the
 * edge detection for the overlay, and once the engine is ready the recognition of the requested
 * side (EXTRA_SIDE, CardScanBase.MODE_FRONT / MODE_BACK), saving its images in EXTRA_SAVE_DIR. A
 * complete card of that side ends the screen with RESULT_OK and EXTRA_RESULT (a CardScanResult).
 * A refused initialisation is shown with its code; its OK ends the screen with RESULT_CANCELED and
 * EXTRA_INIT_CODE.
 */
public class ISCardScanActivity extends ISBaseScanActivity {

    public static final String EXTRA_SIDE = "EXTRA_KEY_SIDE";
    public static final String EXTRA_SAVE_DIR = "EXTRA_KEY_SAVE_DIR";
    public static final String EXTRA_RESULT = "EXTRA_KEY_RESULT";
    public static final String EXTRA_INIT_CODE = "EXTRA_KEY_INIT_CODE";

    /** The preview recognizer mode that also reports whether the whole card is in the frame. */
    private static final int MODE_COMPLETE = 1;

    private final ImageCardRecognizer recognizer = new ImageCardRecognizer();
    /** The engine's init result; -1 until initialize returns. */
    private volatile int initCode = -1;
    private int side;
    private String saveDir;

    /** The scan of one ID-card side, its images saved in saveDir. */
    public static Intent newIntent(Context context, String appKey, int side, String saveDir) {
        return new Intent(context, ISCardScanActivity.class)
                .putExtra(KEY_APP_KEY, appKey)
                .putExtra(EXTRA_SIDE, side)
                .putExtra(EXTRA_SAVE_DIR, saveDir)
                .putExtra(KEY_ORIENTATION, VALUE_ORIENTATION_VERTICAL)
                .putExtra(KEY_SHOW_EXPIRE, false)
                .putExtra(KEY_TIPS, context.getString(side == CardScanBase.MODE_BACK
                        ? R.string.ocr_tips_id_back : R.string.ocr_tips_id_front));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String appKey = intent.getStringExtra(KEY_APP_KEY);
        side = intent.getIntExtra(EXTRA_SIDE, CardScanBase.MODE_FRONT);
        saveDir = intent.getStringExtra(EXTRA_SAVE_DIR);
        if (saveDir == null) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/bcs";
        }
        new File(saveDir).mkdirs();

        final Context appContext = getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = recognizer.initialize(appContext, appKey);
                initCode = code;
                if (code != EngineInitializer.CODE_SUCCESS) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInitRefused(code);
                        }
                    });
                }
            }
        }, "IDCardScanInit").start();
    }

    void showInitRefused(int code) {
        if (isFinishing()) {
            return;
        }
        setResult(RESULT_CANCELED, new Intent().putExtra(EXTRA_INIT_CODE, code));
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.ocr_engine_refused, code))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public int[] detectCorners(byte[] previewBuffer, int width, int height, int x0, int y0, int x1, int y1) {
        return recognizer.detectCardBounds(previewBuffer, width, height, x1 - x0, y1 - y0, width, 0);
    }

    @Override
    public int processFrame(byte[] previewBuffer, int width, int height) {
        if (initCode != EngineInitializer.CODE_SUCCESS) {
            return 0;
        }
        CardScanResult result = recognizer.recognizePreview(previewBuffer, width, height, saveDir, MODE_COMPLETE);
        if (result == null || !result.isCardComplete()
                || result.isFrontSide() != (side == CardScanBase.MODE_FRONT)) {
            return 0;
        }
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, result));
        finish();
        return 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        recognizer.releaseMemory();
    }
}
