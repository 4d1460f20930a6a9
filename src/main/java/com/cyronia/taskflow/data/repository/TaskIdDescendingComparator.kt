/*
 * Orders tasks by id string, greatest first, comparing lexicographically, not numerically.
 */
package com.cyronia.taskflow.data.repository

import com.cyronia.taskflow.domain.models.Task

internal class TaskIdDescendingComparator : Comparator<Task> {
    override fun compare(a: Task, b: Task): Int =
        compareValues(b.id, a.id)
}
