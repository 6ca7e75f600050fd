package com.wellebex.gmubase.manager;

import android.os.Bundle;

/**
 * 模板：实现类及init-param参数
 */
public class TemplateItem {
    private final String classname;
    private final Bundle bundle = new Bundle();

    /**
     * @param name      模板名称
     * @param classname 实现类全名
     */
    public TemplateItem(String name, String classname) {
        this.classname = classname;
    }

    public String getClassname() {
        return classname;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
