/*
 * Task filter choices, each with the title the UI shows.
 */
package com.ralmelin.tasks.ui

enum class FilterMode(val title: String) {
    INBOX("Inbox"), TODAY("Today"), UPCOMING("Upcoming"), ALL("All Tasks"), COMPLETED("Completed")
}
