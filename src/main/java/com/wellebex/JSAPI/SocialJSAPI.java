/*
 * Carries social calls from page JavaScript: sharing, mini-program launch, third-party login and
 * install checks. share checks the params and hands the request to the ShareManager singleton,
 * either as a chooser dialog or as a direct channel. It falls back to the "system" channel when
 * none of the listed gmu sandbox files exist, and later share outcomes come back through
 * shareCallBack. login loads a login class by name through ClassManager and drives it by
 * reflection, forwarding activity results to it. All replies use the static IPluginCallback from
 * setPluginCallback, which every instance shares.
 */
package com.wellebex.JSAPI;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.JOSNUtil;
import com.wellebex.gmubase.widget.PageBaseActivity;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.manager.LaunchExternalMiniAppManager;
import com.wellebex.share.manager.ShareManager;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.ILaunchCallback;
import com.wellebex.share.widget.IShareCallBack;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享、登录相关的JS API
 */

public class SocialJSAPI {
    private static IPluginCallback mPluginCallback;

    /**
     * Reports a share's final outcome. Status 1 means success and 2 means failure, and both are
     * sent as success replies, so page code must read the status field. It is registered with
     * ShareManager only on the branches that find a gmu file.
     */
    private IShareCallBack shareCallBack = new IShareCallBack() {
        @Override
        public void shareSuccess() {
            try {
                JSONObject retData = new JSONObject();
                retData.put("status", 1);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(retData);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void shareFailed() {
            try {
                JSONObject retData = new JSONObject();
                retData.put("status", 2);
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(retData);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public static void setPluginCallback(IPluginCallback callback) {
        mPluginCallback = callback;
    }

    public void share(JSONObject params) {
        try {
            String title = params.optString("title");
            String shareMsg = params.optString("content");

            String url = params.optString("url");
            String ImageUrl = params.optString("image");
            String type = params.optString("type");

            String temp = params.optString("channel");//渠道参数

            // Trimmed so a padded value such as " qq " still matches the allowed channel names
            // below.
            String channel = temp!=null?temp.trim():temp;

            // A non-http file path is taken as relative to the download folder on external
            // storage. A leading slash is dropped, so "/a/b.pdf" and "a/b.pdf" both end up as
            // <external>/download/a/b.pdf.
            if ("file".equals(type) && !url.startsWith("http")) {//文件,判断下，如果是文件，且url的路径不为http模式，设为在标准目录下
                if (url.startsWith("/")) {
                    url = url.substring(1);
                }
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "download");
                // Canonical paths resolve ".." segments, so a url like "../x" that lands outside
                // the download folder is refused with 10002.
                if (!isInsideDir(downloadDir, new File(downloadDir, url))) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[url]");
                    }
                    return;
                }
                url = Environment.getExternalStorageDirectory()
                        .toString() + "/download/" + url;
            }

            // Only text shares require content; other types go on with empty content.
            if ("text".equals(type) && TextUtils.isEmpty(shareMsg)) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[content]");
                }
                return;
            }

            // The presence of the key picks the mode, not its value. An empty or blank channel
            // takes the direct branch and fails the name check there.
            if (!params.has("channel")) {  //渠道参数不传，显示分享列表

                // Any one of these six gmu files is enough to show ShareManager's dialog. With
                // none of them, the system share is used and no status callback is registered.
                if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwecom.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu")) ||
                        GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu")) ||
                        GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))
                        ) {
                    ShareManager.getInstance().setShareParams(HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, shareMsg, ImageUrl, type);
                    ShareManager.getInstance().showShareDialog();
                    ShareManager.getInstance().setiShareCallBack(shareCallBack);

                } else {//没有任何分享组件时使用系统分享
                    ShareManager.getInstance().share("system", HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, shareMsg, ImageUrl, type);
                }

            } else {

                // Only these seven exact, case-sensitive names are accepted. This differs from
                // login, which compares its type ignoring case.
                if (TextUtils.isEmpty(channel) || !(channel.equals("wecom") || channel.equals("dingtalk") || channel.equals("weixin_timeline") || channel.equals("weibo") || channel.equals("qq") || channel.equals("weixin") || channel.equals("system"))) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[channel]");
                    }
                    return;
                }

                if (GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwecom.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialqq.gmu")) ||
                        GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialwechat.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialweibo.gmu")) ||
                        GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialdingtalk.gmu")) || GmuUtils.checkFile(GmuUtils.getSandBoxFile("gmu/socialsystem.gmu"))
                        ) {
                    ShareManager.getInstance().share(channel, HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, shareMsg, ImageUrl, type);
                    ShareManager.getInstance().setiShareCallBack(shareCallBack);
                } else {//没有任何分享组件时使用系统分享

                    ShareManager.getInstance().share("system", HybridCore.getInstance().getPageManager().getCurrentActivity(), title, url, shareMsg, ImageUrl, type);
                }
            }

            // Status 0 is sent as soon as the request has been handed off, so it can reach the
            // page before a later status 1 or 2 from shareCallBack.
            JSONObject retData = new JSONObject();
            retData.put("status", 0);

            if (mPluginCallback != null) {
                mPluginCallback.sendSuccessInfoJavascript(retData, true);
            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }

    }

    /**
     * Compares canonical paths. The added separator stops a sibling from passing, so with base
     * "/a/download" the path "/a/downloadX" is outside. It throws IOException when a path cannot
     * be resolved.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base + File.separator);
    }

    public void launchMiniProgram(JSONObject params) {
        // A missing id and an explicit JSON null are both reported as missing (10001).
        if (!params.has("id") || params.opt("id") == JSONObject.NULL) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:id参数为空");
                return;
            }
        }

        // Ids that are numbers or any other non-string value are answered with 10002.
        if (!(params.opt("id") instanceof String)) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                return;
            }
        }

        String id = JOSNUtil.optString(params, "id", "");
        // An id made only of whitespace is treated like a malformed one.
        if (id.trim().isEmpty()) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:");
                return;
            }
        }
        String path = JOSNUtil.optString(params, "path", "").trim();

        String typeTemp = JOSNUtil.optString(params, "type", "release");
        // type is limited to "release", "test" or "preview"; any other value, such as "debug",
        // becomes "release".
        String type = "release".equals(typeTemp) || "test".equals(typeTemp) || "preview".equals(typeTemp) ? typeTemp : "release";

        String platformTemp = JOSNUtil.optString(params, "platform", "");
        // An absent or empty platform defaults to "wechat".
        String platform = platformTemp.isEmpty() ? "wechat" : platformTemp;


        // The result arrives asynchronously. launchSuccess passes the manager's JSONObject
        // straight to the page, and launchFailed reports 10004.
        new LaunchExternalMiniAppManager.Builder(id).setPath(path).setType(type).setPlatform(platform).build().launchMiniProgram(new ILaunchCallback() {
            @Override
            public void launchSuccess(JSONObject object) {
                if (mPluginCallback != null) {
                    mPluginCallback.sendSuccessInfoJavascript(object);
                }
            }

            @Override
            public void launchFailed() {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:");
                }
            }
        });
    }

    public void login(JSONObject params) {
        try {
            // Null params and params without the "type" key both get 10001 from the else branch.
            if (null != params && params.has("type")) {
                String type = params.optString("type");

                if (TextUtils.isEmpty(type.trim())) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
                    }
                    return;
                }
                // Matching ignores case, so "QQ" and "qq" take the same branch.
                if ("qq".equalsIgnoreCase(type)) {
                    final FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    // The login class is looked up by name at run time; when ClassManager returns
                    // null, the call is reported as unsupported with 10000.
                    final Class clazz = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
                    if (clazz == null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:social.login");
                        return;
                    }

                    // The class must offer an Activity constructor and the methods looked up
                    // below. If one is absent, NoSuchMethodException reaches the outer catch and
                    // becomes 10004.
                    Constructor constructor = clazz.getConstructor(Activity.class);
                    final Object qqLogin = constructor.newInstance(activity);
                    //检查QQ客户端是否安装
                    Method method = clazz.getMethod("isQQInstalled", Activity.class);
                    Boolean isQQInstalled = (Boolean) method.invoke(qqLogin, activity);
                    if (isQQInstalled) {
                        // Activity results reach the login object only when the current activity
                        // is a PageBaseActivity; the listener is set before login starts, so no
                        // result is missed.
                        if (activity instanceof PageBaseActivity) {
                            ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {

                                    try {
                                        // These failures happen later, on an activity result, so
                                        // they are only printed and no reply is sent to the page.
                                        Method method = clazz.getMethod("handleOnActivityResult", int.class, int.class, Intent.class);
                                        method.invoke(qqLogin, requestCode, resultCode, data);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                        }

                        // The login object receives the plugin callback itself and replies to the
                        // page directly.
                        method = clazz.getMethod("login", Activity.class, IPluginCallback.class);
                        method.invoke(qqLogin, activity, mPluginCallback);
                    } else {
                        // When the client app is not installed, only a toast is shown and the page
                        // gets no reply.
                        MessageUtils.showToast(activity, "请确认您手机上已安装QQ");
                    }

                } else if ("weibo".equalsIgnoreCase(type)) {
                    final FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    final Class clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
                    if (clazz == null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:social.login");
                        return;
                    }
                    Method method;
                    Constructor constructor = clazz.getConstructor(Activity.class);
                    final Object weiboLogin = constructor.newInstance(activity);
                    method = clazz.getMethod("isWeiboInstalled", Activity.class);
                    Boolean isWeiboInstalled = (Boolean) method.invoke(weiboLogin, activity);
                    if (isWeiboInstalled) {
                        if (activity instanceof PageBaseActivity) {
                            ((PageBaseActivity) activity).setIActivityEvent(new PageBaseActivity.IActivityEvent() {
                                @Override
                                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                    try {
                                        Method method = clazz.getMethod("handleOnActivityResult", int.class, int.class, Intent.class);
                                        method.invoke(weiboLogin, requestCode, resultCode, data);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    } catch (IllegalAccessException e) {
                                        e.printStackTrace();
                                    } catch (InvocationTargetException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        // This login variant takes only the callback, not the activity.
                        method = clazz.getMethod("login", IPluginCallback.class);
                        method.invoke(weiboLogin, mPluginCallback);
                    } else {
                        MessageUtils.showToast(activity, "请确认您手机上已安装微博");
                    }
                } else if ("weixin".equalsIgnoreCase(type)) {
                    final FragmentActivity activity = HybridCore.getInstance().getPageManager().getCurrentActivity();
                    Method method;
                    final Class clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
                    if (clazz == null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10000", "不支持或未集成的API:social.login");
                        return;
                    }
                    Constructor constructor = clazz.getConstructor(Activity.class);
                    Object weChatLogin = constructor.newInstance(activity);

                    // Unlike the other two branches, this install check takes no arguments and no
                    // activity-result forwarding is set up.
                    method = clazz.getMethod("isWXAppInstalled");
                    Boolean isWxAppInstalled = (Boolean) method.invoke(weChatLogin);
                    if (isWxAppInstalled) {
                        method = clazz.getMethod("login", Activity.class, IPluginCallback.class);
                        method.invoke(weChatLogin, activity, mPluginCallback);

                    } else {
                        MessageUtils.showToast(activity, "请确认您手机上已安装微信");
                    }

                } else {
                    // Any type other than the three handled ones gets 10002.
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]");
                    }

                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                }

            }
        } catch (Exception e) {
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }

    }

    /**
     * Sends the same status 1 or 2 replies as shareCallBack for any interface method named
     * shareSuccess or shareFailed when used with java.lang.reflect.Proxy. Every call returns null,
     * so it suits only methods returning void or an object type.
     */
    private class ShareCallbackProxy implements InvocationHandler {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if ("shareSuccess".equals(method.getName())) {
                //success
                try {
                    JSONObject retData = new JSONObject();
                    retData.put("status", 1);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(retData);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if ("shareFailed".equals(method.getName())) {
                try {
                    JSONObject retData = new JSONObject();
                    retData.put("status", 2);
                    if (mPluginCallback != null) {
                        mPluginCallback.sendSuccessInfoJavascript(retData);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Replies with a boolean status for "qq", "weibo" or "weixin", compared ignoring case. Any
     * other non-blank type gets no reply at all.
     */
    public void isAppInstalled(JSONObject params) {
        try {
            if (null != params && params.has("type")) {
                String type = params.optString("type");

                if (TextUtils.isEmpty(type.trim())) {
                    if (mPluginCallback != null) {
                        mPluginCallback.sendFailInfoJavascript(null, "10002", "参数格式不正确:[type]不能为空");
                    }
                    return;
                }

                if ("qq".equalsIgnoreCase(type)) {
                    // Each check is sent as a success reply with status true or false, so a
                    // missing app is not treated as an error.
                    boolean isQQInstalled = CheckClientUtil.isQQInstall(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    if (mPluginCallback != null) {
                        JSONObject object = new JSONObject();
                        object.put("status", isQQInstalled);
                        mPluginCallback.sendSuccessInfoJavascript(object);
                    }
                } else if ("weibo".equalsIgnoreCase(type)) {
                    boolean isWeiboInstalled = CheckClientUtil.isWeiboInstall(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    if (mPluginCallback != null) {
                        JSONObject object = new JSONObject();

                        object.put("status", isWeiboInstalled);
                        mPluginCallback.sendSuccessInfoJavascript(object);
                    }
                } else if ("weixin".equalsIgnoreCase(type)) {
                    boolean isWxAppInstalled = CheckClientUtil.isWxInstall(HybridCore.getInstance().getPageManager().getCurrentActivity());
                    if (mPluginCallback != null) {
                        JSONObject object = new JSONObject();

                        object.put("status", isWxAppInstalled);
                        mPluginCallback.sendSuccessInfoJavascript(object);
                    }

                }
            } else {
                if (mPluginCallback != null) {
                    mPluginCallback.sendFailInfoJavascript(null, "10001", "缺少必要的参数:[type]");
                }

            }
        } catch (Exception e) {
            // Exceptions, such as a JSONException from put, are reported as 10004 with their
            // message.
            if (mPluginCallback != null) {
                mPluginCallback.sendFailInfoJavascript(null, "10004", "API内部错误:" + e.getMessage());
            }
            e.printStackTrace();
        }

    }

}
