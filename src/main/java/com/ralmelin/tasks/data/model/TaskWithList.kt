/*
 * Room loads each task with the list whose id equals the task's listId, or null.
 */
package com.ralmelin.tasks.data.model

import androidx.room.Embedded
import androidx.room.Relation

data class TaskWithList(
    @Embedded
    val task: TaskEntity,

    @Relation(
        parentColumn = "listId",
        entityColumn = "id"
    )
    val list: TaskListEntity?
)
