package com.wellebex.storage;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 日志分组, 记录页面地址和类型
 */
@Entity(tableName = "light_loggroup_dict")
public class LightLogGroupDict {
    @PrimaryKey(autoGenerate = true)
    public int id;
    @NonNull
    public String url;
    @NonNull
    public String type;
    @ColumnInfo(name = "create_time")
    public String createTime;
    public String others;
}
