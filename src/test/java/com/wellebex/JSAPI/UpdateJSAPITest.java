package com.wellebex.JSAPI;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.wellebex.AppRunner;
import com.wellebex.H5Page;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.servicegmu.download.UpdateDialogActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class UpdateJSAPITest {

    private static String code(JSONObject answer) throws Exception {
        return answer.getJSONObject("info").getString("error_code");
    }

    @Test
    public void thePageShowsTheUpgradeDialogForANewerVersionOnly() throws Exception {
        H5Page page = AppRunner.webPage(new AppRunner().startMain());

        assertEquals("0", code(page.call("update.showUpgradeDialog",
                new JSONObject("{\"version\":\"9.9.9\",\"desc\":\"Faster\",\"url\":\"http://127.0.0.1:8/app.apk\"}"))));
        Intent dialog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("更新介绍：\nFaster", dialog.getStringExtra("message"));

        assertEquals("0", code(page.call("update.showUpgradeDialog",
                new JSONObject("{\"version\":\"0.0.0\",\"desc\":\"Old\",\"url\":\"http://127.0.0.1:8/app.apk\"}"))));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        assertEquals("10001", code(page.call("update.showUpgradeDialog", new JSONObject("{\"desc\":\"d\",\"url\":\"u\"}"))));
        assertEquals("10002", code(page.call("update.showUpgradeDialog", new JSONObject("{\"version\":\"1\",\"desc\":2,\"url\":\"u\"}"))));
        assertEquals("0", code(page.call("update.upgradeCancel", null)));
    }

    @Test
    public void theUpgradeDownloadStartsAndIsAbortedOrFails() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        H5Page page = AppRunner.webPage(main);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        assertEquals("0", code(page.call("update.upgradeStart", new JSONObject("{\"url\":\"http://127.0.0.1:8/app.apk\"}"))));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        assertEquals("0", code(page.call("update.upgradeAbort", null)));
        assertEquals(0, downloads.getRequestCount());

        // storage refused: the page's fail listener hears it
        assertNull(page.call("update.onUpgradeFail", null));
        String failListener = H5Page.lastCallbackId();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.call("update.upgradeStart", new JSONObject("{\"url\":\"http://127.0.0.1:8/app.apk\"}"));
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("10004", page.answer(failListener).getJSONObject("data").getString("code"));

        assertEquals("10001", code(page.call("update.upgradeStart", new JSONObject())));
        assertEquals("10002", code(page.call("update.upgradeStart", new JSONObject("{\"url\":7}"))));
    }
}
