/*
 * Declares a Room database with four tables: a scoped key–value table and three tables for log,
 * log-group and runtime rows. It exposes one DAO accessor per table and holds the schema
 * migrations from version 1 to 2 and from 2 to 3. When these migrations are given to the database
 * builder, Room runs them in sequence on an older file before the schema check in the implementing
 * class.
 */
package com.wellebex.storage;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;

public abstract class LightDatabase extends RoomDatabase {

    public abstract LightDataDao LightDataDao();

    public abstract LightLogDao LightLogDao();

    public abstract LightLogGroupDao LightLogGroupDao();

    public abstract LightRuntimeDao LightRuntimeDao();

    /**
     * Creates the three log-related tables and their group_id indices. light_data_dict is not
     * created here, so it must already exist in version 1 files, since the 2→3 step alters it.
     * Names, types and nullability must match what validateMigration expects, or opening fails.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_log_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT NOT NULL, `level` TEXT NOT NULL," +
                    "`message` TEXT,`origin` TEXT,`create_time` TEXT,`others` TEXT)");
            database.execSQL("CREATE INDEX `index_light_log_dict_group_id` ON light_log_dict(`group_id`)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_loggroup_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `url` TEXT NOT NULL, `type` TEXT NOT NULL," +
                    "`create_time` TEXT,`others` TEXT)");
            database.execSQL("CREATE TABLE IF NOT EXISTS `light_runtime_dict` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `group_id` TEXT NOT NULL, `cpu` INTEGER NOT NULL," +
                    "`pss` INTEGER NOT NULL,`fps` DOUBLE NOT NULL,`create_time` TEXT,`others` TEXT)");
            database.execSQL("CREATE INDEX `index_light_runtime_dict_group_id` ON light_runtime_dict(`group_id`)");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite accepts an added NOT NULL column only if it has a non-null default, so every
            // existing row gets encrypted = 0.
            database.execSQL("ALTER TABLE light_data_dict  ADD COLUMN encrypted INTEGER  NOT NULL DEFAULT 0");
        }
    };
}
