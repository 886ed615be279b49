package com.ralmelin.tasks

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.ralmelin.tasks.data.local.TasksDatabase
import com.ralmelin.tasks.data.model.TaskEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The jobs, each done by a person on the tasks screen that MainActivity starts. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val dao = TasksDatabase.getInstance(ApplicationProvider.getApplicationContext()).taskDao()

    // Rows outlive each test, so every test names its own tasks with this and searches for it.
    private val tag = "t${System.nanoTime()}"

    private fun insert(task: TaskEntity): Long = runBlocking { dao.insertTask(task) }

    private fun task(id: Long) = runBlocking { dao.getTaskById(id) }

    private fun waitFor(matcher: SemanticsMatcher, present: Boolean = true) =
        rule.waitUntil(10_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() == present }

    private fun search(text: String) {
        rule.onNode(hasSetTextAction()).performTextInput(text)
    }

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
        assertNull(task(id)!!.updatedAt)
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
}
