/*
 * Draws one subtask as a compact card and provides the modal for creating or editing a subtask.
 * SubtaskItemRow only reads a SubTask and reports user actions through callbacks: an id for toggle
 * and delete, the whole object for edit, a URL for attachments. SubtaskEditDialog keeps its draft
 * fields as remembered MutableState holders and hands them to SubtaskEditDialogContent, which
 * reads and writes those same holders. Two boolean flags open a staff picker and a date-time
 * picker, and their results are written back into the draft. formatIsoForBadge turns the stored
 * ISO due date into the short label shown on the row's date badge.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.ui.theme.DoneGreenBg
import com.cyronia.taskflow.ui.theme.dividerColor
import com.cyronia.taskflow.ui.theme.doneGreen
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary
import com.cyronia.taskflow.ui.theme.urgentRedBg

/**
 * שורת סבתייב רזה עם צ'קבוקס הושלם, שם, תגיות מתחת, וכפתורי עריכה/מחיקה
 */
@Composable
fun SubtaskItemRow(
    subtask: SubTask,
    onToggle: (String) -> Unit,
    onEdit: (SubTask) -> Unit,
    onDelete: (String) -> Unit,
    onOpenAttachment: ((String) -> Unit)? = null,
    modifier: Modifier = Modifier
) {
    // בדיקת חפיפה לחריגת זמן
    val isOverdue = remember(subtask.dueDateIso, subtask.isCompleted) {
        val due = subtask.dueDateIso
        // Compares strings rather than parsed instants, so the ordering holds only when the due
        // date uses the same zero-padded yyyy-MM-ddTHH:mm:ss layout as the current time. A
        // completed subtask is never marked overdue.
        !subtask.isCompleted && due != null && due < getCurrentDateIsoString()
    }

    // Completed subtasks are drawn flatter and muted: off-white background, no tonal elevation and
    // a divider-coloured border. Open subtasks get white, 1dp elevation and a darker slate border.
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = if (subtask.isCompleted) Color(0xFFF8FAFC) else Color.White,
        tonalElevation = if (subtask.isCompleted) 0.dp else 1.dp,
        border = CardDefaults.outlinedCardBorder().copy(
            brush = SolidColor(if (subtask.isCompleted) dividerColor else Color(0xFFCBD5E1))
        )
    ) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The new checked value is ignored and only the id is reported, so the caller
                // decides how to flip the completion state. The box stays as it is until a
                // recomposition brings in an updated subtask.
                Checkbox(
                    checked = subtask.isCompleted,
                    onCheckedChange = { onToggle(subtask.id) },
                    colors = CheckboxDefaults.colors(
                        checkedColor = doneGreen,
                        uncheckedColor = primaryBlue
                    )
                )

                Spacer(modifier = Modifier.width(6.dp))

                // weight(1f) gives the text column all width left after the checkbox and the two
                // 32dp buttons, so long titles wrap or truncate instead of pushing the buttons
                // out.
                Column(modifier = Modifier.weight(1f)) {
                    // Completed titles get normal weight, secondary colour and a strike-through.
                    // Open titles are semi-bold and primary, clamped to two lines with an
                    // ellipsis.
                    Text(
                        text = subtask.title,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (subtask.isCompleted) FontWeight.Normal else FontWeight.SemiBold,
                        color = if (subtask.isCompleted) textSecondary else textPrimary,
                        textDecoration = if (subtask.isCompleted) TextDecoration.LineThrough else null,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // הצגת הערות מצומצם אם קיים
                    if (!subtask.notes.isNullOrBlank()) {
                        Spacer(modifier = Modifier.height(2.dp))
                        // Blank or null notes show nothing. Otherwise a single ellipsized line
                        // acts as a preview, not the full text.
                        Text(
                            text = subtask.notes,
                            style = MaterialTheme.typography.bodySmall,
                            color = textSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }

                // Edit passes the whole SubTask so the caller can seed SubtaskEditDialog with
                // every field. Delete, below, needs only the id.
                IconButton(
                    onClick = { onEdit(subtask) },
                    modifier = Modifier.size(32.dp)
                ) {
                    // כפתור עריכת תתי משימה
                    Icon(imageVector = Icons.Default.Edit, contentDescription = null)
                }

                IconButton(
                    onClick = { onDelete(subtask.id) },
                    modifier = Modifier.size(32.dp)
                ) {
                    // כפתור מחיקת תתי משימה
                    Icon(imageVector = Icons.Default.Delete, contentDescription = null)
                }
            }

            // שורת תגיות: משויך, מועד יעד וצרופות
            if (subtask.assignee != null || !subtask.dueDateIso.isNullOrBlank() || subtask.attachments.isNotEmpty()) {
                // The badge row is composed only when there is an assignee, a non-blank due date
                // or at least one attachment. With none of them the card stays a single line.
                Spacer(modifier = Modifier.height(6.dp))
                // horizontalScroll lets the badges run past the card width instead of wrapping.
                // The start padding of 36dp keeps them roughly under the title rather than under
                // the checkbox.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .horizontalScroll(rememberScrollState())
                        .padding(start = 36.dp), // יישור RTL אסתטי
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // 1. משוייך
                    subtask.assignee?.let { assignee ->
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = Color(0xFFEFF6FF)
                        ) {
                            // Shows only the assignee's name. Other User fields are not used by
                            // this row.
                            Text(
                                text = "👤 ${assignee.name}",
                                style = MaterialTheme.typography.bodySmall,
                                color = textPrimary,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }

                    // 2. יעד זמן
                    subtask.dueDateIso?.let { dateIso ->
                        val formattedDate = formatIsoForBadge(dateIso)
                        // The badge turns urgentRedBg when isOverdue holds, and a neutral slate
                        // otherwise. isOverdue is recomputed only when the due date or completion
                        // flag changes, not as the clock moves.
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = if (isOverdue) urgentRedBg else Color(0xFFF1F5F9)
                        ) {
                            Text(
                                text = "📅 $formattedDate",
                                style = MaterialTheme.typography.bodySmall,
                                color = textPrimary,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }

                    // 3. צירוף קובץ קטן
                    if (subtask.attachments.isNotEmpty()) {
                        // One badge stands for all attachments. Tapping it opens only the first
                        // attachment, and does nothing when no onOpenAttachment callback was
                        // supplied.
                        Surface(
                            shape = RoundedCornerShape(16.dp),
                            color = DoneGreenBg,
                            modifier = Modifier.clickable {
                                if (subtask.attachments.isNotEmpty()) {
                                    // Only the URL of the first list entry is handed out. The
                                    // remaining attachments are reachable only through the edit
                                    // dialog.
                                    onOpenAttachment?.invoke(subtask.attachments.first().url)
                                }
                            }
                        ) {
                            // Shows the attachment count, for example 3 for a subtask with three
                            // attachments.
                            Text(
                                text = "📎 ${subtask.attachments.size}",
                                style = MaterialTheme.typography.bodySmall,
                                color = textPrimary,
                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * חלון קופץ (Modal) למילוי/עריכת תת משימה עם בורר משתמש, בורר תאריך, הערות קישור
 */
@Composable
fun SubtaskEditDialog(
    subtask: SubTask? = null,
    userRepository: UserRepository,
    onDismiss: () -> Unit,
    onSave: (SubTask) -> Unit,
    onDelete: ((String) -> Unit)? = null
) {
    // Each draft field is seeded once from subtask on first composition. A later change to the
    // subtask argument does not reseed them, and a null subtask starts an empty draft with no
    // assignee or date.
    val title = remember { mutableStateOf(subtask?.title ?: "") }
    val notes = remember { mutableStateOf(subtask?.notes ?: "") }
    val selectedAssignee = remember { mutableStateOf<User?>(subtask?.assignee) }
    val selectedDueDateIso = remember { mutableStateOf<String?>(subtask?.dueDateIso) }
    // Attachments are edited as a whole list in state, so adding or removing one means assigning a
    // new list to trigger recomposition.
    val draftAttachments = remember { mutableStateOf<List<TaskAttachment>>(subtask?.attachments ?: emptyList()) }

    // These two flags only control whether the picker dialogs further down are composed. The
    // pickers clear them on dismiss or confirm.
    val showStaffPicker = remember { mutableStateOf(false) }
    val showDateTimePicker = remember { mutableStateOf(false) }

    // These fields back the inline add-attachment form. The type starts as "drive_doc", and these
    // values are not reset here after an attachment is added.
    val newAttachmentName = remember { mutableStateOf("") }
    val newAttachmentUrl = remember { mutableStateOf("") }
    val newAttachmentType = remember { mutableStateOf("drive_doc") }
    val showAddAttachmentForm = remember { mutableStateOf(false) }

    // Dismissing the window only calls onDismiss. The draft holders are discarded with this
    // composable, and onSave is forwarded so the content can emit the finished SubTask.
    Dialog(onDismissRequest = onDismiss) {
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 16.dp),
            shape = RoundedCornerShape(20.dp),
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 6.dp
        ) {
            // All state is passed as MutableState rather than plain values, so the content both
            // displays and mutates the same holders that the pickers below write to.
            SubtaskEditDialogContent(
                subtask = subtask,
                title = title,
                notes = notes,
                assignee = selectedAssignee,
                showStaffPicker = showStaffPicker,
                dueDateIso = selectedDueDateIso,
                showDateTimePicker = showDateTimePicker,
                showAddAttachmentForm = showAddAttachmentForm,
                attachments = draftAttachments,
                newAttachmentName = newAttachmentName,
                newAttachmentUrl = newAttachmentUrl,
                newAttachmentType = newAttachmentType,
                onDelete = onDelete,
                onDismiss = onDismiss,
                onSave = onSave
            )
        }
    }

    if (showStaffPicker.value) {
        // The picker runs in single-select mode, seeded with the current assignee or an empty
        // list. On confirm the first selected user becomes the assignee, and an empty selection
        // clears it to null.
        StaffPickerDialog(
            userRepository = userRepository,
            selectedUsers = listOfNotNull(selectedAssignee.value),
            isMultiSelect = false,
            title = "שיבוץ איש צוות לתת-המשימה",
            onDismiss = { showStaffPicker.value = false },
            onConfirm = { selectedList ->
                selectedAssignee.value = selectedList.firstOrNull()
                showStaffPicker.value = false
            }
        )
    }

    // A confirmed value replaces the due date. initialDateIso is null when no date has been chosen
    // yet.
    if (showDateTimePicker.value) {
        DateTimePickerModal(
            initialDateIso = selectedDueDateIso.value,
            onDismiss = { showDateTimePicker.value = false },
            onConfirm = { iso ->
                selectedDueDateIso.value = iso
                showDateTimePicker.value = false
            }
        )
    }
}

/**
 * עיצוב תאריך ISO לתצוגת תגית: "יום/חודש שעה:דקה"
 */
internal fun formatIsoForBadge(iso: String): String {
    // Splits on "T", then the date on "-" and the time on ":". A value shaped yyyy-MM-ddTHH:mm:ss
    // becomes "dd/MM HH:mm", with seconds dropped. A date-only value keeps a trailing space, since
    // timeStr is empty.
    return try {
        val parts = iso.split("T")
        val dateParts = parts[0].split("-")
        val timeParts = if (parts.size > 1) parts[1].split(":") else emptyList()
        // Indexing timeParts[1] throws when the time has no colon. That sends the value to the
        // fallback instead of printing a partial time.
        val timeStr = if (parts.size > 1) "${timeParts[0]}:${timeParts[1]}" else ""
        "${dateParts[2]}/${dateParts[1]} $timeStr"
    } catch (e: Exception) {
        // Any failure, such as fewer than three dash-separated date parts, falls back to the raw
        // string with "T" swapped for a space. The badge still shows something readable.
        iso.replace("T", " ")
    }
}
