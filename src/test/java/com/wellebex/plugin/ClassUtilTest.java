package com.wellebex.plugin;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.LightTestRunner;
import com.wellebex.gmubase.manager.GmuManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

@RunWith(LightTestRunner.class)
public class ClassUtilTest {

    /** A JSAPI class of the host app. */
    public static class HostApi {
        private IPluginCallback mCallback;

        public void setPluginCallback(IPluginCallback callback) {
            mCallback = callback;
        }

        public void greet(JSONObject params) throws Exception {
            mCallback.sendSuccessInfoJavascript(new JSONObject().put("greeting", "hello " + params.optString("name")));
        }
    }

    /** A second host class, registered under a name already taken. */
    public static class OtherApi extends HostApi {
    }

    private static String answer(H5Page page, String action) throws Exception {
        JSONObject result = page.call(action, new JSONObject("{name:'Ann'}"));
        JSONObject info = result.getJSONObject("info");
        return "0".equals(info.getString("error_code")) ? result.getJSONObject("data").getString("greeting")
                : info.getString("error_code");
    }

    @Test
    public void registeredJSAPIPrefixRoutesThePagesCallToItsClass() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("10000", answer(page, "HostApi.greet"));
        GmuManager.getInstance().registJSAPIPrefix(ClassUtilTest.class.getName() + "$");
        assertEquals("hello Ann", answer(page, "HostApi.greet"));
    }

    @Test
    public void registeredJSAPINameRoutesUntilAPrefixIsSetAndBuiltInModulesStayTheirs() throws Exception {
        new AppRunner().startMain();
        GmuManager gmu = GmuManager.getInstance();
        gmu.registJSAPI("host", HostApi.class.getName());
        gmu.registJSAPI("host", OtherApi.class.getName());
        assertEquals(HostApi.class.getName(), ClassUtil.getClassFromName("host.greet"));
        assertEquals("com.wellebex.other.JSAPI.LightJSAPI", ClassUtil.getClassFromName("other.greet"));
        gmu.registJSAPIPrefix("com.host.jsapi.");
        assertEquals("com.host.jsapi.host", ClassUtil.getClassFromName("host.greet"));
        assertEquals("com.wellebex.webgmu.JSAPI.NativeJSAPI", ClassUtil.getClassFromName("native.version"));
    }
}
