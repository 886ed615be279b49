/*
 * Keeps the task screen's state in a view model. Filter, custom-list, sort, search and
 * show-completed flows are combined with the repository's task and list flows into one
 * TasksUiState, which filters, sorts and counts tasks on each emission. Actions either write these
 * flows directly or launch repository calls in viewModelScope; the repository flows then re-emit
 * and uiState recomputes. Sheet, dialog and snackbar flags are exposed as separate StateFlows and
 * also copied into TasksUiState, but those copies are read only when one of the combined inputs
 * emits.
 */
package com.ralmelin.tasks.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ralmelin.tasks.data.local.TasksDatabase
import com.ralmelin.tasks.data.model.Priority
import com.ralmelin.tasks.data.model.TaskEntity
import com.ralmelin.tasks.data.model.TaskListEntity
import com.ralmelin.tasks.data.model.TaskWithList
import com.ralmelin.tasks.data.repository.TasksRepository
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class TasksViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Built once per view model from the database singleton's two DAOs.
     */
    private val repository: TasksRepository = run {
        val db = TasksDatabase.getInstance(application)
        TasksRepository(db.taskDao(), db.taskListDao())
    }

    private val _currentFilter = MutableStateFlow(FilterMode.INBOX)
    /**
     * When non-null, this overrides _currentFilter in uiState; selectFilter resets it to null.
     */
    private val _selectedCustomListId = MutableStateFlow<Long?>(null)
    private val _sortOrder = MutableStateFlow(TaskSortOrder.DUE_DATE)
    private val _searchQuery = MutableStateFlow("")
    /**
     * Starts true, so completed tasks appear in every view until toggled off.
     */
    private val _showCompleted = MutableStateFlow(true)

    private val _editingTask = MutableStateFlow<TaskWithList?>(null)
    private val _isAddSheetOpen = MutableStateFlow(false)
    private val _isSettingsOpen = MutableStateFlow(false)
    private val _isAddListDialogOpen = MutableStateFlow(false)

    private val _snackbarMessage = MutableStateFlow<String?>(null)

    val isAddSheetOpen: StateFlow<Boolean> = _isAddSheetOpen
    val isSettingsOpen: StateFlow<Boolean> = _isSettingsOpen
    val isAddListDialogOpen: StateFlow<Boolean> = _isAddListDialogOpen
    val editingTask: StateFlow<TaskWithList?> = _editingTask
    val snackbarMessage: StateFlow<String?> = _snackbarMessage

    /**
     * Holds only the latest deletion, so a second delete before undo overwrites it and only the
     * last task can be restored.
     */
    private var recentlyDeletedTask: TaskEntity? = null

    /**
     * Inputs are grouped into pairs and a triple so seven flows fit one combine.
     * WhileSubscribed(5000) keeps collecting for five seconds after the last subscriber leaves,
     * and a default TasksUiState is emitted until the first result.
     */
    val uiState: StateFlow<TasksUiState> = combine(
        combine(repository.allTasksWithList, repository.allLists) { tasks, lists ->
            Pair(tasks, lists)
        },
        combine(_currentFilter, _selectedCustomListId, _sortOrder) { filter, listId, sort ->
            Triple(filter, listId, sort)
        },
        combine(_searchQuery, _showCompleted) { query, showComp ->
            Pair(query, showComp)
        }
    ) { (allTasks, allLists), (filter, customListId, sort), (query, showComp) ->

        // 1. Filter Tasks
        val filteredTasks = allTasks.filter { taskWithList ->
            val task = taskWithList.task

            // Query Search
            val matchesQuery = query.isBlank() ||
                    task.title.contains(query, ignoreCase = true) ||
                    task.description.contains(query, ignoreCase = true)

            // Completed status filtering
            val matchesCompleted = showComp || !task.isCompleted || filter == FilterMode.COMPLETED

            // Search and completion checks run before list or smart-view checks, so hidden
            // completed tasks stay hidden in custom lists too; only the COMPLETED filter overrides
            // showComp being false.
            if (!matchesQuery || !matchesCompleted) return@filter false

            // Custom List View filtering
            if (customListId != null) {
                // Returning here skips the smart filter entirely, so any filter value is ignored
                // while a custom list is selected.
                return@filter task.listId == customListId
            }

            // Smart View filtering
            when (filter) {
                // The inbox is the list with id 1
                FilterMode.INBOX -> task.listId == 1L
                // Includes overdue tasks: anything due at or before 23:59:59.999 today.
                FilterMode.TODAY -> isDueTodayOrOverdue(task.dueDateMillis)
                // Together with TODAY this splits every dated task; tasks with no due date appear
                // in neither view.
                FilterMode.UPCOMING -> isUpcoming(task.dueDateMillis)
                FilterMode.COMPLETED -> task.isCompleted
                FilterMode.ALL -> true
            }
        }

        // 2. Sort Tasks
        val sortedTasks = filteredTasks.sortedWith { t1, t2 ->
            // Put incomplete tasks first, completed tasks last (overall list)
            if (t1.task.isCompleted != t2.task.isCompleted) {
                // Completion state is compared before the chosen order, so completed tasks always
                // follow incomplete ones whatever sort is selected.
                return@sortedWith if (!t1.task.isCompleted) -1 else 1
            }

            when (sort) {
                TaskSortOrder.DUE_DATE -> {
                    // A missing due date becomes Long.MAX_VALUE, so undated tasks go last; e.g.
                    // 1000 against null compares 1000 with MAX_VALUE, putting the dated task
                    // first.
                    val date1 = t1.task.dueDateMillis ?: Long.MAX_VALUE
                    val date2 = t2.task.dueDateMillis ?: Long.MAX_VALUE
                    date1.compareTo(date2)
                }
                TaskSortOrder.PRIORITY -> {
                    // Operands are swapped for descending order: levels 3 and 1 give
                    // 1.compareTo(3) = -1, so level 3 sorts first.
                    t2.task.priority.level.compareTo(t1.task.priority.level) // Higher priority level first
                }
                TaskSortOrder.CREATION_DATE -> {
                    t2.task.createdAtMillis.compareTo(t1.task.createdAtMillis) // Descending created date
                }
                TaskSortOrder.ALPHABETICAL -> {
                    t1.task.title.compareTo(t2.task.title, ignoreCase = true)
                }
            }
        }

        // Calculate task summary counts
        val total = allTasks.size
        // Counted over allTasks, not filteredTasks, so the summary ignores the current filter and
        // search.
        val completed = allTasks.count { it.task.isCompleted }
        val pending = total - completed

        TasksUiState(
            tasks = sortedTasks,
            lists = allLists,
            currentFilter = filter,
            selectedCustomListId = customListId,
            sortOrder = sort,
            searchQuery = query,
            showCompleted = showComp,
            totalCount = total,
            completedCount = completed,
            pendingCount = pending,
            editingTask = _editingTask.value,
            isAddSheetOpen = _isAddSheetOpen.value,
            isSettingsOpen = _isSettingsOpen.value,
            isAddListDialogOpen = _isAddListDialogOpen.value,
            snackbarMessage = _snackbarMessage.value
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = TasksUiState()
    )

    // --- Actions ---

    fun toggleTaskCompletion(task: TaskEntity) {
        // The new state is the negation of the passed entity's flag, so a stale entity toggles
        // from its stale value.
        viewModelScope.launch {
            repository.setTaskCompleted(task.id, !task.isCompleted)
        }
    }

    fun saveTask(
        id: Long = 0L,
        title: String,
        description: String,
        listId: Long,
        dueDateMillis: Long?,
        priority: Priority
    ) {
        viewModelScope.launch {
            // An id of 0 marks a new task; for an existing one the stored row supplies the
            // completion state, completion time and creation time, which the form does not carry.
            val existing = if (id == 0L) null else repository.getTaskById(id)
            // updatedAt stays null for new tasks (existing is null, so let yields null) and is set
            // to now on edits.
            val taskEntity = TaskEntity(
                id = id,
                title = title.trim(),
                description = description.trim(),
                listId = listId,
                dueDateMillis = dueDateMillis,
                priority = priority,
                isCompleted = existing?.isCompleted ?: false,
                completedAt = existing?.completedAt,
                createdAtMillis = existing?.createdAtMillis ?: System.currentTimeMillis(),
                updatedAt = existing?.let { System.currentTimeMillis() }
            )

            if (id == 0L) {
                repository.insertTask(taskEntity)
            } else {
                repository.updateTask(taskEntity)
            }
            // Runs after the insert or update finishes in this coroutine, so the sheet closes only
            // once the write is done.
            closeAddOrEditSheet()
        }
    }

    fun deleteTask(task: TaskEntity) {
        // Stored before the coroutine starts, in the caller's thread.
        recentlyDeletedTask = task
        viewModelScope.launch {
            repository.deleteTask(task)
            _snackbarMessage.value = "Task '${task.title}' deleted"
        }
    }

    fun undoDelete() {
        val taskToRestore = recentlyDeletedTask ?: return
        viewModelScope.launch {
            // Reinsert as a new task with id 0
            repository.insertTask(taskToRestore.copy(id = 0L))
            // Cleared after reinsertion, so a second undo returns early and does nothing.
            recentlyDeletedTask = null
            _snackbarMessage.value = "Task restored"
        }
    }

    fun clearSnackbarMessage() {
        // Without this, the same message stays in _snackbarMessage after it has been shown.
        _snackbarMessage.value = null
    }

    fun createList(name: String, colorHex: String, iconName: String) {
        viewModelScope.launch {
            val newList = TaskListEntity(
                name = name.trim(),
                colorHex = colorHex,
                iconKey = iconName
            )
            // The id returned by insertList is selected straight away; _currentFilter is left as
            // it was underneath.
            val insertedId = repository.insertList(newList)
            // Switch user to newly created list view automatically
            selectCustomList(insertedId)
            _isAddListDialogOpen.value = false
        }
    }

    fun deleteList(list: TaskListEntity) {
        viewModelScope.launch {
            repository.deleteList(list)
            // If the deleted list was on screen, the view falls back to the inbox rather than a
            // list that no longer exists.
            if (_selectedCustomListId.value == list.id) {
                selectFilter(FilterMode.INBOX)
            }
        }
    }

    fun selectFilter(filter: FilterMode) {
        // Clearing the custom list comes first, since a non-null id would otherwise keep
        // overriding the filter.
        _selectedCustomListId.value = null
        _currentFilter.value = filter
    }

    fun selectCustomList(listId: Long) {
        // A non-null custom list id takes precedence over the current filter in uiState
        _selectedCustomListId.value = listId
    }

    fun setSortOrder(order: TaskSortOrder) {
        _sortOrder.value = order
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun toggleShowCompleted() {
        _showCompleted.value = !_showCompleted.value
    }

    // Sheet Management
    fun openAddTaskSheet(defaultListId: Long? = null) {
        // Clearing editingTask keeps a previously edited task from carrying into the new sheet.
        _editingTask.value = null
        _isAddSheetOpen.value = true
    }

    fun openEditTaskSheet(taskWithList: TaskWithList) {
        _editingTask.value = taskWithList
        _isAddSheetOpen.value = true
    }

    fun closeAddOrEditSheet() {
        _editingTask.value = null
        _isAddSheetOpen.value = false
    }

    /**
     * One setter handles both opening and closing.
     */
    fun openSettings(open: Boolean) {
        _isSettingsOpen.value = open
    }

    fun openAddListDialog(open: Boolean) {
        _isAddListDialogOpen.value = open
    }

    fun clearCompletedTasks() {
        viewModelScope.launch {
            repository.clearCompletedTasks()
            // The message is set only after the repository call returns.
            _snackbarMessage.value = "Completed tasks cleared"
        }
    }

    // Date helpers for the smart filters, relative to the end of today
    private fun isDueTodayOrOverdue(dueDateMillis: Long?): Boolean {
        if (dueDateMillis == null) return false
        // Calendar.getInstance uses the current time and default time zone; the fields are moved
        // to the last millisecond of today.
        val calNow = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        return dueDateMillis <= calNow.timeInMillis
    }

    private fun isUpcoming(dueDateMillis: Long?): Boolean {
        if (dueDateMillis == null) return false
        val calNow = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }
        // Strictly after the end of today, so anything due today counts as TODAY, not upcoming.
        return dueDateMillis > calNow.timeInMillis
    }
}
