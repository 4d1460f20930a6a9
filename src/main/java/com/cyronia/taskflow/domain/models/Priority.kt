package com.cyronia.taskflow.domain.models

import kotlinx.serialization.Serializable

/**
 * Three priority levels, each with a Hebrew display label and a hex color. TaskServerSync maps
 * them to lowercase server strings.
 */
@Serializable
enum class Priority(val displayName: String, val colorHex: String) {
    URGENT("דחוף", "#DC2626"),
    NORMAL("רגיל", "#D97706"),
    LOW("נמוך", "#16A34A")
}
