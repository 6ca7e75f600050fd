package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 一次运行时采样: cpu、内存(pss)、帧率, 属于某个日志分组(group_id)
 */
@Entity(tableName = "light_runtime_dict", indices = {@Index("group_id")})
public class LightRuntimeDict {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @NonNull
    @ColumnInfo(name = "group_id")
    public String groupId;
    public int cpu;
    public int pss;
    public double fps;
    public String create_time;
    public String others;
}
