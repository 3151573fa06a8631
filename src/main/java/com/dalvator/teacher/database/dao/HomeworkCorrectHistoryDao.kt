/*
 * Room data access for correction history: inserts one record, or reads every row with the newest
 * time first.
 */
package com.dalvator.teacher.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.dalvator.teacher.database.bean.HomeworkCorrectHistory

@Dao
interface HomeworkCorrectHistoryDao {

    @Query("SELECT * FROM homework_correct_history ORDER BY time DESC")
    fun getAll(): List<HomeworkCorrectHistory>

    @Insert
    fun insert(history: HomeworkCorrectHistory)


}
