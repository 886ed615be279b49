package com.ralmelin.tasks.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.ralmelin.tasks.data.model.TaskWithList
import java.text.DateFormat
import java.util.Date

/** The due date as the task row and the task sheet show it. */
internal fun dueLabel(millis: Long) = "Due ${DateFormat.getDateInstance().format(Date(millis))}"

/**
 * One task row: completion checkbox, details, and an options menu to edit or delete the task.
 */
@Composable
fun TaskItem(
    taskWithList: TaskWithList,
    onToggleCompleted: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit
) {
    val task = taskWithList.task
    var menuOpen by remember { mutableStateOf(false) }
    Row(Modifier.padding(horizontal = 8.dp, vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = task.isCompleted, onCheckedChange = { onToggleCompleted() })
        Column(Modifier.weight(1f)) {
            Text(
                task.title,
                style = MaterialTheme.typography.bodyLarge,
                textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null
            )
            if (task.description.isNotBlank()) {
                Text(task.description, style = MaterialTheme.typography.bodySmall)
            }
            task.dueDateMillis?.let {
                Text(dueLabel(it), style = MaterialTheme.typography.bodySmall)
            }
            Row {
                Text(task.priority.name, style = MaterialTheme.typography.labelSmall)
                taskWithList.list?.let {
                    Text(
                        "  ${it.name}",
                        style = MaterialTheme.typography.labelSmall,
                        color = Color(android.graphics.Color.parseColor(it.colorHex))
                    )
                }
            }
        }
        Box {
            IconButton(onClick = { menuOpen = true }, content = taskOptionsIcon)
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                DropdownMenuItem(
                    text = editTaskText,
                    leadingIcon = editTaskIcon,
                    onClick = { menuOpen = false; onEdit() }
                )
                DropdownMenuItem(
                    text = deleteTaskText,
                    leadingIcon = deleteTaskIcon,
                    onClick = { menuOpen = false; onDelete() }
                )
            }
        }
    }
}
