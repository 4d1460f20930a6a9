package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskStatus
import com.cyronia.taskflow.domain.models.User

/**
 * The caller becomes both creator and sole assignee. The id
 * comes from the clock in milliseconds, so two calls in one millisecond get equal ids.
 */
suspend fun createNewTask(repository: MockTaskRepository, title: String, currentUser: User) {
    // Only these fields are set explicitly; every other field keeps the model's default.
    val newTask = Task(
        id = "task_${System.currentTimeMillis()}",
        title = title,
        createdByEmail = currentUser.email,
        createdByName = currentUser.name,
        assignees = listOf(currentUser),
        status = TaskStatus.TODO
    )
    repository.createTask(newTask)
}
