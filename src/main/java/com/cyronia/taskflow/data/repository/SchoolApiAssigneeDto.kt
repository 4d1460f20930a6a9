/*
 * Serializable email and name pair; both default to null when absent.
 */
package com.cyronia.taskflow.data.repository

import kotlinx.serialization.Serializable

@Serializable
data class SchoolApiAssigneeDto(
    val email: String? = null,
    val name: String? = null,
)
