package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LightLogGroupDao_Impl implements LightLogGroupDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertionAdapterOfLightLogGroupDict;
    private final SharedSQLiteStatement preparedStmtOfDeleteItems;
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public LightLogGroupDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLightLogGroupDict = new EntityInsertionAdapter<LightLogGroupDict>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `light_loggroup_dict`(`id`,`url`,`type`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LightLogGroupDict value) {
                stmt.bindLong(1, value.id);
                if (value.url == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.url);
                }

                if (value.type == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.type);
                }

                if (value.createTime == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.createTime);
                }

                if (value.others == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.others);
                }

            }
        };
        this.preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_loggroup_dict WHERE id = ?";
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_loggroup_dict";
            }
        };
    }

    public long insert(LightLogGroupDict dict) {
        this.db.beginTransaction();

        long result;
        try {
            long _result = this.insertionAdapterOfLightLogGroupDict.insertAndReturnId(dict);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    public int deleteItems(int id) {
        SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteItems.acquire();
        this.db.beginTransaction();

        int result;
        try {
            _stmt.bindLong(1, id);
            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteItems.release(_stmt);
        }

        return result;
    }

    public int deleteAll() {
        SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteAll.acquire();
        this.db.beginTransaction();

        int result;
        try {
            int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAll.release(_stmt);
        }

        return result;
    }

    public List<LightLogGroupDict> getAll() {
        String _sql = "SELECT * FROM light_loggroup_dict";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.db.query(_statement);

        List<LightLogGroupDict> result;
        try {
            List<LightLogGroupDict> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                _result.add(readItem(_cursor));
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    public LightLogGroupDict getItem(int id) {
        String _sql = "SELECT * FROM light_loggroup_dict WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        return queryItem(_statement);
    }

    public LightLogGroupDict getLastItem() {
        String _sql = "SELECT * FROM light_loggroup_dict order by id desc limit 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return queryItem(_statement);
    }

    private LightLogGroupDict queryItem(RoomSQLiteQuery _statement) {
        Cursor _cursor = this.db.query(_statement);

        LightLogGroupDict result;
        try {
            LightLogGroupDict _result = null;
            if (_cursor.moveToFirst()) {
                _result = readItem(_cursor);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    private static LightLogGroupDict readItem(Cursor _cursor) {
        LightLogGroupDict _item = new LightLogGroupDict();
        _item.id = _cursor.getInt(_cursor.getColumnIndexOrThrow("id"));
        _item.url = _cursor.getString(_cursor.getColumnIndexOrThrow("url"));
        _item.type = _cursor.getString(_cursor.getColumnIndexOrThrow("type"));
        _item.createTime = _cursor.getString(_cursor.getColumnIndexOrThrow("create_time"));
        _item.others = _cursor.getString(_cursor.getColumnIndexOrThrow("others"));
        return _item;
    }
}
