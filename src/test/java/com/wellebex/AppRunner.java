package com.wellebex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.wellebex.frameworkgmu.GMUActivity;
import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.SharedPreferencesManager;
import com.wellebex.gmubase.widget.CommonSplashActivity;
import com.wellebex.gmubase.widget.FragmentWrapperActivity;
import com.wellebex.gmubase.widget.TabBarButton;
import com.wellebex.gmubase.widget.privacy.PrivacyManager;
import com.wellebex.privacygmu.PrivacyWebGmuFragment;
import com.wellebex.webgmu.WebGMUFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as Android would: the launcher activity, the main looper and the framework's own
 * background threads, and each activity that the app starts.
 */
public class AppRunner {

    public ActivityController<CommonSplashActivity> splash;

    /** The app's sandbox folder. */
    public static File sandbox() {
        return new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER);
    }

    /** Lets the main looper and the background threads run for about n * 50 ms. */
    public static void idle(int n) {
        for (int i = 0; i < n; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Starts the launcher activity with the intent the launcher sends, and lets start-up run. */
    public CommonSplashActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), CommonSplashActivity.class.getName());
        splash = Robolectric.buildActivity(CommonSplashActivity.class, launcher).setup();
        splash.windowFocusChanged(true);
        idle(20);
        return splash.get();
    }

    /**
     * Starts the app as on a later start (the privacy page accepted and the permission tip seen before) and returns
     * the main page it opens.
     */
    public GMUActivity startMain() throws Exception {
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYFLAG, true);
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PRIVACYVERSIONFLAG, "1");
        SharedPreferencesManager.setPreferenceValue(PrivacyManager.PERMISSIONTIPFLAG, true);
        return (GMUActivity) startNext(launch());
    }

    /** The H5 page of the web fragment shown in the activity, once its page has loaded. */
    public static H5Page webPage(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WebGMUFragment && !fragment.isHidden()) {
                WebView webView = ((WebGMUFragment) fragment).getWebView();
                for (int i = 0; i < 100 && webView.getUrl() == null; i++) {
                    idle(1);
                }
                return new H5Page(webView);
            }
        }
        return null;
    }

    /** Starts the activity that the given activity has asked Android to start. */
    public static Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity next = Robolectric.buildActivity(cls, intent).setup().get();
        idle(10);
        return next;
    }

    /** Taps "next" on the permission tip that the splash shows in its own window. */
    public static void permissionTipNext() throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        for (View root : (List<View>) global.getClass().getMethod("getWindowViews").invoke(global)) {
            View next = root.findViewById(com.wellebex.gmubase.R.id.permission_overlay_nextbtn);
            if (next != null) {
                next.performClick();
                idle(20);
                return;
            }
        }
        throw new AssertionError("no permission tip is shown");
    }

    /** The privacy page that the splash opened, or null. */
    public static PrivacyWebGmuFragment privacyPage(Activity activity) {
        if (!(activity instanceof FragmentWrapperActivity)) {
            return null;
        }
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrivacyWebGmuFragment) {
                return (PrivacyWebGmuFragment) fragment;
            }
        }
        return null;
    }

    /** Hands the privacy page's result back to the splash, as Android does when the page finishes. */
    public void privacyResult(Activity privacy) {
        shadowOf(splash.get()).receiveResult(privacy.getIntent(), shadowOf(privacy).getResultCode(),
                shadowOf(privacy).getResultIntent());
        idle(20);
    }

    /** The titles of the tab buttons under the view. */
    public static List<String> tabTitles(View view) {
        List<String> titles = new ArrayList<>();
        if (view instanceof TabBarButton) {
            titles.add(((TabBarButton) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                titles.addAll(tabTitles(((ViewGroup) view).getChildAt(i)));
            }
        }
        return titles;
    }
}
