/*
 * Builds the pieces of the task detail screen from a Task: the top bar title and buttons, the
 * header card, the status and team lines, the linked document row, the subtask section and the
 * comment section. None of them changes a task. Every action leaves through a callback, and what
 * is shown changes only when the caller passes in a new Task or comment list. The quick subtask
 * title is owned by the caller, while the comment draft is the one piece of state held here.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.ui.components.CommentItemContent
import com.cyronia.taskflow.ui.components.SubtaskItemRow
import com.cyronia.taskflow.ui.components.colorFromHex
import com.cyronia.taskflow.ui.theme.GoogleDocsBlue
import com.cyronia.taskflow.ui.theme.doneGreen
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

// Top bar title: the task title on one line, cut with an ellipsis.
@Composable
fun TaskTopBarTitle(task: Task) {
    Text(
        text = task.title,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
}

// The arrow is auto-mirrored, so in the right-to-left layout it points right.
@Composable
fun TaskBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // Tests find the back button by this exact description, so changing the text breaks them.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "חזרה")
    }
}

/**
 * Top bar actions: edit the task, and toggle its completion. The toggle's icon and description
 * follow the task passed in, not the click.
 */
@Composable
fun TaskCompletionAction(task: Task, onToggleCompletion: () -> Unit, onEdit: () -> Unit) {
    IconButton(onClick = onEdit) {
        // The same text is also the edit dialog's title, so tests tell this button from the title
        // by adding inDialog.
        Icon(Icons.Default.Edit, contentDescription = "עריכת משימה")
    }
    IconButton(onClick = onToggleCompletion) {
        // Icon, description and tint are all chosen from the same isCompleted flag, so they always
        // agree. An open task shows a blue empty circle that reads as mark done, and a completed
        // one shows a green check that reads as mark not done.
        Icon(
            imageVector = if (task.isCompleted) Icons.Default.CheckCircle else Icons.Default.RadioButtonUnchecked,
            contentDescription = if (task.isCompleted) "סמן כלא הושלמה" else "סמן כהושלמה",
            tint = if (task.isCompleted) doneGreen else primaryBlue
        )
    }
}

// The detail card; its body (title, priority, description, due date, progress) is TaskDetailCardContent.
@Composable
fun TaskHeader(task: Task) {
    // Color.White is fixed and not taken from the colour scheme, so the card stays white in the
    // dark theme too.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White)
    ) {
        // remember(task) rebuilds TaskDetailCardContent only when the task differs by equals, for
        // example after a rename or a subtask toggle arrives. Otherwise the same object is reused
        // across recompositions. Content() is called on that object through with.
        with(remember(task) { TaskDetailCardContent(task) }) { Content() }
    }
}

/**
 * What the card above does not show: status, project, team and creator. The description itself is
 * drawn by the card.
 */
@Composable
fun TaskDescription(task: Task) {
    Column(modifier = Modifier.fillMaxWidth()) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text(
                text = "סטטוס: ${task.status.displayName}",
                color = textPrimary,
                style = MaterialTheme.typography.bodyMedium
            )
            // A task with no project name shows neither the dot nor the name, even if projectColor
            // is set.
            if (task.projectName != null) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(task.projectColor?.let { colorFromHex(it) } ?: primaryBlue, CircleShape)
                )
                Text(
                    text = task.projectName,
                    color = textSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
        // With no assignees the team line is left out. Otherwise the names are joined with ", ",
        // so two members give both names with a comma between them.
        if (task.assignees.isNotEmpty()) {
            Text(
                text = "צוות: ${task.assignees.joinToString(", ") { it.name }}",
                color = textSecondary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // The creator line is drawn for every task, with no check on createdByName.
        Text(
            text = "נוצרה על ידי: ${task.createdByName}",
            color = textSecondary,
            style = MaterialTheme.typography.bodySmall
        )
    }
}

// Only called when the task has a URL, so the !! holds.
@Composable
fun GoogleDocLink(onOpenGoogleDoc: (String) -> Unit, task: Task) {
    // Clicking hands the URL to onOpenGoogleDoc. The row itself opens nothing, so the caller
    // decides how links are opened.
    Surface(
        onClick = { onOpenGoogleDoc(task.linkedGoogleDocUrl!!) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = Color(0xFFEFF6FF)
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no description because the text beside it already names the row.
            Icon(Icons.Default.Description, contentDescription = null, tint = GoogleDocsBlue)
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = "מסמך Google Docs מקושר",
                color = GoogleDocsBlue,
                fontWeight = FontWeight.Medium
            )
        }
    }
}

/**
 * Subtasks of the task: a header whose button opens the dialog for a new subtask, one row per
 * subtask, and a quick-add field. The typed title is owned by the caller; a blank title adds
 * nothing, and after adding the field is cleared through onQuickSubtaskTitleChange("").
 */
@Composable
fun SubtaskSection(
    task: Task,
    onToggleSubtask: (String) -> Unit,
    onDeleteSubtask: ((String) -> Unit)?,
    onOpenGoogleDoc: (String) -> Unit,
    onAddSubtask: (String) -> Unit,
    quickSubtaskTitle: String,
    onQuickSubtaskTitleChange: (String) -> Unit,
    onEditSubtask: (SubTask?) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The header count is subtasks.size, so with four subtasks it reads (4) whether or not
            // any of them are done.
            Text(
                text = "תת-משימות (${task.subtasks.size})",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            // A null subtask opens the dialog in create mode.
            TextButton(onClick = { onEditSubtask(null) }) {
                Icon(Icons.Default.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(modifier = Modifier.width(4.dp))
                Text("תת-משימה חדשה")
            }
        }

        // Rows follow the order of task.subtasks. Every row gets the same callbacks, and its edit
        // and attachment actions reuse onEditSubtask and onOpenGoogleDoc, the same opener as the
        // document link.
        task.subtasks.forEach { subtask ->
            // Without onDeleteSubtask the delete button does nothing.
            SubtaskItemRow(
                subtask = subtask,
                onToggle = onToggleSubtask,
                onEdit = onEditSubtask,
                onDelete = { onDeleteSubtask?.invoke(it) },
                onOpenAttachment = onOpenGoogleDoc
            )
        }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // The field shows quickSubtaskTitle and reports every keystroke to the caller. Nothing
            // is kept here, so the text lasts only as long as the caller keeps it.
            OutlinedTextField(
                value = quickSubtaskTitle,
                onValueChange = onQuickSubtaskTitleChange,
                modifier = Modifier.weight(1f),
                placeholder = { Text("הוספת תת-משימה מהירה...") },
                singleLine = true,
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The title goes to onAddSubtask exactly as typed, without trimming, so " a " arrives
            // with its spaces. Clearing comes after the add call, so onAddSubtask still sees the
            // typed value. Only this button adds, because the field has no keyboard action.
            IconButton(
                onClick = {
                    onAddSubtask(quickSubtaskTitle)
                    onQuickSubtaskTitleChange("")
                },
                enabled = quickSubtaskTitle.isNotBlank()
            ) {
                Icon(Icons.Default.Add, contentDescription = "הוסף תת-משימה")
            }
        }
    }
}

/**
 * Comments on the task, oldest first as given, with the current user's own comments marked by
 * CommentItemContent, and a field to send a new one. A blank message sends nothing. The typed text
 * lives in this lazy item, so it is lost when the item leaves composition.
 */
@Composable
fun LazyItemScope.CommentSection(
    comments: List<TaskComment>,
    currentUser: User,
    onSendMessage: (String) -> Unit
) {
    var message by remember { mutableStateOf("") }
    // The rows are keyed on the list and the user's email rather than the whole User, so a user
    // object with the same email reuses the built rows.
    val commentRow = remember(comments, currentUser.email) { CommentItemContent(comments, currentUser.email) }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = "תגובות (${comments.size})",
            color = textPrimary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        // Every comment is drawn inside this single lazy item, so all of them are composed at once
        // rather than lazily. Each call passes this item scope and the comment's index, so three
        // comments call indices 0, 1 and 2.
        comments.indices.forEach { index -> commentRow(this@CommentSection, index) }

        Row(verticalAlignment = Alignment.CenterVertically) {
            // Without singleLine, the comment field can grow to several lines.
            OutlinedTextField(
                value = message,
                onValueChange = { message = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text("כתיבת תגובה...") },
                shape = RoundedCornerShape(12.dp)
            )
            Spacer(modifier = Modifier.width(8.dp))
            // The message is sent as typed and the field is cleared after the call.
            // Whitespace-only text keeps the button disabled, so three spaces send nothing.
            IconButton(
                onClick = {
                    onSendMessage(message)
                    message = ""
                },
                enabled = message.isNotBlank()
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "שלח תגובה")
            }
        }
    }
}
