package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 一条日志, 属于某个日志分组(group_id)
 */
@Entity(tableName = "light_log_dict", indices = {@Index("group_id")})
public class LightLogDict {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @NonNull
    @ColumnInfo(name = "group_id")
    public String groupId;
    @NonNull
    public String level;
    public String message;
    public String origin;
    public String create_time;
    public String others;
}
