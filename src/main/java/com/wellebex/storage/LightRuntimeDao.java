package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface LightRuntimeDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightRuntimeDict dict);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(List<LightRuntimeDict> list);

    @Update
    int update(LightRuntimeDict dict);

    @Query("Delete FROM light_runtime_dict WHERE group_id = :groupId")
    int deleteItems(String groupId);

    @Query("Delete FROM light_runtime_dict")
    int deleteAll();

    @Query("SELECT * FROM light_runtime_dict")
    List<LightRuntimeDict> getAll();

    @Query("SELECT * FROM light_runtime_dict WHERE group_id = :groupId")
    List<LightRuntimeDict> getAllByGroupId(String groupId);

    @Query("SELECT count(*) FROM light_runtime_dict WHERE group_id = :groupId")
    long getLength(String groupId);

    @Query("SELECT * FROM light_runtime_dict WHERE id = :id")
    LightRuntimeDict getItem(String id);

    @Query("SELECT * FROM light_runtime_dict order by id desc limit 1")
    LightRuntimeDict getLastItem();
}
