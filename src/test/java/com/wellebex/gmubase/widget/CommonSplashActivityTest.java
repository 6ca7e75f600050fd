package com.wellebex.gmubase.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import com.wellebex.AppRunner;
import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ResUtil;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.wellebex.LightTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(LightTestRunner.class)
public class CommonSplashActivityTest {

    private static Activity acceptPrivacy(AppRunner app) throws Exception {
        Activity privacyActivity = AppRunner.startNext(app.splash.get());
        AppRunner.privacyPage(privacyActivity).dismiss("{}");
        AppRunner.idle(5);
        app.privacyResult(privacyActivity);
        AppRunner.permissionTipNext();
        return AppRunner.startNext(app.splash.get());
    }

    @Test
    public void secondStartSkipsThePrivacyPage() throws Exception {
        AppRunner first = new AppRunner();
        first.launch();
        assertTrue(acceptPrivacy(first) instanceof GMUActivity);

        AppRunner second = new AppRunner();
        Activity next = AppRunner.startNext(second.launch());
        assertTrue("opened " + next, next instanceof GMUActivity);
    }

    @Test
    public void decliningThePrivacyPageEndsTheApp() throws Exception {
        AppRunner app = new AppRunner();
        app.launch();
        Activity privacyActivity = AppRunner.startNext(app.splash.get());
        PrivacyWebGmuFragment privacy = AppRunner.privacyPage(privacyActivity);
        privacy.exitApp("{}");
        AppRunner.idle(5);
        assertTrue(privacyActivity.isFinishing());
        app.privacyResult(privacyActivity);

        assertTrue(app.splash.get().isFinishing());
        assertNull(AppRunner.startNext(app.splash.get()));
    }

    @Test
    public void splashImagesShowTheGuideWhoseLastPageOpensTheMainPage() throws Exception {
        AppRunner first = new AppRunner();
        first.launch();
        acceptPrivacy(first);
        File dir = new File(GmuUtils.getSandBoxPathNoSlash() + "/data/splash");
        assertTrue(dir.mkdirs());
        for (int i = 0; i < 2; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, i + ".png"));
            Bitmap.createBitmap(75, 133, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        AppRunner next = new AppRunner();
        Activity guide = AppRunner.startNext(next.launch());
        assertTrue("opened " + guide, guide instanceof CommonGuideActivity);

        ViewPager pager = guide.findViewById(ResUtil.getID(guide, "CommonViewPagerVP"));
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        AppRunner.idle(2);
        assertFalse(guide.isFinishing());
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertTrue(guide.isFinishing());
        assertTrue(AppRunner.startNext(guide) instanceof GMUActivity);
    }
}
