package com.wellebex.update;

import org.json.JSONObject;

/**
 * 升级弹窗回调
 */
public interface IShowUpdateDialogCallBack {

    void showSuccess(JSONObject resultJson);

    void showFail(String code, String msg);
}
