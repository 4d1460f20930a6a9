/*
 * Renders one subtask as a row with a completion glyph, its title, an optional assignee and
 * due-date line, and edit and delete buttons. The caller owns all state through the MutableState
 * parameters. Edit stores this subtask in editingSubtask and raises the dialog flag. Delete writes
 * a filtered copy of the list back to subtasks.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.ui.theme.DoneGreen
import com.cyronia.taskflow.ui.theme.PrimaryBlue
import com.cyronia.taskflow.ui.theme.TextPrimary
import com.cyronia.taskflow.ui.theme.TextSecondary

@Composable
fun SubtaskRow(
    subtask: SubTask,
    editingSubtask: MutableState<SubTask?>,
    showSubtaskEditDialog: MutableState<Boolean>,
    subtasks: MutableState<List<SubTask>>
) {
    // Fixed padding only, so the row's width comes from its content and the weighted column.
    Row(
        modifier = Modifier
            .padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // A text glyph rather than a checkbox; it only shows completion, and tapping it does
        // nothing.
        Text(
            text = if (subtask.isCompleted) "☑" else "☐",
            color = if (subtask.isCompleted) DoneGreen else TextSecondary,
            fontSize = 16.sp
        )
        Spacer(Modifier.width(8.dp))
        // weight(1f) lets the text column take all leftover width, which pushes the two 28dp
        // buttons to the row's end.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                subtask.title,
                color = TextPrimary,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium
            )
            // The meta line is built only when at least one of the two fields is set, so a bare
            // subtask adds no empty row.
            if (subtask.assignee != null || subtask.dueDateIso != null) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    if (subtask.assignee != null) {
                        Text("👤 ${subtask.assignee.name}", color = PrimaryBlue, fontSize = 11.sp)
                    }
                    if (subtask.dueDateIso != null) {
                        // Every "T" in the string becomes a space; in an ISO date-time the only T
                        // is the separator between date and time.
                        Text(
                            "📅 ${subtask.dueDateIso.replace("T", " ")}",
                            color = TextSecondary,
                            fontSize = 11.sp
                        )
                    }
                }
            }
        }
        // Edit Subtask Button
        IconButton(
            onClick = {
                editingSubtask.value = subtask
                showSubtaskEditDialog.value = true
            },
            modifier = Modifier.size(28.dp)
        ) {
            // The subtask is assigned before the flag is set, so the dialog already has its target
            // when it opens.
            Icon(Icons.Default.Edit, contentDescription = "Edit subtask")
        }
        // Delete Subtask Button
        IconButton(
            onClick = { subtasks.value = subtasks.value.filter { it.id != subtask.id } },
            modifier = Modifier.size(28.dp)
        ) {
            // Deleting matches on id, so any entry with this id is removed. If none match, the
            // same items are still assigned as a new list.
            Icon(Icons.Default.Delete, contentDescription = "Delete subtask")
        }
    }
}
