/*
 * Holds one subtask as an immutable, serializable record; fields with defaults may be omitted when
 * decoding.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

/**
 * Only id and title are required; the due date stays an unparsed string.
 */
@Serializable
data class SubTask(
    val id: String,
    val title: String,
    val isCompleted: Boolean = false,
    val notes: String? = null,
    val assignee: User? = null,
    val dueDateIso: String? = null,
    val attachments: List<TaskAttachment> = emptyList()
)
