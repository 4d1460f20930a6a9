package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.TaskComment
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// Maps the comments-by-task stream to the comments of a single task.
internal class TaskCommentsFlow(
    private val source: Flow<Map<String, List<TaskComment>>>,
    private val taskId: String,
) : Flow<List<TaskComment>> {
    /**
     * Each collection subscribes to source anew; every map it emits becomes one list for taskId.
     */
    override suspend fun collect(collector: FlowCollector<List<TaskComment>>) {
        source.collect(TaskCommentsCollector(collector, taskId))
    }
}
