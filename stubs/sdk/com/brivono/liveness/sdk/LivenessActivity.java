package com.brivono.liveness.sdk;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the face-liveness SDK's capture screen (camera plus liveness engine; the SDK is
 * not served). Without its engine it can check no face: it finishes at once with
 * RESULT_ENGINE_UNAVAILABLE and no images, so nothing it returns passes a liveness check.
 */
public class LivenessActivity extends Activity {

    /** Result code: the liveness engine could not start. */
    public static final int RESULT_ENGINE_UNAVAILABLE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_ENGINE_UNAVAILABLE);
        finish();
    }
}
