/*
 * Requests Android runtime permissions as soon as an instance is built and reports the result
 * through the abstract callbacks. request collects the missing permissions; if none are missing or
 * the platform predates runtime permissions it calls finish at once, otherwise it adds a headless
 * RequestFragment that asks the system and calls finish from its result. finish re-reads each
 * permission's state instead of using the result arrays, then sorts and reports.
 */
package com.hyphenate.common.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 创建即申请运行时权限，结果通过 onComplete 返回。
 * onComplete 的五个列表依次为：已授予、被拒绝、被永久拒绝（不再询问）、可再次询问的拒绝、未在清单中声明。
 * 有被拒绝的权限时先调用 onTips，返回的文字不为空则提示给用户。
 */
public abstract class UsesPermission {
    public static final String TAG = "UsesPermission";

    /**
     * Used by the fragment both to make the request and to recognize its result; onTips receives
     * it too.
     */
    public static final int REQUEST_CODE = 0x3A5;

    private static final String FRAGMENT_TAG = "com.hyphenate.common.permission.UsesPermission";

    private final Activity activity;

    private final String[] permissions;

    public UsesPermission(Activity activity, String... permissions) {
        this.activity = activity;
        // A null varargs array becomes empty; with no permissions and a usable activity,
        // onComplete gets five empty lists.
        this.permissions = permissions == null ? new String[0] : permissions;
        // With no usable activity nothing is requested and neither callback runs.
        if (activity == null || activity.isFinishing()) {
            Log.e(TAG, "activity 不可用，无法申请权限");
            return;
        }
        request();
    }

    private void request() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        // Below API 23 isGranted treats every permission as granted, so this path reports all of
        // them as granted.
        if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finish();
            return;
        }
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.toRequest = missing.toArray(new String[0]);
        // commitAllowingStateLoss lets the fragment be added after the activity has saved its
        // state, where commit would throw.
        fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the package lookup throws, the permission counts as declared and is then sorted by its
     * rationale flag instead.
     */
    private boolean isDeclared(String permission) {
        try {
            String[] declared = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            return declared != null && Arrays.asList(declared).contains(permission);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * 按当前授权状态分组并回调
     */
    private void finish() {
        ArrayList<String> granted = new ArrayList<>();
        ArrayList<String> denied = new ArrayList<>();
        ArrayList<String> foreverDenied = new ArrayList<>();
        ArrayList<String> rationale = new ArrayList<>();
        ArrayList<String> notDeclared = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                granted.add(permission);
                continue;
            }
            // Each refused permission lands in denied and in exactly one of notDeclared, rationale
            // or foreverDenied; for example, a declared permission with a rationale flag goes to
            // denied and rationale.
            denied.add(permission);
            if (!isDeclared(permission)) {
                notDeclared.add(permission);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity.shouldShowRequestPermissionRationale(permission)) {
                rationale.add(permission);
            } else {
                foreverDenied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            // forever is true when any refused permission went to foreverDenied; the toast is
            // skipped once the activity is finishing.
            String tips = onTips(REQUEST_CODE, denied, !foreverDenied.isEmpty());
            if (!TextUtils.isEmpty(tips) && !activity.isFinishing()) {
                Toast.makeText(activity, tips, Toast.LENGTH_SHORT).show();
            }
        }
        onComplete(granted, denied, foreverDenied, rationale, notDeclared);
    }

    public abstract void onComplete(@NonNull ArrayList<String> granted, @NonNull ArrayList<String> denied,
                                    @NonNull ArrayList<String> foreverDenied, @NonNull ArrayList<String> rationale,
                                    @NonNull ArrayList<String> notDeclared);

    /**
     * 有权限被拒绝时调用，返回给用户的提示文字，返回 null 不提示
     */
    @Nullable
    public abstract String onTips(int requestCode, @NonNull ArrayList<String> permissions, boolean forever);

    /**
     * 无界面的 Fragment，用来接收权限申请结果
     */
    public static class RequestFragment extends Fragment {
        /**
         * Plain fields are not restored when the system re-creates a fragment, so both are null
         * then.
         */
        UsesPermission owner;

        String[] toRequest;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null || toRequest == null) {
                // 进程重建后没有回调对象，直接移除
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(toRequest, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            // Clearing owner below makes any later delivery return here, so finish runs at most
            // once per fragment.
            if (requestCode != REQUEST_CODE || owner == null) {
                return;
            }
            UsesPermission current = owner;
            owner = null;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            current.finish();
        }
    }
}
