package com.wellebex.storage;

import android.content.Context;

/**
 * 数据库文件加密的管理入口, 由加密模块(SQLCipher 一类)实现.
 * 本工程没有加密模块, getInstance() 为 null, 数据库以明文打开.
 */
public abstract class AbsSQLManager {

    public static AbsSQLManager getInstance() {
        return null;
    }

    /**
     * @return 数据库当前状态, 0 为未加密的明文库
     */
    public abstract int getCurrentDatabaseState(Context context, String dbName);

    /**
     * 把明文库就地转为加密库
     */
    public abstract void encrypt(Context context, String dbName);
}
