/*
 * Passes only a title and the current task's id to the repository's addSubtask.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task

suspend fun addSubtaskTitle(repository: MockTaskRepository, currentTask: Task, title: String) {
    repository.addSubtask(currentTask.id, title)
}
