package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.domain.repository.UserRepository
import com.cyronia.taskflow.util.normalizeIsraeliPhoneNumber

private const val SCHOOL_API_BASE = "https://portal.example"

fun SchoolApiTaskDto.belongsToUser(email: String): Boolean {
    val target = email.trim().lowercase()
    // A blank email would otherwise match blank stored emails, so it matches nothing.
    if (target.isEmpty()) return false
    if (assigned_to_email?.trim()?.lowercase() == target) return true
    if (created_by_email?.trim()?.lowercase() == target) return true
    return assignees.any { user ->
        user.email?.trim()?.lowercase() == target
    }
}

fun resolveSignedInUser(current: User, directory: List<User>): User {
    val match = directory.firstOrNull { it.email.equals(current.email, ignoreCase = true) } ?: return current
    val localPart = current.email.substringBefore("@")
    // A directory name that only repeats the email's local part, such as "a" for a@b, keeps
    // current.name.
    val name = match.name.takeIf { it.isNotBlank() && !it.equals(localPart, ignoreCase = true) } ?: current.name
    // A blank directory role or phone falls back to the current user's value.
    return current.copy(
        name = name,
        role = match.role.ifBlank { current.role },
        phone = match.phone?.ifBlank { null } ?: current.phone,
        avatarUrl = match.avatarUrl ?: current.avatarUrl,
    )
}

/** Returns the user's normalized profile phone, falling back to the staff phone lookup. */
suspend fun UserRepository.resolveUserPhone(user: User?): String? {
    if (user == null) return null
    // A profile phone that fails normalization falls through to the staff lookup.
    user.phone?.normalizeIsraeliPhoneNumber()?.let { return it }
    return resolveStaffPhone(email = user.email, name = user.name)
}
