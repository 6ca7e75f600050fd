/*
 * Lets script code drive the native header of the page currently shown by HybridCore's
 * PageManager: title and subtitle, subtitle flag labels, left and right buttons, background color,
 * transparency, status bar visibility and text color, and the search header. There are two kinds
 * of entry point. Weex @JSMethod methods take a string and a JSCallback. Plugin-style methods take
 * an org.json JSONObject and report through mPluginCallback with codes 10001 (missing), 10002 (bad
 * format) and 10004 or 10000 (internal error). Most view changes are posted to the main looper,
 * and the target page is looked up when the Runnable runs. Most changes are also written with
 * save2GmuConfig under keys such as "title", "right_item" and "alpha".
 */
package com.wellebex.jsnative.extend.module;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.wellebex.JSAPI.IPluginCallback;
import com.wellebex.gmubase.Interface.ISearchHeaderCallBack;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.manager.PageManager;
import com.wellebex.gmubase.utils.ColorUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.gmubase.widget.NavBarLayout;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.gmubase.widget.PageBaseFragment;
import com.wellebex.jsnative.CommonJsNativeFragment;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.bridge.JSCallback;
import org.apache.weex.common.WXModule;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from setHead and back, the methods re-resolve the current page at run time rather than
 * holding a page. Later calls can depend on fields left by earlier ones: mTargetPageid,
 * removeButtonCallback, the shared flag drawable and DP.
 */
public class HeadModule extends WXModule {
    private String TAG = HeadModule.class.getSimpleName();
    /**
     * Receives the results of the JSONObject-based methods. Many sends check it for null first,
     * but several do not.
     */
    private IPluginCallback mPluginCallback = null;
    /**
     * Holds the JSCallback from the last removeButton(String) call. It is also used by later
     * removeButton(JSONObject) calls that arrive without a new callback.
     */
    private JSCallback removeButtonCallback = null;

    /**
     * Set only when an addButton call carries "pageid", and never cleared here. A later call
     * without "pageid" still targets the last page id given.
     */
    private String mTargetPageid = null;

    /**
     * Integer.MIN_VALUE is used as the "not set" sentinel by this field and the two below.
     * transFlag picks its background branch and its text color by comparing them against that
     * value.
     */
    private int mBizFlagBorderColor = Integer.MIN_VALUE;
    private int mBizFlagBgColor = Integer.MIN_VALUE;
    private int mBizFlagTextColor = Integer.MIN_VALUE;
    /**
     * Created lazily on the first transFlag call that needs a border. The same instance is then
     * reused as the background of every later flag view, whichever branch created it.
     */
    private GradientDrawable mBizFlagBorder;
    /**
     * Screen density, assigned in setBizFlags before transFlag runs. transFlag uses it to convert
     * 2dp of margin and 1dp of corner radius into pixels.
     */
    float DP;

    public void setPluginCallback(IPluginCallback pluginCallback) {
        this.mPluginCallback = pluginCallback;
    }

    /**
     * Runs on the UI thread and only changes the activity title. Nothing is saved to the page
     * config, and the callback is never invoked.
     */
    @JSMethod(uiThread = true)
    public void setHead(String config, JSCallback callback) {
        com.alibaba.fastjson.JSONObject configJson = JSON.parseObject(config);
        if (configJson.containsKey("title")) {
            //更改 标题
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (activity instanceof PageBaseActivity) {
                ((PageBaseActivity) activity).setTitle(configJson.getString("title"));
            }
        }
    }

    /**
     * The title is saved twice: once through saveHeadInfo and again directly on the current
     * fragment. A preloaded fragment gets only the saved value; the visible title is left alone
     * until it can be restored from config. The callback is not invoked on any path.
     */
    @JSMethod(uiThread = true)
    public void setTitle(String config, JSCallback callback) {
        com.alibaba.fastjson.JSONObject configJson = JSON.parseObject(config);
        if (configJson.containsKey("title")) {
            //更改 标题
            saveHeadInfo("title", configJson.getString("title"));

            PageManager pageManager = HybridCore.getInstance().getPageManager();
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (activity instanceof PageBaseActivity) {
                if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                    // A page still preloading is not shown yet, so setting its visible title is
                    // skipped here.
                    if (!((PageBaseFragment) pageManager.getCurrentPage()).isPreLoad()) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).setTitle(configJson.getString("title"));
                    }
                    ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title",configJson.getString("title"));
                }
            }
        }
        // Optional subTitleData object. Its "title" goes to the activity header's second line. Its
        // "icons" array is saved and drawn as flag labels with the default grey backgrounds.
        if (configJson.containsKey("subTitleData")) {

            com.alibaba.fastjson.JSONObject subTitleJson = configJson.getJSONObject("subTitleData");
            Activity activity = (Activity) mWXSDKInstance.getContext();
            if (subTitleJson.containsKey("title")) {

                saveHeadInfo("subtitle", subTitleJson.getString("title"));
                if (activity instanceof PageBaseActivity) {
                    ((PageBaseActivity) activity).getHeader().setSecondTitle(subTitleJson.getString("title"));
                }
            }

            if (subTitleJson.containsKey("icons")) {
                JSONArray arr = subTitleJson.getJSONArray("icons");
                saveHeadInfo("icon",arr);
                setBizFlags(arr);

            }
        }
    }

    /**
     * Pops the current page and always reports "MSG_SUCCESS" when a callback is given. Whether the
     * back navigation actually succeeded is not checked.
     */
    @JSMethod
    public void back(String param, JSCallback callback) {
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        pageManager.back();
        if (callback != null) callback.invoke("MSG_SUCCESS");
    }

    /**
     * Runs off the UI thread, which matters because addButton may download the icon synchronously.
     * The JSCallback is stored inside the JSON object under "JSNCallback". That skips addButton's
     * "action" checks and gets the callback passed on to the button. A parse failure is only
     * printed, and the callback is not invoked.
     */
    @JSMethod(uiThread = false)
    public void setLeftItem(String params, JSCallback jsCallback) {
        try {
            JSONObject obj = new JSONObject(params);
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            if (pageManager.getCurrentPage() instanceof CommonJsNativeFragment ) {
                obj.put("position","left");
                obj.put("JSNCallback",jsCallback);
                addButton(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Mirror of setLeftItem with "position" set to "right". Nothing happens unless the current
     * page is a CommonJsNativeFragment.
     */
    @JSMethod(uiThread = false)
    public void setRightItem(String params, JSCallback jsCallback) {
        try {
            JSONObject obj = new JSONObject(params);
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            if (pageManager.getCurrentPage() instanceof CommonJsNativeFragment) {
                obj.put("position","right");
                obj.put("JSNCallback",jsCallback);
                addButton(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Default colors: both even and odd flags get the same grey 0xFF999999 as their background
     * seed.
     */
    public void setBizFlags(JSONArray arr) {
        setBizFlags(arr, 0xFF999999, 0xFF999999);
    }

    /**
     * Rebuilds the flag labels in the subtitle container of the header. Flags are inserted at
     * index 0 in array order, so they end up reversed before the one child that is kept. For
     * example, ["A","B","C"] becomes C, B, A, followed by that child. Background seeds alternate
     * by index: even entries get startBg, odd entries get endBg.
     */
    public void setBizFlags(JSONArray arr, int startBg, int endBg) {
        Activity activity = (Activity) mWXSDKInstance.getContext();
        if (!(activity instanceof PageBaseActivity)) {
            return;
        }

        // DP must be set before transFlag runs, because transFlag reads it for margin and corner
        // radius.
        DP = activity.getResources().getDisplayMetrics().density;
        LinearLayout l = ((PageBaseActivity) activity).getHeader().getTitleView()
                .getSecondTitleViewContainer();
        // Removes leading children until only the last one remains. This drops the flags from any
        // previous call while keeping the final child in place.
        while (l.getChildCount() > 1) {
            l.removeViewAt(0);
        }

        // A null or empty array leaves the container with only its kept child, and its visibility
        // is not changed.
        if (arr == null || arr.size() == 0) {
            return;
        }

        for (int i = 0; i < arr.size(); i++) {
            // Example: with arr of size 3, indexes 0 and 2 get startBg and index 1 gets endBg.
            int c = i % 2 == 0 ? startBg : endBg;
            TextView tv = transFlag(arr.getString(i), c);
            // Empty strings make transFlag return null, so they are skipped without shifting the
            // color alternation of later items.
            if (tv != null) {
                l.addView(tv, 0);
            }
        }

        l.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one small label with 12dp text, 1px horizontal padding and a 2dp left margin. The
     * background branch depends on startBg and mBizFlagBorderColor. With the default call (startBg
     * 0xFF999999, border color unset), the second branch fills the label with plain grey. The text
     * is white unless mBizFlagTextColor has been set.
     */
    private TextView transFlag(final String text, int startBg) {
        if (TextUtils.isEmpty(text))
            return null;

        TextView view = new TextView(mWXSDKInstance.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);

        // Both a seed color and a border color are set: a 2px stroke with mBizFlagBgColor fill and
        // a 1dp corner radius. This only takes effect if the shared drawable has not already been
        // built by another branch.
        if (startBg != Integer.MIN_VALUE &&  mBizFlagBorderColor != Integer.MIN_VALUE) {
            view.setBackgroundResource(0);
            if (mBizFlagBorder == null) {
                mBizFlagBorder = new GradientDrawable();
                mBizFlagBorder.setStroke(2, mBizFlagBorderColor);
                mBizFlagBorder.setColor(mBizFlagBgColor);
                mBizFlagBorder.setCornerRadius(1.0f * DP);
            }
            view.setBackgroundDrawable(mBizFlagBorder);
        } else if (startBg != Integer.MIN_VALUE && mBizFlagBorderColor == Integer.MIN_VALUE) {
            view.setBackgroundResource(0);
            view.setBackgroundColor(startBg);
        } else if (mBizFlagBorderColor != Integer.MIN_VALUE) {
            if (mBizFlagBorder == null) {
                mBizFlagBorder = new GradientDrawable();
                mBizFlagBorder.setStroke(1, mBizFlagBorderColor);
                mBizFlagBorder.setCornerRadius(2);
            }
            view.setBackgroundDrawable(mBizFlagBorder);
        } else {
            if (mBizFlagBorder == null) {
                mBizFlagBorder = new GradientDrawable();
                mBizFlagBorder.setStroke(1, ColorUtils.getColor("#FFFFFFFF"));
                mBizFlagBorder.setCornerRadius(2);
            }
            view.setBackgroundDrawable(mBizFlagBorder);
        }

        view.setIncludeFontPadding(false);
        view.setPadding(1, 0, 1, 0);
        if (mBizFlagTextColor == Integer.MIN_VALUE) {
            view.setTextColor(Color.WHITE);
        } else {
            view.setTextColor(mBizFlagTextColor);
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins((int) (2 * DP), 0, 0, 0);
        view.setLayoutParams(lp);

        return view;
    }

    /**
     * Saves one header attribute on the current page, whether it is a PageBaseFragment or a
     * PageBaseActivity. Other page types are ignored without any error.
     */
    private void saveHeadInfo(String key,Object value){
        PageManager pageManager = HybridCore.getInstance().getPageManager();
        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
            ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig(key, value);
        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
            ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig(key, value);
        }
    }

    /***
     * IN
     * hidden = BOOL  // default = false
     */
    //隐藏或显示系统statusBar
    public void setSystemStatusBar(JSONObject param) {
        // Only a CommonJsNativeFragment page gets the change, but success is reported for any page
        // type once the key is present. Success is sent right after posting, before the Runnable
        // has changed the status bar.
        try {
            if (param == null || !param.has("hidden")) {
                if (this.mPluginCallback != null) {
                    this.mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[hidden]");
                }
                return;
            }
            PageManager pageManager = HybridCore.getInstance().getPageManager();
            Object currentPage = pageManager.getCurrentPage();
            if (currentPage instanceof CommonJsNativeFragment) {
                // optBoolean gives false for values that cannot be read as a boolean, so a present
                // but unparseable "hidden" shows the status bar.
                boolean hidden = param.optBoolean("hidden", false);
                if (hidden) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((PageBaseFragment) currentPage).setStatusBarHidden(true);
                            //保存属性
                            ((PageBaseFragment) currentPage).save2GmuConfig("statusBarHidden",true);
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ((PageBaseFragment) currentPage).setStatusBarHidden(false);
                            //保存属性
                            ((PageBaseFragment) currentPage).save2GmuConfig("statusBarHidden",false);
                        }
                    });
                }
            }
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.mPluginCallback != null) {
                this.mPluginCallback.sendFailInfoJavascript(null, "10000", e.getMessage());
            }
        }
    }

    // name + icon
    public void addButton(JSONObject params) {
        // Checks the input, resolves title, tag, badges and icon on the calling thread, then posts
        // the header change to the main looper. For script calls without a JSNCallback, success is
        // sent as soon as "action" passes its checks, before the icon is loaded or the button
        // exists.
        try {
            if (params == null) {
                if (this.mPluginCallback != null) {
                    this.mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
                return;
            }
            String action = null;
            // Only plugin-style calls need "action". Calls from setLeftItem and setRightItem carry
            // a JSNCallback instead, and for them action stays null.
            if (!params.has("JSNCallback")) {


                if (!params.has("action")) {
                    if (this.mPluginCallback != null) {
                        this.mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                    }
                    return;
                }
                action = params.getString("action");
                // Rejects actions that are blank after trimming. Actions beginning with
                // "javascript:" are rejected as unsupported.
                if(TextUtils.isEmpty(action.trim())){
                    if (this.mPluginCallback != null) {
                        this.mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不能为空");
                    }
                    return;
                } else if(action.startsWith("javascript:")){
                    if (this.mPluginCallback != null) {
                        this.mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不支持此类型参数");
                    }
                    return;
                }else {
                    if (this.mPluginCallback != null) {
                        this.mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }
                }
            }
            String title = "";
            String tag = "";
            Bitmap bitmap = null;
            String iconBase64 = null;

            JSONObject badges = null;
            if (params.has("title")) {
                title = params.getString("title");
            }
            if (params.has("tag")) {
                tag = params.getString("tag");
            }
            if (params.has("badges")) {
                badges = params.getJSONObject("badges");
            }
            // Stored in a field rather than a local, so the value outlives this call; see
            // mTargetPageid.
            if (params.has("pageid")) {
                mTargetPageid = params.optString("pageid");
            }
            if (params.has("icon")) {
                String iconUrl = params.getString("icon");
                if (iconUrl.startsWith("http:") || iconUrl.startsWith("https://")) {
                    bitmap = ImageTool.getImageFromUrl(iconUrl);
                    iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                } else if (iconUrl.startsWith("base64://")) {
                    bitmap = ImageTool.base64ToBitmap(iconUrl.substring("base64://".length()));
                    iconBase64 = iconUrl;
                } else {
                    bitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), iconUrl);
                    // A missing icon file leaves both bitmap and iconBase64 null, so the button is
                    // built from its title alone and the saved config has no "icon" key.
                    if (bitmap != null) {
                        iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                    }

                }
            }

            JSCallback jsCallback = null;
            if (params.has("JSNCallback")) {

                jsCallback = (JSCallback) params.get("JSNCallback");
            }


            boolean isright = true;
            // Position defaults to right. Only a case-insensitive "left" selects the left side, so
            // "Left" works but "center" is treated as right.
            if (!params.has("position") || !"left".equalsIgnoreCase(params.getString("position"))) {
                isright = true;
            } else {
                isright = false;
            }
            /*
            set button
             */
            Handler handler = new Handler(Looper.getMainLooper());
            // Effectively-final copies so the anonymous Runnable can capture values assigned along
            // different branches above.
            String finalIconBase64 = iconBase64;
            String finalTitle = title;
            String finalTag = tag;
            Bitmap finalBitmap = bitmap;
            boolean finalIsright = isright;
            String finalActiionString = action;
            JSONObject finalJson = badges;
            JSCallback jsCallback1 = jsCallback;
            Runnable runnable;
            runnable = new Runnable() {
                @Override
                public void run() {

                PageManager pageManager = HybridCore.getInstance().getPageManager();

                // The page is checked again on the main thread, because the current page may have
                // changed between the call and the posted Runnable.
                if (pageManager.getCurrentPage() instanceof CommonJsNativeFragment ) {
                    JSONObject jSONObject = new JSONObject();

                    CommonJsNativeFragment currentPage = (CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
                    // If a target page id was given and differs from the current page's id, the
                    // button goes to that page instead. When PageManager cannot find the id,
                    // currentPage becomes null and both the save and the add are skipped.
                    if(currentPage != null && !TextUtils.isEmpty(mTargetPageid)) {

                        String currentPageid = currentPage.getPageId();
                        if(currentPageid != null && !currentPageid.equals(mTargetPageid)) {
                            currentPage = (CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getPage(mTargetPageid);
                        }
                    }
                    try {
                        // putOpt skips null values. So a JSNCallback-based button, where action is
                        // null, is saved without an "action" key, and a missing icon is saved
                        // without "icon".
                        jSONObject.putOpt("icon",finalIconBase64);
                        jSONObject.putOpt("title",finalTitle);
                        jSONObject.putOpt("action",finalActiionString);
                        if (finalIsright) {
                            if(currentPage != null)
                                currentPage.save2GmuConfig("right_item", jSONObject);
                        } else {
                            if(currentPage != null)
                                currentPage.save2GmuConfig("left_item", jSONObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (finalIsright) {
                        if(currentPage != null)
                            ((CommonJsNativeFragment) currentPage).addRightButton(finalJson, finalTag,finalTitle, finalBitmap, finalActiionString,jsCallback1);
                    } else {
                        if(currentPage != null)
                            ((CommonJsNativeFragment) currentPage).addLeftButton(finalJson, finalTag,finalTitle, finalBitmap, finalActiionString,jsCallback1);
                    }
                }


                }
            };
            handler.post(runnable);

        } catch (Exception e) {
            e.printStackTrace();
            // Code 10004 covers any failure from JSON access, icon loading or posting, with the
            // exception message appended.
            if (this.mPluginCallback != null) {
                this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }

    }

    /**
     * Reports success to both the plugin callback and the stored JSCallback before the removal is
     * posted. So "success" is reported even when the current page turns out not to be a
     * CommonJsNativeFragment. The JSCallback receives {"data":{"result":"success"}}, converted to
     * a fastjson object.
     */
    public void removeButton(JSONObject params) {
        try {
            JSONObject json = new JSONObject();
            json.put("result", "success");
            if (this.mPluginCallback != null) {
                this.mPluginCallback.sendSuccessInfoJavascript(json);
            }
            if (removeButtonCallback != null) {

                JSONObject jsonData = new JSONObject();
                jsonData.put("data",json);
                removeButtonCallback.invoke(com.alibaba.fastjson.JSONObject.parseObject(jsonData.toString()));
            }


            boolean isright = true;
            // Null params or a missing "position" remove the right button. Only a case-insensitive
            // "left" removes the left one.
            if (params == null || !params.has("position") || !"left".equalsIgnoreCase(params.getString("position"))) {
                isright = true;
            } else {
                isright = false;
            }


            boolean finalIsright = isright;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {

                    PageManager pageManager = HybridCore.getInstance().getPageManager();

                    // Before removing the button view, the saved "right_item" or "left_item" entry
                    // is cleared. Without this, a page restored from its config would bring the
                    // button back.
                    if (pageManager.getCurrentPage() instanceof CommonJsNativeFragment ) {
                        if(finalIsright) {
                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("right_item", null);
                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeRightButton();
                        } else {
                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("left_item", null);
                            ((CommonJsNativeFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeLeftButton();
                        }
                    }

                }
            };
            new Handler(Looper.getMainLooper()).post(runnable);

        } catch (JSONException e) {


            e.printStackTrace();
            if (this.mPluginCallback != null) {
                this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }

            // On a JSON error, the stored callback gets
            // {"info":{"errormessage":message,"errorcode":"10000"}}, while the plugin callback
            // receives code 10004.
            if(removeButtonCallback != null ) {
                try {
                    JSONObject json = new JSONObject();
                    JSONObject jsonInfo = new JSONObject();
                    jsonInfo.put("errormessage",e.getMessage());
                    jsonInfo.put("errorcode","10000");
                    json.put("info",jsonInfo);
                    removeButtonCallback.invoke(com.alibaba.fastjson.JSONObject.parseObject(json.toString()));
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            }
        }
    }



    @JSMethod
    public void removeButton(String param,final JSCallback callback) {
        // The callback is stored before parsing so that removeButton(JSONObject) can report
        // through it. It stays in the field for later calls.
        removeButtonCallback = callback;
        JSONObject params = null;
        // An unparseable or null string leaves params null, which removeButton treats as removing
        // the right button.
        if (param != null) {
            try {
                params = new JSONObject(param);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        removeButton(params);
    }


    /**
     * Checks "color" with Color.parseColor. A string it cannot parse is not rejected. It is
     * replaced by the navigationbar backgroundColor style from the main config, or red if that
     * style is unset, converted back to a hex string. Success is sent before the posted Runnable
     * applies the color to the header and the status bar.
     */
    public void setBackgroundColor(final JSONObject params) {
        try {
            if (params == null || !params.has("color")) {
                if (this.mPluginCallback != null) {
                    this.mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[color]");
                }
                return;
            }
            String colorStr = params.getString("color").trim();
            try {
                // Whitespace-only input is trimmed to empty above and rejected with 10002. Unlike
                // an unparseable color, it gets no fallback.
                if (TextUtils.isEmpty(colorStr)) {
                    if (this.mPluginCallback != null) {
                        this.mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]不能为空或者是空格!");
                    }
                    return;
                } else {
                    // The result is discarded. The call is made only so that its exception sends
                    // bad input into the fallback branch below.
                    Color.parseColor(colorStr);
                }
            } catch (Exception e) {//当传递的字符串设置颜色有误 设置默认颜色
                int paramsBackColor = GmuManager.getInstance().getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
                // Integer.MIN_VALUE means the style is not set in the main config.
                paramsBackColor = paramsBackColor == Integer.MIN_VALUE ? Color.RED : paramsBackColor;
                colorStr = ColorUtils.ToHexEncoding(paramsBackColor);
            }
            if (colorStr == null) {
                this.mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]参数不能为空");
                return;
            }
            JSONObject json = new JSONObject();
            json.put("result", "success");
            this.mPluginCallback.sendSuccessInfoJavascript(json);

            final String finalColorStr = colorStr;
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalColorStr);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalColorStr);
                    }
                    // The header belongs to the activity hosting the current page, so the color is
                    // applied there while the config is saved on the page itself.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).getHeader().setBackgroundColor(Color.parseColor(finalColorStr));

                        ((PageBaseActivity) activity).setStausBarColor(Color.parseColor(finalColorStr));
                    }

                }
            };
            new Handler(Looper.getMainLooper()).post(r);
        } catch (Exception e) {
            e.printStackTrace();
            this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * All checks run inside the posted Runnable, so failures are reported from the main thread.
     * "title" must be present, must not be JSON null, and must be a String; a number such as 5
     * fails with 10002.
     */
    public void setTitle(JSONObject params) {
        final JSONObject finalParams = params;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (finalParams == null || !finalParams.has("title")) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                        }
                        return;
                    }
                    Object json = finalParams.opt("title");
                    if (json == null || finalParams.isNull("title")) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                        }
                        return;
                    }
                    if (!(json instanceof String)) {
                        if (mPluginCallback != null) {
                            mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:title必须为String");
                        }
                        return;
                    }

                    // Success is sent before the title is applied. Later failures then also send a
                    // 10004 from the catch block.
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

                    String title = finalParams.optString("title");
                    saveHeadInfo("title", title);
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());

                    // A preloaded fragment skips the visible update but still has its title saved.
                    // When the title is shown, any existing second title is cleared. subTitleData
                    // below may then set a new one.
                    if (activity instanceof PageBaseActivity) {
                        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                            if (!((PageBaseFragment) pageManager.getCurrentPage()).isPreLoad()) {
                                ((PageBaseFragment) pageManager.getCurrentPage()).setTitle(finalParams.optString("title"));
                                if (((PageBaseFragment) pageManager.getCurrentPage()).getHeader() != null) {
                                    ((PageBaseFragment) pageManager.getCurrentPage()).getHeader().setSecondTitle("");
                                }
                            }

                            ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title", finalParams.optString("title"));
                        }
                    }

                    // Optional subTitleData.title sets the second title on the container
                    // activity's header, which is not checked for preload. A non-object
                    // subTitleData throws from getJSONObject and ends in the catch with 10004.
                    if (finalParams.has("subTitleData")) {
                        JSONObject param = finalParams.getJSONObject("subTitleData");
                        if (param.has("title")) {
                            saveHeadInfo("subtitle", param.getString("title"));

                            if (activity instanceof PageBaseActivity) {
                                ((PageBaseActivity) activity).getHeader().setSecondTitle(param.getString("title"));
                            }
                        }
                    }


                } catch (Exception e) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
                }
            }
        });

    }

    /*
    title
    subtitle
     */
    public void setSubtitle(JSONObject params) {
        // Checks run in a fixed order: title present, title not null, subtitle present, subtitle
        // not null, then both types. The first failing check decides the error reported. Both
        // values are read on the calling thread, and success is sent before the header change is
        // posted.
        try {
            if (params == null || !params.has("title")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                }
                return;
            }
            Object json = params.opt("title");
            if (json == null || params.isNull("title")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                }
                return;
            }

            if (params == null || !params.has("subtitle")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[subtitle必须非空]");
                }
                return;
            }

            Object json2 = params.opt("subtitle");
            if (json2 == null || params.isNull("subtitle")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[subtitle必须非空]");
                }
                return;
            }

            if (!(json instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:title必须为String");
                }
                return;
            }
            if (!(json2 instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:subtitle必须为String");
                }
                return;
            }

            final String title = params.optString("title");
            final String subtitle = params.optString("subtitle");

            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Both values are saved on the current page, and the container activity's
                    // header is updated without a preload check. So unlike setTitle, a preloaded
                    // page's header is changed too.
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    saveHeadInfo("title",title);
                    saveHeadInfo("subtitle",subtitle);
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).getHeader().setTitle(title);
                        ((PageBaseActivity) activity).getHeader().setSecondTitle(subtitle);
                    }

                }
            });


        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * Posts a Runnable that builds the search header on a CommonJsNativeFragment page that has a
     * header. Clicks are routed to searchHeaderCallBack, and the params are saved as "search".
     * Errors raised inside the Runnable are not caught by this try, so 10004 is sent only if
     * posting itself fails.
     */
    public void setSearchView(JSONObject params) {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object currentPage = HybridCore.getInstance().getPageManager().getCurrentPage();
                    if (currentPage instanceof CommonJsNativeFragment) {
                        if (((CommonJsNativeFragment)currentPage).getHeader() != null) {
                            ((CommonJsNativeFragment)currentPage).initCustomSearchHeader(params, searchHeaderCallBack);
                            ((CommonJsNativeFragment)currentPage).save2GmuConfig("search", params);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + ex.getMessage());
        }
    }

    /**
     * All checks run before anything is posted, so an invalid field rejects the whole call and
     * none of the other fields are applied. Each key is optional. Only a null param is rejected
     * with a "show" message.
     */
    @JSMethod(uiThread = true)
    public void setNavigationBarStyle(final JSONObject param) {
        if (param == null) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[show]");
            }
            return;
        }

        // "alpha" must not be empty or blank. A non-numeric value passes this check and is later
        // turned into 0 by the NaN branch.
        if (param.has("alpha")) {
            if (TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]不能为空或空格");
                }
                return;
            }
        }
        if (param.has("statusBarHidden")) {
            if (!param.isNull("statusBarHidden")) {
                // getBoolean accepts a Boolean or the strings "true"/"false" in any case. Anything
                // else throws and is reported as 10002. The parsed value is discarded; this is
                // only a check.
                try {
                    boolean statusBarHidden = param.getBoolean("statusBarHidden");
                } catch (JSONException e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarHidden]");
                    }
                    return;
                }
            }
        }

        if (param.has("statusBarStyle")) {
            if (!param.isNull("statusBarStyle")) {
                String statusBarStyleType = param.optString("statusBarStyle", "");
                // Only the exact lowercase values "black" and "white" are accepted.
                if (TextUtils.isEmpty(statusBarStyleType) || !(statusBarStyleType.equals("black") || statusBarStyleType.equals("white"))) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarStyle]");
                    }
                    return;
                }
            }
        }

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    NavBarLayout header = null;
                    if (activity instanceof PageBaseActivity) {
                        header = ((PageBaseActivity) activity).getHeader();
                    }

                    // With no header, the Runnable exits before any change, and no success or
                    // failure is ever sent.
                    if (header == null) {
                        return;
                    }

                    // Show or hide the header together with the fill view of the base layout,
                    // keeping the two in step.
                    if (param.has("show")) {
                        boolean  show = param.optBoolean("show");
                        if (show) {
                            header.setVisibility(View.VISIBLE);
                            ((PageBaseActivity)activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                        } else {
                            header.setVisibility(View.GONE);
                            ((PageBaseActivity)activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                        }

                        //保存属性
                        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                            ((PageBaseFragment)pageManager.getCurrentPage()).save2GmuConfig("show",show);
                        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                            ((PageBaseActivity)pageManager.getCurrentPage()).save2GmuConfig("show",show);
                        }

                    }

                    if (param.has("alpha")) {
                        if (activity instanceof PageBaseActivity) {
                            header = ((PageBaseActivity) activity).getHeader();
                        }

                        if (header == null) {
                            return;
                        }

                        // optDouble returns NaN for non-numeric text, which is treated as 0. The
                        // value is then clamped to [0, 1]. Example: "0.5" gives a background alpha
                        // of (int) 127.5 = 127, saved as the string "127".
                        double alpha = param.optDouble("alpha");
                        if(new Double(alpha).isNaN()) {
                            alpha = 0;
                        }
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        if (alpha < 0) {
                            alpha = 0;
                        }

                        // Alpha is applied and saved only while the header is visible. A hidden
                        // header ignores it, so the saved value is not updated either.
                        if (header.getVisibility() == View.VISIBLE) {
                             Drawable drawable = header.getBackground();
                             drawable.setAlpha((int)(alpha*255));

                            PageBaseActivity baseActivity = (PageBaseActivity) activity;
                            ImageView emptyImg = baseActivity.getBaseLayout().getfillEmptyPostionView();
                            emptyImg.setAlpha((float) alpha);

                            // The status bar content fades with the header only when the status
                            // bar color is not black.
                            if ( baseActivity.getBaseLayout().getStausBarColor() != Color.BLACK ) {
                                baseActivity.getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                            }

                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
                            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
                            }
                        }
                    }

                    //隐藏或显示系统statusBar
                        Object currentPage = pageManager.getCurrentPage();
                        // For a fragment page, the status bar is changed on its activity, and only
                        // if that activity is a PageBaseActivity. For an activity page, it is
                        // changed directly.
                        if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {
                            boolean hidden = param.optBoolean("statusBarHidden", false);
                            if (currentPage instanceof PageBaseFragment) {
                                if (((PageBaseFragment) currentPage).getActivity() instanceof PageBaseActivity) {
                                    ((PageBaseActivity) ((PageBaseFragment) currentPage).getActivity()).setStatusBarHidden(hidden);
                                    ((PageBaseFragment) currentPage).save2GmuConfig("statusBarHidden",hidden);
                                }

                            } else if (currentPage instanceof PageBaseActivity) {
                                ((PageBaseActivity)currentPage).setStatusBarHidden(hidden);
                                ((PageBaseActivity)currentPage).save2GmuConfig("statusBarHidden",hidden);
                            }
                        }

                    //设置系统statusbar字体颜色
                    if (param.has("statusBarStyle")) {
                        String statusBarStyleType = param.optString("statusBarStyle", "");
                        if (currentPage instanceof PageBaseFragment) {
                            PageBaseFragment baseFragment = (PageBaseFragment) currentPage;
                            if (statusBarStyleType.equals("black")) {
                                baseFragment.setStausBarTextColor(Color.BLACK);
                                baseFragment.save2GmuConfig("statusBarStyle","black");
                            } else if (statusBarStyleType.equals("white")) {
                                baseFragment.setStausBarTextColor(Color.WHITE);
                                baseFragment.save2GmuConfig("statusBarStyle","white");
                            }
                        } else if (currentPage instanceof PageBaseActivity) {
                            PageBaseActivity baseActivity = (PageBaseActivity) currentPage;
                            if (statusBarStyleType.equals("black")) {
                                baseActivity.setStausBarTextColor(Color.BLACK);
                                baseActivity.save2GmuConfig("statusBarStyle","black");
                            } else if (statusBarStyleType.equals("white")) {
                                baseActivity.setStausBarTextColor(Color.WHITE);
                                baseActivity.save2GmuConfig("statusBarStyle","white");
                            }
                        }
                    }
                    // Reached only if the header existed. Success is sent after all the requested
                    // changes have been applied.
                    if(mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }
                }
            });
        } catch (Exception ex) {
            this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + ex.getMessage());
        }
    }

    /**
     * Same alpha handling as in setNavigationBarStyle: NaN becomes 0, values are clamped to [0,
     * 1], the byte alpha is (int)(alpha*255), and it is applied only while the header is visible.
     * Unlike that method, success is sent even when the header is hidden. When there is no header,
     * nothing is sent.
     */
    @JSMethod(uiThread = true)
    public void setAlpha(final JSONObject param) {
        if (param == null || !param.has("alpha")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alpha]");
            }
            return;
        }
        if (TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim())) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]");
            }
            return;
        }
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (param.has("alpha")) {
                        PageManager pageManager = HybridCore.getInstance().getPageManager();
                        FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                        NavBarLayout header = null;
                        if (activity instanceof PageBaseActivity) {
                            header = ((PageBaseActivity) activity).getHeader();
                        }

                        if (header == null) {
                            return;
                        }

                        double alpha = param.optDouble("alpha");
                        if(new Double(alpha).isNaN()) {
                            alpha = 0;
                        }
                        if (alpha > 1) {
                            alpha = 1;
                        }
                        if (alpha < 0) {
                            alpha = 0;
                        }

                        if (header.getVisibility() == View.VISIBLE) {
                            Drawable drawable = header.getBackground();
                            drawable.setAlpha((int)(alpha*255));
                            PageBaseActivity baseActivity = (PageBaseActivity) activity;
                            ImageView emptyImg = baseActivity.getBaseLayout().getfillEmptyPostionView();
                            emptyImg.setAlpha((float) alpha);

                            if ( baseActivity.getBaseLayout().getStausBarColor() != Color.BLACK ) {
                                baseActivity.getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                            }

                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
                            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", "" + (int)(alpha*255));
                            }


                        }
                    }

                    if(mPluginCallback!=null){
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                    }
                }
            });
        } catch (Exception ex) {
            this.mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + ex.getMessage());
        }
    }

    /**
     * Sent as {"result": s, "status": "click"} using the sendSuccessInfoJavascript overload with a
     * true flag. It always returns null to the search header.
     */
    private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {
        @Override
        public String searchOnClick(String s) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result",s);
                jsonObject.put("status","click");
                mPluginCallback.sendSuccessInfoJavascript(jsonObject,true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

}
