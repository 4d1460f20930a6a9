/*
 * Adds or removes this user's email in the shared selection, following the checked flag it
 * receives. Set semantics turn repeated adds or removes into no-ops.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.MutableState
import com.cyronia.taskflow.domain.models.User

internal class ToggleUserChecked(
    private val user: User,
    private val selectedEmails: MutableState<Set<String>>
) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        selectedEmails.value = if (checked) {
            selectedEmails.value + user.email
        } else {
            selectedEmails.value - user.email
        }
    }
}
