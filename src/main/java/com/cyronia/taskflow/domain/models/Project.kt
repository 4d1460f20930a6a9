package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

/**
 * Serializable project record in which only id and name are required. Missing fields default to an
 * empty description, a fixed hex color, the "folder" icon and no members.
 */
@Serializable
data class Project(
    val id: String,
    val name: String,
    val description: String = "",
    val color: String = "#006194",
    val icon: String = "folder",
    val memberEmails: List<String> = emptyList(),
)
