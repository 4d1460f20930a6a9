/*
 * Holds the fixed slot contents and small composables that SubtaskEditDialogContent plugs into its
 * fields and buttons. The slot contents are top-level vals, so each is a single lambda instance
 * shared by every composition. The due-date chip, the toggle label and the attachment card only
 * read and write the MutableState they are handed. The dialog's draft (due date, form visibility,
 * attachment list) therefore stays with the caller, and these parts just edit it in place.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyronia.taskflow.domain.models.TaskAttachment
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary
import com.cyronia.taskflow.ui.theme.urgentRed

/* ─── Slot contents and small pieces of SubtaskEditDialogContent ───── */

internal val subtaskTitleLabel: @Composable () -> Unit = { Text("שם תת-המשימה") }

internal val subtaskTitlePlaceholder: @Composable () -> Unit = { Text("לדוגמה: איסוף מצגות") }

internal val subtaskNotesLabel: @Composable () -> Unit = { Text("הערות") }

/**
 * RowScope receivers match the content slot of Material3 buttons, so these vals go straight into a
 * button without wrapping.
 */
internal val pickAssigneeButtonContent: @Composable RowScope.() -> Unit = { Text("👤 בחירת אחראי") }

internal val pickDueDateButtonContent: @Composable RowScope.() -> Unit = { Text("📅 בחירת מועד") }

/**
 * Only this label carries urgentRed, which sets delete apart from cancel and save.
 */
internal val deleteButtonContent: @Composable RowScope.() -> Unit = { Text("מחיקה", color = urgentRed) }

internal val cancelButtonContent: @Composable RowScope.() -> Unit = { Text("ביטול", color = textSecondary) }

internal val saveButtonContent: @Composable RowScope.() -> Unit = {
    Text("שמירה", fontWeight = FontWeight.SemiBold)
}

/**
 * Shows the chosen due date as "📅 dd/MM HH:mm" with a clear button. Compose this only while
 * dueDateIso.value is non-null; clearing sets it to null, which brings back the pick button.
 */
@Composable
internal fun SubtaskDueDateChip(dueDateIso: MutableState<String?>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The !! relies on the rule above; composing the chip while the value is null throws
        // NullPointerException.
        Text(
            text = "📅 ${formatIsoForBadge(dueDateIso.value!!)}",
            color = textPrimary,
            fontSize = 13.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.weight(1f)
        )
        // Writing null is the whole clear action; the caller sees it on recomposition and, per the
        // rule above, swaps the chip for the pick button.
        IconButton(
            onClick = { dueDateIso.value = null },
            modifier = Modifier.size(28.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Close, contentDescription = "ניקוי מועד", tint = textSecondary,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}

// Label of the button that opens or closes the add-attachment form.
@Composable
internal fun AttachmentToggleLabel(showAddAttachmentForm: MutableState<Boolean>) {
    // Read during composition, so the label follows every write to showAddAttachmentForm.
    Text(if (showAddAttachmentForm.value) "סגירה" else "+ צירוף קובץ")
}

/**
 * One attachment of the draft: its name and type, and a button that removes it from attachments.
 * The removal stays in the draft until the subtask is saved.
 */
@Composable
internal fun AttachmentCard(att: TaskAttachment, attachments: MutableState<List<TaskAttachment>>) {
    // Example of the removal below: with attachments [a, b, a] and this card for a, the list
    // becomes [b, a]. A new list is assigned rather than changed in place, which is what makes the
    // state notify its readers.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 10.dp, top = 4.dp, bottom = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top
        ) {
            // One line with an ellipsis; together with the column's weight(1f), a long name cannot
            // push the remove button out of the row.
            Text(
                text = "📎 ${att.name}",
                color = textPrimary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // Same labels as the type chips of the add-attachment form; another type shows as stored.
            Text(
                text = when (att.type) {
                    "drive_doc" -> "Docs"
                    "drive_sheet" -> "Sheets"
                    "pdf" -> "PDF"
                    "image" -> "תמונה"
                    else -> att.type
                },
                color = textSecondary,
                fontSize = 11.sp
            )
        }
        // Removes the first attachment equal to this one, the same way the list was built.
        IconButton(
            onClick = { attachments.value = attachments.value - att },
            modifier = Modifier.size(32.dp)
        ) {
            Icon(
                imageVector = Icons.Default.Delete, contentDescription = "הסרת קובץ", tint = textSecondary,
                modifier = Modifier.size(18.dp)
            )
        }
    }
}
