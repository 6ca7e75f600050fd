package com.wellebex.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.wellebex.gmubase.utils.LogUtils;

/**
 * 按类名加载可选模块中的类并反射调用其方法
 */
public class ClassManager {

    private static final String TAG = "ClassManager";

    /**
     * @return 类不存在时为null
     */
    public static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "class not found: " + className);
            return null;
        }
    }

    /**
     * 用无参构造方法创建实例，失败时为null
     */
    public static Object newInstance(Class claz) {
        if (claz == null) {
            return null;
        }
        try {
            return claz.newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "newInstance " + claz.getName() + ": " + e);
            return null;
        }
    }

    /**
     * 调用obj的public方法
     *
     * @return 方法的返回值；方法已执行但没有返回值时为Boolean.TRUE；对象为空或方法不存在、不可调用时为null
     * @throws RuntimeException 方法执行中抛出异常时，携带其原因
     */
    public static Object invoke(Object obj, String methodName, Object[] args, Class[] parameterTypes) {
        if (obj == null) {
            return null;
        }
        Method method;
        try {
            method = obj.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            LogUtils.d(TAG, obj.getClass().getName() + " has no method " + methodName);
            return null;
        }
        try {
            Object result = method.invoke(obj, args);
            return result != null ? result : Boolean.TRUE;
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "invoke " + methodName + ": " + e);
            return null;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            throw new RuntimeException(cause.getMessage(), cause);
        }
    }
}
