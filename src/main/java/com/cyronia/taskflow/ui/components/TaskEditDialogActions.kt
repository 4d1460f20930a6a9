/*
 * Shows a modal form that creates a new task or edits an existing one, and hands the finished Task
 * to the caller. Each field starts from the given task or from a default, such as the current user
 * as assignee or the current time as due date, and is kept in remembered state while the user
 * edits it. When Save is pressed with a non-blank title, the state is built into a Task, by
 * copying the old task or making a new one, and passed to onSave, and then onDismiss is called.
 * The staff picker and the date-time picker are separate dialogs, drawn after the main Dialog and
 * switched on by boolean flags.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskStatus
import com.cyronia.taskflow.domain.models.User
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

// Dialog for creating a new task or editing an existing one.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TaskEditDialog(
    task: Task?,
    projects: List<Project>,
    initialProjectId: String? = null,
    currentUser: User,
    onSave: (Task) -> Unit,
    onDismiss: () -> Unit
) {
    // Decides the heading, the starting assignees and whether Save copies the old task or builds a
    // new one.
    val isEditMode = task != null

    // None of these remember calls has keys, so the values are read from the parameters only on
    // first composition, and a later change to task does not reset them.
    var title by remember { mutableStateOf(task?.title ?: "") }
    // Tries the task's project first, then initialProjectId, then the first project's id; with no
    // task, no initialProjectId and projects [p1, p2] the draft starts on p1, and with an empty
    // list it gets an empty id that matches no chip.
    var selectedProjectId by remember { mutableStateOf(task?.projectId ?: initialProjectId ?: projects.firstOrNull()?.id ?: "") }
    // A new task starts assigned to currentUser; in edit mode the else branch is reached only when
    // the task's assignees is null, which gives an empty list.
    var assignees by remember { mutableStateOf(task?.assignees ?: if (isEditMode) emptyList() else listOf(currentUser)) }
    var description by remember { mutableStateOf(task?.description ?: "") }
    var priority by remember { mutableStateOf(task?.priority ?: Priority.NORMAL) }
    // Uses the helper below so a new task's due date has the same second-precision ISO layout as
    // stored dates.
    var dueDateIso by remember { mutableStateOf(task?.dueDateIso ?: getCurrentDateIsoString()) }
    var subtasks by remember { mutableStateOf(task?.subtasks ?: emptyList()) }
    var attachments by remember { mutableStateOf(task?.attachments ?: emptyList()) }
    var linkedGoogleDocUrl by remember { mutableStateOf(task?.linkedGoogleDocUrl ?: "") }

    // The flags and buffers from here down only drive the UI and are never copied into the saved
    // Task.
    var showDateTimePicker by remember { mutableStateOf(false) }
    var showStaffPicker by remember { mutableStateOf(false) }
    var newSubtaskTitle by remember { mutableStateOf("") }
    var showAddAttachment by remember { mutableStateOf(false) }
    var newAttachmentName by remember { mutableStateOf("") }
    var newAttachmentUrl by remember { mutableStateOf("") }
    // Set together with showSubtaskEditDialog when a subtask row is tapped.
    var editingSubtask by remember { mutableStateOf<SubTask?>(null) }
    var showSubtaskEditDialog by remember { mutableStateOf(false) }

    // Dismissing by back press or an outside tap calls onDismiss directly, so all draft edits are
    // dropped.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = MaterialTheme.shapes.large) {
            // Scrolls because the form, its subtask list and the attachment fields can be taller
            // than the screen.
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Text(
                    text = if (isEditMode) "Edit task" else "New task",
                    style = MaterialTheme.typography.titleLarge
                )

                OutlinedTextField(
                    value = title,
                    onValueChange = { title = it },
                    label = { Text("Title") },
                    modifier = Modifier.fillMaxWidth()
                )

                // One chip per project, highlighted by id match; if selectedProjectId matches no
                // project, no chip is highlighted.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    projects.forEach { project ->
                        FilterChip(
                            selected = selectedProjectId == project.id,
                            onClick = { selectedProjectId = project.id },
                            label = { Text(project.name) }
                        )
                    }
                }

                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    // One chip per Priority constant, in declaration order, labelled with the raw
                    // enum name.
                    Priority.values().forEach { p ->
                        FilterChip(
                            selected = priority == p,
                            onClick = { priority = p },
                            label = { Text(p.name) }
                        )
                    }
                }

                // Shows the stored ISO string as it is, such as 2026-10-15T18:00:00, and opens the
                // picker drawn after the main Dialog.
                TextButton(onClick = { showDateTimePicker = true }) {
                    Text(dueDateIso)
                }

                TextButton(onClick = { showStaffPicker = true }) {
                    // joinToString uses ", " as the separator, so with no assignees the button
                    // label is empty.
                    Text(assignees.joinToString { it.name })
                }

                OutlinedTextField(
                    value = description,
                    onValueChange = { description = it },
                    label = { Text("Description") },
                    modifier = Modifier.fillMaxWidth()
                )

                OutlinedTextField(
                    value = linkedGoogleDocUrl,
                    onValueChange = { linkedGoogleDocUrl = it },
                    label = { Text("Google Doc URL") },
                    modifier = Modifier.fillMaxWidth()
                )

                subtasks.forEach { st ->
                    TextButton(onClick = {
                        editingSubtask = st
                        showSubtaskEditDialog = true
                    }) {
                        Text(st.title)
                    }
                }

                Row {
                    OutlinedTextField(
                        value = newSubtaskTitle,
                        onValueChange = { newSubtaskTitle = it },
                        label = { Text("New subtask") },
                        modifier = Modifier.weight(1f)
                    )
                    // Blank input is ignored; the id joins the epoch milliseconds with a random
                    // number from 100 to 999, such as st_<millis>_482.
                    TextButton(onClick = {
                        if (newSubtaskTitle.isNotBlank()) {
                            // Subtask goes to the first assignee, or to the current user when nobody is assigned
                            val newSt = SubTask(
                                id = "st_${System.currentTimeMillis()}_${(100..999).random()}",
                                title = newSubtaskTitle.trim(),
                                assignee = assignees.firstOrNull() ?: currentUser
                            )
                            // Assigning a new list, not changing the old one, is what lets the
                            // state see a change and recompose.
                            subtasks = subtasks + newSt
                            newSubtaskTitle = ""
                        }
                    }) {
                        Text("Add")
                    }
                }

                // Shows only how many attachments there are; the list itself is saved unchanged.
                Text("Attachments: ${attachments.size}")
                // Toggles whether the name and URL fields below are shown; pressing it again hides
                // them, but their text is kept in state.
                TextButton(onClick = { showAddAttachment = !showAddAttachment }) {
                    Text("Add attachment")
                }
                if (showAddAttachment) {
                    OutlinedTextField(
                        value = newAttachmentName,
                        onValueChange = { newAttachmentName = it },
                        label = { Text("Name") },
                        modifier = Modifier.fillMaxWidth()
                    )
                    OutlinedTextField(
                        value = newAttachmentUrl,
                        onValueChange = { newAttachmentUrl = it },
                        label = { Text("URL") },
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TextButton(onClick = onDismiss) {
                        Text("Cancel")
                    }
                    // With a blank or whitespace-only title, nothing happens and the dialog stays
                    // open.
                    Button(onClick = {
                        if (title.isNotBlank()) {
                            // Null when the selected id matches no project, and then projectName
                            // and projectColor are saved as null.
                            val selectedProj = projects.find { it.id == selectedProjectId }
                            // A task always has at least one assignee
                            val finalAssignees = assignees.ifEmpty { listOf(currentUser) }
                            // Edit mode uses copy, so properties this form does not show, such as
                            // id, status, creator and createdAt, keep their old values.
                            val result = if (isEditMode) {
                                // isEditMode is true only when task is non-null, so the !! here
                                // does not throw.
                                task!!.copy(
                                    projectId = selectedProjectId,
                                    projectName = selectedProj?.name,
                                    projectColor = selectedProj?.color,
                                    title = title.trim(),
                                    description = description.trim(),
                                    assignees = finalAssignees,
                                    priority = priority,
                                    dueDateIso = dueDateIso,
                                    subtasks = subtasks,
                                    attachments = attachments,
                                    linkedGoogleDocUrl = linkedGoogleDocUrl.trim().ifBlank { null }
                                )
                            } else {
                                Task(
                                    id = "task_${System.currentTimeMillis()}",
                                    projectId = selectedProjectId,
                                    projectName = selectedProj?.name,
                                    projectColor = selectedProj?.color,
                                    title = title.trim(),
                                    description = description.trim(),
                                    createdByEmail = currentUser.email,
                                    createdByName = currentUser.name,
                                    assignees = finalAssignees,
                                    status = TaskStatus.TODO,
                                    priority = priority,
                                    dueDateIso = dueDateIso,
                                    subtasks = subtasks,
                                    attachments = attachments,
                                    linkedGoogleDocUrl = linkedGoogleDocUrl.trim().ifBlank { null },
                                    createdAt = LocalDate.now().toString()
                                )
                            }
                            // onSave gets the result before onDismiss closes the dialog, so the
                            // caller can store the task first.
                            onSave(result)
                            onDismiss()
                        }
                    }) {
                        Text("Save")
                    }
                }
            }
        }
    }

// Show staff picker overlay
    if (showStaffPicker) {
        // The repository is remembered, so it is made once while the picker stays shown;
        // confirming replaces the whole assignee list with the picker's selection.
        StaffPickerDialog(
            userRepository = remember { MockTaskRepository() },
            selectedUsers = assignees,
            isMultiSelect = true,
            title = "Team",
            onConfirm = {
                assignees = it
                showStaffPicker = false
            },
            onDismiss = { showStaffPicker = false }
        )
    }

    // Compose inline DateTime picker if active
    if (showDateTimePicker) {
        // Starts at the current due date, and on confirm stores the returned string as it is,
        // without checking its format.
        DateTimePickerModal(
            initialDateIso = dueDateIso,
            onConfirm = {
                dueDateIso = it
                showDateTimePicker = false
            },
            onDismiss = { showDateTimePicker = false }
        )
    }

}

// The current local date and time in the model's ISO layout, e.g. 2026-10-15T18:00:00.
internal fun getCurrentDateIsoString(): String =
    LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"))
