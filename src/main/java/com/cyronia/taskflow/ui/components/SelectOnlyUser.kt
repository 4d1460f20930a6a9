/*
 * Replaces the shared selection with only this user's email, dropping any earlier picks.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.MutableState
import com.cyronia.taskflow.domain.models.User

internal class SelectOnlyUser(
    private val user: User,
    private val selectedEmails: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        selectedEmails.value = setOf(user.email)
    }
}
