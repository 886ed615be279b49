package com.ralmelin.tasks.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.AssistChip
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.ralmelin.tasks.R
import com.ralmelin.tasks.ui.components.AddListDialog
import com.ralmelin.tasks.ui.components.TaskItem
import com.ralmelin.tasks.ui.components.TaskSheet

/**
 * The app's one screen: views and lists as chips, search, sort and the tasks. Sheet, settings,
 * dialog and snackbar state come from the view model's own StateFlows, not from uiState.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TasksScreen(viewModel: TasksViewModel) {
    val uiState by viewModel.uiState.collectAsState()
    val isAddSheetOpen by viewModel.isAddSheetOpen.collectAsState()
    val isSettingsOpen by viewModel.isSettingsOpen.collectAsState()
    val isAddListDialogOpen by viewModel.isAddListDialogOpen.collectAsState()
    val editingTask by viewModel.editingTask.collectAsState()
    val snackbarMessage by viewModel.snackbarMessage.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    var query by rememberSaveable { mutableStateOf("") }
    var sortMenuOpen by remember { mutableStateOf(false) }
    val currentList = uiState.lists.firstOrNull { it.id == uiState.selectedCustomListId }

    LaunchedEffect(snackbarMessage) {
        val message = snackbarMessage ?: return@LaunchedEffect
        // Only a deletion can be undone.
        val result = snackbarHostState.showSnackbar(message, if (message.endsWith(" deleted")) "Undo" else null)
        if (result == SnackbarResult.ActionPerformed) viewModel.undoDelete()
        viewModel.clearSnackbarMessage()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(currentList?.name ?: uiState.currentFilter.title) },
                actions = {
                    if (currentList != null && !currentList.isDefault) {
                        IconButton(onClick = { viewModel.deleteList(currentList) }) {
                            Icon(Icons.Default.Delete, "Delete list")
                        }
                    }
                    IconButton(onClick = { viewModel.toggleShowCompleted() }) {
                        if (uiState.showCompleted) Icon(Icons.Default.Visibility, "Hide completed")
                        else Icon(Icons.Default.VisibilityOff, "Show completed")
                    }
                    Box {
                        IconButton(onClick = { sortMenuOpen = true }, content = TasksScreenSlots.sortIcon)
                        DropdownMenu(expanded = sortMenuOpen, onDismissRequest = { sortMenuOpen = false }) {
                            TaskSortOrder.entries.forEach { order ->
                                DropdownMenuItem(
                                    text = { Text(order.label) },
                                    onClick = { viewModel.setSortOrder(order); sortMenuOpen = false },
                                    trailingIcon = if (order == uiState.sortOrder) {
                                        { Icon(Icons.Default.Check, "Current order") }
                                    } else null
                                )
                            }
                        }
                    }
                    IconButton(onClick = { viewModel.openSettings(true) }, content = TasksScreenSlots.settingsIcon)
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = { viewModel.openAddTaskSheet(uiState.selectedCustomListId) },
                content = TasksScreenSlots.addTaskIcon
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            OutlinedTextField(
                value = query,
                onValueChange = { query = it; viewModel.setSearchQuery(it) },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                placeholder = TasksScreenSlots.searchPlaceholder,
                leadingIcon = { Icon(Icons.Default.Search, null) },
                trailingIcon = if (query.isNotEmpty()) {
                    { IconButton(onClick = { query = ""; viewModel.setSearchQuery("") }, content = TasksScreenSlots.clearSearchIcon) }
                } else null,
                singleLine = true
            )
            // The Inbox view is the default list, so only the other lists get a chip of their own.
            Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                FilterMode.entries.forEach { filter ->
                    FilterChip(
                        selected = currentList == null && uiState.currentFilter == filter,
                        onClick = { viewModel.selectFilter(filter) },
                        label = { Text(filter.title) }
                    )
                }
                uiState.lists.filterNot { it.isDefault }.forEach { list ->
                    FilterChip(
                        selected = list.id == uiState.selectedCustomListId,
                        onClick = { viewModel.selectCustomList(list.id) },
                        label = { Text(list.name, color = Color(android.graphics.Color.parseColor(list.colorHex))) }
                    )
                }
                AssistChip(
                    onClick = { viewModel.openAddListDialog(true) },
                    label = { Text("New list") },
                    leadingIcon = { Icon(Icons.Default.Add, null) }
                )
            }
            LazyColumn(Modifier.fillMaxSize()) {
                items(uiState.tasks, key = { it.task.id }) { item ->
                    TaskItem(
                        item,
                        onToggleCompleted = { viewModel.toggleTaskCompletion(item.task) },
                        onEdit = { viewModel.openEditTaskSheet(item) },
                        onDelete = { viewModel.deleteTask(item.task) }
                    )
                }
            }
        }
    }

    if (isAddSheetOpen) {
        TaskSheet(
            editing = editingTask,
            lists = uiState.lists,
            defaultListId = uiState.selectedCustomListId ?: 1L,
            onSave = viewModel::saveTask,
            onDismiss = viewModel::closeAddOrEditSheet
        )
    }
    if (isAddListDialogOpen) {
        AddListDialog(onDismiss = { viewModel.openAddListDialog(false) }, onCreateList = viewModel::createList)
    }
    if (isSettingsOpen) {
        AlertDialog(
            onDismissRequest = { viewModel.openSettings(false) },
            confirmButton = { TextButton(onClick = { viewModel.openSettings(false) }) { Text("Close") } },
            dismissButton = {
                TextButton(onClick = { viewModel.clearCompletedTasks(); viewModel.openSettings(false) }) {
                    Text("Clear completed")
                }
            },
            title = { Text("Settings and About") },
            text = {
                Column {
                    Text(stringResource(R.string.app_name), style = MaterialTheme.typography.titleMedium)
                    Text("All tasks: ${uiState.totalCount}")
                    Text("Completed: ${uiState.completedCount}")
                    Text("Pending: ${uiState.pendingCount}")
                }
            }
        )
    }
}
