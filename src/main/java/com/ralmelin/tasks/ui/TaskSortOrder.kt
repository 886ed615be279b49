/*
 * Sort choices for the task list, each with its display label.
 */
package com.ralmelin.tasks.ui

enum class TaskSortOrder(val label: String) {
    DUE_DATE("Due Date"), PRIORITY("Priority"), CREATION_DATE("Newest First"), ALPHABETICAL("Alphabetical")
}
