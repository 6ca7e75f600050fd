package com.wellebex.gmubase.utils;

import android.os.Bundle;

/**
 * 运行时权限申请结果回调。
 * Bundle中result_permissions(String[])为申请的权限，result_grantresult(int[])为对应结果；
 * 无需申请时为null。
 */
public interface PermissionCallBack {

    void onSucessed(Bundle bundle);

    void onFailed(Bundle bundle);
}
