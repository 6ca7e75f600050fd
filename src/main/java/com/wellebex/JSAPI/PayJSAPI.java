/*
 * Starts payments for the two supported channel ids, 021 and 022, and lets the user pick one of
 * them from a menu. pay validates channel_id and orderInfo, then loads the channel's manager class
 * by name through ClassManager. It gets the manager's instance through the static getInstance and
 * invokes that instance's pay by reflection. mPluginCallback is passed along so the manager
 * reports the payment outcome itself. paySelect only reports the chosen channel id to the JS
 * caller and starts no payment.
 */
package com.wellebex.JSAPI;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.R;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.widget.ActionSheet;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 支付类
 */

public class PayJSAPI {

    /**
     * Built on the first paySelect and reused afterwards.
     */
    private ActionSheet mActionSheet;
    /**
     * Must be set before pay runs or a menu item is clicked, since both call it directly.
     */
    private IPluginCallback mPluginCallback = null;

    public void setPluginCallback(IPluginCallback callback){
        mPluginCallback = callback;
    }


    /**
     * 调用支付宝或微信支付
     * @param data 包含channel_id和orderInfo的参数
     */

    public void pay(JSONObject data){
        try{
            // Null data or a missing key reports 10001. Any exception reports 10000 with its
            // message, including a failed reflection lookup and, for 022, an orderInfo that is not
            // JSON.
            if (data != null && data.has("channel_id") && data.has("orderInfo")){
                String channelId = data.getString("channel_id");
                if (TextUtils.isEmpty(channelId)){
                    mPluginCallback.sendFailInfoJavascript(null, "10002",
                            "参数格式不正确:[channel_id]");

                } else if (TextUtils.isEmpty(channelId.trim())){
                    mPluginCallback.sendFailInfoJavascript(null, "10002",
                            "参数格式不正确:[channel_id]");

                } else if (!(channelId.equals("021") || channelId.equals("022"))){
                    mPluginCallback.sendFailInfoJavascript(null, "10002",
                            "channel_id现仅支持021和022");

                } else {
                    if (channelId.equals("021")){
                        //支付宝
                        String orderInfo = data.getString("orderInfo");
                        // Defaults to false when absent and is passed as the manager's third
                        // argument.
                        boolean isSandBox = data.optBoolean("isSandBox",false); // isSandBox用于接入环境的设置，默认为生产环境false；
                        Class clazz = ClassManager.getClass("com.wellebex.paygmu.alipay.AlipayManager");
                        Method getInstance = clazz.getDeclaredMethod("getInstance");
                        Object object = getInstance.invoke(null);
                        // Looked up on the runtime class of the instance with the exact signature
                        // (String, IPluginCallback, boolean).
                        Method method = object.getClass().getMethod("pay", String.class, IPluginCallback.class, boolean.class);
                        method.invoke(object, orderInfo, mPluginCallback, isSandBox);
                    } else if (channelId.equals("022")){
                        //微信支付
                        String orderInfoString = data.optString("orderInfo","");
                        // For 022, orderInfo must be a non-blank string holding a JSON object,
                        // which the manager receives already parsed.
                        if (TextUtils.isEmpty(orderInfoString) || TextUtils.isEmpty(orderInfoString.trim())){
                            mPluginCallback.sendFailInfoJavascript(null, "10002",
                                    "参数格式不正确:[orderInfo]");
                        } else {
                            JSONObject orderInfo = new JSONObject(orderInfoString);
                            Class clazz = ClassManager.getClass("com.wellebex.paygmu.wxpay.WxpayManager");
                            Method getInstance = clazz.getDeclaredMethod("getInstance");
                            Object object = getInstance.invoke(null);
                            Method method = object.getClass().getMethod("pay", JSONObject.class, IPluginCallback.class);
                            method.invoke(object, orderInfo, mPluginCallback);
                        }
                    }
                }
            } else {
                mPluginCallback.sendFailInfoJavascript(null, "10001",
                        "缺少必要的参数:");
            }
        } catch (Exception e){
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null,"10000", e.getMessage());
        }
    }


    // 弹出支付方式选择菜单
    public void paySelect(JSONObject data) {
        final FragmentActivity act = HybridCore.getInstance().getPageManager().getCurrentActivity();
        // The sheet keeps the activity that was current on the first call.
        if (mActionSheet == null) {
            mActionSheet = new ActionSheet(act);
            mActionSheet.addActionItem(mActionSheet.new ActionItem("支付宝", R.id.pay_alipay_button, mOnClickListener));
            mActionSheet.addActionItem(mActionSheet.new ActionItem("微信支付", R.id.pay_wechat_button, mOnClickListener));
        }
        mActionSheet.show();
    }

    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each button closes the sheet and answers {"channel_id":"021"} or
            // {"channel_id":"022"}; clicks on any other id do nothing.
            if (v.getId() == R.id.pay_alipay_button) {
                mActionSheet.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("channel_id", "021");
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (v.getId() == R.id.pay_wechat_button) {
                mActionSheet.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("channel_id", "022");
                    mPluginCallback.sendSuccessInfoJavascript(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

}
