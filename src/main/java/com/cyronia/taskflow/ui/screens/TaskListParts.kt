/*
 * Builds the smaller pieces of the task list screen: the quick-add bar, the filter chip labels,
 * the empty placeholder, one row per open or completed task, and the header that opens and closes
 * the completed section. The row and header composables wrap item builders made for whole lists.
 * They feed those builders a one-item list or a fresh HoistedState, so that a single task or
 * header can be drawn inside the caller's LazyItemScope. All state, including the typed title and
 * the section flag, stays with the caller and comes back in through parameters.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.domain.models.Project
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.ui.components.HoistedState
import com.cyronia.taskflow.ui.components.colorFromHex
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textSecondary

/**
 * Bottom bar of the task list: a one-line title field and an add button. A blank title adds
 * nothing, from the button or from Enter.
 */
@Composable
fun QuickAddBar(
    value: String,
    onValueChange: (String) -> Unit,
    onAddTask: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The typed title is owned by the caller. onAddTask takes no argument, so the caller reads
        // and clears its own value.
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text("הוספת משימה מהירה...") },
            singleLine = true,
            shape = RoundedCornerShape(12.dp),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { if (value.isNotBlank()) onAddTask() })
        )
        Spacer(modifier = Modifier.width(8.dp))
        IconButton(
            onClick = onAddTask,
            enabled = value.isNotBlank()
        ) {
            // The tint follows the same check: grey for a blank title and blue once there is text.
            Icon(Icons.Default.Add, contentDescription = "הוספה מהירה", tint = if (value.isNotBlank()) primaryBlue else textSecondary)
        }
    }
}

/**
 * Label of the "all" chip; the count is of every task passed in, whatever the selected project.
 */
@Composable
fun AllChipLabel(tasks: List<Task>) {
    Text("הכל (${tasks.size})")
}

// Label of a project chip: the project's colour dot and its name.
@Composable
fun ProjectChipLabel(proj: Project) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(8.dp)
                .background(colorFromHex(proj.color), CircleShape)
        )
        Spacer(modifier = Modifier.width(6.dp))
        Text(proj.name)
    }
}

// Shown in place of both sections when the filtered list has no tasks at all.
@Composable
fun EmptyStatePlaceholder() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "אין כאן משימות",
            style = MaterialTheme.typography.titleMedium,
            color = textSecondary
        )
    }
}

/**
 * One open task, drawn through [ActiveTaskItemContent] as a one-item list.
 */
@Composable
fun LazyItemScope.ActiveTaskRow(
    task: Task,
    onToggleCompletion: (String) -> Unit,
    onSelectTask: (String) -> Unit
) {
    // The wrapper is rebuilt when the task or either callback changes. A caller passing fresh
    // lambdas on every recomposition gets a new wrapper each time.
    val content = remember(task, onToggleCompletion, onSelectTask) {
        // Wrapping the task in listOf makes 0 the only valid index.
        ActiveTaskItemContent(listOf(task), onToggleCompletion, onSelectTask)
    }
    // The row is drawn in the caller's item scope at index 0.
    content(this, 0)
}

/**
 * One completed task, drawn through [CompletedTaskItemContent] as a one-item list.
 */
@Composable
fun LazyItemScope.CompletedTaskRow(
    task: Task,
    onToggleCompletion: (String) -> Unit,
    onSelectTask: (String) -> Unit
) {
    // This follows the same pattern as ActiveTaskRow and uses the same keys.
    val content = remember(task, onToggleCompletion, onSelectTask) {
        CompletedTaskItemContent(listOf(task), onToggleCompletion, onSelectTask)
    }
    content(this, 0)
}

/**
 * The completed section's toggle, drawn through [CompletedToggleItem]. The flag stays with the
 * caller: a write to the state handed to the item only calls onToggle.
 */
@Composable
fun LazyItemScope.CompletedSectionHeader(
    showCompleted: Boolean,
    completedCount: Int,
    onToggle: () -> Unit
) {
    // CompletedToggleItem remembers its click lambda once, so that lambda must reach the latest
    // onToggle.
    val latestOnToggle by rememberUpdatedState(onToggle)
    // A new HoistedState is built on each recomposition with the current flag. For example, with
    // showCompleted false a click calls onToggle, and the arrow turns up only when the caller
    // recomposes this with true.
    CompletedToggleItem(HoistedState(showCompleted) { latestOnToggle() }, completedCount)(this)
}

// Text of the completed section's toggle, with an arrow pointing up while the section is open.
@Composable
fun CompletedToggleLabel(completedCount: Int, showCompleted: State<Boolean>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = "משימות שהושלמו ($completedCount)",
            color = textSecondary,
            fontWeight = FontWeight.Medium
        )
        Spacer(modifier = Modifier.width(4.dp))
        Icon(
            imageVector = if (showCompleted.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
            contentDescription = null,
            tint = textSecondary
        )
    }
}
