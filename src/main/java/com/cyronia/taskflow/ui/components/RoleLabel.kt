/*
 * Draws the user's role as 11sp medium-weight text in the given avatar color, padded 6dp sideways
 * and 2dp vertically. As a composable function object, it fills any @Composable () -> Unit slot,
 * and its string comes from roleHebrew(user.role).
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.cyronia.taskflow.domain.models.User

internal class RoleLabel(
    private val user: User,
    private val avatarColor: Color
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = roleHebrew(user.role),
            modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
            color = avatarColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.Medium
        )
    }
}
