package com.wellebex.gmubase.error;

import java.util.HashMap;
import java.util.Map;

/**
 * 框架错误码定义：errorcodeMap 由错误码查错误名，errorinfoMap 由错误名查错误说明
 */
public class ErrorDefs {

    // jsnative 页面渲染失败
    public static final String JSN_RENDER_ERROR = "JSN_RENDER_ERROR";
    // jsnative 页面内容加载失败(bundle为空或读取失败)
    public static final String JSN_LOAD_ERROR = "JSN_LOAD_ERROR";

    public static final Map<String, String> errorcodeMap = new HashMap<String, String>();
    public static final Map<String, String> errorinfoMap = new HashMap<String, String>();

    static {
        errorcodeMap.put("20010300", JSN_RENDER_ERROR);
        errorcodeMap.put("20010301", JSN_LOAD_ERROR);

        errorinfoMap.put(JSN_RENDER_ERROR, "页面渲染失败");
        errorinfoMap.put(JSN_LOAD_ERROR, "页面加载失败");
    }

    private ErrorDefs() {
    }
}
