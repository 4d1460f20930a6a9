/*
 * Renders one entry of a lazy list of task comments. The class holds the whole comment list and
 * the signed-in user's email, and invoke picks one comment by index. Each row stacks a small
 * author-and-time header above a rounded bubble that holds the comment text. A single author check
 * sets the row alignment, the bubble color and the text color together.
 */
package com.cyronia.taskflow.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.cyronia.taskflow.domain.models.TaskComment
import com.cyronia.taskflow.ui.theme.primaryBlueContainer
import com.cyronia.taskflow.ui.theme.textPrimary
import com.cyronia.taskflow.ui.theme.textSecondary

// One chat comment row; comments by the current user are aligned to the end and highlighted.
class CommentItemContent(
    private val items: List<TaskComment>,
    private val currentUserEmail: String
) {
    /**
     * Reads items[index] directly, so index must be in 0 until items.size or the lookup throws.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val comment = items[index]
        // Exact, case-sensitive string equality; this one flag drives the alignment and both
        // colors below.
        val isMe = comment.authorEmail == currentUserEmail
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = if (isMe) Alignment.End else Alignment.Start
        ) {
            // Joins authorName and the string form of timestamp with a bullet, with no formatting
            // applied.
            Text(
                text = "${comment.authorName} • ${comment.timestamp}",
                color = textSecondary,
                style = MaterialTheme.typography.labelSmall
            )
            Spacer(Modifier.height(2.dp))
            // Background comes before padding, so the rounded colored area includes the 12 dp by 8
            // dp inset around the text.
            Box(
                modifier = Modifier
                    .background(
                        if (isMe) primaryBlueContainer else Color(0xFFF1F5F9),
                        RoundedCornerShape(12.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // Dark text on the highlighted bubble for own comments, theme text on the grey
                // bubble.
                Text(
                    text = comment.content,
                    color = if (isMe) Color(0xFF001D32) else textPrimary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
