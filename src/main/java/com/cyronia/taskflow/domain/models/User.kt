/*
 * Holds a serializable user profile; when role is omitted it becomes "teacher", and phone and
 * avatarUrl may be null.
 */
package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

@Serializable
data class User(
    val email: String,
    val name: String,
    val role: String = "teacher",
    val phone: String? = null,
    val avatarUrl: String? = null
)
