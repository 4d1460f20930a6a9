/*
 * Contract for tasks: the list as a Flow or a one-shot read, and per-task edits such as
 * completion, subtasks and a linked Google Doc, each of which returns a Task to the caller.
 */
package com.cyronia.taskflow.domain.repository

import com.cyronia.taskflow.domain.models.SubTask
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.domain.models.User
import kotlinx.coroutines.flow.Flow

/**
 * Tasks, their subtasks and comments. Members that take a task id throw when no task has it.
 */
interface TaskRepository {
    fun getTasksStream(): Flow<List<Task>>
    suspend fun getTasks(): List<Task>
    suspend fun getTaskById(taskId: String): Task?
    suspend fun createTask(task: Task): Task
    suspend fun updateTask(task: Task): Task
    suspend fun deleteTask(taskId: String): Boolean
    suspend fun toggleTaskCompletion(taskId: String): Task
    /**
     * Comments come per task, as a Flow; addComment returns the created TaskComment, whose id
     * postComment records.
     */
    fun getCommentsStream(taskId: String): Flow<List<TaskComment>>
    suspend fun addComment(taskId: String, content: String, author: User): TaskComment
    suspend fun toggleSubtask(taskId: String, subtaskId: String): Task
    suspend fun addSubtask(taskId: String, subtask: SubTask): Task
    suspend fun addSubtask(taskId: String, title: String): Task
    suspend fun updateSubtask(taskId: String, subtask: SubTask): Task
    suspend fun deleteSubtask(taskId: String, subtaskId: String): Task
    suspend fun linkGoogleDoc(taskId: String, docUrl: String): Task
}
