package com.wellebex.gmubase.manager;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 无界面的GMU动作，打开对应模板时直接执行
 */
public interface IGMUAction {

    /**
     * @param context 上下文
     * @param config  gmu配置
     * @param bundle  打开参数
     */
    void execute(Context context, JSONObject config, Bundle bundle);
}
