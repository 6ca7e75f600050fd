package com.wellebex.gmubase.manager;

import android.content.Intent;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(LightTestRunner.class)
public class RecentAppKeyDownManagerTest {

    private static void systemDialogsClosed(String reason) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        AppRunner.idle(1);
    }

    @Test
    public void homeAndRecentKeysReachTheRegisteredCallbacks() throws Exception {
        new AppRunner().startMain();
        final List<String> keys = new ArrayList<>();
        RecentAppKeyDownManager.IAppKeyDownCallback callback = new RecentAppKeyDownManager.IAppKeyDownCallback() {
            @Override
            public void onHomeKeyCallBack() {
                keys.add("home");
            }

            @Override
            public void onRecentAppKeyCallBack() {
                keys.add("recent");
            }
        };
        RecentAppKeyDownManager manager = RecentAppKeyDownManager.getInstance();
        manager.registerKeyDownCallBack(callback);
        manager.registerRecentKeyEvent();
        systemDialogsClosed("homekey");
        systemDialogsClosed("recentapps");
        systemDialogsClosed("lock");
        manager.unregisterKeyDownCallBack(callback);
        systemDialogsClosed("homekey");
        assertEquals(Arrays.asList("home", "recent"), keys);
    }
}
