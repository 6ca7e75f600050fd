package com.wellebex.storage;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import java.util.Date;

/**
 * 键值存储的一条数据, 主键为 (scope, key); value 为 JSON 文本, value_type 见 LightStorageManager.Value_type
 */
@Entity(tableName = "light_data_dict", primaryKeys = {"scope", "key"})
@TypeConverters(LightDataDict.class)
public class LightDataDict {
    @NonNull
    public String scope;
    @NonNull
    public String key;
    public String value;
    public int value_type;
    public Date create_time;
    public Date modified_time;
    public boolean encrypted;

    /** 时间按毫秒数存为 INTEGER */
    @TypeConverter
    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    @TypeConverter
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }
}
