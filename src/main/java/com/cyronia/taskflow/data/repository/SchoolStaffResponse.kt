package com.cyronia.taskflow.data.repository

import kotlinx.serialization.Serializable

/**
 * The helpdesk's staff directory reply. A reply without the "staff" key decodes as empty.
 */
@Serializable
data class SchoolStaffResponse(
    val staff: List<SchoolStaffMemberDto> = emptyList(),
)
