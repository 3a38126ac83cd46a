/*
 * Starts the SDK's LivenessActivity with the caller's options as Intent extras and, once it
 * returns, turns its result Intent into JPEG images and its result code into a user-facing
 * message. The class has no instance fields, so the one lazily created object can serve every
 * caller.
 */
package com.brivono.liveness.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brivono.liveness.sdk.LivenessActivity;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The liveness library's entry: starts the SDK's capture screen and reads what it returns. */
public class LivenessInstance implements LivenessInterface {

    public static final String EXTRA_DIFFICULTY = "com.brivono.liveness.difficulty";
    public static final String EXTRA_SOUND = "com.brivono.liveness.sound";
    public static final String EXTRA_MOTIONS = "com.brivono.liveness.motions";
    /** Result extra: ArrayList of encoded face images. */
    public static final String EXTRA_IMAGES = "com.brivono.liveness.images";

    private static LivenessInstance instance;

    /**
     * Synchronized so two threads racing on the first call still share one instance.
     */
    public static synchronized LivenessInterface getInstance() {
        if (instance == null) {
            instance = new LivenessInstance();
        }
        return instance;
    }

    @Override
    public void startLivenessActivityForResult(Activity activity, int requestCode, int difficulty,
                                               boolean sound, int[] motions) {
        Intent intent = new Intent(activity, LivenessActivity.class);
        intent.putExtra(EXTRA_DIFFICULTY, difficulty);
        intent.putExtra(EXTRA_SOUND, sound);
        intent.putExtra(EXTRA_MOTIONS, motions);
        // The result arrives in the activity's onActivityResult under requestCode; pass that
        // Intent and code to the two methods below.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public List<byte[]> getLivenessResultImages(Intent data, int quality) {
        List<byte[]> images = new ArrayList<>();
        // A null Intent, or an images extra that is not a List, yields an empty list rather than
        // an error.
        Serializable extra = data == null ? null : data.getSerializableExtra(EXTRA_IMAGES);
        if (extra instanceof List) {
            for (Object o : (List<?>) extra) {
                byte[] encoded = (byte[]) o;
                Bitmap face = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
                // Bytes that BitmapFactory cannot decode are skipped, so the list can be shorter
                // than the captured set.
                if (face == null) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Each image is re-encoded at the caller's quality, so the output is always JPEG,
                // in the order of the extra's list.
                face.compress(Bitmap.CompressFormat.JPEG, quality, out);
                images.add(out.toByteArray());
            }
        }
        return images;
    }

    @Override
    public String getLivenessErrorMessage(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                return "";
            case Activity.RESULT_CANCELED:
                return "活体检测已取消";
            case LivenessActivity.RESULT_ENGINE_UNAVAILABLE:
                return "活体检测引擎不可用";
            default:
                return "活体检测失败";
        }
    }
}
