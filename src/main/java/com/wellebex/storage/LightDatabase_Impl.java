/*
 * Implements the database declared in LightDatabase. It supplies a RoomOpenHelper delegate that
 * creates, drops and checks the four tables, an invalidation tracker over the same tables, a bulk
 * clear, and lazily built DAO instances. On open, the helper routes control to this delegate: a
 * new file goes through createAllTables and then onCreate, while an older file goes through the
 * registered migrations and then validateMigration, and opens continue into onOpen. The table
 * definitions appear in createAllTables, dropAllTables, validateMigration, the tracker list and
 * clearAllTables, so any schema change has to keep all five in step.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class LightDatabase_Impl extends LightDatabase {
  /**
   * Each DAO field is volatile and filled lazily by its getter; volatile lets the unlocked first
   * check in the getter see a fully constructed instance.
   */
  private volatile LightDataDao _lightDataDao;

  private volatile LightLogDao _lightLogDao;

  private volatile LightLogGroupDao _lightLogGroupDao;

  private volatile LightRuntimeDao _lightRuntimeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 3 is the current schema version. RoomOpenHelper uses it, together with the two hash
    // strings passed after the delegate, to choose between creating, migrating, or rejecting a
    // file whose stored identity hash does not match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Composite primary key: a row is identified by the scope and key pair, so inserting the
        // same pair twice conflicts.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_data_dict` (`scope` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, `value_type` INTEGER NOT NULL, `create_time` INTEGER, `modified_time` INTEGER, `encrypted` INTEGER NOT NULL, PRIMARY KEY(`scope`, `key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_log_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT NOT NULL, `level` TEXT NOT NULL, `message` TEXT, `origin` TEXT, `create_time` TEXT, `others` TEXT)");
        _db.execSQL("CREATE  INDEX `index_light_log_dict_group_id` ON `light_log_dict` (`group_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_loggroup_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL, `create_time` TEXT, `others` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `light_runtime_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT NOT NULL, `cpu` INTEGER NOT NULL, `pss` INTEGER NOT NULL, `fps` REAL NOT NULL, `create_time` TEXT, `others` TEXT)");
        _db.execSQL("CREATE  INDEX `index_light_runtime_dict_group_id` ON `light_runtime_dict` (`group_id`)");
        // room_master_table keeps one row with id 42 whose identity_hash is compared on later
        // opens; INSERT OR REPLACE keeps it at a single row when this runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f9073e30bd8f7d9d6fa4af666355173b\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the four entity tables are dropped; room_master_table stays, and its row is
        // rewritten when createAllTables runs afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `light_data_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_log_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_loggroup_dict`");
        _db.execSQL("DROP TABLE IF EXISTS `light_runtime_dict`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were added through the builder, so both loops guard
        // against that.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Stores the open handle and initialises invalidation tracking on it before the registered
        // callbacks run, so tracking is in place by the time any callback touches the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each block builds the expected shape of one table and compares it with what
        // TableInfo.read finds in the file. The last Column argument is the primary-key position,
        // where 0 means the column is not part of the key, so scope is 1 and key is 2.
        final HashMap<String, TableInfo.Column> _columnsLightDataDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightDataDict.put("scope", new TableInfo.Column("scope", "TEXT", true, 1));
        _columnsLightDataDict.put("key", new TableInfo.Column("key", "TEXT", true, 2));
        _columnsLightDataDict.put("value", new TableInfo.Column("value", "TEXT", false, 0));
        _columnsLightDataDict.put("value_type", new TableInfo.Column("value_type", "INTEGER", true, 0));
        _columnsLightDataDict.put("create_time", new TableInfo.Column("create_time", "INTEGER", false, 0));
        _columnsLightDataDict.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", false, 0));
        _columnsLightDataDict.put("encrypted", new TableInfo.Column("encrypted", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightDataDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightDataDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLightDataDict = new TableInfo("light_data_dict", _columnsLightDataDict, _foreignKeysLightDataDict, _indicesLightDataDict);
        final TableInfo _existingLightDataDict = TableInfo.read(_db, "light_data_dict");
        // Any difference in columns, foreign keys or indices throws here, so the database does not
        // open with a schema the DAOs were not written for; the message shows both versions for
        // comparison.
        if (! _infoLightDataDict.equals(_existingLightDataDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_data_dict(com.wellebex.storage.LightDataDict).\n"
                  + " Expected:\n" + _infoLightDataDict + "\n"
                  + " Found:\n" + _existingLightDataDict);
        }
        final HashMap<String, TableInfo.Column> _columnsLightLogDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightLogDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightLogDict.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0));
        _columnsLightLogDict.put("level", new TableInfo.Column("level", "TEXT", true, 0));
        _columnsLightLogDict.put("message", new TableInfo.Column("message", "TEXT", false, 0));
        _columnsLightLogDict.put("origin", new TableInfo.Column("origin", "TEXT", false, 0));
        _columnsLightLogDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightLogDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightLogDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightLogDict = new HashSet<TableInfo.Index>(1);
        // The index name and column must equal those created by MIGRATION_1_2 and createAllTables;
        // a renamed index would fail this comparison.
        _indicesLightLogDict.add(new TableInfo.Index("index_light_log_dict_group_id", false, Arrays.asList("group_id")));
        final TableInfo _infoLightLogDict = new TableInfo("light_log_dict", _columnsLightLogDict, _foreignKeysLightLogDict, _indicesLightLogDict);
        final TableInfo _existingLightLogDict = TableInfo.read(_db, "light_log_dict");
        if (! _infoLightLogDict.equals(_existingLightLogDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_log_dict(com.wellebex.storage.LightLogDict).\n"
                  + " Expected:\n" + _infoLightLogDict + "\n"
                  + " Found:\n" + _existingLightLogDict);
        }
        final HashMap<String, TableInfo.Column> _columnsLightLogGroupDict = new HashMap<String, TableInfo.Column>(5);
        _columnsLightLogGroupDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightLogGroupDict.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsLightLogGroupDict.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsLightLogGroupDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightLogGroupDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightLogGroupDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightLogGroupDict = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLightLogGroupDict = new TableInfo("light_loggroup_dict", _columnsLightLogGroupDict, _foreignKeysLightLogGroupDict, _indicesLightLogGroupDict);
        final TableInfo _existingLightLogGroupDict = TableInfo.read(_db, "light_loggroup_dict");
        if (! _infoLightLogGroupDict.equals(_existingLightLogGroupDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_loggroup_dict(com.wellebex.storage.LightLogGroupDict).\n"
                  + " Expected:\n" + _infoLightLogGroupDict + "\n"
                  + " Found:\n" + _existingLightLogGroupDict);
        }
        final HashMap<String, TableInfo.Column> _columnsLightRuntimeDict = new HashMap<String, TableInfo.Column>(7);
        _columnsLightRuntimeDict.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLightRuntimeDict.put("group_id", new TableInfo.Column("group_id", "TEXT", true, 0));
        _columnsLightRuntimeDict.put("cpu", new TableInfo.Column("cpu", "INTEGER", true, 0));
        _columnsLightRuntimeDict.put("pss", new TableInfo.Column("pss", "INTEGER", true, 0));
        _columnsLightRuntimeDict.put("fps", new TableInfo.Column("fps", "REAL", true, 0));
        _columnsLightRuntimeDict.put("create_time", new TableInfo.Column("create_time", "TEXT", false, 0));
        _columnsLightRuntimeDict.put("others", new TableInfo.Column("others", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLightRuntimeDict = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLightRuntimeDict = new HashSet<TableInfo.Index>(1);
        _indicesLightRuntimeDict.add(new TableInfo.Index("index_light_runtime_dict_group_id", false, Arrays.asList("group_id")));
        final TableInfo _infoLightRuntimeDict = new TableInfo("light_runtime_dict", _columnsLightRuntimeDict, _foreignKeysLightRuntimeDict, _indicesLightRuntimeDict);
        final TableInfo _existingLightRuntimeDict = TableInfo.read(_db, "light_runtime_dict");
        if (! _infoLightRuntimeDict.equals(_existingLightRuntimeDict)) {
          throw new IllegalStateException("Migration didn't properly handle light_runtime_dict(com.wellebex.storage.LightRuntimeDict).\n"
                  + " Expected:\n" + _infoLightRuntimeDict + "\n"
                  + " Found:\n" + _existingLightRuntimeDict);
        }
      }
    }, "f9073e30bd8f7d9d6fa4af666355173b", "3915cef07c711e8a75e5445f9f2df681");
    // Builds the open-helper configuration with the file name and the RoomOpenHelper callback, so
    // create, upgrade and open events all pass through the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory comes from the builder configuration, so which SQLite open-helper implementation
    // is used is decided there, not here.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers are notified only about changes to tables named here, so a newly added entity
    // table also has to be listed.
    return new InvalidationTracker(this, "light_data_dict","light_log_dict","light_loggroup_dict","light_runtime_dict");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The four deletes share one transaction: either every table is emptied, or, if one fails,
      // endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `light_data_dict`");
      _db.execSQL("DELETE FROM `light_log_dict`");
      _db.execSQL("DELETE FROM `light_loggroup_dict`");
      _db.execSQL("DELETE FROM `light_runtime_dict`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, so it happens even after a failed delete. The full checkpoint moves
      // write-ahead-log content into the main file before VACUUM rebuilds it, and the returned
      // cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction. If this method was called within an outer
      // transaction, endTransaction leaves that one open and the vacuum is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public LightDataDao LightDataDao() {
    // The fast path returns without locking once the DAO exists. The second null check inside
    // synchronized stops two racing threads from each creating one, so this database object hands
    // out a single shared instance.
    if (_lightDataDao != null) {
      return _lightDataDao;
    } else {
      synchronized(this) {
        if(_lightDataDao == null) {
          _lightDataDao = new LightDataDao_Impl(this);
        }
        return _lightDataDao;
      }
    }
  }

  @Override
  public LightLogDao LightLogDao() {
    // Same double-checked lazy creation as LightDataDao, giving one LightLogDao per database
    // object.
    if (_lightLogDao != null) {
      return _lightLogDao;
    } else {
      synchronized(this) {
        if(_lightLogDao == null) {
          _lightLogDao = new LightLogDao_Impl(this);
        }
        return _lightLogDao;
      }
    }
  }

  @Override
  public LightLogGroupDao LightLogGroupDao() {
    // Same double-checked lazy creation, giving one LightLogGroupDao per database object.
    if (_lightLogGroupDao != null) {
      return _lightLogGroupDao;
    } else {
      synchronized(this) {
        if(_lightLogGroupDao == null) {
          _lightLogGroupDao = new LightLogGroupDao_Impl(this);
        }
        return _lightLogGroupDao;
      }
    }
  }

  @Override
  public LightRuntimeDao LightRuntimeDao() {
    // Same double-checked lazy creation, giving one LightRuntimeDao per database object.
    if (_lightRuntimeDao != null) {
      return _lightRuntimeDao;
    } else {
      synchronized(this) {
        if(_lightRuntimeDao == null) {
          _lightRuntimeDao = new LightRuntimeDao_Impl(this);
        }
        return _lightRuntimeDao;
      }
    }
  }
}
