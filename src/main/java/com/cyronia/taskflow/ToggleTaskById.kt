/*
 * Same repository completion toggle, but taking a raw task id.
 */
package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository

suspend fun toggleTaskById(repository: MockTaskRepository, taskId: String) {
    repository.toggleTaskCompletion(taskId)
}
