package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyronia.taskflow.domain.models.SubTask

/**
 * Wraps one SubtaskItemRow call as a no-argument composable, so the call can be stored and run later
 * with the same six forwarded arguments.
 */
internal class SubtaskItemLambda(
    private val subtask: SubTask,
    private val onToggle: (String) -> Unit,
    private val onEdit: (SubTask) -> Unit,
    private val onDelete: (String) -> Unit,
    private val onOpenAttachment: ((String) -> Unit)?,
    private val modifier: Modifier
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        SubtaskItemRow(subtask, onToggle, onEdit, onDelete, onOpenAttachment, modifier)
    }
}
