/*
 * Room turns this interface into the app's task table access: suspend methods write or fetch
 * single rows, while the Flow methods re-emit whenever the tasks table changes. The list queries
 * return TaskWithList rows, so Transaction keeps the task read and its related list read
 * consistent. Most reads skip rows with isDeleted set.
 */
package com.ralmelin.tasks.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.ralmelin.tasks.data.model.TaskEntity
import com.ralmelin.tasks.data.model.TaskWithList
import kotlinx.coroutines.flow.Flow

@Dao
interface TaskDao {

    /**
     * REPLACE makes an insert with an existing id overwrite that row; the returned Long is the row
     * id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity): Long

    @Update
    suspend fun updateTask(task: TaskEntity)

    @Delete
    suspend fun deleteTask(task: TaskEntity)

    @Query("SELECT * FROM tasks WHERE id = :id")
    suspend fun getTaskById(id: Long): TaskEntity?

    @Transaction
    @Query(
        """
        SELECT * FROM tasks
        WHERE isDeleted = 0 AND (safDataId IS NULL OR safDataId != '')
        ORDER BY
            CASE WHEN isCompleted = 0 THEN 0 ELSE 1 END ASC,
            CASE WHEN priority = 'HIGH' THEN 0 WHEN priority = 'NORMAL' THEN 1 ELSE 2 END ASC,
            createdAt DESC
        """
    )
    /**
     * Incomplete tasks come first, then HIGH, NORMAL, other priorities, then newest; e.g. an open
     * LOW task sorts above a finished HIGH one. Rows whose safDataId is an empty string are left
     * out.
     */
    fun getAllTasksWithList(): Flow<List<TaskWithList>>

    @Transaction
    @Query(
        """
        SELECT * FROM tasks
        WHERE isDeleted = 0 AND listId = :listId
        ORDER BY isCompleted ASC,
            CASE WHEN priority = 'HIGH' THEN 0 WHEN priority = 'NORMAL' THEN 1 ELSE 2 END ASC,
            dueDate ASC, createdAt DESC
        """
    )
    /**
     * isCompleted sorts as 0 then 1; SQLite places null dueDate values before dated ones in
     * ascending order.
     */
    fun getTasksByList(listId: Long): Flow<List<TaskWithList>>

    /** Sets isCompleted and completedAt together and stamps updatedAt. */
    @Query("UPDATE tasks SET isCompleted = :isCompleted, completedAt = :completedAt, updatedAt = :updatedAt WHERE id = :taskId")
    suspend fun setTaskCompleted(taskId: Long, isCompleted: Boolean, completedAt: Long?, updatedAt: Long)

    /**
     * Removes completed rows outright, whether or not isDeleted is set.
     */
    @Query("DELETE FROM tasks WHERE isCompleted = 1")
    suspend fun clearCompletedTasks()

    /**
     * These counts, like the list queries, ignore rows with isDeleted set.
     */
    @Query("SELECT COUNT(*) FROM tasks WHERE isDeleted = 0 AND isCompleted = 0")
    fun getPendingTasksCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM tasks WHERE isDeleted = 0 AND isCompleted = 1")
    fun getCompletedTasksCount(): Flow<Int>

    @Query("SELECT COUNT(*) FROM tasks WHERE isDeleted = 0")
    fun getTotalTasksCount(): Flow<Int>
}
