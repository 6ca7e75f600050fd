package com.wellebex.gmubase.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.AppRunner;
import com.wellebex.LightTestRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.widget.CommonSplashActivity;
import com.wellebex.gmubase.widget.TabBarButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(LightTestRunner.class)
public class HLAppTabBarManagerTest {

    private final List<String> results = new ArrayList<>();

    private final HLAppTabBarManager.IAppTabBarCall call = new HLAppTabBarManager.IAppTabBarCall() {
        @Override
        public void success() {
            results.add("ok");
        }

        @Override
        public void fail(String msg) {
            results.add(msg);
        }
    };

    private static TabBarButton tab(View view, String title) {
        if (view instanceof TabBarButton && title.contentEquals(((TabBarButton) view).getText())) {
            return (TabBarButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TabBarButton found = tab(((ViewGroup) view).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabInsertedWithItsIconShowsAfterTheUpdateRestartsTheApp() throws Exception {
        GMUActivity main = new AppRunner().startMain();
        File bundle = new File(AppConfig.QII_LOCAL_PATH + "msgbundle/img");
        assertTrue(bundle.mkdirs());
        FileOutputStream out = new FileOutputStream(new File(bundle, "msg.png"));
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        HLAppTabBarManager.getInstance().insertItem(new JSONObject().put("index", 1).put("text", "消息")
                .put("url", "gmu://web?startPage=mine.html").put("icon", "./img/msg.png")
                .put("bundleurl", bundle.getParent()), call);
        HLAppTabBarManager.getInstance().update(true, false, call);
        assertEquals(Arrays.asList("ok", "ok"), results);
        assertTrue(new File(AppConfig.QII_LOCAL_GMU_PATH + "gmu_icon/msg.png").exists());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonSplashActivity.class.getName(), restart.getComponent().getClassName());

        Activity next = AppRunner.startNext(new AppRunner().launch());
        assertEquals(Arrays.asList("首页", "消息", "我的"), AppRunner.tabTitles(next.getWindow().getDecorView()));
        assertNotNull(tab(next.getWindow().getDecorView(), "消息").getCompoundDrawables()[1]);
        assertNull(tab(next.getWindow().getDecorView(), "我的").getCompoundDrawables()[1]);
    }

    @Test
    public void tabCountStaysBetweenOneAndFiveAndRevertRestoresMainGmu() throws Exception {
        new AppRunner().startMain();
        HLAppTabBarManager tabs = HLAppTabBarManager.getInstance();
        tabs.insertItem(new JSONObject("{index:3,text:'x'}"), call);
        for (String text : new String[]{"a", "b", "c", "d"}) {
            tabs.insertItem(new JSONObject().put("index", -1).put("text", text), call);
        }
        assertEquals(Arrays.asList("[index]超出有效范围", "ok", "ok", "ok", "Tab数量已达上限"), results);
        results.clear();
        tabs.removeItem(5, call);
        tabs.removeItem(3, call);
        for (int i = 0; i < 4; i++) {
            tabs.removeItem(-1, call);
        }
        tabs.removeItem(0, call);
        assertEquals(Arrays.asList("[index]超出有效范围", "ok", "ok", "ok", "ok", "Tab数量已达下限", "Tab数量已达下限"), results);
        results.clear();
        tabs.update(false, false, call);
        tabs.clearTabArray();
        tabs.update(false, false, call);
        tabs.revert(call);
        tabs.update(false, false, call);
        assertEquals(Arrays.asList("ok", "Tab数量已达下限", "ok", "ok"), results);
        Activity next = AppRunner.startNext(new AppRunner().launch());
        assertEquals(Arrays.asList("首页", "我的"), AppRunner.tabTitles(next.getWindow().getDecorView()));
    }
}
