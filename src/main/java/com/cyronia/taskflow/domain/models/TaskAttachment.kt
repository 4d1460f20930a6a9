/*
 * Serializable record of a file linked to a task; a missing type decodes as drive_doc and a
 * missing size as zero.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class TaskAttachment(
    val id: String,
    val name: String,
    val url: String,
    val type: String = "drive_doc",
    val sizeBytes: Long = 0
)
