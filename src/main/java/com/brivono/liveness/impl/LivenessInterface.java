package com.brivono.liveness.impl;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Face-liveness capture: start the capture screen for a result, then read its face images (result
 * code -1) or the text of its error code (0 is a cancel).
 */
public interface LivenessInterface {

    /**
     * difficulty: how strict the check is; sound: spoken prompts; motions: the actions asked of the
     * user, in order.
     */
    void startLivenessActivityForResult(Activity activity, int requestCode, int difficulty,
                                        boolean sound, int[] motions);

    /** The captured faces as JPEG at quality (0-100), best first. */
    List<byte[]> getLivenessResultImages(Intent data, int quality);

    String getLivenessErrorMessage(int resultCode);
}
