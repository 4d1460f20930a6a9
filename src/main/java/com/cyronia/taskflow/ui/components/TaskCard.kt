/*
 * Draws one task as a Material3 card and derives every visual from the Task it is given.
 * isCompleted selects the colours, elevation, icon, font weight and strikethrough. Project, due
 * date, comment count, assignees and subtasks each add a piece only when present. The card keeps
 * no state of its own, and both actions leave through the callbacks. colorFromHex serves both the
 * project dot and the priority chip, and it always makes the result opaque.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.ui.theme.doneGreen
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

/**
 * One task in the list: the round toggle flips completion, a click anywhere else on the card opens
 * the task.
 */
@Composable
fun TaskCard(
    task: Task,
    onToggleCompletion: () -> Unit,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Container colour and elevation both follow isCompleted: a done task lies flat on a pale
    // background, while an open one is white with 1 dp elevation.
    Card(
        onClick = onClick,
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (task.isCompleted) Color(0xFFF8FAFC) else Color.White
        ),
        elevation = CardDefaults.cardElevation(defaultElevation = if (task.isCompleted) 0.dp else 1.dp)
    ) {
        // Top alignment keeps the toggle level with the first line even when the title wraps or
        // the extra rows make the column taller.
        Row(
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The icon only reports the click; the card shows the new state once the caller passes
            // back the updated task.
            IconButton(onClick = onToggleCompletion) {
                // Icon, description and tint all follow isCompleted; the description names the
                // action a click performs, so a completed task reads as marking it not done.
                Icon(
                    imageVector = if (task.isCompleted) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
                    contentDescription = if (task.isCompleted) "סמן כלא הושלמה" else "סמן כהושלמה",
                    tint = if (task.isCompleted) doneGreen else primaryBlue
                )
            }

            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(top = 10.dp, end = 8.dp)
            ) {
                // At most two lines with an ellipsis, so a long title cannot grow the card without
                // limit; a done title is struck through and dimmed.
                Text(
                    text = task.title,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = if (task.isCompleted) FontWeight.Normal else FontWeight.SemiBold,
                    color = if (task.isCompleted) textSecondary else textPrimary,
                    textDecoration = if (task.isCompleted) TextDecoration.LineThrough else null,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                Spacer(modifier = Modifier.height(6.dp))

                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // A task outside any project shows no project name.
                    if (task.projectName != null) {
                        // A null projectColor falls back to primaryBlue; text that is not hex
                        // makes colorFromHex throw while the card is composed.
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .background(task.projectColor?.let { colorFromHex(it) } ?: primaryBlue, CircleShape)
                        )
                        Text(
                            text = task.projectName,
                            style = MaterialTheme.typography.labelSmall,
                            color = textSecondary
                        )
                    }
                    // Example: colorHex "#DC2626" becomes the opaque colour 0xFFDC2626, since
                    // colorFromHex ORs in a full alpha byte; the chip behind the text reuses it at
                    // 10% alpha.
                    val priorityColor = colorFromHex(task.priority.colorHex)
                    Text(
                        text = task.priority.displayName,
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold,
                        color = priorityColor,
                        modifier = Modifier
                            .background(priorityColor.copy(alpha = 0.1f), RoundedCornerShape(6.dp))
                            .padding(horizontal = 6.dp, vertical = 2.dp)
                    )
                    // The stored ISO text is shown with "T" turned into a space, as on the detail
                    // screen.
                    if (task.dueDateIso != null) {
                        // Only the separator changes: every T becomes a space, with no parsing,
                        // reformatting or time zone, so an odd value is shown as it is.
                        Text(
                            text = "📅 ${task.dueDateIso.replace("T", " ")}",
                            style = MaterialTheme.typography.labelSmall,
                            color = textSecondary
                        )
                    }
                    // A zero or negative count shows no badge.
                    if (task.commentCount > 0) {
                        Text(
                            text = "💬 ${task.commentCount}",
                            style = MaterialTheme.typography.labelSmall,
                            color = textSecondary
                        )
                    }
                }

                if (task.assignees.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    // Names are joined in assignee order on one ellipsized line, so a long
                    // assignee list never adds height.
                    Text(
                        text = "👤 ${task.assignees.joinToString(", ") { it.name }}",
                        style = MaterialTheme.typography.labelSmall,
                        color = textSecondary,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // TaskProgressBar draws nothing for a zero total, but the check also skips the spacer.
                if (task.subtasks.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // The done count is taken from the task rather than recounted here, and
                    // compact = true is passed for this list card.
                    TaskProgressBar(
                        completed = task.completedSubtasksCount,
                        total = task.subtasks.size,
                        compact = true
                    )
                }
            }
        }
    }
}

/**
 * Reads a "#RRGGBB" string as an opaque colour; text that is not hex throws NumberFormatException.
 */
internal fun colorFromHex(hex: String): Color = Color(hex.removePrefix("#").toLong(16) or 0xFF000000)
