package com.wellebex.JSAPI;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class PayJSAPITest {

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void payingAnswersUnpaid() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        JSONObject alipay = page.call("trade.pay", new JSONObject("{\"channel_id\":\"021\",\"orderInfo\":\"out_trade_no=7\"}"));
        assertEquals("6001", alipay.getJSONObject("data").getString("resultStatus"));
        JSONObject wechat = page.call("trade.pay", new JSONObject("{\"channel_id\":\"022\",\"orderInfo\":\"{\\\"prepayid\\\":\\\"p7\\\"}\"}"));
        assertEquals(-2, wechat.getJSONObject("data").getInt("errCode"));
    }

    @Test
    public void payParametersAreChecked() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("10001", code(page.call("trade.pay", new JSONObject("{\"channel_id\":\"021\"}"))));
        assertEquals("10002", code(page.call("trade.pay", new JSONObject("{\"channel_id\":\" \",\"orderInfo\":\"a\"}"))));
        assertEquals("10002", code(page.call("trade.pay", new JSONObject("{\"channel_id\":\"023\",\"orderInfo\":\"a\"}"))));
        assertEquals("10002", code(page.call("trade.pay", new JSONObject("{\"channel_id\":\"022\",\"orderInfo\":\" \"}"))));
    }

    @Test
    public void thePaySheetAnswersTheChosenChannel() throws Exception {
        final H5Page page = AppRunner.webPage(new AppRunner().startMain());
        final String url = page.webView.getUrl();
        // WebView calls the bridge on its JavaBridge thread, a thread with a Looper
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        new Handler(javaBridge.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                page.bridge().exec(url, "trade.paySelect", "pay_select", "{}");
            }
        });
        View wechat = null;
        for (int i = 0; i < 40 && wechat == null; i++) {
            AppRunner.idle(1);
            Dialog sheet = ShadowDialog.getLatestDialog();
            wechat = sheet == null ? null : sheet.findViewById(R.id.pay_wechat_button);
        }
        wechat.performClick();
        assertEquals("022", page.answer("pay_select").getJSONObject("data").getString("channel_id"));
        javaBridge.quitSafely();
    }

    @Test
    public void thePaySheetShowsAgainWhenAskedAgain() throws Exception {
        new AppRunner().startMain();
        PayJSAPI pay = new PayJSAPI();
        pay.paySelect(new JSONObject());
        ShadowDialog.getLatestDialog().dismiss();
        pay.paySelect(new JSONObject());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
