/*
 * Room turns this interface into the app's list table access; getAllLists re-emits whenever the
 * task_lists table changes.
 */
package com.ralmelin.tasks.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralmelin.tasks.data.model.TaskListEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskListDao {

    @Query("SELECT * FROM task_lists ORDER BY orderIndex ASC, id ASC")
    fun getAllLists(): Flow<List<TaskListEntity>>

    /** Returns the new list's row id. */
    @Insert
    suspend fun insertList(list: TaskListEntity): Long

    @Update
    suspend fun updateList(list: TaskListEntity)

    @Delete
    suspend fun deleteList(list: TaskListEntity)

    /** The seeded lists carry fixed ids; IGNORE leaves rows that already exist alone. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertDefaultLists(lists: List<TaskListEntity>)
}
