/*
 * Renders the body of a dialog that either creates or edits a subtask. Every input is bound to a
 * MutableState owned by the caller, so the text fields, toggles and attachment list all read and
 * write shared state. The assignee and due-date buttons only set showStaffPicker or
 * showDateTimePicker to true; the caller is left to show a picker and fill assignee or dueDateIso.
 * On save, the states are folded into a SubTask, handed to onSave, and the dialog is closed
 * through onDismiss.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

/**
 * A null subtask means add mode: the other heading is shown, delete is hidden, and save builds a
 * new SubTask with a generated id. A non-null subtask means edit mode, which keeps its id and
 * every field not listed in copy. The function never copies subtask's fields into the states, so
 * the caller must seed them beforehand.
 */
@Composable
internal fun SubtaskEditDialogContent(
    subtask: SubTask?,
    title: MutableState<String>,
    notes: MutableState<String>,
    assignee: MutableState<User?>,
    showStaffPicker: MutableState<Boolean>,
    dueDateIso: MutableState<String?>,
    showDateTimePicker: MutableState<Boolean>,
    showAddAttachmentForm: MutableState<Boolean>,
    attachments: MutableState<List<TaskAttachment>>,
    newAttachmentName: MutableState<String>,
    newAttachmentUrl: MutableState<String>,
    newAttachmentType: MutableState<String>,
    onDelete: ((String) -> Unit)?,
    onDismiss: () -> Unit,
    onSave: (SubTask) -> Unit
) {
    // Vertical scrolling keeps the buttons reachable when notes, the attachment list and the add
    // form make the content taller than the dialog.
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp).verticalScroll(rememberScrollState())) {
        // The heading depends only on whether subtask is null.
        Text(
            text = if (subtask == null) "הוספת תת-משימה חדשה" else "עריכת תת-משימה",
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = textPrimary
        )
        Spacer(modifier = Modifier.height(14.dp))
        // Whether this title is blank drives both the save button's enabled flag and the guard
        // inside its onClick.
        OutlinedTextField(
            value = title.value,
            onValueChange = { title.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = subtaskTitleLabel,
            placeholder = subtaskTitlePlaceholder,
            singleLine = true,
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(modifier = Modifier.height(10.dp))
        // Notes show between 2 and 4 lines; on save they are trimmed and a blank result is stored
        // as null, so "   " becomes null.
        OutlinedTextField(
            value = notes.value,
            onValueChange = { notes.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = subtaskNotesLabel,
            singleLine = false,
            maxLines = 4,
            minLines = 2,
            shape = RoundedCornerShape(12.dp)
        )
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = "אחראי ביצוע (שיבוץ אישי):",
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary
        )
        Spacer(modifier = Modifier.height(6.dp))
        // A set assignee is shown on a tinted surface in place of the button. With no assignee,
        // the button only raises showStaffPicker, so the choice itself arrives by something else
        // writing assignee.
        if (assignee.value != null) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFEFF6FF)
            ) {
                SubtaskEditDialogAssignee(assignee)()
            }
        } else {
            OutlinedButton(
                onClick = { showStaffPicker.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                content = pickAssigneeButtonContent
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        Text(
            text = "מועד יעד לתת-המשימה:",
            style = MaterialTheme.typography.labelMedium,
            color = textSecondary
        )
        Spacer(modifier = Modifier.height(6.dp))
        // Same pattern as the assignee: the due-date string is not parsed here and is copied
        // unchanged into the saved subtask.
        if (dueDateIso.value != null) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = Color(0xFFF1F5F9)
            ) {
                SubtaskDueDateChip(dueDateIso)
            }
        } else {
            OutlinedButton(
                onClick = { showDateTimePicker.value = true },
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(10.dp),
                content = pickDueDateButtonContent
            )
        }
        Spacer(modifier = Modifier.height(14.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "קבצים ומסמכי דרייב מקושרים:",
                style = MaterialTheme.typography.labelMedium,
                color = textSecondary
            )
            // Flips the add-attachment form open or closed; the label is given the same state so
            // it can reflect which one.
            TextButton(onClick = {
                showAddAttachmentForm.value = !showAddAttachmentForm.value
            }, content = { AttachmentToggleLabel(showAddAttachmentForm) })
        }
        // The list and its trailing 8dp spacer are composed only when there is at least one
        // attachment; each card receives the shared list state along with its own item.
        if (attachments.value.isNotEmpty()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(6.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                attachments.value.forEach { att ->
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        color = Color(0xFFF8FAFC),
                        border = CardDefaults.outlinedCardBorder()
                    ) {
                        AttachmentCard(
                            att = att,
                            attachments = attachments
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
        }
        // The form gets the AnimatedVisibility scope, the three new-attachment fields, the list
        // state and the visibility flag it is toggled by.
        AnimatedVisibility(visible = showAddAttachmentForm.value) {
            AddAttachmentForm(
                scope = this,
                newAttachmentName = newAttachmentName,
                newAttachmentUrl = newAttachmentUrl,
                newAttachmentType = newAttachmentType,
                attachments = attachments,
                showAddAttachmentForm = showAddAttachmentForm
            )
        }
        Spacer(modifier = Modifier.height(20.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Delete appears only in edit mode with a non-null onDelete; it passes the subtask's
            // id and then closes. Otherwise a 1dp spacer holds the first slot so SpaceBetween
            // still pushes cancel and save to the end.
            if (subtask != null && onDelete != null) {
                TextButton(
                    onClick = { onDelete(subtask.id); onDismiss() },
                    content = deleteButtonContent
                )
            } else {
                // Spacer if hidden delete to balance
                Spacer(modifier = Modifier.width(1.dp))
            }
            Row {
                TextButton(
                    onClick = onDismiss,
                    content = cancelButtonContent
                )
                Spacer(modifier = Modifier.width(8.dp))
                Button(
                    onClick = {
                        if (title.value.isNotBlank()) {
                            // Editing copies the existing subtask, keeping its id. Adding builds
                            // an id from the current epoch milliseconds and a random number from
                            // 100 to 999, e.g. st_<millis>_417. Titles are trimmed, so "  Buy
                            // paint " saves as "Buy paint".
                            val savedSubtask = subtask?.copy(
                                title = title.value.trim(),
                                notes = notes.value.trim().ifBlank { null },
                                assignee = assignee.value,
                                dueDateIso = dueDateIso.value,
                                attachments = attachments.value
                            ) ?: SubTask(
                                id = "st_${System.currentTimeMillis()}_${(100..999).random()}",
                                title = title.value.trim(),
                                notes = notes.value.trim().ifBlank { null },
                                assignee = assignee.value,
                                dueDateIso = dueDateIso.value,
                                attachments = attachments.value
                            )
                            // onSave runs before onDismiss, so the caller receives the subtask
                            // before the dialog is asked to close.
                            onSave(savedSubtask)
                            onDismiss()
                        }
                    },
                    enabled = title.value.isNotBlank(),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primaryBlue),
                    content = saveButtonContent
                )
            }
        }
    }
}
