package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.cyronia.taskflow.domain.models.SubTask

/**
 * Wraps one SubtaskItem call as a no-argument composable, so the call can be stored and run later
 * with the same six forwarded arguments.
 */
internal class SubtaskItemLambda(
    private val task: SubTask,
    private val action1: (Any?) -> Unit,
    private val action2: (Any?) -> Unit,
    private val action3: (Any?) -> Unit,
    private val action4: (Any?) -> Unit,
    private val modifier: Modifier,
    // Change and default masks of the original call; the Compose compiler passes its own on recomposition.
    private val flags: Int,
    private val extraFlags: Int
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        return SubtaskItemRow(task, action1, action2, action3, action4, modifier)

    }
}
