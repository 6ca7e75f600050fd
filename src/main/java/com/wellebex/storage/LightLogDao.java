package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LightLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightLogDict dict);

    @Query("Delete FROM light_log_dict WHERE group_id = :groupId")
    int deleteItems(String groupId);

    @Query("Delete FROM light_log_dict")
    int deleteAll();

    @Query("SELECT * FROM light_log_dict WHERE group_id = :groupId")
    List<LightLogDict> getAllByGroupId(String groupId);
}
