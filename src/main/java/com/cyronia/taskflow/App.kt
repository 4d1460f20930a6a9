/*
 * Root Compose UI that shows either a task list or one task's detail screen, driven by flows from
 * a repository. Selecting a task stores its ID, and that ID picks both the task shown and the
 * comment stream collected. Incoming comments are diffed against the IDs already seen, and each
 * new one can raise a notification. Every UI action launches a suspend helper on a
 * composition-scoped coroutine scope, so writes go through the repository and come back through
 * its streams.
 */
package com.cyronia.taskflow

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.platform.NotificationService
import com.cyronia.taskflow.ui.screens.TaskDetailScreen
import com.cyronia.taskflow.ui.screens.TaskListScreen
import com.cyronia.taskflow.ui.theme.TaskFlowTheme
import com.cyronia.taskflow.util.NotificationUtils
import kotlinx.coroutines.launch

/**
 * The default repository is remembered, so one instance survives recompositions. A non-blank
 * initialTaskId opens straight into that task's detail screen.
 */
@Composable
fun App(
    repository: MockTaskRepository = remember { MockTaskRepository() },
    initialTaskId: String? = null,
    notificationService: NotificationService? = null,
    onOpenUrl: (String) -> Unit = {}
) {
    // Launched jobs are cancelled when App leaves the composition, so a helper still running at
    // that point is dropped.
    val coroutineScope = rememberCoroutineScope()
    val tasks by repository.getTasksStream().collectAsState(initial = emptyList())
    val projects by repository.getProjectsStream().collectAsState(initial = emptyList())
    // Seeding with repository.currentUser lets the first frame show the user before the flow
    // emits.
    val currentUser by repository.getCurrentUserFlow().collectAsState(initial = repository.currentUser)
    var selectedTaskId by remember { mutableStateOf<String?>(initialTaskId) }

    // The remember above uses initialTaskId only on first composition, so this effect re-applies a
    // later non-blank ID. Null or blank leaves the current selection alone.
    LaunchedEffect(initialTaskId) {
        if (!initialTaskId.isNullOrBlank()) {
            selectedTaskId = initialTaskId
        }
    }

    // Stays null while tasks is still its empty initial value, so the list shows until the
    // selected task arrives in the stream.
    val currentTask = tasks.find { it.id == selectedTaskId }

    // Listen to comments for the selected task
    val comments by if (selectedTaskId != null) {
        // A separate stream is collected for each selected ID; with no selection the list is a
        // fixed empty state.
        repository.getCommentsStream(selectedTaskId!!).collectAsState(initial = emptyList())
    } else {
        remember { mutableStateOf(emptyList<TaskComment>()) }
    }

    // Track locally sent comment IDs so we don't fire a notification for our own messages
    val locallySentCommentIds = remember { mutableSetOf<String>() }

    // Track comment IDs we have already seen for the current task, to detect genuinely new ones
    var knownCommentIds by remember(selectedTaskId) { mutableStateOf<Set<String>?>(null) }

    // Example: known {a,b}, emission [a,b,c] gives newlyAdded [c] and known {a,b,c}. IDs are only
    // ever added, so a comment that is removed and then re-emitted does not notify again.
    LaunchedEffect(comments) {
        val currentIds = comments.map { it.id }.toSet()
        val prevIds = knownCommentIds
        // Null means this task's set has not been seeded yet, because the remember above resets it
        // whenever selectedTaskId changes.
        if (prevIds != null) {
            // Only look at IDs that are brand new since the last emission
            val newlyAdded = comments.filter { it.id !in prevIds }
            knownCommentIds = prevIds + newlyAdded.map { it.id }

            for (comment in newlyAdded) {
                // Skip if we sent this comment ourselves
                if (comment.id in locallySentCommentIds) continue
                // Skip auto-reply comments
                if (comment.content == "הודעה התקבלה, מטפל בזה עכשיו!") continue
                // Uses the task captured when this effect started; with no task or no notification
                // service, no notification is shown.
                currentTask?.let { task ->
                    notificationService?.showTaskMessageNotification(
                        taskId      = task.id,
                        taskTitle   = task.title,
                        messageFrom = comment.authorName,
                        snippet     = NotificationUtils.formatSnippet(comment.content)
                    )
                }
            }
        } else {
            // First load — initialise without sending notifications
            knownCommentIds = currentIds
        }
    }

    // The theme wraps both screens, and a non-null currentTask decides which one renders.
    TaskFlowTheme {
        if (currentTask != null) {
            TaskDetailScreen(
                task = currentTask,
                comments = comments,
                currentUser = currentUser,
                projects = projects,
                userRepository = repository,
                onBack = { selectedTaskId = null },
                onToggleCompletion = {
                    coroutineScope.launch { toggleCurrentTask(repository, currentTask) }
                },
                onToggleSubtask = { subtaskId ->
                    coroutineScope.launch { toggleSubtask(repository, currentTask, subtaskId) }
                },
                onAddSubtask = { newTitle ->
                    coroutineScope.launch { addSubtaskTitle(repository, currentTask, newTitle) }
                },
                onUpdateSubtask = { modifiedSubtask ->
                    coroutineScope.launch { updateSubtask(repository, currentTask, modifiedSubtask) }
                },
                onAddFullSubtask = { newSubtask ->
                    coroutineScope.launch { addSubtask(repository, currentTask, newSubtask) }
                },
                onDeleteSubtask = { subtaskId ->
                    coroutineScope.launch { deleteSubtask(repository, currentTask, subtaskId) }
                },
                onUpdateTask = { updatedTask: Task ->
                    coroutineScope.launch { updateTask(repository, updatedTask) }
                },
                onSendMessage = { text ->
                    coroutineScope.launch {
                        // Receives the shared locallySentCommentIds set along with the user and
                        // notification service.
                        postComment(repository, currentTask, text, locallySentCommentIds, currentUser, notificationService)
                    }
                },
                onOpenGoogleDoc = { url -> onOpenUrl(url) }
            )
        } else {
            // onSelectTask only stores the ID; the detail screen appears on the next recomposition
            // once that ID matches a task.
            TaskListScreen(
                tasks = tasks,
                projects = projects,
                userRepository = repository,
                currentUser = currentUser,
                onToggleCompletion = { taskId ->
                    coroutineScope.launch { toggleTaskById(repository, taskId) }
                },
                onSelectTask = { taskId ->
                    selectedTaskId = taskId
                },
                onQuickAddTask = { newTaskTitle ->
                    coroutineScope.launch { createNewTask(repository, newTaskTitle, currentUser) }
                },
                onCreateTask = { newTask: Task ->
                    coroutineScope.launch { createTask(repository, newTask) }
                }
            )
        }
    }
}
