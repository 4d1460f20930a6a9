package com.cyronia.taskflow.data.repository

import kotlinx.serialization.Serializable

/**
 * One staff directory entry. All fields default to null; entries without an email are skipped
 * by the repository.
 */
@Serializable
data class SchoolStaffMemberDto(
    val email: String? = null,
    val name: String? = null,
    val role: String? = null,
    val phone: String? = null,
    val avatarUrl: String? = null,
)
