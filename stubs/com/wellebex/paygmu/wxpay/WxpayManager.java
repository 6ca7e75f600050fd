/*
 * Stand-in for the WeChat Pay module (com.wellebex.paygmu, around the WeChat SDK; no registry serves it),
 * loaded by name by PayJSAPI for trade.pay channel 022. It pays nothing: it answers the page as the SDK
 * answers a payment that was not made (errCode -2). Only a test's own call to setPaid(true) makes it
 * answer paid (errCode 0).
 */
package com.wellebex.paygmu.wxpay;

import com.wellebex.JSAPI.IPluginCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class WxpayManager {

    private static WxpayManager sInstance;
    private boolean mPaid;

    public static synchronized WxpayManager getInstance() {
        if (sInstance == null) {
            sInstance = new WxpayManager();
        }
        return sInstance;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }

    public void pay(JSONObject orderInfo, IPluginCallback callback) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("errCode", mPaid ? 0 : -2);
        result.put("errStr", mPaid ? "" : "unpaid");
        callback.sendSuccessInfoJavascript(result);
    }
}
