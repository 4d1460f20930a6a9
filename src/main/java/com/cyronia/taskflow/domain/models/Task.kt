/*
 * Holds one task as a serializable record and derives completion and progress from its status and
 * subtasks; progress follows subtasks when any exist, else the task's own status.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

/**
 * When decoding, kotlinx serialization fills in the defaults below for any fields missing from the
 * input.
 */
@Serializable
data class Task(
    val id: String,
    val projectId: String? = null,
    val projectName: String? = null,
    val projectColor: String? = null,
    val title: String,
    val description: String = "",
    val createdByEmail: String,
    val createdByName: String,
    val assignees: List<User> = emptyList(),
    val status: TaskStatus = TaskStatus.TODO,
    val priority: Priority = Priority.NORMAL,
    val dueDateIso: String? = null,
    val subtasks: List<SubTask> = emptyList(),
    val attachments: List<TaskAttachment> = emptyList(),
    val commentCount: Int = 0,
    val linkedGoogleDocUrl: String? = null,
    val createdAt: String? = null,
    val completedAt: String? = null
) {
    /**
     * Only DONE counts as completed; every other status reads as not completed.
     */
    val isCompleted: Boolean get() = status == TaskStatus.DONE

    // Number of subtasks that are marked as completed
    val completedSubtasksCount: Int get() = subtasks.count { it.isCompleted }

    // Without subtasks, progress follows the task's own completion state
    val progressPercentage: Float get() {
        if (subtasks.isEmpty()) return if (isCompleted) 1.0f else 0.0f
        // Gives a fraction from 0 to 1, not a percent; for example, 3 of 4 subtasks done gives
        // 0.75.
        return completedSubtasksCount.toFloat() / subtasks.size.toFloat()
    }
}
