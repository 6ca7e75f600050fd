package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LightDataDao_Impl implements LightDataDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertionAdapterOfLightDataDict;
    private final EntityDeletionOrUpdateAdapter updateAdapterOfLightDataDict;
    private final SharedSQLiteStatement preparedStmtOfDeleteItem;
    private final SharedSQLiteStatement preparedStmtOfClearScopeDataItem;

    public LightDataDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLightDataDict = new EntityInsertionAdapter<LightDataDict>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `light_data_dict`(`scope`,`key`,`value`,`value_type`,`create_time`,`modified_time`,`encrypted`) VALUES (?,?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LightDataDict value) {
                bindDict(stmt, value);
            }
        };
        this.updateAdapterOfLightDataDict = new EntityDeletionOrUpdateAdapter<LightDataDict>(__db) {
            public String createQuery() {
                return "UPDATE OR ABORT `light_data_dict` SET `scope` = ?,`key` = ?,`value` = ?,`value_type` = ?,`create_time` = ?,`modified_time` = ?,`encrypted` = ? WHERE `scope` = ? AND `key` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LightDataDict value) {
                bindDict(stmt, value);
                if (value.scope == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.scope);
                }

                if (value.key == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.key);
                }

            }
        };
        this.preparedStmtOfDeleteItem = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_data_dict WHERE scope = ? AND `key` = ?";
            }
        };
        this.preparedStmtOfClearScopeDataItem = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_data_dict WHERE scope = ?";
            }
        };
    }

    // 插入与更新共用的前 7 列
    private static void bindDict(SupportSQLiteStatement stmt, LightDataDict value) {
        if (value.scope == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.scope);
        }

        if (value.key == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.key);
        }

        if (value.value == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.value);
        }

        stmt.bindLong(4, value.value_type);
        Long _tmp = LightDataDict.dateToTimestamp(value.create_time);
        if (_tmp == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindLong(5, _tmp);
        }

        Long _tmp_1 = LightDataDict.dateToTimestamp(value.modified_time);
        if (_tmp_1 == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindLong(6, _tmp_1);
        }

        stmt.bindLong(7, value.encrypted ? 1 : 0);
    }

    public long insert(LightDataDict dict) {
        this.db.beginTransaction();

        long result;
        try {
            long _result = this.insertionAdapterOfLightDataDict.insertAndReturnId(dict);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    public long[] insertAll(List<LightDataDict> list) {
        this.db.beginTransaction();

        long[] result;
        try {
            long[] _result = this.insertionAdapterOfLightDataDict.insertAndReturnIdsArray(list);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    public int update(LightDataDict dict) {
        this.db.beginTransaction();

        int result;
        try {
            int _total = 0;
            _total += this.updateAdapterOfLightDataDict.handle(dict);
            this.db.setTransactionSuccessful();
            result = _total;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    public int deleteItem(String scope, String key) {
        SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteItem.acquire();
        this.db.beginTransaction();

        int result;
        try {
            int _argIndex = 1;
            if (scope == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, scope);
            }

            _argIndex = 2;
            if (key == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, key);
            }

            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteItem.release(_stmt);
        }

        return result;
    }

    public int clearScopeDataItem(String scope) {
        SupportSQLiteStatement _stmt = this.preparedStmtOfClearScopeDataItem.acquire();
        this.db.beginTransaction();

        int result;
        try {
            int _argIndex = 1;
            if (scope == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, scope);
            }

            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfClearScopeDataItem.release(_stmt);
        }

        return result;
    }

    public LightDataDict getItem(String scope, String key) {
        String _sql = "SELECT * FROM light_data_dict WHERE scope = ? AND `key` = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        bindScopeAndKey(_statement, scope, key);
        Cursor _cursor = this.db.query(_statement);

        LightDataDict result;
        try {
            int _cursorIndexOfScope = _cursor.getColumnIndexOrThrow("scope");
            int _cursorIndexOfKey = _cursor.getColumnIndexOrThrow("key");
            int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("value");
            int _cursorIndexOfValueType = _cursor.getColumnIndexOrThrow("value_type");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfModifiedTime = _cursor.getColumnIndexOrThrow("modified_time");
            int _cursorIndexOfEncrypted = _cursor.getColumnIndexOrThrow("encrypted");
            LightDataDict _result = null;
            if (_cursor.moveToFirst()) {
                _result = new LightDataDict();
                _result.scope = _cursor.getString(_cursorIndexOfScope);
                _result.key = _cursor.getString(_cursorIndexOfKey);
                _result.value = _cursor.getString(_cursorIndexOfValue);
                _result.value_type = _cursor.getInt(_cursorIndexOfValueType);
                Long _tmp = _cursor.isNull(_cursorIndexOfCreateTime) ? null : _cursor.getLong(_cursorIndexOfCreateTime);
                _result.create_time = LightDataDict.fromTimestamp(_tmp);
                Long _tmp_1 = _cursor.isNull(_cursorIndexOfModifiedTime) ? null : _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.modified_time = LightDataDict.fromTimestamp(_tmp_1);
                _result.encrypted = _cursor.getInt(_cursorIndexOfEncrypted) != 0;
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    public List<String> getAllkeys(String scope) {
        String _sql = "SELECT `key` FROM light_data_dict WHERE scope = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (scope == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, scope);
        }

        Cursor _cursor = this.db.query(_statement);

        List<String> result;
        try {
            List<String> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                _result.add(_cursor.getString(0));
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    public long getLength(String scope) {
        String _sql = "SELECT count(*) FROM light_data_dict WHERE scope = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (scope == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, scope);
        }

        return queryLong(_statement);
    }

    public int getItemCounts(String scope, String key) {
        String _sql = "SELECT count(*) FROM light_data_dict WHERE scope = ? AND `key` = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        bindScopeAndKey(_statement, scope, key);
        return (int) queryLong(_statement);
    }

    public long getScopeDataSize(String scope) {
        String _sql = "SELECT ifnull(sum(length(CAST(`key` AS BLOB)) + ifnull(length(CAST(value AS BLOB)), 0)), 0) FROM light_data_dict WHERE scope = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (scope == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, scope);
        }

        return queryLong(_statement);
    }

    public Date getCreatedTime(String scope, String key) {
        String _sql = "SELECT create_time FROM light_data_dict WHERE scope = ? AND `key` = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        bindScopeAndKey(_statement, scope, key);
        Cursor _cursor = this.db.query(_statement);

        Date result;
        try {
            Date _result = null;
            if (_cursor.moveToFirst()) {
                Long _tmp = _cursor.isNull(0) ? null : _cursor.getLong(0);
                _result = LightDataDict.fromTimestamp(_tmp);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    private static void bindScopeAndKey(RoomSQLiteQuery _statement, String scope, String key) {
        int _argIndex = 1;
        if (scope == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, scope);
        }

        _argIndex = 2;
        if (key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }
    }

    // 单值查询(count、sum), 无结果为 0
    private long queryLong(RoomSQLiteQuery _statement) {
        Cursor _cursor = this.db.query(_statement);

        long result;
        try {
            long _result = 0L;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }
}
