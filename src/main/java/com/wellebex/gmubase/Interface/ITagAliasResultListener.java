package com.wellebex.gmubase.Interface;

import java.util.Set;

/**
 * 推送标签、别名操作的回调
 */
public interface ITagAliasResultListener {
    /**
     * @param errorCode 0 表示成功
     * @param errorDesc 错误描述
     * @param dataSet   标签或别名
     */
    void result(int errorCode, String errorDesc, Set<String> dataSet);
}
