// Stand-in for RxPermissions 2: asks for runtime permissions through a window-less fragment and reports the answer as an Observable.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Observable;

/**
 * Only isGranted and request exist here. The library also offers requestEach, requestEachCombined,
 * ensure and shouldShowRequestPermissionRationale.
 */
public class RxPermissions {
    static final String TAG = "RxPermissionsFragment";

    private final FragmentActivity activity;
    private final Fragment owner;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.owner = null;
    }

    /** The fragment must be attached by the time a permission is checked or requested. */
    public RxPermissions(Fragment fragment) {
        this.activity = null;
        this.owner = fragment;
    }

    public boolean isGranted(String permission) {
        Context context = owner != null ? owner.requireContext() : activity;
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits true once every permission is granted, false when any is refused, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(emitter -> {
            boolean all = true;
            for (String permission : permissions) {
                all &= isGranted(permission);
            }
            if (all) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    fragment().request(permissions, granted -> {
                        emitter.onNext(granted);
                        emitter.onComplete();
                    });
                } catch (RuntimeException e) {
                    emitter.tryOnError(e);
                }
            });
        });
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fragmentManager = owner != null ? owner.getChildFragmentManager() : activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }
}
