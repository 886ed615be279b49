/*
 * Passes list and task operations straight to the two DAOs and exposes their query flows as
 * properties. Writes are suspend calls forwarded unchanged, except completion toggling, which
 * supplies its own timestamps before calling the DAO.
 */
package com.ralmelin.tasks.data.repository

import com.ralmelin.tasks.data.local.TaskDao
import com.ralmelin.tasks.data.local.TaskListDao
import com.ralmelin.tasks.data.model.TaskEntity
import com.ralmelin.tasks.data.model.TaskListEntity
import com.ralmelin.tasks.data.model.TaskWithList
import kotlinx.coroutines.flow.Flow

class TasksRepository(
    private val taskDao: TaskDao,
    private val taskListDao: TaskListDao
) {

    // ── Task Lists ────────────────────────────────────────────────────────────

    val allLists: Flow<List<TaskListEntity>> = taskListDao.getAllLists()

    suspend fun insertList(list: TaskListEntity) = taskListDao.insertList(list)
    suspend fun updateList(list: TaskListEntity) = taskListDao.updateList(list)
    suspend fun deleteList(list: TaskListEntity) = taskListDao.deleteList(list)

    // ── Tasks ─────────────────────────────────────────────────────────────────

    val allTasksWithList: Flow<List<TaskWithList>> = taskDao.getAllTasksWithList()

    suspend fun getTaskById(id: Long): TaskEntity? = taskDao.getTaskById(id)

    /**
     * Returns the Long that the DAO reports for the insert, unchanged.
     */
    suspend fun insertTask(task: TaskEntity): Long = taskDao.insertTask(task)

    suspend fun updateTask(task: TaskEntity) = taskDao.updateTask(task)

    suspend fun deleteTask(task: TaskEntity) = taskDao.deleteTask(task)

    suspend fun setTaskCompleted(taskId: Long, isCompleted: Boolean) {
        val now = System.currentTimeMillis()
        // Completing passes the same instant both as the completion time and as the final
        // argument. Reopening sets the completion time to null but still passes now as the final
        // argument.
        taskDao.setTaskCompleted(taskId, isCompleted, if (isCompleted) now else null, now)
    }

    suspend fun clearCompletedTasks() = taskDao.clearCompletedTasks()

    // ── Stats ─────────────────────────────────────────────────────────────────

    val totalCount: Flow<Int> = taskDao.getTotalTasksCount()
    val completedCount: Flow<Int> = taskDao.getCompletedTasksCount()
    val pendingCount: Flow<Int> = taskDao.getPendingTasksCount()
}
