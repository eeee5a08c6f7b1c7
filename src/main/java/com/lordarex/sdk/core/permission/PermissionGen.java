/*
 * Collects an activity, a request code and permissions through a chained builder, then request()
 * asks only for the permissions not yet held. When nothing is missing it answers at once.
 * Otherwise the platform's answer, passed to the static onRequestPermissionsResult, decides the
 * outcome. Either way the answer is a reflective call to the activity's public, argument-free
 * method whose PermissionSuccess or PermissionFail annotation carries the same request code.
 */
package com.lordarex.sdk.core.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lordarex.sdk.core.log.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Asks for run-time permissions and answers through the activity's method annotated with
 * {@link PermissionSuccess} or {@link PermissionFail} for the request code.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    /**
     * Empty by default, so request() with no permissions set answers success at once.
     */
    private String[] permissions = new String[0];

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        List<String> missing = new ArrayList<String>();
        // Below API 23, permissions are granted at install and cannot be checked this way, so
        // missing stays empty and success follows.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            callAnnotated(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the missing permissions are asked for; the answer comes back later through the
            // activity's permission result callback.
            activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request was interrupted, counts as refused; [GRANTED,
        // DENIED] also ends false and calls the PermissionFail method.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callAnnotated(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    /**
     * getMethods lists public methods only, inherited ones included, so an annotated private
     * method is never found. The first match is invoked with no arguments and the search stops;
     * with no match, nothing is called.
     */
    private static void callAnnotated(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            // Methods without the annotation get -1, and the null check below skips them.
            int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : annotation instanceof PermissionFail ? ((PermissionFail) annotation).requestCode() : -1;
            if (annotation != null && code == requestCode) {
                try {
                    method.invoke(target);
                } catch (Exception e) {
                    Log.e("ESDK", "permission callback failed", e);
                }
                return;
            }
        }
    }
}
