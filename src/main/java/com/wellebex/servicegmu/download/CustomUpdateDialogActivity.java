/*
 * Shows an app update prompt as a local HTML page in a full-window web view. The version,
 * description, download URL and force flag go into the page's base URL as query parameters.
 * openDialogPage packs these four values into intent extras, and onCreate reads them back under
 * the same keys. When the force flag is set, the back key is ignored, and the activity registers
 * itself with CustomActivityManager once the page is loading.
 */
package com.wellebex.servicegmu.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.widget.LightWebView;
import com.wellebex.servicegmu.CustomActivityManager;

import java.io.File;

public class CustomUpdateDialogActivity extends AppCompatActivity {

    protected LightWebView mWebView;

    private String version;//版本号

    private String desc;//描述

    private String url;//url

    /**
     * When true, onBackPressed does nothing, so the user cannot back out of the page.
     */
    private boolean isFocus;//是否强制更新

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate with zero resources so the activity opens without a
        // transition animation; finish does the same when it closes.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        version = intent.getStringExtra("version");
        desc = intent.getStringExtra("desc");
        url = intent.getStringExtra("url");
        isFocus = intent.getBooleanExtra("isFocus", false);
        mWebView = new LightWebView(this);
        mWebView.getSettings().setSupportZoom(false);
        // Color 0 is fully transparent, so only what the HTML itself draws is visible over the
        // window.
        mWebView.setBackgroundColor(0);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(mWebView, webViewParams);
        // Stays null when index.html is absent, and that null is then passed as the page data to
        // loadDataWithBaseURL.
        String htmlContent = null;
        if (new File(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html").exists()) {
            htmlContent = GmuUtils.getString(AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html");
        }

        // Uri.encode escapes each value so characters such as '&' or spaces cannot break the
        // query. For example, desc "a&b" becomes "a%26b", and isFocus is appended as the literal
        // "true" or "false".
        String uri = AppConfig.QII__LOCAL_FILEPATH_TRANSFER + "data/app_upgrade/index.html?version="
                + Uri.encode(version) + "&desc=" + Uri.encode(desc) + "&url=" + Uri.encode(url)
                + "&isFocus=" + isFocus;
        mWebView.loadDataWithBaseURL("file://" + uri, htmlContent, "text/html", "charset=UTF-8", null);

        CustomActivityManager.getInstance().pushActivity(this);
    }

    public static void openDialogPage(Context mContext, String version, String desc, String url, boolean isFocus) {
        Intent intent = new Intent(mContext, CustomUpdateDialogActivity.class);
        intent.putExtra("version", version);
        intent.putExtra("desc", desc);
        intent.putExtra("url", url);
        intent.putExtra("isFocus", isFocus);
        // NEW_TASK lets callers start this activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes the page only for a non-forced update.
        if (!isFocus)
            super.onBackPressed();
    }
}
