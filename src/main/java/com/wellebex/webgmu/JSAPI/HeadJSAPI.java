/*
 * Carries JavaScript requests that change the native header and status bar of the current hybrid
 * page: title, subtitle, left or right buttons, background colour, alpha, visibility, status bar
 * look and a search box. Each public method checks its JSONObject and reports a result through the
 * shared IPluginCallback with an error code and message. It then posts the change to the main
 * looper. There the current page is found through HybridCore's PageManager, the setting is
 * recorded with save2GmuConfig, and it is applied to the page or to its container activity's
 * header. Most methods send success before the posted work runs; setNavigationBarStyle and
 * setAlpha send it from inside the runnable.
 */
package com.wellebex.webgmu.JSAPI;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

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
import com.wellebex.webgmu.WebGMUFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one callback and one pending target page id, which every method shares; the
 * callback has to be set before any request can report back.
 */
public class HeadJSAPI {

    /**
     * Channel for results back to JavaScript; it stays null until setPluginCallback is called, and
     * null-guarded sends then report nothing.
     */
    private IPluginCallback mPluginCallback = null;
    /**
     * Written by addButton from "pageid" and read later inside its posted runnable, so the
     * runnable sees whatever value the most recent addButton call stored when it runs, not
     * necessarily the value from the call that posted it.
     */
    private String mTargetPageid = null;

    /**
     * Replaces the callback used by every later request and by search clicks.
     */
    public void setPluginCallback(IPluginCallback pluginCallback) {
        mPluginCallback = pluginCallback;
    }

    /**
     * 设置系统状态栏是否隐藏
     * {
     * "hidden": false
     * }
     *
     * @param param
     */
    public void setSystemStatusBar(final JSONObject param) {

        try {
            // Only the presence of "hidden" is checked, and a null param also lands here. The
            // value goes through optBoolean with a false default, so a value that cannot be read
            // as a boolean shows the status bar rather than failing.
            if (param != null && param.has("hidden")) {
                // The page is looked up on the calling thread before the post, so the runnable
                // acts on the page that was current at call time even if another page is current
                // when it runs.
                final Object page = HybridCore.getInstance().getPageManager().getCurrentPage();
                if (page instanceof WebGMUFragment) {

                    // The two branches differ only in the flag; each applies it and records it as
                    // "statusBarHidden" so the page's config matches what is shown.
                    if (param.optBoolean("hidden", false)) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PageBaseFragment fragment = (PageBaseFragment) page;
                                fragment.setStatusBarHidden(true);
                                fragment.save2GmuConfig("statusBarHidden", true);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PageBaseFragment fragment = (PageBaseFragment) page;
                                fragment.setStatusBarHidden(false);
                                fragment.save2GmuConfig("statusBarHidden", false);
                            }
                        });
                    }
                }

                // Success is sent whether or not the current page was a WebGMUFragment, and before
                // the posted change has run.
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            } else {
                if (mPluginCallback != null) {
                    // A null param and a param without "hidden" both report the same
                    // missing-parameter code, 10001.
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[hidden]");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Code 10004 carries the exception message for failures inside this method.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 添加导航栏按钮
     * <p/>
     * {
     * "icon":
     * "title":
     * "tag":
     * "badges":
     * "pageid":""
     * "action":
     * "position": "right"
     * }
     *
     * @param param
     */
    public void addButton(JSONObject param) {

        try {
            // A null param is reported exactly like a missing "action", so callers see one error
            // either way.
            if (param == null) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
                return;
            }

            if (!param.has("action")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[action]");
                }
                return;
            }

            // The action is trimmed only for the emptiness check; the untrimmed string is what
            // gets stored and passed to the button. An action of "  " is rejected with 10002.
            final String finalActiionString = param.getString("action");
            if (TextUtils.isEmpty(finalActiionString.trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[action]不能为空");
                }
                return;
            }

            // Success is reported once the action has been checked; the title, tag, badges, icon
            // and target page are read after this point.
            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            }

            // optString yields "" when "pageid" is absent, and the runnable treats "" as "use the
            // current page".
            mTargetPageid = param.optString("pageid");

            String iconBase64 = null;
            Bitmap bitmap = null;
            String title = "";
            if (param.has("title")) {
                title = param.getString("title");
            }

            String tag = "";
            if (param.has("tag")) {
                tag = param.getString("tag");
            }

            JSONObject obJ = null;
            // getJSONObject throws if "badges" is present but not an object, which sends the 10004
            // failure from the catch below.
            if (param.has("badges")) {
                obJ = param.getJSONObject("badges");
            }

            if (param.has("icon")) {
                String ICONURI = param.getString("icon");
                if (ICONURI.startsWith("http:") || ICONURI.startsWith("https://")) {
                    bitmap = ImageTool.getImageFromUrl(ICONURI);
                    iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                } else if (ICONURI.startsWith("base64://")) {
                    bitmap = ImageTool.base64ToBitmap(ICONURI.substring(9));
                    iconBase64 = ICONURI;
                } else {
                    //传过来的图片类似：ICONURI = "myImg001.png"，需要去获取本地沙盒里面的图片
                    bitmap = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), ICONURI);
                    iconBase64 = "base64://" + ImageTool.bitmapToBase64(bitmap);
                }
            }

            // Only "left", in any case, moves the button. "LEFT" gives left, while "top" or a
            // missing position gives right.
            boolean isRight = true;//默认位置在右边
            if (param.has("position") && "left".equalsIgnoreCase(param.getString("position"))) {
                isRight = false;
            }

            // Final copies let the anonymous Runnable capture the values worked out above.
            final String finalIconBase64 = iconBase64;
            final String finalTitle = title;
            final String finalTag = tag;
            final boolean finalIsRight = isRight;
            final JSONObject finalJson = obJ;
            final Bitmap finalBitmap = bitmap;

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens, and nothing further is reported, unless the current page is
                    // a WebGMUFragment when the runnable runs.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {

                        WebGMUFragment page = (WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage();
                        String pageId = "";
                        // With a non-empty target, pageId becomes the current page's id. If that
                        // id differs from the target, page is swapped for
                        // PageManager.getPage(target). With no target, pageId stays "" and page
                        // stays the current page.
                        if (page != null && !TextUtils.isEmpty(mTargetPageid))//本身就是多页面情况
                        {
                            pageId = page.getPageId();
                            if (pageId != null && !pageId.equals(mTargetPageid))//目标页面不是当前页面
                            {
                                page = (WebGMUFragment) HybridCore.getInstance().getPageManager().getPage(mTargetPageid);
                            }
                        }

                        // The saved item holds only icon, title and action, not tag or badges.
                        // putOpt skips null values, so no "icon" key is written when no icon was
                        // given.
                        JSONObject obj = new JSONObject();
                        try {
                            obj.putOpt("icon", finalIconBase64);
                            obj.putOpt("title", finalTitle);
                            obj.putOpt("action", finalActiionString);

                            // The item is saved on whichever page was resolved above, which can be
                            // a page other than the current one.
                            if (finalIsRight) {
                                if (page != null)
                                    page.save2GmuConfig("right_item", obj);

                            } else {
                                if (page != null)
                                    page.save2GmuConfig("left_item", obj);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A button is drawn only when the current page is the target. No pageid
                        // gives "" equals "", so the current page draws. pageid "a" on current
                        // page "a" draws. pageid "b" on current page "a" saves to page "b" but
                        // draws nothing now, because "a" differs from "b". A null current page id
                        // also draws nothing.
                        if (pageId != null && pageId.equals(mTargetPageid)) {
                            if (finalIsRight) {
                                if (page != null)
                                    page.addRightButton(finalJson, finalTag, finalTitle, finalBitmap, finalActiionString);
                            } else {
                                if (page != null)
                                    page.addLeftButton(finalJson, finalTag, finalTitle, finalBitmap, finalActiionString);
                            }
                        }


                    }
                }
            });
        } catch (Exception e) {
            // Failures from parsing, the icon fetch or decoding arrive here after success has
            // already been sent above.
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置副标题
     * {
     * "title":"",
     * "subtitle":""
     * }
     *
     * @param param
     */
    public void setSubtitle(JSONObject param) {
        try {
            final String finalTitle;
            final String finalSubTitle;
            // The title must exist and must not be JSON null. isNull also covers a JSONObject.NULL
            // value, which opt returns as non-null.
            if (param == null || !param.has("title")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                }
                return;
            } else {
                Object obj = param.opt("title");
                if (obj == null || param.isNull("title")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                    }
                    return;
                }
            }
            // The subtitle has the same rules as the title; the null-param test is repeated but
            // was already decided above.
            if (param == null || !param.has("subtitle")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[subtitle必须非空]");
                }
                return;
            } else {
                Object obj = param.opt("subtitle");
                if (obj == null || param.isNull("subtitle")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[subtitle必须非空]");
                    }
                    return;
                }
            }

            Object ot = param.opt("title");
            Object oo = param.opt("subtitle");
            // Both values must be actual Strings. A number such as 5 is rejected with 10002, even
            // though optString would have turned it into text.
            if (!(ot instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:title必须为String");
                }
                return;
            }
            if (!(oo instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:subtitle必须为String");
                }
                return;
            }
            finalTitle = param.optString("title");
            finalSubTitle = param.optString("subtitle");

            // Success is sent before the posted header update runs.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    // The values are recorded on the current page whether it is a fragment or an
                    // activity; other page types record nothing.
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("subtitle", finalSubTitle);
                    }
                    // The visible header belongs to the container activity, so the text is shown
                    // only when that activity is a PageBaseActivity.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).getHeader().setTitle(finalTitle);
                        ((PageBaseActivity) activity).getHeader().setSecondTitle(finalSubTitle);
                    }
                }
            });

        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 移除导航栏按钮，默认移除右侧按钮
     *
     * @param param {“position” : “right”}
     */
    public void removeButton(JSONObject param) {
        try {
            // Success is sent first and without conditions; param is optional for this call.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
            boolean isRight = true;
            // The empty branch keeps the right-side default; only a "position" of "left", in any
            // case, switches to the left button.
            if (param == null || !param.has("position") || !"left".equalsIgnoreCase(param.getString("position"))) {
            } else {
                isRight = false;
            }
            final boolean isRightRemove = isRight;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only a WebGMUFragment current page is changed. The saved item is removed
                    // from config before the button is removed from the view.
                    if (HybridCore.getInstance().getPageManager().getCurrentPage() instanceof WebGMUFragment) {
                        if (isRightRemove) {
                            ((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("right_item", null);
                            ((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeRightButton();
                        } else {
                            ((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).save2RemoveGmuConfig("left_item", null);
                            ((WebGMUFragment) HybridCore.getInstance().getPageManager().getCurrentPage()).removeLeftButton();
                        }
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置导航条背景颜色
     * {
     * "color": "#FFFFFF"
     * }
     *
     * @param param
     */
    public void setBackgroundColor(JSONObject param) {
        try {
            if (param == null || !param.has("color")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[color]");
                }
                return;
            }

            // getString is trimmed, so " #FFFFFF " is accepted as "#FFFFFF".
            String colorString = param.getString("color").trim();

            try {
                // Color.parseColor is only used to check the value here, and its result is
                // discarded. A blank string returns early with 10002.
                if (TextUtils.isEmpty(colorString)) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]不能为空或者是空格!");
                    }
                    return;
                } else {
                    Color.parseColor(colorString);
                }
            } catch (Exception e) {
                //颜色无法解析时取配置中的默认导航栏背景色
                int color = GmuManager.getInstance().getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
                // An unparseable colour such as "#FFF" does not fail. It is replaced by the
                // configured navigation-bar background colour, or by Color.RED when getStyleColor
                // returns Integer.MIN_VALUE, and then encoded back to a hex string.
                if (color == Integer.MIN_VALUE) color = Color.RED;
                colorString = ColorUtils.ToHexEncoding(color);
            }

            // This test guards the string produced by the fallback path, since a user value
            // reaching here is non-empty.
            if (colorString == null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[color]参数不能为空");
                return;
            }
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

            final String finalValue = colorString;

            // The runnable parses the string again, giving the header background and the status
            // bar the same colour, and it records the string on the current page.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("backgroundColor", finalValue);
                    }
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).getHeader().setBackgroundColor(Color.parseColor(finalValue));
                        ((PageBaseActivity) activity).setStausBarColor(Color.parseColor(finalValue));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置标题
     * {
     * "title":""
     * }
     *
     * @param param
     */
    public void setTitle(JSONObject param) {
        try {
            final String finalTitle;
            // The title has the same presence, non-null and String-type checks as setSubtitle,
            // with the same codes.
            if (param == null || !param.has("title")) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                }
                return;
            } else {
                Object obj = param.opt("title");
                if (obj == null || param.isNull("title")) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[title必须非空]");
                    }
                    return;
                }
            }

            Object ot = param.opt("title");
            if (!(ot instanceof String)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:title必须为String");
                }
                return;
            }
            finalTitle = param.optString("title");

            // Success is sent before the posted update runs.
            mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("title", finalTitle);
                    }
                    // Setting only a title also clears any subtitle left in the header by
                    // setSubtitle.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        ((PageBaseActivity) activity).getHeader().setTitle(finalTitle);
                        ((PageBaseActivity) activity).getHeader().setSecondTitle("");
                    }
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 设置导航栏搜索框
     *
     * @param param 搜索框配置，交给页面的initCustomSearchHeader处理
     */
    public void setSearchView(final JSONObject param) {

        try {
            // Nothing is checked before posting; every check and the whole result happen on the
            // main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Object object = HybridCore.getInstance().getPageManager().getCurrentPage();
                    // Only a WebGMUFragment current page with a header gets the search box; in any
                    // other case the request ends without a report.
                    if (object instanceof WebGMUFragment) {
                        WebGMUFragment currentPage = (WebGMUFragment) object;
                        if (currentPage.getHeader() != null) {
                            if (param == null) {
                                if (mPluginCallback != null) {
                                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                                }

                            }
                            // The header is given searchHeaderCallBack, so search clicks flow back
                            // to JavaScript through the field below. This method itself sends no
                            // success, and the param is recorded in the page config under
                            // "search".
                            currentPage.initCustomSearchHeader(param, searchHeaderCallBack);
                            currentPage.save2GmuConfig("search", param);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // This catch covers only the post call. Exceptions thrown later inside run() happen on
            // the main thread and are not caught here.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
        }
    }

    /**
     * 设置导航栏样式
     * <p/>
     * {
     * "show" : true, //设置导航栏是否显示
     * "alpha": 0~1  //范围[0,1] 设置背景透明度
     * "statusBarHidden": false,
     * “statusBarStyle”："black"
     * }
     *
     * @param param
     */
    public void setNavigationBarStyle(final JSONObject param) {

        // Every parameter is checked on the calling thread before anything is posted, and "show"
        // is the only required key.
        if (param == null || !param.has("show")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[show]");
            }
            return;
        } else {
            // When "alpha" is present, its string form must not be blank. optString turns 0.5 into
            // "0.5", so numbers pass, while "" or "  " fail with 10002.
            if (param.has("alpha")
                    && (TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim()))) {//如果有alpha参数，那么不能是空串
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]");
                }
                return;
            }

            // getBoolean is used only to test the value. true, false or their string forms pass,
            // while something like 1 throws and is reported as 10002. JSON null is skipped and
            // left unset.
            if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {//如果有statusBarHidden，必须是布尔值
                try {
                    param.getBoolean("statusBarHidden");
                } catch (JSONException e) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[statusBarHidden]");
                    }
                    return;
                }

            }
            // The comparison is case-sensitive, so only "black" or "white" is accepted; "Black" is
            // rejected.
            if (param.has("statusBarStyle") && !param.isNull("statusBarStyle")) {//如果有statusBarStyle参数，那么不能是空或其他字符串
                String finalStatusBarStyle = param.optString("statusBarStyle", "");
                if (TextUtils.isEmpty(finalStatusBarStyle) || (!finalStatusBarStyle.equals("black") && !finalStatusBarStyle.equals("white"))) {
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
                    // The header comes from the container activity. Without one the runnable
                    // returns early, and neither success nor failure is sent.
                    NavBarLayout header = null;
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        header = ((PageBaseActivity) activity).getHeader();
                    }
                    if (header == null) return;

                    // optBoolean turns a "show" value that cannot be read as a boolean into false,
                    // which hides the header.
                    boolean show = param.optBoolean("show");
                    if (show) {
                        // The fill view in the base layout follows the header's visibility, so
                        // hiding the bar also hides that space.
                        header.setVisibility(View.VISIBLE);
                        ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.VISIBLE);
                    } else {
                        header.setVisibility(View.GONE);
                        ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setVisibility(View.GONE);
                    }
                    if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                        ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                    } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                        ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("show", show);
                    }


                    // The alpha is clamped to [0,1]. A non-numeric value gives NaN and becomes 0,
                    // 2 becomes 1, and -0.3 becomes 0. For 0.5 the background drawable gets
                    // (int)(0.5*255) = 127, and "127" is saved.
                    if (param.has("alpha")) {
                        if (activity instanceof PageBaseActivity) {
                            header = ((PageBaseActivity) activity).getHeader();
                        }
                        if (header == null) return;

                        double alpha = param.optDouble("alpha");
                        Double alphad = new Double(alpha);
                        if (alphad.isNaN()) {
                            alpha = 0.0f;
                        }
                        if (alpha > 1) {
                            alpha = 1.0f;
                        }

                        // The clamp runs after the NaN test, because NaN would fail both
                        // comparisons and pass through unchanged.
                        if (alpha < 0) {
                            alpha = 0.0f;
                        }
                        // 设置背景半透明
                        if (header.getVisibility() == View.VISIBLE) {
                            Drawable drawable = header.getBackground();
                            drawable.setAlpha((int) (alpha * 0xFF));

                            ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);
                            // The status bar content fades with the header only when the base
                            // layout's status bar colour is not Color.BLACK.
                            if (((PageBaseActivity) activity).getBaseLayout().getStausBarColor() != Color.BLACK) {
                                ((PageBaseActivity) activity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                            }
                            // The alpha is saved only when the header is visible. A request that
                            // also sets show to false therefore leaves the stored alpha unchanged.
                            if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                                ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", (int) (alpha * 0xFF) + "");
                            } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                                ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", (int) (alpha * 0xFF) + "");
                            }
                        }
                    }
                    // The current page is read once here, and the status bar steps below all act
                    // on that same object.
                    Object currentPage = pageManager.getCurrentPage();

                    if (param.has("statusBarHidden") && !param.isNull("statusBarHidden")) {//如果有statusBarHidden
                        // The value passed on is the statusBarHidden flag, so true hides the bar.
                        // For a fragment page it is applied through the fragment's activity, and
                        // only when that activity is a PageBaseActivity.
                        boolean showStatusBar = param.optBoolean("statusBarHidden", false);
                        if (currentPage instanceof PageBaseFragment) {
                            if (((PageBaseFragment) currentPage).getActivity() instanceof PageBaseActivity) {
                                ((PageBaseActivity) ((PageBaseFragment) currentPage).getActivity()).setStatusBarHidden(showStatusBar);
                                ((PageBaseFragment) currentPage).save2GmuConfig("statusBarHidden", showStatusBar);
                            }
                        } else if (currentPage instanceof PageBaseActivity) {
                            ((PageBaseActivity) currentPage).setStatusBarHidden(showStatusBar);
                            ((PageBaseActivity) currentPage).save2GmuConfig("statusBarHidden", showStatusBar);
                        }
                    }

                    // Any value other than "black" or "white" changes nothing here; black text is
                    // 0xFF000000 and white is 0xFFFFFFFF, both opaque.
                    if (param.has("statusBarStyle")) {
                        String statusBarStyle = param.optString("statusBarStyle", "");
                        if (currentPage instanceof PageBaseFragment) {
                            if (statusBarStyle.equals("black")) {
                                ((PageBaseFragment) currentPage).setStausBarTextColor(0xFF000000);
                                ((PageBaseFragment) currentPage).save2GmuConfig("statusBarStyle", "black");
                            } else if (statusBarStyle.equals("white")) {
                                ((PageBaseFragment) currentPage).setStausBarTextColor(0xFFFFFFFF);
                                ((PageBaseFragment) currentPage).save2GmuConfig("statusBarStyle", "white");
                            }
                        } else if (currentPage instanceof PageBaseActivity) {
                            if (statusBarStyle.equals("black")) {
                                ((PageBaseActivity) currentPage).setStausBarTextColor(0xFF000000);
                                ((PageBaseActivity) currentPage).save2GmuConfig("statusBarStyle", "black");
                            } else if (statusBarStyle.equals("white")) {
                                ((PageBaseActivity) currentPage).setStausBarTextColor(0xFFFFFFFF);
                                ((PageBaseActivity) currentPage).save2GmuConfig("statusBarStyle", "white");
                            }
                        }
                    }
                    // Success comes only after every step above has run, so the early returns on a
                    // missing header never report.
                    if (mPluginCallback != null)
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }

    }

    /**
     * 设置导航条透明度
     * {
     * "alpha": 0~1
     * }
     */
    public void setAlpha(final JSONObject param) {
        // Validation happens on the calling thread, and only presence and a non-blank string form
        // are checked here.
        if (param == null || !param.has("alpha")) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[alpha]参数解析失败");
            }
            return;
        } else {
            // The second test covers whitespace such as "  ", because the first only catches "".
            if (TextUtils.isEmpty(param.optString("alpha")) || TextUtils.isEmpty(param.optString("alpha").trim())) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[alpha]");
                }
                return;
            }
        }

        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    PageManager pageManager = HybridCore.getInstance().getPageManager();
                    NavBarLayout header = null;
                    // The runnable ends silently, with no report, when the container is not a
                    // PageBaseActivity or has no header.
                    FragmentActivity activity = pageManager.getContainerActivity(pageManager.getCurrentPage());
                    if (activity instanceof PageBaseActivity) {
                        header = ((PageBaseActivity) activity).getHeader();
                        if (header == null) return;
                    } else {
                        return;
                    }


                    // The clamping works as in setNavigationBarStyle: NaN gives 0, 2 gives 1, and
                    // 1 gives drawable alpha 255, saved as "255".
                    double alpha = param.optDouble("alpha");
                    Double alphad = new Double(alpha);
                    if (alphad.isNaN()) {
                        alpha = 0.0f;
                    }
                    if (alpha > 1) {
                        alpha = 1.0f;
                    }

                    if (alpha < 0) {
                        alpha = 0.0f;
                    }
                    // 设置背景半透明
                    if (header.getVisibility() == View.VISIBLE) {
                        Drawable drawable = header.getBackground();
                        drawable.setAlpha((int) (alpha * 0xFF));

                        ((PageBaseActivity) activity).getBaseLayout().getfillEmptyPostionView().setAlpha((float) alpha);
                        if (((PageBaseActivity) activity).getBaseLayout().getStausBarColor() != Color.BLACK) {
                            ((PageBaseActivity) activity).getBaseLayout().getStatusbarContent().setAlpha((float) alpha);
                        }
                        if (pageManager.getCurrentPage() instanceof PageBaseFragment) {
                            ((PageBaseFragment) pageManager.getCurrentPage()).save2GmuConfig("alpha", (int) (alpha * 0xFF) + "");
                        } else if (pageManager.getCurrentPage() instanceof PageBaseActivity) {
                            ((PageBaseActivity) pageManager.getCurrentPage()).save2GmuConfig("alpha", (int) (alpha * 0xFF) + "");
                        }
                    }
                    if (mPluginCallback != null)
                        mPluginCallback.sendSuccessInfoJavascript((JSONObject) null);
                }
            });
        } catch (Exception e) {
            mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
        }
    }

    /**
     * 控件自带的搜索点击回调
     */
    private ISearchHeaderCallBack searchHeaderCallBack = new ISearchHeaderCallBack() {
        // Each click sends {"result": text, "status": "click"} to JavaScript through the same
        // callback, with the extra true flag. A JSONException is only logged. The method always
        // returns null.
        @Override
        public String searchOnClick(String text) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("result", text);
                obj.put("status", "click");
                mPluginCallback.sendSuccessInfoJavascript(obj, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }
    };


}
