/*
 * Passes the whole edited task to the repository's updateTask without changing any field.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task

suspend fun updateTask(repository: MockTaskRepository, updatedTask: Task) {
    repository.updateTask(updatedTask)
}
