package com.ralmelin.tasks

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isSelected
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.tasks.data.local.TasksDatabase
import com.ralmelin.tasks.data.model.Priority
import com.ralmelin.tasks.data.model.TaskEntity
import com.ralmelin.tasks.data.model.TaskListEntity
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The jobs, each done by a person on the tasks screen that MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h800dp")
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val db = TasksDatabase.getInstance(ApplicationProvider.getApplicationContext())
    private val dao = db.taskDao()

    // Rows outlive each test, so every test names its own tasks with this and searches for it.
    private val tag = "t${System.nanoTime()}"

    private fun insert(task: TaskEntity): Long = runBlocking { dao.insertTask(task) }

    private fun task(id: Long) = runBlocking { dao.getTaskById(id) }

    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present }

    private fun search(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
    }

    private fun chip(text: String) = rule.onNode(hasText(text) and isSelectable()).performScrollTo().performClick()

    private fun top(text: String) = rule.onNodeWithText(text).getUnclippedBoundsInRoot().top

    @Test
    fun startsOnTheInboxWithTheWelcomeTask() {
        waitFor(hasText("Welcome", substring = true))
        rule.onNode(hasText("Inbox") and isSelectable()).assertIsSelected()
    }

    @Test
    fun completingMovesATaskBelowOpenOnesAndReopeningClearsIt() {
        val id = insert(TaskEntity(title = "$tag A", createdAtMillis = 2))
        insert(TaskEntity(title = "$tag B", createdAtMillis = 1))
        search(tag)
        waitFor(hasText("$tag B"))
        assertTrue(top("$tag A") < top("$tag B"))
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitUntil(10_000) { task(id)!!.isCompleted }
        assertTrue(task(id)!!.completedAt != null)
        rule.waitUntil(10_000) { top("$tag A") > top("$tag B") }
        rule.onAllNodes(isToggleable())[1].performClick()
        rule.waitUntil(10_000) { !task(id)!!.isCompleted }
        assertNull(task(id)!!.completedAt)
        assertTrue(task(id)!!.updatedAt != null)
    }

    @Test
    fun deletingShowsASnackbarWhoseUndoRestoresTheTask() {
        insert(TaskEntity(title = "$tag gone"))
        search(tag)
        waitFor(hasText("$tag gone"))
        rule.onNodeWithContentDescription("Task options").performClick()
        rule.onNodeWithText("Delete").performClick()
        waitFor(hasText("Task '$tag gone' deleted"))
        waitFor(hasText("$tag gone"), present = false)
        rule.onNodeWithText("Undo").performClick()
        waitFor(hasText("$tag gone"))
        assertEquals(1, rule.onAllNodesWithText("$tag gone").fetchSemanticsNodes().size)
    }

    @Test
    fun smartViewsSplitDatedTasksAtTheEndOfToday() {
        val now = System.currentTimeMillis()
        insert(TaskEntity(title = "$tag today", dueDateMillis = now - 3_600_000, listId = 2))
        insert(TaskEntity(title = "$tag later", dueDateMillis = now + 2 * 86_400_000, listId = 3))
        insert(TaskEntity(title = "$tag done", isCompleted = true))
        search(tag)
        chip("Today")
        waitFor(hasText("$tag today"))
        waitFor(hasText("$tag later"), present = false)
        chip("Upcoming")
        waitFor(hasText("$tag later"))
        waitFor(hasText("$tag today"), present = false)
        chip("Completed")
        waitFor(hasText("$tag done"))
        waitFor(hasText("$tag later"), present = false)
        chip("All Tasks")
        waitFor(hasText("$tag today"))
        waitFor(hasText("$tag later"))
    }

    @Test
    fun aListShowsOnlyItsTasks() {
        insert(TaskEntity(title = "$tag work", listId = 2))
        insert(TaskEntity(title = "$tag inbox", listId = 1))
        search(tag)
        waitFor(hasText("$tag inbox"))
        chip("Work")
        waitFor(hasText("$tag work"))
        waitFor(hasText("$tag inbox"), present = false)
    }

    @Test
    fun searchMatchesADescriptionAndClearingBringsAllBack() {
        insert(TaskEntity(title = "$tag a", description = "zebra$tag"))
        val other = insert(TaskEntity(title = "$tag b"))
        search("zebra$tag")
        waitFor(hasText("$tag a"))
        waitFor(hasText("$tag b"), present = false)
        rule.onNodeWithContentDescription("Clear").performClick()
        rule.onNode(hasScrollToKeyAction()).performScrollToKey(other)
        waitFor(hasText("$tag b"))
    }

    @Test
    fun eachSortOrderKeepsOpenTasksFirst() {
        val now = System.currentTimeMillis()
        insert(TaskEntity(title = "$tag a", priority = Priority.NORMAL, createdAtMillis = 1, dueDateMillis = now + 2 * 86_400_000))
        insert(TaskEntity(title = "$tag b", priority = Priority.LOW, createdAtMillis = 3, dueDateMillis = now + 86_400_000))
        insert(TaskEntity(title = "$tag c", priority = Priority.HIGH, createdAtMillis = 2))
        insert(TaskEntity(title = "$tag 0", priority = Priority.HIGH, createdAtMillis = 4, dueDateMillis = now, isCompleted = true))
        search(tag)
        waitFor(hasText("$tag 0"))
        val orders = mapOf("Due Date" to "bac", "Priority" to "cab", "Newest First" to "bca", "Alphabetical" to "abc")
        for ((label, order) in orders) {
            rule.onNodeWithContentDescription("Sort tasks").performClick()
            rule.onNodeWithText(label).performClick()
            val titles = order.map { "$tag $it" } + "$tag 0"
            rule.waitUntil(10_000) { titles.map(::top).zipWithNext().all { (a, b) -> a < b } }
        }
    }

    @Test
    fun hidingCompletedHidesThemExceptInTheCompletedView() {
        insert(TaskEntity(title = "$tag open"))
        insert(TaskEntity(title = "$tag done", isCompleted = true))
        search(tag)
        waitFor(hasText("$tag done"))
        rule.onNodeWithContentDescription("Hide completed").performClick()
        waitFor(hasText("$tag done"), present = false)
        waitFor(hasText("$tag open"))
        chip("Completed")
        waitFor(hasText("$tag done"))
        rule.onNodeWithContentDescription("Show completed").assertExists()
    }

    @Test
    fun addingATaskShowsItInItsListWithItsValues() {
        rule.onNodeWithContentDescription("Add Task").performClick()
        rule.onNode(hasSetTextAction() and hasText("Title")).performTextInput("$tag new")
        rule.onNode(hasSetTextAction() and hasText("Description")).performTextInput("bring milk")
        rule.onAllNodes(hasText("Shopping") and isSelectable()).onLast().performScrollTo().performClick()
        rule.onNode(hasText("HIGH") and isSelectable()).performClick()
        rule.onNodeWithText("Set due date").performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Save").performClick()
        waitFor(hasText("New Task"), present = false)
        chip("Shopping")
        search(tag)
        waitFor(hasText("$tag new"))
        rule.onNodeWithText("bring milk").assertExists()
        rule.onNodeWithText("HIGH").assertExists()
        rule.onNodeWithText("Due ${DateFormat.getDateInstance().format(Date())}").assertExists()
    }

    @Test
    fun aBlankTitleIsRefusedAndNothingSaved() {
        val before = runBlocking { dao.getTotalTasksCount().first() }
        rule.onNodeWithContentDescription("Add Task").performClick()
        rule.onNodeWithText("Save").performClick()
        rule.onNodeWithText("Title cannot be empty").assertExists()
        assertEquals(before, runBlocking { dao.getTotalTasksCount().first() })
    }

    @Test
    fun editingChangesATaskAndKeepsItsCreationAndCompletion() {
        val id = insert(TaskEntity(title = "$tag old", createdAtMillis = 1000, isCompleted = true, completedAt = 5))
        search(tag)
        waitFor(hasText("$tag old"))
        rule.onNodeWithContentDescription("Task options").performClick()
        rule.onNodeWithText("Edit Task").performClick()
        rule.onNode(hasSetTextAction() and hasText("$tag old")).performTextReplacement("$tag edited")
        rule.onNode(hasText("LOW") and isSelectable()).performClick()
        rule.onNodeWithText("Save").performClick()
        waitFor(hasText("Edit Task"), present = false)
        val task = task(id)!!
        assertEquals("$tag edited", task.title)
        assertEquals(Priority.LOW, task.priority)
        assertEquals(1000L, task.createdAtMillis)
        assertTrue(task.isCompleted)
        assertEquals(5L, task.completedAt)
    }

    private fun listNames() = runBlocking { db.taskListDao().getAllLists().first().map { it.name } }

    @Test
    fun creatingAListShowsItsView() {
        rule.onNodeWithText("New list").performScrollTo().performClick()
        rule.onNode(hasSetTextAction() and hasText("List Name")).performTextInput("$tag list")
        rule.onNodeWithText("Create").performClick()
        waitFor(hasText("$tag list") and isSelected())
        assertTrue("$tag list" in listNames())
    }

    @Test
    fun aBlankListNameIsRefused() {
        val before = listNames()
        rule.onNodeWithText("New list").performScrollTo().performClick()
        rule.onNodeWithText("Create").performClick()
        rule.onNodeWithText("Name cannot be empty").assertExists()
        assertEquals(before, listNames())
    }

    @Test
    fun deletingTheListOnScreenReturnsToTheInbox() {
        runBlocking { db.taskListDao().insertList(TaskListEntity(name = "$tag list", colorHex = "#2E7D32", iconKey = "Folder")) }
        insert(TaskEntity(title = "$tag inbox"))
        search(tag)
        waitFor(hasText("$tag list"))
        chip("$tag list")
        waitFor(hasText("$tag inbox"), present = false)
        rule.onNodeWithContentDescription("Delete list").performClick()
        waitFor(hasText("$tag inbox"))
        rule.onNode(hasText("Inbox") and isSelectable()).assertIsSelected()
        assertTrue("$tag list" !in listNames())
    }

    @Test
    fun settingsShowTheCounts() {
        insert(TaskEntity(title = "$tag done", isCompleted = true))
        rule.onNodeWithContentDescription("Settings and About").performClick()
        val total = runBlocking { dao.getTotalTasksCount().first() }
        val completed = runBlocking { dao.getCompletedTasksCount().first() }
        waitFor(hasText("All tasks: $total"))
        rule.onNodeWithText("Completed: $completed").assertExists()
        rule.onNodeWithText("Pending: ${total - completed}").assertExists()
    }

    @Test
    fun clearingCompletedRemovesThemWithASnackbar() {
        val done = insert(TaskEntity(title = "$tag done", isCompleted = true))
        val open = insert(TaskEntity(title = "$tag open"))
        rule.onNodeWithContentDescription("Settings and About").performClick()
        rule.onNodeWithText("Clear completed").performClick()
        waitFor(hasText("Completed tasks cleared"))
        assertNull(task(done))
        assertEquals("$tag open", task(open)?.title)
    }
}
