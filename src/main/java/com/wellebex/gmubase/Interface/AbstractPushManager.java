/*
 * Gives app code one static entry point to whichever push back end is packaged with it. init
 * probes up to three manager classes by reflection in a fixed order, calls each one's static
 * getInstance, and records in TYPE which one succeeded. setPushManager and getInstance hold a
 * single shared manager object, which init itself never assigns. The instance methods of this base
 * class do nothing or return fixed defaults, so calls on a plain AbstractPushManager have no
 * effect.
 */
package com.wellebex.gmubase.Interface;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Set;

public class AbstractPushManager {


    /**
     * Values reported by getType; UNINITED means no probed class could be loaded and invoked.
     */
    public final static int JPUSH = 0;
    public final static int ALIPUSH = 1;
    public final static int GETUIPUSH = 2;
    public final static int UNINITED = -1;

    //判断推送是哪家厂商的类型
    private static int TYPE = UNINITED;

    /**
     * Shared manager returned by getInstance; null until setPushManager is called, since init
     * never assigns it.
     */
    private static AbstractPushManager instance;


    // 初始化适配器,把每家推送的manager都set进一个静态对象,让app开发者调用
    // 如此实现多厂商的推送,只要app开发者使用了哪家的厂商,比如说极光,然后就配置好XX
    public static void init(Application application) {


        // Probes run in order, and the first class that loads and whose getInstance call succeeds
        // wins and returns, so if several are packaged the earlier one is chosen. A missing class
        // makes Class.forName throw; the exception is swallowed and the next probe runs.
        try {
            Class c = Class.forName("com.wellebex.pushgmu.HLJPUSHManager");
            if (c != null) {
                Method getInstance = c.getMethod("getInstance");
                // getInstance is static, hence the null receiver; its return value is discarded
                // here.
                getInstance.invoke(null);
                TYPE = JPUSH;
                return;

            }
        } catch (Exception e) {

        }

        try {
            Class c = Class.forName("com.wellebex.alipush.HLAliPUSHManager");
            if (c != null) {
                Method getInstance = c.getMethod("getInstance");
                Object object = getInstance.invoke(null);
                // This back end also needs the Application, passed through a public
                // setApplipush(Application) method. If that method is absent, the catch resets
                // TYPE even though getInstance has already run.
                Method setApplication = c.getMethod("setApplipush",
                        Application.class);
                setApplication.invoke(object, application);
                TYPE = ALIPUSH;

                return;
            }
        } catch (Exception e) {
            TYPE = UNINITED;

        }

        // Last probe, so it needs no return; on any failure TYPE ends as UNINITED.
        try {
            Class c = Class.forName("com.wellebex.getuipush.HLGeTuiPUSHManager");
            if (c != null) {
                Method getInstance = c.getMethod("getInstance");
                getInstance.invoke(null);
                TYPE = GETUIPUSH;
            }

        } catch (Exception e) {
            TYPE = UNINITED;
        }
    }


    //判断使用哪家的推送是通过该字段判断的
    public static int getType() {
        return TYPE;
    }

    //各家推送厂商set进来的实例化manger对象,这样使得中间这层api统一
    public static void setPushManager(AbstractPushManager pushManager) {
        // Replaces any earlier manager; passing null clears it, and getInstance then returns null.
        instance = pushManager;
    }


    // 返回具体manger对象
    public static AbstractPushManager getInstance() {
        return instance;
    }

    /**
     * 初始化推送通道,建议在启动时，或第一次调用推送前调用
     *
     * @param context 上下文
     */
    public void initPushService(Context context) {


    }

    public void initPushService(Context context, int uberMode) {


    }

    /**
     * 启动推送通道
     */
    public void startPushService() {

    }
    public void startPushService(HLPushChannelStatusCallBack socketControllerCallBack) {

    }

    /**
     * 停止推送通道
     */
    public void stopPushService() {

    }

    public void stopPushService(HLPushChannelStatusCallBack socketControllerCallBack) {

    }

    /**
     * 检测通道状态
     *
     * @param callBack
     */
    public void checkPushChannelStatus(HLPushChannelStatusCallBack callBack) {


    }

    /**
     * 设置接收推送的回调
     *
     * @param receivePushCallBack
     */
    public void setReceivePushCallBack(HLPushReceiveCallBack receivePushCallBack) {

    }

    /**
     * 获取推送通道状态
     *
     * @return true 推送通道没开启 false 推送通道开启
     */
    public boolean isStop() {

        // Default with no back end behind it: the channel is reported as not running.
        return true;
    }

    /**
     * 注册token
     *
     * @param registerCallBack
     */
    public void registerPush(HLPushRegisterCallBack registerCallBack) {

    }

    /**
     * 获取推送token
     *
     * @return 推送token，获取不到返回null
     */
    public String getRegistrationID() {

        // No back end here, so callers must handle a null token.
        return null;
    }

    /**
     * 设置标签
     *
     * @param tags     标签
     * @param listener 操作监听
     */
    public void setTags(Set<String> tags, ITagAliasResultListener listener) {

    }

    /**
     * 增加标签
     *
     * @param tags     标签
     * @param listener 操作监听
     */
    public void addTags(Set<String> tags, ITagAliasResultListener listener) {

    }

    /**
     * 删除标签
     *
     * @param tags     标签
     * @param listener 操作监听
     */
    public void deleteTags(Set<String> tags, ITagAliasResultListener listener) {

    }

    /**
     * 清除所有标签
     *
     * @param listener 操作监听
     */
    public void cleanTags(ITagAliasResultListener listener) {

    }

    /**
     * 获取全部所有标签
     *
     * @param listener 操作监听
     */
    public void getAllTags(ITagAliasResultListener listener) {

    }

    /**
     * 设置别名
     *
     * @param alias    别名
     * @param listener 操作监听
     */
    public void setAlias(String alias, ITagAliasResultListener listener) {


    }

    /**
     * 删除别名
     *
     * @param alias    别名
     * @param listener 操作监听
     */
    public void deleteAlias(String alias, ITagAliasResultListener listener) {

    }

    /**
     * 清除别名
     *
     * @param listener
     */
    public void cleanAlias(ITagAliasResultListener listener) {

    }

}
