/*
 * Reports whether a given client app is installed by loading a helper class by name through
 * ClassManager, instantiating it reflectively and invoking its boolean check method. Each method
 * fetches the current activity from HybridCore's page manager, builds the helper, and invokes the
 * check with the activity where the method takes one. Any exception is printed and leaves the
 * result false, whether it comes from a class that is not found, a missing constructor or method,
 * a failure inside the invoked code or a bad cast. Because of this, false means either not
 * installed or the check could not run.
 */
package com.wellebex.share.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.wellebex.gmubase.manager.HybridCore;
import com.wellebex.plugin.ClassManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class CheckClientUtil {

    /**
     * The helper is built with the current activity, and isWXAppInstalled takes no arguments, so
     * invoke passes only the instance.
     */
    public static boolean isWxInstall(Context context){
        boolean flag = false;
        try {
            FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiXinLogin");
            Constructor<?> constructor = clazz.getConstructor(Activity.class);
            Object object = constructor.newInstance(currentActivity);
            Method method = clazz.getMethod("isWXAppInstalled");
            // The cast unboxes the returned Boolean; a null or non-boolean result throws inside
            // the try and leaves false.
            flag = (boolean) method.invoke(object);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean isQQInstall(Context context){
        boolean flag = false;
        try {
            FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.QQLogin");
            Constructor<?> constructor = clazz.getConstructor(Activity.class);
            Object object = constructor.newInstance(currentActivity);
            // This check takes the activity both in the constructor and as the method argument.
            Method method = clazz.getMethod("isQQInstalled",Activity.class);
            flag = (boolean) method.invoke(object,currentActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean isWecomInstall(Context context){
        boolean flag = false;
        try {
            FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.widget.WeComShareWidget");
            // This helper has a single-String constructor and gets a fixed label; the activity is
            // passed only to isWecomInstalled.
            Constructor<?> constructor = clazz.getConstructor(String.class);
            Object object = constructor.newInstance("企微");
            Method method = clazz.getMethod("isWecomInstalled", Activity.class);
            flag = (boolean) method.invoke(object,currentActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean isWeiboInstall(Context context){
       boolean flag = false;
        try {
            FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.WeiboLogin");
            Constructor<?> constructor = clazz.getConstructor(Activity.class);
            Object object = constructor.newInstance(currentActivity);
            Method method = clazz.getMethod("isWeiboInstalled",Activity.class);
            flag = (boolean) method.invoke(object,currentActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  flag;
    }

    public static boolean isDingdingInstall(Context context){
        boolean flag = false;
        try {
            FragmentActivity currentActivity = HybridCore.getInstance().getPageManager().getCurrentActivity();
            Class<?> clazz = ClassManager.getClass("com.wellebex.sharegmu.login.DingDingLogin");
            // Uses the public no-argument constructor through Class.newInstance; the activity goes
            // only to the check method.
            Object object = clazz.newInstance();
            Method method = clazz.getMethod("isDingDingInstalled", Activity.class);
            flag = (boolean) method.invoke(object,currentActivity);
        }catch (Exception e){
            e.printStackTrace();
        }
        return  flag;
    }
}
