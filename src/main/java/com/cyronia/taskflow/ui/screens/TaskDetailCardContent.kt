/*
 * Renders the body of a task card in Compose: a title row with an optional priority badge, then an
 * optional description, an optional due date and, when subtasks exist, a subtask progress bar. The
 * task is fixed when the class is built, and Content reads it on each composition. Content is an
 * extension on ColumnScope, so it can only be called from inside a Column, and it nests its own
 * padded Column there. Each optional section brings its own leading Spacer, so a missing section
 * leaves no extra gap.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.ui.components.TaskProgressBar
import com.cyronia.taskflow.ui.theme.dividerColor
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary
import com.cyronia.taskflow.ui.theme.urgentRed
import com.cyronia.taskflow.ui.theme.urgentRedBg

/**
 * מגדיר את המבנה והזרימה של TaskDetailCardContent.
 */
class TaskDetailCardContent(private val task: Task) {

    /**
     * מתווה את המבנה והעיצוב של Content.
     */
    @Composable
    fun ColumnScope.Content() {
        // All sections share this inner Column, which keeps the 16dp padding on every side no
        // matter which optional parts are shown.
        Column(modifier = Modifier.padding(16.dp)) {
            // Title & Priority
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight of 1f makes the title take all width the badge leaves free, which
                // pushes the badge to the row's end; a long title wraps instead of squeezing the
                // badge.
                Text(
                    text = task.title,
                    modifier = Modifier.weight(1f),
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleLarge
                )
                // Only URGENT and NORMAL get a badge; for any other priority the title fills the
                // row alone.
                if (task.priority == Priority.URGENT) {
                    Box(
                        modifier = Modifier
                            .background(urgentRedBg, RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text("דחוף 🔴", color = urgentRed, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                } else if (task.priority == Priority.NORMAL) {
                    // Uses the same 6dp rounded shape and padding as the urgent badge, so the two
                    // badges keep the same size and differ only in colour and label.
                    Box(
                        modifier = Modifier
                            .background(Color(0xFFFEF3C7), RoundedCornerShape(6.dp))
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text("רגיל 🟠", color = Color(0xFFD97706), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                }
            }

            // Description
            if (task.description.isNotBlank()) {
                // The spacer sits inside the isNotBlank check, so a description of only whitespace
                // leaves no gap under the title.
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = task.description,
                    color = textSecondary,
                    lineHeight = 20.sp,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Due Date
            if (task.dueDateIso != null) {
                Spacer(modifier = Modifier.height(12.dp))
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The null check above lets dueDateIso be used here as non-null; replace swaps
                    // every "T" in the string for a space, not just the date–time separator.
                    Text(
                        text = "📅 יעד לביצוע: ${task.dueDateIso.replace("T", " ")}",
                        color = primaryBlue,
                        fontWeight = FontWeight.Medium,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // Subtasks
            if (task.subtasks.isNotEmpty()) {
                // This block runs only when there is at least one subtask, so TaskProgressBar is
                // never given a total of zero from here.
                Spacer(modifier = Modifier.height(14.dp))
                HorizontalDivider(color = dividerColor)
                Spacer(modifier = Modifier.height(10.dp))

                Text(
                    text = "התקדמות שלבי המשימה:",
                    color = textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium
                )
                Spacer(modifier = Modifier.height(6.dp))
                // The counts come from two different properties: if completedSubtasksCount is 2
                // and there are 5 subtasks, the bar is given completed 2 and total 5.
                TaskProgressBar(
                    completed = task.completedSubtasksCount,
                    total = task.subtasks.size
                )
            }
        }
    }
}
