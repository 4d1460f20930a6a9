package com.cyronia.taskflow.data.repository

import kotlinx.serialization.Serializable

/**
 * A task as the school portal sends and receives it. Every field has a default, so partial
 * JSON still deserializes; a task without an id is not a portal task yet.
 */
@Serializable
data class SchoolApiTaskDto(
    val id: Long? = null,
    val title: String? = null,
    val description: String? = null,
    val status: String? = null,
    val priority: String? = null,
    val project_id: Long? = null,
    val created_by_email: String? = null,
    val created_by_name: String? = null,
    val assigned_to_email: String? = null,
    val assigned_to_name: String? = null,
    val assignees: List<SchoolApiAssigneeDto> = emptyList(),
    val due_date: String? = null,
    val google_doc_url: String? = null,
    val completed_at: String? = null,
)
