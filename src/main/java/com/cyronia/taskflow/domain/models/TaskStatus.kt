/*
 * Defines three serializable task states, each paired with a Hebrew label for display.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

@Serializable
enum class TaskStatus(val displayName: String) {
    TODO("לביצוע"),
    IN_PROGRESS("בתהליך"),
    DONE("הושלם")
}
