/*
 * Shows one task's details in a Material 3 scaffold: a top bar with title, back button and
 * completion and edit actions, then a scrolling column with the header, description, an optional
 * linked document, subtasks and comments. The composable keeps only UI state: which dialog is
 * open, which subtask is being edited and the quick-add text. Every data change leaves through the
 * callbacks passed in. Two dialogs sit outside the scaffold, one for the whole task and one for a
 * subtask, and each closes itself after a save or delete.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.ui.components.SubtaskEditDialog
import com.cyronia.taskflow.ui.components.TaskEditDialog

/**
 * The nullable callbacks are optional. When one is null, the matching dialog action only closes
 * the dialog, except adding a subtask, which falls back to onAddSubtask.
 */
@Composable
fun TaskDetailScreen(
    task: Task,
    comments: List<TaskComment>,
    currentUser: User,
    projects: List<Project> = emptyList(),
    userRepository: UserRepository? = null,
    onBack: () -> Unit,
    onToggleCompletion: () -> Unit,
    onToggleSubtask: (String) -> Unit,
    onAddSubtask: (String) -> Unit,
    onAddFullSubtask: ((SubTask) -> Unit)? = null,
    onUpdateSubtask: ((SubTask) -> Unit)? = null,
    onDeleteSubtask: ((String) -> Unit)? = null,
    onUpdateTask: ((Task) -> Unit)? = null,
    onSendMessage: (String) -> Unit,
    onOpenGoogleDoc: (String) -> Unit,
    modifier: Modifier = Modifier
) {
    var showEditTaskDialog by remember { mutableStateOf(false) }
    var showSubtaskDialog by remember { mutableStateOf(false) }
    // Null means a save from the subtask dialog is treated as a new subtask. Non-null means it is
    // treated as an update to this subtask.
    var editingSubtask by remember { mutableStateOf<SubTask?>(null) }
    // Kept here rather than inside the subtask section, so the typed text survives when that lazy
    // item leaves and re-enters composition.
    var quickSubtaskTitle by remember { mutableStateOf("") }

    // When no repository is passed, a MockTaskRepository is remembered, so both dialogs share one
    // instance across recompositions.
    val activeRepo = userRepository ?: remember { MockTaskRepository() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { TaskTopBarTitle(task = task) },
                navigationIcon = { TaskBackButton(onBack = onBack) },
                actions = { TaskCompletionAction(task = task, onToggleCompletion = onToggleCompletion, onEdit = { showEditTaskDialog = true }) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.White)
            )
        },
        containerColor = MaterialTheme.colorScheme.surface
    ) { paddingValues ->
        LazyColumn(
            modifier = modifier
                .fillMaxSize()
                .padding(paddingValues),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item { TaskHeader(task = task) }
            item { TaskDescription(task = task) }

            // The link row is added only when a URL exists, so a task without one gets no empty
            // item.
            if (task.linkedGoogleDocUrl != null) {
                item { GoogleDocLink(onOpenGoogleDoc = onOpenGoogleDoc, task = task) }
            }

            item {
                SubtaskSection(
                    task = task,
                    onToggleSubtask = onToggleSubtask,
                    onDeleteSubtask = onDeleteSubtask,
                    onOpenGoogleDoc = onOpenGoogleDoc,
                    onAddSubtask = onAddSubtask,
                    quickSubtaskTitle = quickSubtaskTitle,
                    onQuickSubtaskTitleChange = { quickSubtaskTitle = it },
                    onEditSubtask = { subtask ->
                        editingSubtask = subtask
                        showSubtaskDialog = true
                    }
                )
            }

            item { CommentSection(comments = comments, currentUser = currentUser, onSendMessage = onSendMessage) }
        }
    }

    // Saving forwards the edited task to onUpdateTask, if there is one, and then closes the
    // dialog. With no callback, the edits are dropped.
    if (showEditTaskDialog) {
        TaskEditDialog(
            task = task,
            projects = projects,
            userRepository = activeRepo,
            currentUser = currentUser,
            onDismiss = { showEditTaskDialog = false },
            onSave = { updatedTask ->
                onUpdateTask?.invoke(updatedTask)
                showEditTaskDialog = false
            }
        )
    }

    if (showSubtaskDialog) {
        SubtaskEditDialog(
            subtask = editingSubtask,
            userRepository = activeRepo,
            onDismiss = { showSubtaskDialog = false },
            onSave = { subtask ->
                if (editingSubtask != null) {
                    onUpdateSubtask?.invoke(subtask)
                } else {
                    if (onAddFullSubtask != null) {
                        onAddFullSubtask(subtask)
                    } else {
                        onAddSubtask(subtask.title)
                    }
                }
                showSubtaskDialog = false
            },
            onDelete = { subtaskId ->
                onDeleteSubtask?.invoke(subtaskId)
                showSubtaskDialog = false
            }
        )
    }
}
