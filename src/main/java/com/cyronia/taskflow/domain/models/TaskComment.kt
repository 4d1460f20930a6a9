/*
 * Serializable comment tied to its task by taskId; missing attachments decode as an empty list.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class TaskComment(
    val id: String,
    val taskId: String,
    val authorEmail: String,
    val authorName: String,
    val content: String,
    val timestamp: String,
    val attachments: List<TaskAttachment> = emptyList()
)
