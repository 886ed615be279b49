package com.ralmelin.tasks.data.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the tasks table. An id of 0 lets Room assign the next id on insert; updatedAt stays
 * null until the task is edited, completed or reopened.
 */
@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val title: String,
    val description: String = "",
    val listId: Long = 1,
    @ColumnInfo(name = "dueDate") val dueDateMillis: Long? = null,
    val priority: Priority = Priority.NORMAL,
    val isCompleted: Boolean = false,
    val completedAt: Long? = null,
    @ColumnInfo(name = "createdAt") val createdAtMillis: Long = System.currentTimeMillis(),
    val updatedAt: Long? = null,
    val isDeleted: Boolean = false,
    val safDataId: String? = null
)
