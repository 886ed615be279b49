/*
 * Holds icon and text lambdas typed as composable slots for the tasks screen. Each one is created
 * once, when the object is initialized, and keeps no state. Since they are vals on an object,
 * every use gets the same lambda instance.
 */
package com.ralmelin.tasks.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Stateless composable slots reused by the tasks screen
internal object TasksScreenSlots {
    /**
     * Only this icon sets an explicit 28 dp size; the others use the Icon default size.
     */
    val addTaskIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Add, "Add Task", Modifier.size(28.dp))
    }
    /**
     * The string after each icon is its content description, which accessibility services read
     * aloud.
     */
    val settingsIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Settings, "Settings and About")
    }
    val sortIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.Sort, "Sort tasks")
    }
    val searchPlaceholder: @Composable () -> Unit = {
        Text("Search tasks...")
    }
    val clearSearchIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Clear")
    }
}
