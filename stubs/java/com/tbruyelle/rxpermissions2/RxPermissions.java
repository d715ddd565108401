// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry serves: asks the activity and emits on the served RxJava 2.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Asks the activity for runtime permissions. On subscribe it asks for the ones not yet granted
 * (Activity.requestPermissions with {@link #REQUEST_CODE}, API 23 and up) and then emits the
 * activity's grant state as it is right after asking; it does not wait for the user's answer.
 * Below API 23 every permission counts as granted (they are granted at install).
 */
public class RxPermissions {
    /** Request code handed to Activity.requestPermissions. */
    public static final int REQUEST_CODE = 0x2F0;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits one Boolean, true when every permission is granted, then completes. */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no permissions, this emits true, and requestEach completes empty;
                // RxPermissions throws IllegalArgumentException instead.
                ask(permissions);
                for (String name : permissions) {
                    if (!isGranted(name)) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    /** Emits one Permission for each name, in the order given, then completes. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(new Callable<Observable<Permission>>() {
            @Override
            public Observable<Permission> call() {
                ask(permissions);
                List<Permission> answers = new ArrayList<>();
                for (String name : permissions) {
                    boolean granted = isGranted(name);
                    boolean rationale = !granted && Build.VERSION.SDK_INT >= 23
                            && activity.shouldShowRequestPermissionRationale(name);
                    answers.add(new Permission(name, granted, rationale));
                }
                return Observable.fromIterable(answers);
            }
        });
    }

    private void ask(String[] permissions) {
        List<String> notGranted = new ArrayList<>();
        for (String name : permissions) {
            if (!isGranted(name)) {
                notGranted.add(name);
            }
        }
        if (!notGranted.isEmpty()) {
            activity.requestPermissions(notGranted.toArray(new String[0]), REQUEST_CODE);
        }
    }

    private boolean isGranted(String name) {
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
    }
}
