/*
 * Holds composable lambdas for a task's options menu: a trigger icon with a spoken description,
 * plus label and icon pairs for edit and delete entries. Theme colors are read when each lambda
 * composes, so they follow the active MaterialTheme.
 */
package com.ralmelin.tasks.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable content used by the task item's options menu.

internal val taskOptionsIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.MoreVert,
        contentDescription = "Task options",
        tint = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

internal val editTaskText: @Composable () -> Unit = { Text(text = "Edit Task") }

/**
 * A null contentDescription leaves this icon unspoken, so the paired label must supply the
 * accessible name.
 */
internal val editTaskIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Edit,
        contentDescription = null,
    )
}

/**
 * Uses the error color, matching deleteTaskIcon below, so both parts of the destructive entry look
 * alike.
 */
internal val deleteTaskText: @Composable () -> Unit = {
    Text(
        text = "Delete",
        color = MaterialTheme.colorScheme.error,
    )
}

/**
 * Unlike editTaskIcon, this sets an explicit tint.
 */
internal val deleteTaskIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.DeleteOutline,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
    )
}
