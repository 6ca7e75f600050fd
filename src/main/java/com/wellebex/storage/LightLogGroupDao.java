package com.wellebex.storage;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

@Dao
public interface LightLogGroupDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LightLogGroupDict dict);

    @Query("Delete FROM light_loggroup_dict WHERE id = :id")
    int deleteItems(int id);

    @Query("Delete FROM light_loggroup_dict")
    int deleteAll();

    @Query("SELECT * FROM light_loggroup_dict")
    List<LightLogGroupDict> getAll();

    @Query("SELECT * FROM light_loggroup_dict WHERE id = :id")
    LightLogGroupDict getItem(int id);

    @Query("SELECT * FROM light_loggroup_dict order by id desc limit 1")
    LightLogGroupDict getLastItem();
}
