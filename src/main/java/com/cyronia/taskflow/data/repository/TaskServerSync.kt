/*
 * Converts task enums into the server's string values and builds a partial-update JSON body from
 * two snapshots of one task. buildTaskUpdatePayload compares previous and next field by field and
 * writes only the fields that changed. Status and priority pass through the toApiValue mappings.
 * The due date is split into separate date and time strings by splitDueDateTime.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.Priority
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.TaskStatus
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal fun TaskStatus.toApiValue(): String = when (this) {
    TaskStatus.DONE -> "done"
    TaskStatus.IN_PROGRESS -> "in_progress"
    else -> "todo"
}

/**
 * NORMAL reaches the else branch, so it is sent as "normal".
 */
internal fun Priority.toApiValue(): String = when (this) {
    Priority.URGENT -> "urgent"
    Priority.LOW -> "low"
    else -> "normal"
}

/**
 * Splits [Task.dueDateIso] into separate date and time ("HH:mm") fields.
 * Time is included only when the part after 'T' starts with five digits or colons.
 */
internal fun splitDueDateTime(iso: String?): Pair<String?, String?> {
    if (iso.isNullOrBlank()) return null to null
    val datePart = iso.substringBefore('T').trim().ifBlank { null }
    // For "…T09:30:00+02:00" this yields "09:30". A value with no 'T' gives "", so the time is
    // null.
    val rawTime = iso.substringAfter('T', "")
        .substringBefore('+')
        .substringBefore('Z')
        .trim()
        .take(5)
    // A short time such as "9:30" has length 4 and is dropped.
    val timePart = if (rawTime.length == 5 && rawTime.all { it.isDigit() || it == ':' }) rawTime else null
    return datePart to timePart
}

/**
 * Builds a sparse JSON object (partial update) containing only the fields
 * that differ between [previous] and [next].
 */
internal fun buildTaskUpdatePayload(previous: Task, next: Task): String {
    return buildJsonObject {
        if (previous.title != next.title) {
            put("title", next.title)
        }
        if (previous.description != next.description) {
            put("description", next.description)
        }
        if (previous.status != next.status) {
            put("status", next.status.toApiValue())
        }
        if (previous.priority != next.priority) {
            put("priority", next.priority.toApiValue())
        }
        if (previous.linkedGoogleDocUrl != next.linkedGoogleDocUrl) {
            // A cleared link is sent as an empty string rather than left out.
            put("google_doc_url", next.linkedGoogleDocUrl?.trim().orEmpty())
        }
        // Only the first assignee is compared, so changes to later assignees produce no field.
        val previousAssignee = previous.assignees.firstOrNull()?.email
        val nextAssignee = next.assignees.firstOrNull()?.email
        if (previousAssignee != nextAssignee) {
            put("assigned_to_email", nextAssignee.orEmpty())
            // The name is sent only when the email changes, so a rename under the same email is
            // not sent.
            put("assigned_to_name", next.assignees.firstOrNull()?.name.orEmpty())
        }
        if (previous.dueDateIso != next.dueDateIso) {
            val (dateStr, timeStr) = splitDueDateTime(next.dueDateIso)
            // A cleared due date sends both fields as empty strings.
            put("due_date", dateStr.orEmpty())
            put("due_time", timeStr.orEmpty())
        }
    }.toString()
}
