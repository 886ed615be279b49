/*
 * Checks through Robolectric that the shared TasksDatabase instance holds the seeded lists and a
 * welcome task in the Inbox, waiting on Room flows rather than reading them once.
 */
package com.ralmelin.tasks.data.local

import androidx.test.core.app.ApplicationProvider
import com.ralmelin.tasks.data.model.Priority
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksDatabaseTest {

    private val db = TasksDatabase.getInstance(ApplicationProvider.getApplicationContext())

    @Test
    fun freshInstallIsSeededWithFiveListsAndTheWelcomeTask() = runBlocking {
        // Waits until the list flow emits at least five rows; withTimeout fails the test after ten
        // seconds.
        val lists = withTimeout(10_000) { db.taskListDao().getAllLists().first { it.size >= 5 } }
        // Only lists with ids 1 to 5 are compared, in the order the DAO returns them.
        assertEquals(listOf("Inbox", "Work", "Personal", "Shopping", "Ideas"), lists.filter { it.id <= 5 }.map { it.name })
        val welcome = withTimeout(10_000) {
            db.taskDao().getAllTasksWithList().first { rows -> rows.any { it.task.title.startsWith("Welcome") } }
        }.first { it.task.title.startsWith("Welcome") }
        assertEquals(Priority.HIGH, welcome.task.priority)
        assertEquals("Inbox", welcome.list?.name)
        // Divides milliseconds by 3,600,000 to get hours: 86,000,000 ms gives about 23.9.
        val hoursAhead = (welcome.task.dueDateMillis!! - System.currentTimeMillis()) / 3_600_000.0
        assertTrue("due $hoursAhead h ahead", hoursAhead in 23.0..24.0)
    }
}
