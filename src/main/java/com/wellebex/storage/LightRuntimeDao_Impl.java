/*
 * Stores and reads LightRuntimeDict objects in the SQLite table light_runtime_dict through Room's
 * support API. Each object's seven fields map to the columns id, group_id, cpu, pss, fps,
 * create_time and others. The constructor builds the insert and update adapters and the two delete
 * statements once, all bound to the same RoomDatabase. Each write method runs inside a transaction
 * that is marked successful only after its statement completes and is ended in a finally block.
 * Each read method acquires a RoomSQLiteQuery, binds any argument, copies cursor rows into new
 * LightRuntimeDict objects, then closes the cursor and releases the query even if mapping throws.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class LightRuntimeDao_Impl implements LightRuntimeDao {
    /**
     * Every statement, query and transaction in this class runs against this one database
     * instance.
     */
    private final RoomDatabase db;
    /**
     * Built once and shared by insert and insertAll, so both write through the same INSERT OR
     * REPLACE statement.
     */
    private final EntityInsertionAdapter insertionAdapterOfLightRuntimeDict;
    private final EntityDeletionOrUpdateAdapter updateAdapterOfLightRuntimeDict;
    /**
     * Shared statements are handed out by acquire and must be returned with release, which the
     * delete methods do in their finally blocks.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteItems;
    private final SharedSQLiteStatement preparedStmtOfDeleteAll;

    public LightRuntimeDao_Impl(RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLightRuntimeDict = new EntityInsertionAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // nullif(?, 0) stores an id of 0 as NULL and any other id as given: id 0 becomes
                // NULL, while id 5 stays 5. With OR REPLACE, an insert that hits an existing key
                // or another uniqueness conflict replaces the old row instead of failing.
                return "INSERT OR REPLACE INTO `light_runtime_dict`(`id`,`group_id`,`cpu`,`pss`,`fps`,`create_time`,`others`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            // Parameter positions 1 to 7 follow the column order in createQuery. Null strings go
            // through bindNull rather than bindString, so the column is written as SQL NULL.
            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }

                // cpu and pss are written with bindLong but read back in the query methods with
                // getInt, while fps uses double in both directions.
                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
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
        this.updateAdapterOfLightRuntimeDict = new EntityDeletionOrUpdateAdapter<LightRuntimeDict>(__db) {
            public String createQuery() {
                // OR ABORT makes a constraint violation abort this statement and throw. A row is
                // changed only when its id equals the object's id; otherwise nothing is updated.
                return "UPDATE OR ABORT `light_runtime_dict` SET `id` = ?,`group_id` = ?,`cpu` = ?,`pss` = ?,`fps` = ?,`create_time` = ?,`others` = ? WHERE `id` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LightRuntimeDict value) {
                stmt.bindLong(1, value.id);
                if (value.groupId == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.groupId);
                }

                stmt.bindLong(3, value.cpu);
                stmt.bindLong(4, value.pss);
                stmt.bindDouble(5, value.fps);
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

                // Position 8 is the WHERE key and gets the same id as position 1, so the matched
                // row keeps its id while every other column is overwritten.
                stmt.bindLong(8, value.id);
            }
        };
        this.preparedStmtOfDeleteItems = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_runtime_dict WHERE group_id = ?";
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                return "Delete FROM light_runtime_dict";
            }
        };
    }

    /**
     * Returns the row id reported for the insert. If the adapter throws, setTransactionSuccessful
     * is skipped and endTransaction rolls the insert back.
     */
    public long insert(LightRuntimeDict dict) {
        this.db.beginTransaction();

        long result;
        try {
            long _result = this.insertionAdapterOfLightRuntimeDict.insertAndReturnId(dict);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    /**
     * All rows are inserted in one transaction, so one failure rolls back every row in the list.
     * The returned ids follow the list's order.
     */
    public long[] insertAll(List<LightRuntimeDict> list) {
        this.db.beginTransaction();

        long[] result;
        try {
            long[] _result = this.insertionAdapterOfLightRuntimeDict.insertAndReturnIdsArray(list);
            this.db.setTransactionSuccessful();
            result = _result;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    /**
     * handle returns how many rows the UPDATE changed, which is 0 when no row has dict.id. That
     * count is added to a running total that starts at 0.
     */
    public int update(LightRuntimeDict dict) {
        this.db.beginTransaction();

        int result;
        try {
            int _total = 0;

            int _tmp;
            // Example: one matching row gives 1 + 0 = 1; no matching row gives 0 + 0 = 0.
            _tmp = this.updateAdapterOfLightRuntimeDict.handle(dict) + _total;
            _total = _tmp;
            this.db.setTransactionSuccessful();
            result = _total;
        } finally {
            this.db.endTransaction();
        }

        return result;
    }

    /**
     * The shared statement is acquired before the transaction begins and released only after the
     * transaction ends. The method returns the number of rows deleted.
     */
    public int deleteItems(String groupId) {
        SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteItems.acquire();
        this.db.beginTransaction();

        int result;
        try {
            int _argIndex = 1;
            // A null groupId is bound as SQL NULL, and group_id = NULL is never true in SQL, so no
            // rows are deleted and the result is 0.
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

    /**
     * Removes every row in one statement and returns how many were removed, which is 0 on an empty
     * table.
     */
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

    /**
     * Reads run without a transaction. Column positions are looked up by name once before the
     * loop, and getColumnIndexOrThrow throws if a column is missing from the result.
     */
    public List<LightRuntimeDict> getAll() {
        String _sql = "SELECT * FROM light_runtime_dict";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.db.query(_statement);

        List<LightRuntimeDict> result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            // The list is presized to the cursor's row count, and an empty table yields an empty
            // list rather than null.
            List<LightRuntimeDict> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                LightRuntimeDict _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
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

    /**
     * Same row mapping as getAll, restricted to one group_id. A null groupId binds NULL, which
     * matches nothing under '=', so the result is an empty list.
     */
    public List<LightRuntimeDict> getAllByGroupId(String groupId) {
        String _sql = "SELECT * FROM light_runtime_dict WHERE group_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }

        Cursor _cursor = this.db.query(_statement);

        List<LightRuntimeDict> result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            List<LightRuntimeDict> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                LightRuntimeDict _item = new LightRuntimeDict();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _item.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _item.pss = _cursor.getInt(_cursorIndexOfPss);
                _item.fps = _cursor.getDouble(_cursorIndexOfFps);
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

    /**
     * count(*) always produces exactly one row. The moveToFirst guard keeps the 0L default if no
     * row is returned. Example: three rows with group_id "a" give 3, and a null groupId gives 0.
     */
    public long getLength(String groupId) {
        String _sql = "SELECT count(*) FROM light_runtime_dict WHERE group_id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (groupId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, groupId);
        }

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

    /**
     * The id is bound as a string against the id column. Only the first matching row is mapped,
     * and null is returned when nothing matches.
     */
    public LightRuntimeDict getItem(String id) {
        String _sql = "SELECT * FROM light_runtime_dict WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }

        Cursor _cursor = this.db.query(_statement);

        LightRuntimeDict result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            LightRuntimeDict _result = null;
            // Without this check an empty cursor would be read at an invalid position. The null
            // default is what reaches the caller when no row exists.
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }

    public LightRuntimeDict getLastItem() {
        // Ordering by id descending with limit 1 returns the row with the largest id, or null when
        // the table is empty.
        String _sql = "SELECT * FROM light_runtime_dict order by id desc limit 1";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        Cursor _cursor = this.db.query(_statement);

        LightRuntimeDict result;
        try {
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfGroupId = _cursor.getColumnIndexOrThrow("group_id");
            int _cursorIndexOfCpu = _cursor.getColumnIndexOrThrow("cpu");
            int _cursorIndexOfPss = _cursor.getColumnIndexOrThrow("pss");
            int _cursorIndexOfFps = _cursor.getColumnIndexOrThrow("fps");
            int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
            int _cursorIndexOfOthers = _cursor.getColumnIndexOrThrow("others");
            LightRuntimeDict _result = null;
            // Uses the same mapping as getItem, so a missing row leaves the result null instead of
            // producing an empty object.
            if (_cursor.moveToFirst()) {
                _result = new LightRuntimeDict();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                _result.groupId = _cursor.getString(_cursorIndexOfGroupId);
                _result.cpu = _cursor.getInt(_cursorIndexOfCpu);
                _result.pss = _cursor.getInt(_cursorIndexOfPss);
                _result.fps = _cursor.getDouble(_cursorIndexOfFps);
                _result.create_time = _cursor.getString(_cursorIndexOfCreateTime);
                _result.others = _cursor.getString(_cursorIndexOfOthers);
            }

            result = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return result;
    }
}
