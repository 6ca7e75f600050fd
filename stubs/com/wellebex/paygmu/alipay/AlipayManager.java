/*
 * Stand-in for the Alipay pay module (com.wellebex.paygmu, around the Alipay SDK; no registry serves it),
 * loaded by name by PayJSAPI for trade.pay channel 021. It pays nothing: it answers the page as the SDK
 * answers a payment that was not made (resultStatus 6001). Only a test's own call to setPaid(true) makes
 * it answer paid (9000).
 */
package com.wellebex.paygmu.alipay;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayManager {

    private static AlipayManager sInstance;
    private boolean mPaid;

    public static synchronized AlipayManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlipayManager();
        }
        return sInstance;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void pay(String orderInfo, IPluginCallback callback, boolean isSandBox) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("resultStatus", mPaid ? "9000" : "6001");
        result.put("memo", mPaid ? "" : "unpaid");
        result.put("result", mPaid ? orderInfo : "");
        callback.sendSuccessInfoJavascript(result);
    }
}
