package com.wellebex.gmubase.widget;

import android.app.Application;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

/**
 * H5容器预创建：应用启动时(GmuManager.prepareWebView 反射调用 prepare)提前创建一个WebView容器，
 * 打开web页面时直接取用并换到页面的Context上，同时在主线程空闲时再预备下一个。
 */
public class WebViewContainerFactory {

    private static WebViewContainer sCachedContainer;
    private static MutableContextWrapper sCachedContext;
    private static Application sApplication;

    public WebViewContainerFactory() {
    }

    /**
     * 预创建容器(可在任意线程调用，容器在主线程创建)
     */
    public void prepare(Application application) {
        sApplication = application;
        prepareNext();
    }

    /**
     * 取出预创建的容器并绑定到 context；没有预创建的容器时返回 null
     */
    public static synchronized IWebViewContainer getWebViewContainerCache(Context context) {
        WebViewContainer container = sCachedContainer;
        if (container == null) {
            return null;
        }
        sCachedContext.setBaseContext(context);
        sCachedContainer = null;
        sCachedContext = null;
        prepareNext();
        return container;
    }

    private static void prepareNext() {
        if (sApplication == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        createContainer();
                        return false;
                    }
                });
            }
        });
    }

    private static synchronized void createContainer() {
        if (sCachedContainer != null || sApplication == null) {
            return;
        }
        MutableContextWrapper contextWrapper = new MutableContextWrapper(sApplication);
        WebViewContainer container = new WebViewContainer();
        container.init(contextWrapper);
        sCachedContext = contextWrapper;
        sCachedContainer = container;
    }
}
