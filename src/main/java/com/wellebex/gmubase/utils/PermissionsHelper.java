package com.wellebex.gmubase.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限的检查与申请。申请通过挂在FragmentActivity上的无界面Fragment发起并接收结果，
 * 调用方无需转发onRequestPermissionsResult。
 */
public class PermissionsHelper {

    private static final String TAG = "PermissionsHelper";
    public static final String RESULT_PERMISSIONS = "result_permissions";
    public static final String RESULT_GRANTRESULT = "result_grantresult";

    private static final String FRAGMENT_TAG = "light_permission_request";
    /**
     * 记录权限被拒绝时间的SharedPreferences文件
     */
    private static final String PREF_DENIED_TIME = "light_permission_denied_time";
    private static final long HOUR_MILLIS = 60 * 60 * 1000L;

    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack) {
        checkPermission(activity, permissions, callBack, false, false);
    }

    /**
     * @param recordDenied 是否记录被拒绝的时间，供checkPermissionDeniedTimeliness使用
     */
    public static void checkPermission(Activity activity, String[] permissions, PermissionCallBack callBack,
                                       boolean recordDenied) {
        checkPermission(activity, permissions, callBack, recordDenied, false);
    }

    /**
     * 检查权限，未全部授予时发起申请。
     * 全部已授予(或系统低于6.0)时回调onSucessed(null)；申请后按结果回调，Bundle中带各权限的结果
     *
     * @param recordDenied    是否记录被拒绝的时间
     * @param resultBySuccess 为true时无论是否授予都通过onSucessed返回结果，由调用方逐项判断
     */
    public static void checkPermission(final Activity activity, final String[] permissions,
                                       final PermissionCallBack callBack, final boolean recordDenied,
                                       final boolean resultBySuccess) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getLackPermissions(permissions, activity) == null) {
            if (callBack != null) {
                callBack.onSucessed(null);
            }
            return;
        }
        if (!(activity instanceof FragmentActivity)) {
            // 无法接收申请结果，按当前状态返回
            int[] grantResults = getGrantResults(activity, permissions);
            onResult(activity, permissions, grantResults, callBack, recordDenied, resultBySuccess);
            return;
        }
        Runnable request = new Runnable() {
            @Override
            public void run() {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                RequestFragment fragment = new RequestFragment();
                fragment.setRequest(permissions, callBack, recordDenied, resultBySuccess);
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                fragment.requestPermissions(permissions, RequestFragment.REQUEST_CODE);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            request.run();
        } else {
            new Handler(Looper.getMainLooper()).post(request);
        }
    }

    private static void onResult(Context context, String[] permissions, int[] grantResults,
                                 PermissionCallBack callBack, boolean recordDenied, boolean resultBySuccess) {
        if (recordDenied) {
            markAllPermissionsDenied(permissions, grantResults, context);
        }
        if (callBack == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putStringArray(RESULT_PERMISSIONS, permissions);
        bundle.putIntArray(RESULT_GRANTRESULT, grantResults);
        boolean allGranted = grantResults.length == permissions.length;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted || resultBySuccess) {
            callBack.onSucessed(bundle);
        } else {
            callBack.onFailed(bundle);
        }
    }

    private static int[] getGrantResults(Context context, String[] permissions) {
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = ContextCompat.checkSelfPermission(context, permissions[i]);
        }
        return results;
    }

    /**
     * @return 未授予的权限，全部已授予时返回null
     */
    public static String[] getLackPermissions(String[] permissions, Context context) {
        List<String> lack = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                lack.add(permission);
            }
        }
        return lack.isEmpty() ? null : lack.toArray(new String[lack.size()]);
    }

    /**
     * 记录grantResults中未授予的权限被拒绝的时间
     */
    public static void markAllPermissionsDenied(String[] permissions, int[] grantResults, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_DENIED_TIME, Context.MODE_PRIVATE).edit();
        long now = System.currentTimeMillis();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                editor.putLong(permissions[i], now);
            }
        }
        editor.apply();
    }

    /**
     * 取可以再次申请的权限：未授予，且最近hours小时内没有被拒绝过
     *
     * @return 可申请的权限，可能为空数组
     */
    public static String[] checkPermissionDeniedTimeliness(Context context, String[] permissions, int hours) {
        SharedPreferences sp = context.getSharedPreferences(PREF_DENIED_TIME, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        List<String> result = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            long deniedTime = sp.getLong(permission, 0);
            if (now - deniedTime >= hours * HOUR_MILLIS) {
                result.add(permission);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * 发起权限申请并接收结果的无界面Fragment
     */
    public static class RequestFragment extends Fragment {

        static final int REQUEST_CODE = 0x4C50;

        private String[] mPermissions;
        private PermissionCallBack mCallBack;
        private boolean mRecordDenied;
        private boolean mResultBySuccess;

        void setRequest(String[] permissions, PermissionCallBack callBack, boolean recordDenied,
                        boolean resultBySuccess) {
            mPermissions = permissions;
            mCallBack = callBack;
            mRecordDenied = recordDenied;
            mResultBySuccess = resultBySuccess;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            if (mPermissions == null || getActivity() == null) {
                // Activity重建后恢复的Fragment没有回调
                LogUtils.w(TAG, "permission result without callback");
                return;
            }
            // 申请被中断时permissions为空，按当前状态返回
            if (permissions.length == 0) {
                permissions = mPermissions;
                grantResults = getGrantResults(getActivity(), mPermissions);
            }
            onResult(getActivity(), permissions, grantResults, mCallBack, mRecordDenied, mResultBySuccess);
        }
    }
}
