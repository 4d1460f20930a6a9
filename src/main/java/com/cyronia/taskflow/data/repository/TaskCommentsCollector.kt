/*
 * Forwards each comments-by-task map downstream as just one task's comment list, emitting an empty
 * list when that task has none.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.TaskComment
import kotlinx.coroutines.flow.FlowCollector

internal class TaskCommentsCollector(
    private val collector: FlowCollector<List<TaskComment>>,
    private val taskId: String,
) : FlowCollector<Map<String, List<TaskComment>>> {
    override suspend fun emit(value: Map<String, List<TaskComment>>) {
        collector.emit(value[taskId] ?: emptyList())
    }
}
