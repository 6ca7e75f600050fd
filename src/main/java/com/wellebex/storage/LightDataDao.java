package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.Date;
import java.util.List;

@Dao
public interface LightDataDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightDataDict dict);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<LightDataDict> list);

    @Update
    int update(LightDataDict dict);

    @Query("Delete FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    int deleteItem(String scope, String key);

    @Query("Delete FROM light_data_dict WHERE scope = :scope")
    int clearScopeDataItem(String scope);

    @Query("SELECT * FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    LightDataDict getItem(String scope, String key);

    @Query("SELECT `key` FROM light_data_dict WHERE scope = :scope")
    List<String> getAllkeys(String scope);

    @Query("SELECT count(*) FROM light_data_dict WHERE scope = :scope")
    long getLength(String scope);

    @Query("SELECT count(*) FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    int getItemCounts(String scope, String key);

    /** 该空间 key 与 value 占用的字节数 */
    @Query("SELECT ifnull(sum(length(CAST(`key` AS BLOB)) + ifnull(length(CAST(value AS BLOB)), 0)), 0) FROM light_data_dict WHERE scope = :scope")
    long getScopeDataSize(String scope);

    @Query("SELECT create_time FROM light_data_dict WHERE scope = :scope AND `key` = :key")
    Date getCreatedTime(String scope, String key);
}
