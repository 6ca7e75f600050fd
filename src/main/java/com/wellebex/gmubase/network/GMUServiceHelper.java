package com.wellebex.gmubase.network;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.wellebex.gmubase.manager.AppConfig;
import com.wellebex.gmubase.utils.LogUtils;

import org.json.JSONObject;

/**
 * gmubase访问servicegmu服务(网关请求、H5资源流式更新)的入口，servicegmu按类名加载，未集成时各方法不做处理
 */
public class GMUServiceHelper {

    private static final String TAG = "GMUServiceHelper";
    private static final String REQUEST_HELPER = "com.wellebex.servicegmu.LightRequestHelper";
    private static final String H5_UPDATE_MANAGER = "com.wellebex.servicegmu.h5update.H5ResourceUpdateSessionManager";

    // 公告接口所在网关与路径
    private static final String NOTICE_FLAG = "mgw";
    private static final String NOTICE_FUNCTION = "/notice/get_notice";

    private static GMUServiceHelper mInstance;

    private String mDeviceUUID;

    public interface Callback {
        void onResult(JSONObject result);
    }

    private GMUServiceHelper() {
    }

    public static synchronized GMUServiceHelper getInstance() {
        if (mInstance == null) {
            mInstance = new GMUServiceHelper();
        }
        return mInstance;
    }

    private Object getService(String className) throws Exception {
        return Class.forName(className).getMethod("getInstance").invoke(null);
    }

    /**
     * 初始化网关服务(设备标识等)
     */
    public void init(Context context, Fragment fragment) {
        Activity activity = null;
        if (fragment != null) {
            activity = fragment.getActivity();
        } else if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity == null) {
            return;
        }
        try {
            Object helper = getService(REQUEST_HELPER);
            helper.getClass().getMethod("init", Activity.class).invoke(helper, activity);
        } catch (Exception e) {
            LogUtils.d(TAG, "init: servicegmu不可用 " + e);
        }
    }

    public void setDeviceUUID(String deviceUUID) {
        mDeviceUUID = deviceUUID;
    }

    public String getDeviceUUID() {
        return mDeviceUUID;
    }

    /**
     * 将上次流式更新下载到webTemp的H5资源转入正式目录
     */
    public void prepareH5SourceUpdateData() {
        try {
            Class.forName(H5_UPDATE_MANAGER).getMethod("copyTo3w").invoke(null);
        } catch (Exception e) {
            LogUtils.d(TAG, "prepareH5SourceUpdateData: " + e);
        }
    }

    /**
     * 流式更新域名下的url：返回已下载的本地文件路径(没有时为空)，并在后台开始该组件的资源更新
     */
    public String generateH5SourceUpdateUrl(String url) {
        try {
            Object manager = getService(H5_UPDATE_MANAGER);
            Class<?> clazz = manager.getClass();
            String widgetID = (String) clazz.getMethod("getWidgetIDFromMatchedURI", String.class).invoke(manager, url);
            if (TextUtils.isEmpty(widgetID)) {
                return null;
            }
            String localPath = (String) clazz.getMethod("verifyURLMatch", String.class, String.class).invoke(manager, widgetID, url);
            clazz.getMethod("startH5ResourceUpdateTask", String.class).invoke(manager, widgetID);
            return localPath;
        } catch (Exception e) {
            LogUtils.d(TAG, "generateH5SourceUpdateUrl: " + e);
            return null;
        }
    }

    /**
     * jsnative页面主js的本地路径，没有时返回null
     */
    public String getLocalUrl(String url) {
        String localPath = generateH5SourceUpdateUrl(url);
        return TextUtils.isEmpty(localPath) ? null : localPath;
    }

    /**
     * 删除组件的流式更新资源与记录
     */
    public void deleteAllInfobyWidgetID(String widgetID) {
        try {
            Object manager = getService(H5_UPDATE_MANAGER);
            manager.getClass().getMethod("deleteAllInfobyWidgetID", String.class).invoke(manager, widgetID);
        } catch (Exception e) {
            LogUtils.d(TAG, "deleteAllInfobyWidgetID: " + e);
        }
    }

    /**
     * 请求公告，结果为网关返回的json(data中为公告内容)，失败时为null
     */
    public void requestLightNotice(final Callback callback) {
        try {
            JSONObject params = new JSONObject();
            params.put("appId", AppConfig.getAppId());
            params.put("platform", "android");
            Object helper = getService(REQUEST_HELPER);
            helper.getClass().getMethod("requestGet", String.class, String.class, JSONObject.class, IGMUServiceCallback.class)
                    .invoke(helper, NOTICE_FLAG, NOTICE_FUNCTION, params, new IGMUServiceCallback() {
                        @Override
                        public void onResult(JSONObject result) {
                            callback.onResult(result);
                        }
                    });
        } catch (Exception e) {
            LogUtils.d(TAG, "requestLightNotice: servicegmu不可用 " + e);
            callback.onResult(null);
        }
    }
}
