package com.cyronia.taskflow

import com.cyronia.taskflow.data.repository.MockTaskRepository
import com.cyronia.taskflow.domain.models.Task
import com.cyronia.taskflow.domain.models.User
import com.cyronia.taskflow.platform.NotificationService

/**
 * Adds the comment as the signed-in user and records its id in locallySentCommentIds, so the
 * comment loop in App raises no notification for it. Nothing is sent through notificationService.
 */
suspend fun postComment(
    repository: MockTaskRepository,
    currentTask: Task,
    text: String,
    locallySentCommentIds: MutableSet<String>,
    currentUser: User,
    @Suppress("UNUSED_PARAMETER") notificationService: NotificationService?
) {
    val comment = repository.addComment(currentTask.id, text, currentUser)
    locallySentCommentIds.add(comment.id)
}
