/*
 * On a row click, multi-select mode flips this user's email in the shared set, while single-select
 * replaces the set with that email alone. isSelected is fixed at construction, so rebuild the
 * object whenever selection changes.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.runtime.MutableState
import com.cyronia.taskflow.domain.models.User

internal class ToggleUserSelection(
    private val isMultiSelect: Boolean,
    private val isSelected: Boolean,
    private val user: User,
    private val selectedEmails: MutableState<Set<String>>
) : () -> Unit {
    override fun invoke() {
        if (isMultiSelect) {
            selectedEmails.value = if (isSelected) {
                selectedEmails.value - user.email
            } else {
                selectedEmails.value + user.email
            }
        } else {
            selectedEmails.value = setOf(user.email)
        }
    }
}
