/*
 * Builds and runs a share menu for a hybrid app from per-channel configs read through GmuManager.
 * setShareParams stores the content to share in a lazily created singleton. It then instantiates
 * an IShareWidget by reflection for each enabled channel and hands each one its config.
 * showShareDialog turns that list into an ActionSheetDialog; tapping an item loads the image off
 * the main thread and then calls startShare with the item's position. The share overloads skip the
 * dialog and go straight to one channel named by a via string. All paths share mList and
 * mAppIdConfigs, so setShareParams or share must run first to build them.
 */
package com.wellebex.share.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.gmubase.manager.GmuConfig;
import com.wellebex.gmubase.manager.GmuManager;
import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.gmubase.utils.DialogUtils;
import com.wellebex.gmubase.utils.GmuUtils;
import com.wellebex.gmubase.utils.ImageTool;
import com.wellebex.plugin.ClassManager;
import com.wellebex.share.ShareFileUtils;
import com.wellebex.share.SystemShare;
import com.wellebex.share.consts.WidgetNameConstants;
import com.wellebex.share.dialog.ActionSheetDialog;
import com.wellebex.share.utils.CheckClientUtil;
import com.wellebex.share.utils.MessageUtils;
import com.wellebex.share.widget.CopyShareWidget;
import com.wellebex.share.widget.IShareCallBack;
import com.wellebex.share.widget.IShareWidget;
import com.wellebex.share.widget.MoreShareWidget;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one mutable share session at a time. Every setShareParams call replaces the content, the
 * widget list and the config map, so two callers cannot prepare separate shares at once.
 */
public class ShareManager {

    //分享类型
    public static final String SHARE_TYPE_TEXT = "text";                /** 纯文字分享 */
    /**
     * Type strings are compared with equals. Only "webpage" lets a missing title, content and url
     * be filled from config input params, and only "file" takes the local-file route of system
     * share.
     */
    public static final String SHARE_TYPE_IMAGE = "image";              /** 纯图片分享 */
    public static final String SHARE_TYPE_FILE = "file";                /** 文件分享 */
    public static final String SHARE_TYPE_WEBPAGE = "webpage";          /** 网页分享 */

    //分享渠道
    public static final String SHARE_VIA_TYPE_DINGDING = "dingtalk";    /** 分享给钉钉 */
    /**
     * Via values are matched with equals in the share overloads, each selecting one config label
     * such as "微信" or "朋友圈"; any other value ends in the wrong-channel toast and a failed
     * callback.
     */
    public static final String SHARE_VIA_TYPE_FRIENDS = "weixin_timeline";/** 分享给朋友圈 */
    public static final String SHARE_VIA_TYPE_QQ = "qq";                /** 分享给QQ */
    public static final String SHARE_VIA_TYPE_SYSTEM = "system";        /** 分享到系统分享页面 */
    public static final String SHARE_VIA_TYPE_WECOM = "wecom";          /** 分享给企业微信 */
    public static final String SHARE_VIA_TYPE_WEIBO = "weibo";          /** 分享给微博 */
    public static final String SHARE_VIA_TYPE_WEIXIN = "weixin";        /** 分享给微信 */

    private static final String TAG = ShareManager.class.getSimpleName();

    /**
     * Widgets in menu order, rebuilt from scratch by each initShareDialog. Positions in this list
     * are the indexes handed to startShare, so changing the list after the dialog is shown changes
     * which widget a tap reaches.
     */
    private ArrayList<IShareWidget> mList;
    
    private static ShareManager mInstance = null;
    private Context mContext;
    private String mTitle;
    private String mUrl;
    private String mDesc;
    private Bitmap mBitmap;
    /**
     * Channel config by display label ("企微", "QQ", "微信", "朋友圈", "微博", "钉钉", "复制", "更多"). For most
     * channels the entry is stored as soon as the config exists, before the app-key check, so
     * share() can reach a channel even when no menu widget was added for it.
     */
    private HashMap<String,GmuConfig> mAppIdConfigs;
    /**
     * Passed to whichever widget or activity performs the share. Each failure path in share()
     * calls shareFailed and then clears this field, so a later share needs the callback set again.
     */
    private IShareCallBack iShareCallBack;
    /**
     * Webpage is the default; setShareParams resets it on every call, so a type never carries over
     * from an earlier session.
     */
    private String mType = SHARE_TYPE_WEBPAGE;
    /**
     * Only the String overload of setShareParams writes this; the click handler loads it into
     * mBitmap when no bitmap was given. The Bitmap overloads leave any earlier value in place.
     */
    private String imageUrl;
    private ActionSheetDialog mShareSheetDialog;
    /**
     * Used only by the file branch of system share in share().
     */
    private SystemShare mSystemShare;
    
    /**
     * 获取分享对象列表
     * @return 分享对象列表
     */
    public ArrayList<IShareWidget> getList()
    {
        // Returns the live list, not a copy, so the caller's changes appear in the next dialog;
        // null until setShareParams or share has built it.
        return mList;
    }
    
    /**
     * 获取 ShareManager 单例模式对象
     * @return 返回 ShareManager 的实例
     */
    public synchronized static ShareManager getInstance() 
    {
        // Lazy creation under the class lock; the static field is never reset here, so every
        // caller gets the same instance and its share state.
        if(mInstance == null) 
        {
            mInstance = new ShareManager();
        }

        return mInstance;
    }

    /**
     * 设置分享网页链接的基础信息
     * @param context    上下文
     * @param title      标题
     * @param url        原文链接
     * @param desc       内容
     * @param imageUrl   图片url
     * @param shareType  分享类型
     */
    public void setShareParams(Context context, String title, String url, String desc,
                               String imageUrl, String shareType) {
        // Stored before delegating because the delegate never touches imageUrl; the bitmap goes in
        // as null so the click handler will load this source later.
        this.imageUrl = imageUrl;
        this.setShareParams(context, title, url, desc, (Bitmap)null, shareType);
    }
    
    /**
     * 设置分享网页链接的基础信息
     * @param context 上下文
     * @param title   标题
     * @param url     原文链接
     * @param desc    内容
     * @param bitmap  图标
     */
    public void setShareParams(Context context, String title, String url, String desc,
    Bitmap bitmap) {
        // Defaults the type to webpage; imageUrl keeps whatever an earlier String-overload call
        // stored.
        this.setShareParams(context, title, url, desc, bitmap, SHARE_TYPE_WEBPAGE);
    }

    /**
     * 设置分享网页链接的基础信息
     * @param context     上下文
     * @param title       标题
     * @param url         原文链接
     * @param desc        内容
     * @param bitmap      图标
     * @param shareType   分享类型
     */
    public void setShareParams(Context context, String title, String url, String desc,
    Bitmap bitmap, String shareType) {
        // The context must be stored before the two init calls, since initShareDialog passes
        // mContext to the install checks and initShareWidget passes it to each widget's init.
        mContext = context;
        mTitle = title;
        mUrl = url;
        mDesc = desc;
        mBitmap = bitmap;     
        // A null or empty type falls back to webpage, so mType is never empty when this method
        // returns.
        if(!TextUtils.isEmpty(shareType)){
            mType = shareType;
        } else {
            mType = SHARE_TYPE_WEBPAGE;
        }
        // Order matters: initShareDialog builds mList and mAppIdConfigs, then initShareWidget
        // walks that list and looks each widget up in the map.
        initShareDialog();
        initShareWidget();
    }

    /**
     * Rebuilds the widget list and config map. Widget classes come from the sharegmu package by
     * reflection; a missing class or constructor is only printed, so that channel drops out of the
     * menu. The order of the blocks below is the menu order: WeCom, QQ, WeChat chat, Moments,
     * Weibo, DingTalk, then copy and more.
     */
    private void initShareDialog(){
        mList = new ArrayList<IShareWidget>();
        mAppIdConfigs = new HashMap<String,GmuConfig>();

        // Each lookup may return null when that channel is not configured; a null config skips the
        // whole block for it, and the flat "share" block at the end runs only when all five app
        // channels are null.
        GmuConfig configQQ = GmuManager.getInstance().parseGmuConfig("gmu://socialqq");
        GmuConfig configWeixin = GmuManager.getInstance().parseGmuConfig("gmu://socialwechat");
        GmuConfig configWeibo = GmuManager.getInstance().parseGmuConfig("gmu://socialweibo");
        GmuConfig configDingding = GmuManager.getInstance().parseGmuConfig("gmu://socialdingtalk");
        GmuConfig configMore = GmuManager.getInstance().parseGmuConfig("gmu://socialsystem");
        GmuConfig configWeCom = GmuManager.getInstance().parseGmuConfig("gmu://socialwecom");

        if (configWeCom != null) {
            final JSONObject wecom_config = configWeCom.getConfig();
            configWeCom.getInputParams();

            mAppIdConfigs.put("企微", configWeCom);
            // WeCom needs schema, corpId and agentId all present and non-empty; with any one
            // missing the config is still stored under "企微" but no widget is added.
            if (wecom_config != null && wecom_config.has("schema") && wecom_config.optString("schema").length() > 0 &&
                    wecom_config.has("corpId")  && wecom_config.optString("corpId").length() > 0 &&
                    wecom_config.has("agentId")  && wecom_config.optString("agentId").length() > 0) {
                // With judgeAppIsInstalled true the widget is added only when the client is
                // installed; with the key absent or false it is added regardless. Both branches
                // build it the same way, and every channel block below follows this pattern.
                if (wecom_config.has("judgeAppIsInstalled") && wecom_config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isWecomInstall(mContext)) {
                        // The class is resolved by name through ClassManager and built with its
                        // one-String constructor taking the display label. That label is also the
                        // map key above, which initShareWidget and startShare look up by widget
                        // name.
                        Class<?> WeComShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                        try {
                            Constructor<?> WeComShareWidgetCon = WeComShareWidget.getConstructor(String.class);
                            IShareWidget listItem = (IShareWidget) WeComShareWidgetCon.newInstance("企微");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Class<?> WeComShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                    try {
                        Constructor<?> WeComShareWidgetCon = WeComShareWidget.getConstructor(String.class);
                        IShareWidget listItem = (IShareWidget) WeComShareWidgetCon.newInstance("企微");
                        mList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (configQQ != null) {
            final JSONObject qq_config = configQQ.getConfig();
            configQQ.getInputParams();

            mAppIdConfigs.put("QQ", configQQ);

            // QQ is offered only with a non-empty qq_appId; the install rule is the same as for
            // WeCom.
            if (qq_config != null && qq_config.has("qq_appId")  && qq_config.optString("qq_appId").length() > 0) {
                if (qq_config.has("judgeAppIsInstalled") && qq_config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isQQInstall(mContext)) {
                        Class<?> QQShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                        try {
                            Constructor<?> QQShareWidgetCon = QQShareWidget.getConstructor(String.class);
                            IShareWidget listItem = (IShareWidget) QQShareWidgetCon.newInstance("QQ");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Class<?> QQShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        Constructor<?> QQShareWidgetCon = QQShareWidget.getConstructor(String.class);
                        IShareWidget listItem =  (IShareWidget) QQShareWidgetCon.newInstance("QQ");
                        mList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (configWeixin != null) {
            final JSONObject weixin_config = configWeixin.getConfig();
            mAppIdConfigs.put("微信", configWeixin);
            // The WeChat app key gates both the chat and the Moments entry. "微信" is stored even
            // when the key is missing, while "朋友圈" is stored only once Moments is enabled below.
            if (weixin_config.has("wechat_appKey")  && weixin_config.optString("wechat_appKey").length() > 0) {
                // Chat sharing is on unless shareWeixinSession reads as "false". optString turns a
                // JSON boolean false into "false" as well, so either form hides the entry.
                if (!weixin_config.has("shareWeixinSession") || !(weixin_config.optString("shareWeixinSession").equals("false"))) {
                    if (weixin_config.has("judgeAppIsInstalled") && weixin_config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall(mContext)) {
                            Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                            try {
                                Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("微信");
                                mList.add(listItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                        try {
                            Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                            IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("微信");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Moments uses the same rule with shareWeixinFriend, builds
                // FriendsCircleShareWidget with the label "朋友圈" and checks the WeChat client.
                if (!weixin_config.has("shareWeixinFriend") || !(weixin_config.optString("shareWeixinFriend").equals("false"))) {
                    mAppIdConfigs.put("朋友圈", configWeixin);
                    if (weixin_config.has("judgeAppIsInstalled") && weixin_config.optBoolean("judgeAppIsInstalled")) {
                        if (CheckClientUtil.isWxInstall(mContext)) {
                            Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                            try {
                                Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("朋友圈");
                                mList.add(listItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    else {
                        Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                        try {
                            Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                            IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("朋友圈");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (configWeibo != null) {
            final JSONObject weibo_config = configWeibo.getConfig();
            mAppIdConfigs.put("微博", configWeibo);
            // Weibo is offered only with a non-empty weibo_appKey.
            if (weibo_config.has("weibo_appKey")  && weibo_config.optString("weibo_appKey").length() > 0) {
                if (weibo_config.has("judgeAppIsInstalled") && weibo_config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isWeiboInstall(mContext)) {
                        Class<?> SinaWeiboShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                        try {
                            Constructor<?> SinaWeiboShareWidgetCon = SinaWeiboShareWidget.getConstructor(String.class);
                            IShareWidget listItem =  (IShareWidget) SinaWeiboShareWidgetCon.newInstance("微博");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Class<?> SinaWeiboShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        Constructor<?> SinaWeiboShareWidgetCon = SinaWeiboShareWidget.getConstructor(String.class);
                        IShareWidget listItem =  (IShareWidget) SinaWeiboShareWidgetCon.newInstance("微博");
                        mList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (configDingding != null) {
            final JSONObject dingding_config = configDingding.getConfig();
            mAppIdConfigs.put("钉钉", configDingding);
            // DingTalk is offered only with a non-empty dingtalk_appKey.
            if (dingding_config.has("dingtalk_appKey")  && dingding_config.optString("dingtalk_appKey").length() > 0) {
                if (dingding_config.has("judgeAppIsInstalled") && dingding_config.optBoolean("judgeAppIsInstalled")) {
                    if (CheckClientUtil.isDingdingInstall(mContext)) {
                        Class<?> DingDingShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                        try {
                            Constructor<?> DingDingShareWidgetCon = DingDingShareWidget.getConstructor(String.class);
                            IShareWidget listItem =  (IShareWidget) DingDingShareWidgetCon.newInstance("钉钉");
                            mList.add(listItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else {
                    Class<?> DingDingShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        Constructor<?> DingDingShareWidgetCon = DingDingShareWidget.getConstructor(String.class);
                        IShareWidget listItem =  (IShareWidget) DingDingShareWidgetCon.newInstance("钉钉");
                        mList.add(listItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (configMore != null) {
            final JSONObject system_config = configMore.getConfig();

            // The system config is stored under both labels, so the copy and more widgets get the
            // same config JSON from initShareWidget.
            mAppIdConfigs.put("复制", configMore);
            mAppIdConfigs.put("更多", configMore);

            if(system_config != null){
                //如果配置了 showCopyUrl，添加复制功能
                if(system_config.has("showCopyUrl") && system_config.optBoolean("showCopyUrl", false)){
                    mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
                }
                //如果没有禁用系统分享，添加系统分享功能
                if(!system_config.has("disableSystemShare") ||
                        !system_config.optBoolean("disableSystemShare",true)){
                    mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
                }
            }
        }

        // Flat-config path, used only when none of the five app-channel configs exists; the system
        // config does not count. One "share" config holds every app key, and small per-channel
        // GmuConfig objects are built from it so the map has the same labels as the path above.
        if (configWeCom == null && configQQ == null && configWeixin == null && configWeibo == null && configDingding == null) {
            if (GmuManager.getInstance().parseGmuConfig("share", null, null) != null) {
                JSONObject share_config = GmuManager.getInstance().parseGmuConfig("share", null, null).getConfig();
                JSONObject shareInputParams = GmuManager.getInstance().parseGmuConfig("share", null, null).getInputParams();

                // Missing params or config become empty objects, so the has checks below return
                // false instead of dereferencing null.
                if(shareInputParams == null)
                {
                    shareInputParams = new JSONObject();
                }

                if(share_config == null)
                {
                    share_config = new JSONObject();
                }

                // getString and getBoolean throw JSONException on a value of the wrong type; the
                // catch below then skips every later step of this block, including the copy and
                // more entries and the title, content and url fill-in.
                try {
                    if (share_config.has("wechat_appKey") && share_config.getString("wechat_appKey").length() > 0) {
                        JSONObject wechat_config_weixin = new JSONObject();
                        wechat_config_weixin.put("wechat_appKey", share_config.optString("wechat_appKey"));
                        // These configs hold only the app key, so judgeAppIsInstalled is absent
                        // from them and share() runs no install check for channels set up on this
                        // path.
                        GmuConfig configWeixin_weixin = new GmuConfig(wechat_config_weixin);
                        mAppIdConfigs.put("微信", configWeixin_weixin);

                        JSONObject wechat_config_friend = new JSONObject();
                        wechat_config_friend.put("wechat_appKey", share_config.optString("wechat_appKey"));
                        GmuConfig configWeixin_friend = new GmuConfig(wechat_config_friend);
                        mAppIdConfigs.put("朋友圈", configWeixin_friend);

                        // Same session and Moments rules as above, read with getString, so a
                        // boolean value here throws.
                        if (!share_config.has("shareWeixinSession") || !(share_config.getString("shareWeixinSession").equals("false"))) {
                            if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                                if (CheckClientUtil.isWxInstall(mContext)) {
                                    Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                    try {
                                        Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                        IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("微信");
                                        mList.add(listItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                                try {
                                    Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                    IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("微信");
                                    mList.add(listItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (!share_config.has("shareWeixinFriend") || !(share_config.getString("shareWeixinFriend").equals("false"))) {
                            if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                                if (CheckClientUtil.isWxInstall(mContext)) {
                                    Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                    try {
                                        Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                        IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("朋友圈");
                                        mList.add(listItem);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            else {
                                Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                                try {
                                    Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                                    IShareWidget listItem =  (IShareWidget) WeiXinShareWidgetCon.newInstance("朋友圈");
                                    mList.add(listItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // QQ on this path: gated by qq_appId, with judgeAppIsInstalled read from the
                    // flat config.
                    if (share_config.has("qq_appId") && share_config.getString("qq_appId").length() > 0) {
                        JSONObject qq_config = new JSONObject();
                        qq_config.put("qq_appId", share_config.optString("qq_appId"));
                        GmuConfig configQQ2 = new GmuConfig(qq_config);
                        mAppIdConfigs.put("QQ", configQQ2);

                        if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isQQInstall(mContext)) {
                                Class<?> QQShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                                try {
                                    Constructor<?> QQShareWidgetCon = QQShareWidget.getConstructor(String.class);
                                    IShareWidget listItem =  (IShareWidget) QQShareWidgetCon.newInstance("QQ");
                                    mList.add(listItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            Class<?> QQShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                            try {
                                Constructor<?> QQShareWidgetCon = QQShareWidget.getConstructor(String.class);
                                IShareWidget listItem =  (IShareWidget) QQShareWidgetCon.newInstance("QQ");
                                mList.add(listItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Weibo on this path: gated by weibo_appKey.
                    if (share_config.has("weibo_appKey") && share_config.getString("weibo_appKey").length() > 0) {
                        JSONObject weibo_config = new JSONObject();
                        weibo_config.put("weibo_appKey", share_config.optString("weibo_appKey"));
                        GmuConfig configWeibo2 = new GmuConfig(weibo_config);
                        mAppIdConfigs.put("微博", configWeibo2);

                        if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isWeiboInstall(mContext)) {
                                Class<?> SinaWeiboShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                                try {
                                    Constructor<?> SinaWeiboShareWidgetCon = SinaWeiboShareWidget.getConstructor(String.class);
                                    IShareWidget listItem =  (IShareWidget) SinaWeiboShareWidgetCon.newInstance("微博");
                                    mList.add(listItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            Class<?> SinaWeiboShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                            try {
                                Constructor<?> SinaWeiboShareWidgetCon = SinaWeiboShareWidget.getConstructor(String.class);
                                IShareWidget listItem =  (IShareWidget) SinaWeiboShareWidgetCon.newInstance("微博");
                                mList.add(listItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // DingTalk on this path: gated by dingtalk_appKey.
                    if (share_config.has("dingtalk_appKey")  && share_config.getString("dingtalk_appKey").length() > 0)  {
                        JSONObject dingding_config = new JSONObject();
                        dingding_config.put("dingtalk_appKey", share_config.optString("dingtalk_appKey"));
                        GmuConfig configDingDing2 = new GmuConfig(dingding_config);
                        mAppIdConfigs.put("钉钉", configDingDing2);

                        if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                            if (CheckClientUtil.isDingdingInstall(mContext)) {
                                Class<?> DingDingShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                                try {
                                    Constructor<?> DingDingShareWidgetCon = DingDingShareWidget.getConstructor(String.class);
                                    IShareWidget listItem =  (IShareWidget) DingDingShareWidgetCon.newInstance("钉钉");
                                    mList.add(listItem);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else {
                            Class<?> DingDingShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                            try {
                                Constructor<?> DingDingShareWidgetCon = DingDingShareWidget.getConstructor(String.class);
                                IShareWidget listItem =  (IShareWidget) DingDingShareWidgetCon.newInstance("钉钉");
                                mList.add(listItem);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    //如果配置了 showCopyUrl，添加复制功能
                    if(share_config.has("showCopyUrl") && share_config.getBoolean("showCopyUrl")){
                        mList.add(new CopyShareWidget("复制", WidgetNameConstants.COPY_ICON));
                    }
                    //如果没有禁用系统分享，添加系统分享功能
                    if(!share_config.has("disableSystemShare") ||
                            !share_config.getBoolean("disableSystemShare")){
                        mList.add(new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON));
                    }

                    //网页分享时，用配置中的值补全为空的标题、内容和链接
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && shareInputParams.has("title") && shareInputParams.getString("title").length() > 0){
                        // These fills write the fields, so they last for this session; a value
                        // passed to setShareParams always wins over the configured one.
                        mTitle = shareInputParams.getString("title");
                    }
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && shareInputParams.has("content") && shareInputParams.getString("content").length() > 0){
                        mDesc = shareInputParams.getString("content");
                    }
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && shareInputParams.has("url") && shareInputParams.getString("url").length() > 0){
                        mUrl = shareInputParams.getString("url");
                    }
                    
                    if(TextUtils.isEmpty(mType) && shareInputParams.has("type") && shareInputParams.getString("type").length() > 0){
                        mType = shareInputParams.getString("type");
                    }
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Gives each listed widget the config JSON found under its name in mAppIdConfigs, or null when
     * there is no entry. Runs only from setShareParams, so widgets added later through
     * addShareWidget are not initialised here.
     */
    private void initShareWidget(){
        if (mList == null) {
            return;
        }

        for (IShareWidget widget : mList) {
            GmuConfig widgetConfig = mAppIdConfigs.get(widget.getName());
            widget.init(mContext, widgetConfig != null ? widgetConfig.getConfig() : null);
        }
    }
    
    /**
     * 添加分享入口 注意:系统分享入口始终在后
     * @param iShareWidget 分享入口对象
     */
    public void addShareWidget(IShareWidget iShareWidget) {
        // Nothing is added while the list is null or empty, so call this after setShareParams has
        // produced at least one widget. An instance already in the list, by equals, is ignored.
        if (mList != null && mList.size() > 0) {
            if(mList.contains(iShareWidget)){
                return;
            }

            // The last entry counts as the more button only when it is a MoreShareWidget named
            // "更多". In that case the new widget goes just before it: [QQ, 微信, 更多] plus X gives
            // [QQ, 微信, X, 更多].
            boolean more_widget = mList.get(mList.size()-1) instanceof MoreShareWidget;
            boolean is_more = "更多".equals(mList.get(mList.size()-1).getName());
            if (more_widget && is_more) {
                //保持“更多”按钮在最后
                IShareWidget tmpWidget = mList.remove(mList.size()-1);
                mList.add(iShareWidget);
                mList.add(tmpWidget);
            } else {
                mList.add(iShareWidget);
            }
        }
    }

    /**
     * 显示分享列表
     */
    public void showShareDialog() {
        // Builds a fresh sheet on each call, one action per widget in list order; an empty list
        // shows nothing. Each listener captures its widget's position, and startShare later reads
        // mList at that same index.
        if(mList == null){
            return;
        }
        
        if (mList.size() > 0) {
            mShareSheetDialog = new ActionSheetDialog(mContext);
            mShareSheetDialog.setTitle("分享到");

            for(IShareWidget widget: mList){
                mShareSheetDialog.addActionItem(mShareSheetDialog.new ActionItem(widget.getName(), widget.getIcon(), mList.indexOf(widget),
                        new OnSelectShareClickListener(mList.indexOf(widget))));
            }

            mShareSheetDialog.show();
        }
    }
    
    /**
     * 设置分享回调
     * @param shareCallBack  回调函数
     */
    public void setiShareCallBack(IShareCallBack shareCallBack) {
        // Used by the next share from startShare or the share overloads; a new call replaces the
        // previous callback.
        iShareCallBack = shareCallBack;
    }
    
    /**
     * 分享列表点击处理事件
     */
    private class OnSelectShareClickListener implements View.OnClickListener
    {
        private int index;
        public OnSelectShareClickListener(int index)
        {
            this.index = index;
        }

        /**
         * Closes the sheet first, then loads the image. doInBackground runs off the main thread
         * and fills mBitmap from imageUrl only when no bitmap was supplied; onPostExecute runs on
         * the main thread, where startShare launches the share. The loaded bitmap stays in
         * mBitmap, so later taps in the same session reuse it.
         */
        @Override
        public void onClick(View v) {
            // 取消分享对话框
            shareDialogDismiss();

            // 在子线程中获取分享图片(网络图片需下载)，完成后在主线程开始分享
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if(mBitmap == null)
                    {
                        mBitmap = getImageBitmap(imageUrl);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    startShare(index);
                }
            }.execute();
        }
    }

    /**
     * Turns an image string into a Bitmap by its prefix: http and https URLs are downloaded while
     * a progress dialog shows, base64 data is decoded, and anything else is read as an icon name
     * from the gmu icon folder. Null or empty input returns null. It is called on the click
     * handler's background thread and on the caller's thread by the String share overload.
     */
    public Bitmap getImageBitmap(String imgStr) {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(imgStr)) {
            if (imgStr.startsWith("http://") || imgStr.startsWith("https://")) {
                //网络图片
                DialogUtils.getInstance().showDialog(HybridCore.getInstance().getCurrentActivity());
                bmp = ImageTool.getImageFromUrl(imgStr);
                DialogUtils.getInstance().dismissDialog();
            } else if (imgStr.startsWith("base64://")) {
                //去除base64头
                imgStr = imgStr.substring(9);
                bmp = ImageTool.base64ToBitmap(imgStr);
            } else {
                //静态资源
                bmp = ImageTool.getImageFromGmuIconFolder(HybridCore.getInstance().getPageManager().getCurrentActivity(), imgStr);
            }
        }
        return bmp;
    }

    /*
     * 设置分享内容，开始分享
     */
    public void startShare(int index)
    {
        // Shares through the widget at index with the content stored by setShareParams. A null
        // list returns silently; an index at or past the list size shows a failure toast.
        if (mList == null) {
            return;
        }
        if(mList.size() <= index)
        {
            MessageUtils.showToast(mContext, "分享失败");
            return;
        }

        //AppId预留处理
        if(mAppIdConfigs != null){
            GmuConfig gmuConfig = mAppIdConfigs.get(mList.get(index).getName());
            if(gmuConfig != null){
                JSONObject mIntputParams = gmuConfig.getInputParams();
                if(mIntputParams != null){
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && mIntputParams.has("title") && mIntputParams.optString("title").length() > 0){
                        mTitle = mIntputParams.optString("title");
                    }
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && mIntputParams.has("content") && mIntputParams.optString("content").length() > 0){
                        mDesc = mIntputParams.optString("content");
                    }
                    if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && mIntputParams.has("url") && mIntputParams.optString("url").length() > 0){
                        mUrl = mIntputParams.optString("url");
                    }
                    
                    if(TextUtils.isEmpty(mType) && mIntputParams.has("type") && mIntputParams.optString("type").length() > 0){
                        mType = mIntputParams.optString("type");
                    }

                    // The asset path is the gmu icon folder name plus "/<image>.png": an image
                    // value of "logo" opens "<folder>/logo.png". An open failure is printed and
                    // the bitmap stays as it was.
                    if((mBitmap == null || mBitmap.isRecycled()) && mIntputParams.has("image") && mIntputParams.optString("image").length() > 0) {
                        try {
                            AssetManager assetManager = mContext.getAssets();
                            String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                            InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", mIntputParams.optString("image")));
                            mBitmap = BitmapFactory.decodeStream(inputstream);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        IShareWidget widget = mList.get(index);

        // Weibo and QQ are shared not through the widget itself but through a static actionStart
        // on an activity class found by name, which receives the content, callback and widget. The
        // name test uses ==, so it matches only when getName returns the very String instance of
        // the literal.
        if (widget.getName() == "微博") {
            Class<?> WBShareActivity = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
            try {
                Method actionStart = WBShareActivity.getDeclaredMethod("actionStart", Context.class,String.class,String.class,
                        String.class,Bitmap.class,String.class, IShareCallBack.class, IShareWidget.class);
                actionStart.invoke(null,mContext, mTitle, mUrl, mDesc, mBitmap, mType,iShareCallBack,widget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (widget.getName() == "QQ") {
            Class<?> QQShareActivity = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
            try {
                Method actionStart = QQShareActivity.getDeclaredMethod("actionStart", Context.class,String.class,String.class,
                        String.class,Bitmap.class,String.class, IShareCallBack.class, IShareWidget.class);
                actionStart.invoke(null,mContext, mTitle, mUrl, mDesc, mBitmap,mType, iShareCallBack,widget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Every other channel gets its content and callback set on the widget before share
            // runs, so the widget holds both when it starts.
            mList.get(index).setParams(mContext, mTitle, mUrl, mDesc, mBitmap,mType);
            mList.get(index).setShareCallBack(iShareCallBack);
            mList.get(index).share();
        }


    }
    
    /**
     * Does nothing before the first showShareDialog or once the sheet has already closed.
     */
    public void shareDialogDismiss()
    {
        if( mShareSheetDialog != null && mShareSheetDialog.isShowing())
        {
            mShareSheetDialog.dismiss();
        }   
    }

    /**
     * 外部可调用的分享入口1
     * @param shareVia    分享渠道
     * @param context     上下文
     * @param title       标题
     * @param url         原文链接
     * @param desc        内容
     * @param imgStr      图片信息
     * @param shareType   分享类型
     */
    public void share(final String shareVia, final Context context, final String title, final String url, final String desc,
                      final String imgStr, final String shareType) {

        // The image is resolved on the calling thread before the Bitmap overload runs, so a URL
        // download blocks the caller while the progress dialog shows.
        Bitmap bmp = getImageBitmap(imgStr);
        share(shareVia, context, title, url, desc, bmp, shareType);

    }

    /**
     * 外部可调用的分享入口1
     * @param shareVia    分享渠道
     * @param context     上下文
     * @param title       标题
     * @param url         原文链接
     * @param desc        内容
     * @param imgBitmap   图片信息
     * @param shareType   分享类型
     */
    public void share(final String shareVia, final Context context, final String title, final String url, final String desc,
                      Bitmap imgBitmap, final String shareType) {

        // A null context or empty via fails at once: toast, one shareFailed call, then the
        // callback is cleared.
        if(context == null || TextUtils.isEmpty(shareVia)) {
            MessageUtils.showToast(context, "内部错误，分享失败");
            if(iShareCallBack!=null){
                iShareCallBack.shareFailed();
                iShareCallBack = null;
            }
            return;
        }

        // Built here when no setShareParams has run; initShareDialog also rebuilds mList and reads
        // mContext, not the context argument.
        if(mAppIdConfigs == null) {
            initShareDialog();
        }

        String type = shareType;
        if(TextUtils.isEmpty(shareType)){
           type = SHARE_TYPE_WEBPAGE;
        }

        if(mAppIdConfigs != null) {
            try {
                IShareWidget shareWidget = null;  //分享类Widget
                GmuConfig gmuConfig = null; //pageConfig 配置项
                JSONObject mIntputParams = null;
                JSONObject share_config = null;
                // These locals shadow the fields, so this path fills title, content, url, type and
                // bitmap for this call only and leaves the dialog session's values untouched.
                String mTitle = title;
                String mDesc = desc;
                String mUrl = url;
                String mType = type;
                Bitmap mBitmap = imgBitmap;

                // Each channel branch needs both a matching via and a stored config for its label;
                // without the config, control falls to the wrong-channel error at the end. Inside
                // a branch the steps run as: type override, webpage fill-in, asset bitmap, install
                // check, widget construction.
                if (shareVia.equals(SHARE_VIA_TYPE_WECOM) && mAppIdConfigs.get("企微") != null) {
                    gmuConfig = mAppIdConfigs.get("企微");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if(mIntputParams != null){
                        // Here a non-empty configured type overrides the caller's type, unlike
                        // startShare, which only fills an empty one. A caller type of "image" with
                        // a configured "webpage" shares as webpage, and the title fill-in then
                        // applies.
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }
                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断企业微信是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWecomInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if(iShareCallBack!=null){
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    // If the class cannot be built, shareWidget stays null, and the init call
                    // after the branches throws into the outer catch, which shows the failure
                    // toast and calls shareFailed.
                    Class<?> WeComShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
                    try {
                        Constructor<?> WeComShareWidgetCon = WeComShareWidget.getConstructor(String.class);
                        shareWidget = (IShareWidget) WeComShareWidgetCon.newInstance("企微");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_DINGDING) && mAppIdConfigs.get("钉钉") != null) {
                    // DingTalk follows the same steps with the "钉钉" config and the DingTalk
                    // install check.
                    gmuConfig = mAppIdConfigs.get("钉钉");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if(mIntputParams != null){
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断钉钉是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isDingdingInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if(iShareCallBack!=null){
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    Class<?> DingDingShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.DingDingShareWidget");
                    try {
                        Constructor<?> DingDingShareWidgetCon = DingDingShareWidget.getConstructor(String.class);
                        shareWidget =  (IShareWidget)DingDingShareWidgetCon.newInstance("钉钉");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_FRIENDS) && mAppIdConfigs.get("朋友圈") != null) {
                    // Uses the "朋友圈" config, which exists only when Moments was enabled in
                    // initShareDialog, and checks for the WeChat client.
                    gmuConfig = mAppIdConfigs.get("朋友圈");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if (mIntputParams != null) {
                        if (mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))) {
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断微信是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWxInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if (iShareCallBack != null) {
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    Class<?> FriendsCircleShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.FriendsCircleShareWidget");
                    try {
                        Constructor<?> FriendsCircleShareWidgetCon = FriendsCircleShareWidget.getConstructor(String.class);
                        shareWidget = (IShareWidget) FriendsCircleShareWidgetCon.newInstance("朋友圈");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_QQ) && mAppIdConfigs.get("QQ") != null) {
                    // QQ follows the same steps; after construction the QQ widget is routed to its
                    // activity below rather than shared directly.
                    gmuConfig = mAppIdConfigs.get("QQ");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if(mIntputParams != null){
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断QQ是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isQQInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if(iShareCallBack!=null){
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    Class<?> QQShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.QQShareWidget");
                    try {
                        Constructor<?> QQShareWidgetCon = QQShareWidget.getConstructor(String.class);
                        shareWidget = (IShareWidget) QQShareWidgetCon.newInstance("QQ");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_WEIBO) && mAppIdConfigs.get("微博") != null) {
                    // Weibo follows the same steps; its widget is also routed to an activity
                    // below.
                    gmuConfig = mAppIdConfigs.get("微博");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if(mIntputParams != null){
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断微博是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWeiboInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if(iShareCallBack!=null){
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    Class<?> SinaWeiboShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.SinaWeiboShareWidget");
                    try {
                        Constructor<?> SinaWeiboShareWidgetCon = SinaWeiboShareWidget.getConstructor(String.class);
                        shareWidget =  (IShareWidget) SinaWeiboShareWidgetCon.newInstance("微博");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_WEIXIN) && mAppIdConfigs.get("微信") != null) {
                    // WeChat chat uses the "微信" config, which is stored even when the app key was
                    // missing.
                    gmuConfig = mAppIdConfigs.get("微信");
                    share_config = gmuConfig.getConfig();
                    mIntputParams = gmuConfig.getInputParams();

                    //AppId预留处理
                    if(mIntputParams != null){
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    //判断微信是否被安装
                    if (share_config.has("judgeAppIsInstalled") && share_config.getBoolean("judgeAppIsInstalled")) {
                        if (!CheckClientUtil.isWxInstall(context)) {
                            MessageUtils.showToast(context, "应用未安装!");
                            if(iShareCallBack!=null){
                                iShareCallBack.shareFailed();
                                iShareCallBack = null;
                            }
                            return;
                        }
                    }

                    Class<?> WeiXinShareWidget = ClassManager.getClass("com.wellebex.sharegmu.widget.WeiXinShareWidget");
                    try {
                        Constructor<?> WeiXinShareWidgetCon = WeiXinShareWidget.getConstructor(String.class);
                        shareWidget =  (IShareWidget)WeiXinShareWidgetCon.newInstance("微信");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (shareVia.equals(SHARE_VIA_TYPE_SYSTEM)) {
                    // System share works without a config: when "更多" is absent, share_config and
                    // the input params stay null, the fill-in is skipped and the widget is
                    // initialised with null.
                    if (mAppIdConfigs.containsKey("更多")) {
                        gmuConfig = mAppIdConfigs.get("更多");
                        share_config = gmuConfig.getConfig();
                        mIntputParams = gmuConfig.getInputParams();
                    }

                    if(mIntputParams != null){
                        if(mIntputParams.has("type") && !TextUtils.isEmpty(mIntputParams.optString("type"))){
                            mType = mIntputParams.optString("type");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mTitle) && !TextUtils.isEmpty(mIntputParams.optString("title"))){
                            mTitle = mIntputParams.optString("title");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mDesc) && !TextUtils.isEmpty(mIntputParams.optString("content"))){
                            mDesc = mIntputParams.optString("content");
                        }
                        if(mType.equals(SHARE_TYPE_WEBPAGE) && TextUtils.isEmpty(mUrl) && !TextUtils.isEmpty(mIntputParams.optString("url"))){
                            mUrl = mIntputParams.optString("url");
                        }

                        if((mBitmap == null || mBitmap.isRecycled())) {
                            try {
                                String imgName = mIntputParams.optString("image");
                                if(!TextUtils.isEmpty(imgName)) {
                                    AssetManager assetManager = context.getAssets();
                                    String iconZipName = GmuUtils.constructAssetName("gmu/gmu_icon");
                                    InputStream inputstream = assetManager.open(String.format(iconZipName + "/%s.png", imgName));
                                    mBitmap = BitmapFactory.decodeStream(inputstream);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Only a disableSystemShare that reads true blocks this path, and it returns
                    // after the toast without calling shareFailed.
                    if(share_config != null && share_config.has("disableSystemShare") && share_config.getBoolean("disableSystemShare")) {
                        MessageUtils.showToast(context,"打开系统分享有误，原因:配置了disableSystemShare或使用分享文件");
                        return;
                    }

                    // File shares bypass MoreShareWidget. An empty url is taken from the input
                    // params, a url starting with "http" is refused, and anything else is treated
                    // as a local path whose Uri goes to SystemShare with the title "分享到". No
                    // callback is invoked on this path.
                    if (mType.equals(SHARE_TYPE_FILE)) {
                        //现阶段不支持远程地址的文件
                        if (TextUtils.isEmpty(mUrl)) {
                            mUrl = mIntputParams.optString("url");
                        }

                        if(!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")) {
                            MessageUtils.showToast(context,"打开系统分享有误，原因:暂不支持远程地址的文件");
                            return;
                        }

                        final File file = new File(mUrl);

                        mSystemShare  = new SystemShare.Builder(HybridCore.getInstance().getCurrentActivity())
                                .setShareFileUri(ShareFileUtils.getFileUri(HybridCore.getInstance().getCurrentActivity(), file))
                                .setTitle("分享到")
                                .build();

                        mSystemShare.shareBySystem();
                        return;
                    }

                    shareWidget = new MoreShareWidget("更多", WidgetNameConstants.MORE_ICON);
                }
                else {
                    MessageUtils.showToast(context, "错误的分享渠道名");
                    if(iShareCallBack!=null){
                        iShareCallBack.shareFailed();
                        iShareCallBack = null;
                    }
                    return;
                }

                // Initialised with the channel config JSON, as initShareWidget does for dialog
                // widgets, before any content is passed to it.
                shareWidget.init(context, share_config);
                // Same routing as startShare, but with this call's local values and the context
                // argument instead of the fields.
                if (shareWidget.getName() == "微博") {
                    Class<?> WBShareActivity = ClassManager.getClass("com.wellebex.sharegmu.activity.WBShareActivity");
                    try {
                        Method actionStart = WBShareActivity.getDeclaredMethod("actionStart", Context.class,String.class,String.class,
                                String.class,Bitmap.class,String.class, IShareCallBack.class, IShareWidget.class);
                        actionStart.invoke(null,context, mTitle, mUrl, mDesc, mBitmap, mType,iShareCallBack,shareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (shareWidget.getName() == "QQ") {
                    Class<?> QQShareActivity = ClassManager.getClass("com.wellebex.sharegmu.activity.QQShareActivity");
                    try {
                        Method actionStart = QQShareActivity.getDeclaredMethod("actionStart", Context.class,String.class,String.class,
                                String.class,Bitmap.class,String.class, IShareCallBack.class, IShareWidget.class);
                        actionStart.invoke(null,context,  mTitle, mUrl, mDesc, mBitmap,mType, iShareCallBack,shareWidget);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    shareWidget.setParams(context, mTitle, mUrl, mDesc, mBitmap,mType);
                    shareWidget.setShareCallBack(iShareCallBack);
                    shareWidget.share();
                }
            } catch (Exception e){
                e.printStackTrace();
                MessageUtils.showToast(context, "内部错误，分享失败");
                if(iShareCallBack!=null){
                    iShareCallBack.shareFailed();
                    iShareCallBack = null;
                }
            }
        }
    }
}
