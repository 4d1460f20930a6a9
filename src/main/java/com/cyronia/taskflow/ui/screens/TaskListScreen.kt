/*
 * Renders a task list screen with a top bar, a bottom quick-add field, a floating button that
 * opens a creation dialog, and a scrollable row of project filter chips above the list. The tasks
 * and projects arrive as parameters. The screen keeps only UI state in remembered variables: the
 * selected project, whether completed tasks are shown, the quick-add text and whether the dialog
 * is open. From that state it recomputes the filtered, active and completed lists on every
 * recomposition. User actions leave only through the callbacks, so a change appears here only
 * after the caller passes in a new task list.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FabPosition
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.ui.components.TaskEditDialog
import com.cyronia.taskflow.ui.theme.primaryBlue

/**
 * Only the toggle, select and quick-add callbacks are required. Without onCreateTask, a task saved
 * in the dialog falls back to onQuickAddTask with just its title.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskListScreen(
    tasks: List<Task>,
    projects: List<Project>,
    userRepository: UserRepository? = null,
    currentUser: User? = null,
    onToggleCompletion: (String) -> Unit,
    onSelectTask: (String) -> Unit,
    onQuickAddTask: (String) -> Unit,
    onCreateTask: ((Task) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // A null value means no project filter. Because this uses remember rather than
    // rememberSaveable, the selection is lost on a configuration change.
    var selectedProjectId by remember { mutableStateOf<String?>(null) }
    // The completed section starts collapsed.
    var showCompleted by remember { mutableStateOf(false) }
    var quickAddText by remember { mutableStateOf("") }
    var showCreateDialog by remember { mutableStateOf(false) }

    // A null selection keeps every task. With selectedProjectId set to "p1", only tasks whose
    // projectId equals "p1" remain.
    val filteredTasks = tasks.filter { t ->
        selectedProjectId == null || t.projectId == selectedProjectId
    }
    // These two filters are complementary, so every filtered task lands in exactly one of the two
    // lists.
    val activeTasks = filteredTasks.filter { !it.isCompleted }
    val completedTasks = filteredTasks.filter { it.isCompleted }

    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        text = "משימות",
                        style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Medium)
                    )
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )
        },
        bottomBar = {
            Surface(
                color = Color.White,
                tonalElevation = 4.dp,
                shadowElevation = 8.dp
            ) {
                // The callback reads quickAddText before the field is cleared. Reversing the two
                // steps would send an empty string.
                QuickAddBar(
                    value = quickAddText,
                    onValueChange = { quickAddText = it },
                    onAddTask = {
                        onQuickAddTask(quickAddText)
                        quickAddText = ""
                    }
                )
            }
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { showCreateDialog = true },
                containerColor = primaryBlue,
                contentColor = Color.White,
                shape = RoundedCornerShape(16.dp),
                icon = { Icon(Icons.Default.Add, contentDescription = "הוסף משימה") },
                text = { Text(text = "משימה") }
            )
        },
        floatingActionButtonPosition = FabPosition.End,
        containerColor = MaterialTheme.colorScheme.surface
    ) { innerPadding ->
        Column(
            modifier = modifier
                .fillMaxSize()
                .padding(innerPadding)
        ) {
            // The horizontal scroll lets any number of project chips fit on narrow screens.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .horizontalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The label receives the full, unfiltered task list rather than filteredTasks.
                FilterChip(
                    selected = selectedProjectId == null,
                    onClick = { selectedProjectId = null },
                    label = { AllChipLabel(tasks) },
                    shape = RoundedCornerShape(18.dp)
                )

                projects.forEach { proj ->
                    val isSelected = selectedProjectId == proj.id
                    // Tapping the selected chip again clears the filter. Tapping a different chip
                    // switches to it directly, so at most one project is selected at a time.
                    FilterChip(
                        selected = isSelected,
                        onClick = { selectedProjectId = if (selectedProjectId == proj.id) null else proj.id },
                        label = { ProjectChipLabel(proj = proj) },
                        shape = RoundedCornerShape(18.dp)
                    )
                }
            }

            // Active tasks, the completed header and completed tasks all share this single lazy
            // list.
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                // The placeholder appears whenever the current filter leaves nothing, even if
                // other projects still have tasks.
                if (activeTasks.isEmpty() && completedTasks.isEmpty()) {
                    item {
                        EmptyStatePlaceholder()
                    }
                } else {
                    // Keying by id keeps each row's state attached to its task when the list
                    // reorders. Because both sections share one LazyColumn, ids must be unique
                    // across active and completed tasks, since duplicate keys throw at runtime.
                    items(
                        activeTasks,
                        key = { it.id }
                    ) { task ->
                        ActiveTaskRow(
                            task = task,
                            onToggleCompletion = onToggleCompletion,
                            onSelectTask = onSelectTask
                        )
                    }

                    // The header appears only when there are completed tasks, and it shows their
                    // count even while the section is collapsed.
                    if (completedTasks.isNotEmpty()) {
                        item {
                            CompletedSectionHeader(
                                showCompleted = showCompleted,
                                completedCount = completedTasks.size,
                                onToggle = { showCompleted = !showCompleted }
                            )
                        }

                        // Completed rows are not composed at all while collapsed, rather than
                        // merely hidden.
                        if (showCompleted) {
                            items(
                                completedTasks,
                                key = { it.id }
                            ) { task ->
                                CompletedTaskRow(
                                    task = task,
                                    onToggleCompletion = onToggleCompletion,
                                    onSelectTask = onSelectTask
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // The dialog is composed after the Scaffold, so it appears over the screen. It stays only
    // while showCreateDialog is true.
    if (showCreateDialog) {
        // Fall back to a local repository and a default user when none are provided
        val activeRepo = userRepository ?: remember { MockTaskRepository() }
        // This fixed default user is created again on each recomposition, since it is not
        // remembered.
        val activeUser = currentUser ?: User("teacher@school.example", "מורה בית ספר")

        // Dismissing and saving both reset showCreateDialog, which removes the dialog on the next
        // recomposition.
        TaskEditDialog(
            task = null,
            projects = projects,
            userRepository = activeRepo,
            currentUser = activeUser,
            onDismiss = { showCreateDialog = false },
            onSave = { newTask ->
                if (onCreateTask != null) {
                    // The caller receives the complete Task built in the dialog.
                    onCreateTask(newTask)
                } else {
                    // Only the title is forwarded, so any other fields set in the dialog are
                    // dropped on this path.
                    onQuickAddTask(newTask.title)
                }
                showCreateDialog = false
            }
        )
    }
}
