package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository

@Composable
fun TaskEditDialog(
    task: Task? = null,
    projects: List<Project>,
    userRepository: UserRepository,
    currentUser: User,
    onDismiss: () -> Unit,
    onSave: (Task) -> Unit
) {
    // A null task means create mode.
    val isEditMode = task != null

    // Form field states
    // State is seeded from task only on first composition because remember has no key. If the
    // caller later passes a different task to the same dialog instance, every field keeps the
    // earlier values until the dialog leaves composition.
    var title by remember { mutableStateOf(task?.title ?: "") }
    var description by remember { mutableStateOf(task?.description ?: "") }
    var selectedProjectId by remember { mutableStateOf(task?.projectId) }
    var priority by remember { mutableStateOf(task?.priority ?: Priority.NORMAL) }
    var dueDateIso by remember { mutableStateOf(task?.dueDateIso) }
    // A new task starts with the current user assigned. An edited task keeps its own assignees,
    // even an empty list.
    var assignees by remember { mutableStateOf(task?.assignees ?: listOf(currentUser)) }
    var linkedGoogleDocUrl by remember { mutableStateOf(task?.linkedGoogleDocUrl ?: "") }
    var subtasks by remember { mutableStateOf(task?.subtasks ?: emptyList<SubTask>()) }
    var attachments by remember { mutableStateOf(task?.attachments ?: emptyList<TaskAttachment>()) }

    // UI control states
    var showStaffPicker by remember { mutableStateOf(false) }
    var showDateTimePicker by remember { mutableStateOf(false) }
    var editingSubtask by remember { mutableStateOf<SubTask?>(null) }
    var showSubtaskEditDialog by remember { mutableStateOf(false) }

    // Sub-task add field state
    var newSubtaskTitle by remember { mutableStateOf("") }

    // Attachment add states
    var newAttachmentName by remember { mutableStateOf("") }
    var newAttachmentUrl by remember { mutableStateOf("") }
    var showAddAttachment by remember { mutableStateOf(false) }

    // Dismissing discards all edits. Only the content's onSave hands a Task back.
    // Turning off the platform default width lets the form's Surface size itself as a fraction of
    // the window instead of a fixed dialog width.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        TaskEditDialogContent(
            onDismiss = onDismiss,
            isEditMode = isEditMode,
            title = title,
            onTitleChange = { title = it },
            projects = projects,
            selectedProjectId = selectedProjectId,
            onSelectedProjectChange = { selectedProjectId = it },
            priority = priority,
            onPriorityChange = { priority = it },
            dueDateIso = dueDateIso,
            showDateTimePicker = showDateTimePicker,
            onShowDateTimePickerChange = { showDateTimePicker = it },
            assignees = assignees,
            onAssigneesChange = { assignees = it },
            onShowStaffPickerChange = { showStaffPicker = it },
            description = description,
            onDescriptionChange = { description = it },
            linkedGoogleDocUrl = linkedGoogleDocUrl,
            onLinkedGoogleDocUrlChange = { linkedGoogleDocUrl = it },
            subtasks = subtasks,
            onSubtasksChange = { subtasks = it },
            editingSubtask = editingSubtask,
            onEditingSubtaskChange = { editingSubtask = it },
            showSubtaskEditDialog = showSubtaskEditDialog,
            onShowSubtaskEditDialogChange = { showSubtaskEditDialog = it },
            currentUser = currentUser,
            newSubtaskTitle = newSubtaskTitle,
            onNewSubtaskTitleChange = { newSubtaskTitle = it },
            attachments = attachments,
            onAttachmentsChange = { attachments = it },
            showAddAttachment = showAddAttachment,
            onShowAddAttachmentChange = { showAddAttachment = it },
            newAttachmentName = newAttachmentName,
            onNewAttachmentNameChange = { newAttachmentName = it },
            newAttachmentUrl = newAttachmentUrl,
            onNewAttachmentUrlChange = { newAttachmentUrl = it },
            task = task,
            onSave = onSave
        )
    }

    // Staff Selection Dialog
    if (showStaffPicker) {
        // The pickers sit outside Dialog and open as their own windows over it. Closing one keeps
        // the form's state.
        StaffPickerDialog(
            userRepository = userRepository,
            selectedUsers = assignees,
            isMultiSelect = true,
            title = "בחירת אנשי צוות משובצים",
            onDismiss = { showStaffPicker = false },
            onConfirm = { selected ->
                assignees = selected
                showStaffPicker = false
            }
        )
    }

    // Custom Date/Time Picker Launcher 
    if (showDateTimePicker) {
        DateTimePickerModal(
            initialDateIso = dueDateIso,
            onDismiss = { showDateTimePicker = false },
            onConfirm = { iso ->
                dueDateIso = iso
                showDateTimePicker = false
            }
        )
    }

    // Sub-Task Edit / Details Dialog
    if (showSubtaskEditDialog) {
        // editingSubtask is null when adding a subtask rather than editing one.
        SubtaskEditDialog(
            subtask = editingSubtask,
            userRepository = userRepository,
            onDismiss = { showSubtaskEditDialog = false },
            onSave = { saved ->
                val index = subtasks.indexOfFirst { it.id == saved.id }
                subtasks = if (index != -1) {
                    // Copying the list gives the state a new reference, which triggers
                    // recomposition; mutating the held list in place would not.
                    val cloned = subtasks.toMutableList()
                    cloned[index] = saved
                    cloned
                } else {
                    subtasks + saved
                }
                showSubtaskEditDialog = false
            },
            onDelete = { subtaskId ->
                subtasks = subtasks.filter { it.id != subtaskId }
                showSubtaskEditDialog = false
            }
        )
    }
}
