package com.ralmelin.tasks.data.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the task_lists table; colorHex is a "#RRGGBB" string and lists show by orderIndex.
 */
@Entity(tableName = "task_lists")
data class TaskListEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val name: String,
    val colorHex: String,
    val iconKey: String,
    val isDefault: Boolean = false,
    val orderIndex: Int = 0
)
