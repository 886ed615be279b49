/*
 * Holds one immutable snapshot of the task screen: loaded tasks and lists, the active filter, sort
 * and search settings, counts, and which sheet, dialog or snackbar is showing. Every field has a
 * default, so the no-argument constructor gives a starting state.
 */
package com.ralmelin.tasks.ui

import com.ralmelin.tasks.data.model.TaskListEntity
import com.ralmelin.tasks.data.model.TaskWithList

/**
 * The three counts are plain stored values, not computed from tasks here, so they must be set
 * alongside tasks; copy() changes only the named fields and keeps the rest.
 */
data class TasksUiState(
    val tasks: List<TaskWithList> = emptyList(),
    val lists: List<TaskListEntity> = emptyList(),
    val currentFilter: FilterMode = FilterMode.INBOX,
    val selectedCustomListId: Long? = null,
    val sortOrder: TaskSortOrder = TaskSortOrder.DUE_DATE,
    val searchQuery: String = "",
    val showCompleted: Boolean = true,
    val totalCount: Int = 0,
    val completedCount: Int = 0,
    val pendingCount: Int = 0,
    val editingTask: TaskWithList? = null,
    val isAddSheetOpen: Boolean = false,
    val isSettingsOpen: Boolean = false,
    val isAddListDialogOpen: Boolean = false,
    val snackbarMessage: String? = null
)
