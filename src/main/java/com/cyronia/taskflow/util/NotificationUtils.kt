package com.cyronia.taskflow.util

/**
 * Pure Kotlin utility object for notification content logic.
 *
 * Responsible for formatting notification text and validating payloads.
 * All functions are pure (no Android dependencies) so they can be unit-tested on the JVM.
 *
 * **Key behaviors**:
 * - [formatSnippet] truncates message text to the configured max length with ellipsis
 * - [buildNotificationContentText] constructs "Sender Name: message snippet" for notification UI
 * - [isValidPayload] validates that all required payload fields are non-blank
 */
object NotificationUtils {

    /** Default maximum number of characters for the message snippet in the collapsed notification. */
    const val DEFAULT_MAX_SNIPPET_LENGTH = 50

    /**
     * Formats the message content for the notification snippet.
     *
     * Rules:
     * 1. Trims leading/trailing whitespace from [content].
     * 2. If the trimmed content length <= [maxLength], return it unchanged.
     * 3. If the trimmed content length > [maxLength], take the first (maxLength - 3) characters
     *    and append "...".
     *
     * Note: If maxLength <= 3, the "..." suffix would exceed maxLength, so we simply take
     * maxLength characters without the ellipsis.
     *
     * @param content    The raw message content to format.
     * @param maxLength  Maximum number of characters for the result (default: [DEFAULT_MAX_SNIPPET_LENGTH]).
     * @return The formatted snippet string.
     */
    fun formatSnippet(content: String, maxLength: Int = DEFAULT_MAX_SNIPPET_LENGTH): String {
        // If maxLength is too small to fit "...", just take raw chars
        if (maxLength <= 3) return content.trim().take(maxLength)
        // Trimming happens before the length check, so surrounding whitespace never counts toward
        // maxLength.
        val trimmed = content.trim()
        return if (trimmed.length > maxLength) {
            // The result is exactly maxLength long. With 50, a 60-char message gives 47 chars plus
            // "...". maxLength - 3 is at least 1 here.
            trimmed.take(maxLength - 3) + "..."
        } else {
            trimmed
        }
    }

    /**
     * Builds the notification content text shown in the collapsed notification body.
     *
     * Format: "[senderName]: [messageSnippet]"
     *
     * @param senderName     The display name of the message sender.
     * @param messageSnippet The formatted message preview.
     * @return The formatted content text string.
     */
    fun buildNotificationContentText(senderName: String, messageSnippet: String): String {
        // Neither part is escaped or truncated here. An empty senderName yields ": snippet".
        return "$senderName: $messageSnippet"
    }

    /**
     * Validates that all four required payload fields are non-blank.
     *
     * A valid payload must contain:
     * - `taskId`: The chat/task identifier
     * - `taskTitle`: The notification title shown to the user
     * - `senderName`: The display name of who sent the message
     * - `messageSnippet`: A preview of the message content
     *
     * @param taskId         The task/chat identifier from the payload.
     * @param taskTitle      The task title from the payload.
     * @param senderName     The sender name from the payload.
     * @param messageSnippet The message snippet from the payload.
     * @return true if all four fields are non-blank; false otherwise.
     */
    fun isValidPayload(
        taskId: String,
        taskTitle: String,
        senderName: String,
        messageSnippet: String
    ): Boolean {
        // Whitespace-only fields count as missing. The && chain stops at the first blank field.
        return !taskId.isBlank() &&
               !taskTitle.isBlank() &&
               !senderName.isBlank() &&
               !messageSnippet.isBlank()
    }
}
