package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteOpenHelper;

/**
 * 打开加密数据库的 SupportSQLiteOpenHelper.Factory, 由加密模块实现并注册.
 * 未接入时 getInstance() 为 null, Room 使用默认的 FrameworkSQLiteOpenHelperFactory.
 */
public abstract class AbsSqlEncryptFactory implements SupportSQLiteOpenHelper.Factory {
    private static AbsSqlEncryptFactory sInstance;

    public static AbsSqlEncryptFactory getInstance() {
        return sInstance;
    }

    public static void setInstance(AbsSqlEncryptFactory factory) {
        sInstance = factory;
    }
}
