/*
 * Renders one row of a lazy user list by index. It looks up the user, checks whether their email
 * is in the shared selection set, and draws a rounded, clickable Surface whose background and
 * tonal elevation (2dp or 0dp) change with selection. Clicks go to a ToggleUserSelection, and the
 * inner content is handed to UserRowContent with the same state, so both act on one selection set.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.cyronia.taskflow.domain.models.User

internal class UserItemContent(
    private val items: List<User>,
    private val isMultiSelect: Boolean,
    private val selectedEmails: MutableState<Set<String>>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val user = items[index]
        val isSelected = selectedEmails.value.contains(user.email)
        val avatarColor = getRoleColor(user.role)
        // isSelected is part of the key because the handler captures it, and a stale handler would
        // toggle the wrong way.
        val onClick = remember(user, isSelected, isMultiSelect) {
            ToggleUserSelection(isMultiSelect, isSelected, user, selectedEmails)
        }

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick),
            shape = RoundedCornerShape(12.dp),
            color = if (isSelected) Color(0xFFEBF5FF) else Color(0xFFF8FAFC),
            tonalElevation = if (isSelected) 2.dp else 0.dp
        ) {
            UserRowContent(avatarColor, isMultiSelect, isSelected, user, selectedEmails)
        }
    }
}
