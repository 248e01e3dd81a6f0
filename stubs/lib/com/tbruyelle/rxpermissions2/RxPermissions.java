// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (RxPermissions 0.10.x, AndroidX; not served by any registry):
// asks for runtime permissions through a headless fragment and reports the answer as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(@NonNull FragmentActivity activity) {
        this.activity = activity;
    }

    /** Emits true once every permission is granted, false if any is refused; already granted gives true at once. */
    public Observable<Boolean> request(final String... permissions) {
        // An empty permission list gives true here, since no check fails, while the library
        // rejects it with IllegalArgumentException.
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                if (allGranted(permissions)) {
                    return Observable.just(true);
                }
                return getFragment().request(permissions);
            }
        });
    }

    private boolean allGranted(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that owns the system permission request and its result. */
    public static class RxPermissionsFragment extends Fragment {
        private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
        /**
         * Each request here takes a new code, while the library uses one fixed request code for
         * every request.
         */
        private int nextRequestCode = 42;

        Observable<Boolean> request(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            int requestCode = nextRequestCode++ & 0xff;
            pending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            PublishSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
