package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteOpenHelper;

/**
 * 打开加密数据库的 SupportSQLiteOpenHelper.Factory, 由加密模块实现.
 * 本工程没有加密模块, getInstance() 为 null, Room 使用默认的 FrameworkSQLiteOpenHelperFactory.
 */
public abstract class AbsSqlEncryptFactory implements SupportSQLiteOpenHelper.Factory {

    public static AbsSqlEncryptFactory getInstance() {
        return null;
    }
}
