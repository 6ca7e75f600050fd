package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LightLogDao_Impl implements LightLogDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertionAdapterOfLightLogDict;
    private final SharedSQLiteStatement preparedStmtOfDeleteItems;
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public LightLogDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLightLogDict = new EntityInsertionAdapter<LightLogDict>(__db) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `light_log_dict`(`id`,`group_id`,`level`,`message`,`origin`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LightLogDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }

                if (value.level == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.level);
                }

                if (value.message == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.message);
                }

                if (value.origin == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.origin);
                }

                if (value.create_time == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.create_time);
                }

                if (value.others == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.others);
                }

            }
        };
        this.preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_log_dict WHERE group_id = ?";
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_log_dict";
            }
        };
    }

    public long insert(LightLogDict dict) {
        this.db.beginTransaction();

        long result;
        try {
            long _result = this.insertionAdapterOfLightLogDict.insertAndReturnId(dict);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    public int deleteItems(String groupId) {
        SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteItems.acquire();
        this.db.beginTransaction();

        int result;
        try {
            int _argIndex = 1;
            if (groupId == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, groupId);
            }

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

    public List<LightLogDict> getAllByGroupId(String groupId) {
        String _sql = "SELECT * FROM light_log_dict WHERE group_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }

        Cursor _cursor = this.db.query(_statement);

        List<LightLogDict> result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfLevel = _cursor.getColumnIndexOrThrow("level");
            int _cursorIndexOfMessage = _cursor.getColumnIndexOrThrow("message");
            int _cursorIndexOfOrigin = _cursor.getColumnIndexOrThrow("origin");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            List<LightLogDict> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                LightLogDict _item = new LightLogDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.level = _cursor.getString(_cursorIndexOfLevel);
                _item.message = _cursor.getString(_cursorIndexOfMessage);
                _item.origin = _cursor.getString(_cursorIndexOfOrigin);
                _item.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _item.others = _cursor.getString(_cursorIndexOfOthers);
                _result.add(_item);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }
}
