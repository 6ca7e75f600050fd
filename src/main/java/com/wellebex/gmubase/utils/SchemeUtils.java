package com.wellebex.gmubase.utils;

import com.wellebex.gmubase.Interface.ISchemeCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * url scheme拉起应用的监听管理
 */
public class SchemeUtils {

    private static SchemeUtils mInstance;
    private static List<ISchemeCallBack> mCallBackList;

    private SchemeUtils() {
        mCallBackList = new ArrayList<ISchemeCallBack>();
    }

    public static synchronized SchemeUtils getInstance() {
        if (mInstance == null) {
            mInstance = new SchemeUtils();
        }
        return mInstance;
    }

    public static void addCallBack(ISchemeCallBack callBack) {
        getInstance();
        if (callBack != null && !mCallBackList.contains(callBack)) {
            mCallBackList.add(callBack);
        }
    }

    /**
     * 已注册的监听，未初始化时为null
     */
    public static List<ISchemeCallBack> getmCallBackList() {
        return mCallBackList;
    }
}
