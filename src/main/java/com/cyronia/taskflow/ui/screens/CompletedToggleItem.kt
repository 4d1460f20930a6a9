/*
 * Renders a toggle button that flips a shared boolean state and labels itself from the completed
 * count and that state.
 */
package com.cyronia.taskflow.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.domain.models.Task

// List item with a full-width button that shows or hides the completed tasks.
internal class CompletedToggleItem(
    private val showCompleted: MutableState<Boolean>,
    private val completedCount: Int
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        Spacer(modifier = Modifier.height(14.dp))
        // The handler is remembered, so recompositions reuse it; it reads the state at click time,
        // so each tap inverts the current value.
        val onClick = remember { { showCompleted.value = !showCompleted.value } }
        TextButton(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth()
        ) {
            // The label gets the state object itself, not its value, so it can read the current
            // flag.
            CompletedToggleLabel(completedCount, showCompleted)
        }
    }
}
