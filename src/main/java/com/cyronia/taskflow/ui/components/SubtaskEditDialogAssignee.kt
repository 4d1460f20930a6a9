/*
 * Shows a chosen assignee as one row: a round avatar with the first letter of the name, the name
 * and email, and a clear button. The class is a no-argument composable holding a
 * MutableState<User?> that it shares with its caller. Reading the value while composing makes the
 * row recompose when the value changes. The clear button writes null back into that same state.
 * The caller must invoke it only while the value is non-null, because every read uses !! and
 * throws on null.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.ui.theme.primaryBlue
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

internal class SubtaskEditDialogAssignee(
    private val assignee: MutableState<User?>
) : @Composable (() -> Unit) {
    @Composable
    override fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = 12.dp,
                    vertical = 8.dp
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(shape = CircleShape)
                    .background(color = primaryBlue),
                contentAlignment = Alignment.Center
            ) {
                // take(1) keeps the first character as a string, so "Alice" shows "A". An empty
                // name shows a blank blue circle.
                Text(
                    text = assignee.value!!.name.take(1),
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            // Weight 1f gives the text column all the width left after the 28dp avatar, the 8dp
            // spacer and the 28dp button, so the button stays at the right edge.
            Column(
                modifier = Modifier.weight(weight = 1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = assignee.value!!.name,
                    color = textPrimary,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = assignee.value!!.email,
                    color = textSecondary,
                    fontSize = 11.sp
                )
            }
            // remember keeps one lambda across recompositions. Setting null clears the selection
            // for every holder of this state, so callers should stop invoking this row after that.
            IconButton(
                onClick = remember<() -> Unit> {
                    { assignee.value = null }
                },
                modifier = Modifier.size(size = 28.dp)
            ) {
                // "Clear" is the label that screen readers announce for this icon-only button.
                Icon(
                    imageVector = Icons.Default.Close, contentDescription = "Clear", tint = textSecondary,
                    modifier = Modifier.size(size = 16.dp)
                )
            }
        }
    }
}
