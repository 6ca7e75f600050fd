package com.wellebex.JSAPI;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.WindowManager;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.gmubase.widget.CommonSplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class SystemJSAPITest {

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void thePageSetsTheWindowsInputModeAndScreenSecurity() throws Exception {
        Activity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage((android.support.v4.app.FragmentActivity) main);

        assertEquals("0", code(page.call("system.setSoftInputMode", new JSONObject("{\"mode\":\"pan\"}"))));
        AppRunner.idle(1);
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN,
                main.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        assertEquals("10002", code(page.call("system.setSoftInputMode", new JSONObject("{\"mode\":\"float\"}"))));
        assertEquals("10001", code(page.call("system.setSoftInputMode", new JSONObject())));

        assertEquals("0", code(page.call("system.openScreenSecure", null)));
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals("0", code(page.call("system.closeScreenSecure", null)));
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Test
    public void permissionsAreCheckedAndAskedFor() throws Exception {
        Activity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage((android.support.v4.app.FragmentActivity) main);

        JSONObject checked = page.call("system.checkPermission",
                new JSONObject("{\"permissionList\":[\"camera\",\"phoneState\",\"bluetooth\"]}")).getJSONObject("data");
        assertEquals("{\"camera\":0,\"phoneState\":1,\"bluetooth\":1}", checked.toString());
        assertEquals("10002", code(page.call("system.checkPermission", new JSONObject("{\"permissionList\":[\"sms\"]}"))));
        assertEquals("10001", code(page.call("system.checkPermission", new JSONObject("{\"permissionList\":[]}"))));
        assertEquals("10002", code(page.call("system.checkThenRequestPermission", new JSONObject("{\"permissionList\":\"camera\"}"))));

        // asked for: granted camera, location refused for good
        page.call("system.checkThenRequestPermission", new JSONObject("{\"permissionList\":[\"camera\",\"location\"]}"));
        String callbackId = H5Page.lastCallbackId();
        AppRunner.idle(2);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            boolean camera = Manifest.permission.CAMERA.equals(request.requestedPermissions[i]);
            results[i] = camera ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("{\"camera\":1,\"location\":-1}", page.answer(callbackId).getJSONObject("data").toString());

        page.call("system.settingPermission", null);
        AppRunner.idle(2);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    @Test
    public void aDeepLinkReachesTheSchemeListener() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());
        assertEquals("0", code(page.call("system.addSchemeListener", null)));
        String listener = H5Page.lastCallbackId();

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("light://open?page=2"))
                .setClassName(RuntimeEnvironment.getApplication(), CommonSplashActivity.class.getName())
                .putExtra("from", "mail");
        CommonSplashActivity splash = Robolectric.buildActivity(CommonSplashActivity.class, link).setup().windowFocusChanged(true).get();
        AppRunner.idle(20);
        AppRunner.startNext(splash);
        AppRunner.idle(25);

        JSONObject event = page.answer(listener).getJSONObject("data");
        assertEquals("light://open?page=2", event.getString("url"));
        assertEquals("mail", event.getJSONObject("extras").getString("from"));
    }
}
