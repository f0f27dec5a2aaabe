package com.obleren.base.permissions2;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks the user for those that are not granted yet. The answer is
 * received by a small fragment without a view that is added to the asking activity, so activities
 * need not forward onRequestPermissionsResult.
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "com.obleren.base.permissions2.request";

    public interface onPermissionListener {
        void onGranted();

        void onDenied();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Camera and microphone, both needed to record a video.
     */
    public static void checkRecordVideoPermission(Activity activity, onPermissionListener listener) {
        checkAndRequestPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, listener);
    }

    public static void checkAndRequestPermission(Context context, String permission, onPermissionListener listener) {
        checkAndRequestPermission(context, new String[]{permission}, listener);
    }

    /**
     * Calls onGranted at once when every permission is held; otherwise asks for the missing ones
     * and calls onGranted only when all of them are granted, else onDenied.
     */
    public static void checkAndRequestPermission(Context context, String[] permissions, onPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (missing.isEmpty()) {
                listener.onGranted();
            } else {
                listener.onDenied();
            }
            return;
        }
        Activity activity = findActivity(context);
        if (activity == null || activity.isFinishing()) {
            listener.onDenied();
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.listener = listener;
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        manager.executePendingTransactions();
    }

    /**
     * The activity behind a context: the context itself, one it wraps, or the current activity of
     * a context that keeps one (as a React Native context does).
     */
    private static Activity findActivity(Context context) {
        Context current = context;
        while (current instanceof ContextWrapper) {
            if (current instanceof Activity) {
                return (Activity) current;
            }
            current = ((ContextWrapper) current).getBaseContext();
        }
        try {
            Method method = context.getClass().getMethod("getCurrentActivity");
            Object activity = method.invoke(context);
            return activity instanceof Activity ? (Activity) activity : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Asks for the permissions when added, reports the answer and removes itself.
     */
    public static class RequestFragment extends Fragment {

        private static final int REQUEST_CODE = 0x7e51;

        String[] permissions;
        onPermissionListener listener;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Re-created by the system after a restart: the caller is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (listener != null) {
                if (granted) {
                    listener.onGranted();
                } else {
                    listener.onDenied();
                }
            }
        }
    }
}
