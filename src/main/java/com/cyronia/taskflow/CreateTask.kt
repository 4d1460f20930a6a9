/*
 * Hands a fully built task straight to the repository, unchanged.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task

suspend fun createTask(repository: MockTaskRepository, newTask: Task) {
    repository.createTask(newTask)
}
