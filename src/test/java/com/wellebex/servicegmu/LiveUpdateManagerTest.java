package com.wellebex.servicegmu;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wellebex.AppRunner;
import com.wellebex.GatewayRunner;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.servicegmu.download.CustomUpdateDialogActivity;
import com.wellebex.servicegmu.download.ProgressDialogActivity;
import com.wellebex.servicegmu.download.UpdateDialogActivity;
import com.wellebex.servicegmu.download.UpdateHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.wellebex.LightTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class LiveUpdateManagerTest {

    private GatewayRunner gateway;

    @Before
    public void startGateway() throws Exception {
        gateway = new GatewayRunner();
        gateway.file("version/light-1.1.0.apk", "APK");
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    /** Starts the app as on a later start and returns the activities it asked to start, by class, the main page built. */
    private Map<String, Intent> start() throws Exception {
        final int checks = Collections.frequency(gateway.gateway.calls, "POST /deploygw/version/get_version");
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYFLAG, true);
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYVERSIONFLAG, "1");
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PERMISSIONTIPFLAG, true);
        new AppRunner().launch();
        GatewayRunner.until(() -> Collections.frequency(gateway.gateway.calls, "POST /deploygw/version/get_version") > checks);
        AppRunner.idle(5);
        Map<String, Intent> started = new HashMap<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.put(intent.getComponent().getClassName(), intent);
        }
        Intent main = started.get("com.wellebex.frameworkgmu.GMUActivity");
        Robolectric.buildActivity(Class.forName(main.getComponent().getClassName()).asSubclass(Activity.class), main).setup();
        return started;
    }

    private static Activity show(Class<? extends Activity> cls, Map<String, Intent> started) {
        return Robolectric.buildActivity(cls, started.get(cls.getName())).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialogAndUpdateNowDownloadsTheApk() throws Exception {
        gateway.file("version/version.json", "{\"curVersion\":\"1.1.0\",\"versionDesc\":\"修复问题\",\"upgradeMode\":2,\"notifyDay\":3}");
        Activity dialog = show(UpdateDialogActivity.class, start());

        assertEquals("发现新版本", text(dialog, R.id.txt_title));
        assertEquals("更新介绍：\n修复问题", text(dialog, R.id.txt_msg));
        assertEquals("3天内不再提示", text(dialog, R.id.cb_isShow));
        assertEquals("暂不更新", text(dialog, R.id.ignoreUpdate));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.doUpdate).performClick();
        AppRunner.idle(2);

        long id = UpdateHelper.getLocalDownloadId(dialog);
        DownloadManager manager = (DownloadManager) dialog.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(id));
        assertEquals(gateway.gateway.address() + "/files/version/light-1.1.0.apk", request.getUri().toString());
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "light-1.1.0.apk"),
                new File(request.getDestination().getPath()));
        Intent progress = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProgressDialogActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals(id, progress.getLongExtra("downloadId", -1));
    }

    @Test
    public void anOptionalUpdateCanBeSilencedForDaysAForcedOneNotAndAnUpgradePageTakesOver() throws Exception {
        gateway.file("version/version.json", "{\"curVersion\":\"1.1.0\",\"upgradeMode\":2,\"notifyDay\":3}");
        Activity optional = show(UpdateDialogActivity.class, start());
        ((CheckBox) optional.findViewById(R.id.cb_isShow)).setChecked(true);
        optional.findViewById(R.id.ignoreUpdate).performClick();
        assertNull(start().get(UpdateDialogActivity.class.getName()));

        gateway.file("version/version.json", "{\"curVersion\":\"1.2.0\",\"versionDesc\":\"安全更新\",\"upgradeMode\":3}");
        Activity forced = show(UpdateDialogActivity.class, start());
        assertEquals("当前版本过低", text(forced, R.id.txt_title));
        assertEquals(View.INVISIBLE, forced.findViewById(R.id.ignoreUpdate).getVisibility());
        forced.onBackPressed();
        assertFalse(forced.isFinishing());

        File page = new File(AppRunner.sandbox(), "data/app_upgrade/index.html");
        page.getParentFile().mkdirs();
        page.createNewFile();
        Activity custom = show(CustomUpdateDialogActivity.class, start());
        ViewGroup content = custom.findViewById(android.R.id.content);
        assertEquals("file://" + page + "?version=1.2.0&desc=" + Uri.encode("安全更新") + "&url=" + Uri.encode(gateway.gateway.address()
                + "/files/version/light-1.1.0.apk") + "&isFocus=true", shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().baseUrl);
        custom.onBackPressed();
        assertFalse(custom.isFinishing());
    }
}
