// Stand-in for RxPermissions 0.10.x (com.tbruyelle.rxpermissions2.RxPermissions), not served.
// Permissions already granted answer at once; the others go through the system request
// (Activity.requestPermissions from a headless fragment) and answer when its result comes back.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {

    static final String TAG = "RxPermissionsStandIn";

    private final FragmentActivity mActivity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        mActivity = activity;
    }

    public RxPermissions(@NonNull Fragment fragment) {
        mActivity = fragment.requireActivity();
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(mActivity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** One Boolean: true when every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEachCombined(permissions).map(p -> p.granted);
    }

    /** One Permission for each permission asked for. */
    public Observable<Permission> requestEach(final String... permissions) {
        List<String> missing = new ArrayList<>();
        List<Permission> known = new ArrayList<>();
        for (String p : permissions) {
            if (isGranted(p)) known.add(new Permission(p, true, false));
            else missing.add(p);
        }
        if (missing.isEmpty()) return Observable.fromIterable(known);
        PublishSubject<Permission> subject = PublishSubject.create();
        Observable<Permission> result = Observable.fromIterable(known).concatWith(subject.take(missing.size()));
        return result.doOnSubscribe(d -> fragment().request(missing.toArray(new String[0]), subject));
    }

    /** One Permission for all of them: granted when all are, rationale when any asks for one. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().toObservable().map(list -> {
            boolean granted = true;
            boolean rationale = false;
            StringBuilder names = new StringBuilder();
            for (Permission p : list) {
                granted &= p.granted;
                rationale |= !p.granted && p.shouldShowRequestPermissionRationale;
                if (names.length() > 0) names.append(", ");
                names.append(p.name);
            }
            return new Permission(names.toString(), granted, rationale);
        });
    }

    private RequestFragment fragment() {
        FragmentManager fm = mActivity.getSupportFragmentManager();
        RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            fm.beginTransaction().add(f, TAG).commitNow();
        }
        return f;
    }

    /** Headless fragment that asks the system and hands the answers to the waiting subject. */
    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private PublishSubject<Permission> mSubject;

        void request(String[] permissions, PublishSubject<Permission> subject) {
            mSubject = subject;
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE || mSubject == null) return;
            for (int i = 0; i < permissions.length; i++) {
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                mSubject.onNext(new Permission(permissions[i], granted,
                        !granted && shouldShowRequestPermissionRationale(permissions[i])));
            }
        }
    }
}
