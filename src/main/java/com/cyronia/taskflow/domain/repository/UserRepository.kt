/*
 * Every member suspends, so callers run it in a coroutine; StaffPickerDialog reads getTeamMembers
 * through produceState.
 */
package com.cyronia.taskflow.domain.repository

import com.cyronia.taskflow.domain.models.User

/**
 * The signed-in user and the school's staff directory.
 */
interface UserRepository {
    suspend fun getCurrentUser(): User
    /**
     * May list one email twice; StaffPickerDialog keeps the first entry per email on confirm.
     */
    suspend fun getTeamMembers(): List<User>
    // Reloads the directory from the helpdesk server, falling back to the cached one.
    suspend fun refreshStaffDirectory(): List<User>
    // The staff member's normalized phone, found by email, then by name; null when none matches.
    suspend fun resolveStaffPhone(email: String?, name: String?): String?
}
