// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (not served): asks the platform for the
// permissions (through a headless Fragment on the Activity) and emits true when all are granted.
package com.tbruyelle.rxpermissions2;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /** Emits one value: true when every permission is granted, false otherwise. */
    public Observable<Boolean> request(String... permissions) {
        final List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return Observable.just(true);
        }
        // Before Android 6.0, a permission that is still missing makes this emit false, whereas
        // the library counts every permission as granted there. A context that isn't an Activity
        // also gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !(context instanceof Activity)) {
            return Observable.just(false);
        }
        FragmentManager fm = ((Activity) context).getFragmentManager();
        RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        PublishSubject<Boolean> result = PublishSubject.create();
        fragment.ask(missing.toArray(new String[missing.size()]), result);
        return result;
    }

    private boolean isGranted(String permission) {
        // Apps targeting Android 11 or later write their own storage without this permission,
        // which has no effect there and is never granted.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R) {
            return true;
        }
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Headless fragment that receives the platform's answer. */
    @TargetApi(Build.VERSION_CODES.M)
    public static class RequestFragment extends Fragment {

        private final SparseArray<PublishSubject<Boolean>> waiting = new SparseArray<>();
        private int lastRequestCode;

        public RequestFragment() {
        }

        void ask(String[] permissions, PublishSubject<Boolean> result) {
            // Each request gets its own code, counting up to 255 and then wrapping to 0 (255 + 1 &
            // 0xff = 0), so overlapping requests keep separate answers. The library's fragment
            // uses one fixed code.
            lastRequestCode = (lastRequestCode + 1) & 0xff;
            waiting.put(lastRequestCode, result);
            requestPermissions(permissions, lastRequestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PublishSubject<Boolean> result = waiting.get(requestCode);
            if (result == null) {
                return;
            }
            waiting.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) {
                granted &= r == PackageManager.PERMISSION_GRANTED;
            }
            result.onNext(granted);
            result.onComplete();
        }
    }
}
