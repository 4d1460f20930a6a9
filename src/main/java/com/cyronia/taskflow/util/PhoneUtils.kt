package com.cyronia.taskflow.util

import com.cyronia.taskflow.domain.models.User

object PhoneUtils {
    /**
     * Normalizes a phone number input to a canonical Israeli international format without the leading '+' (e.g. '972501234567').
     * Handles formats like 0501234567, 972501234567, +972501234567, and 501234567 (missing leading 0).
     * Rejects invalid lengths or foreign prefixes (like +1, +44) and sanitizes all non-digits.
     */
    fun normalizeIsraeliPhoneNumber(phone: String?): String? {
        if (phone.isNullOrBlank()) return null
        val trimmed = phone.trim()

        // Reject foreign international prefixes or invalid + signs
        if (trimmed.startsWith("+") && !trimmed.startsWith("+972")) {
            return null
        }

        // This runs after the '+' check because stripping non-digits would erase the sign. For
        // example, "+972-50-123-4567" becomes 972501234567.
        val clean = trimmed.replace(Regex("[^0-9]"), "")
        if (clean.isEmpty()) return null

        // Branch order matters. Any input starting with 972 is kept as is, and length rules apply
        // only after the 972 and 0 checks.
        val normalized = when {
            // Already has 972 prefix
            clean.startsWith("972") -> clean

            // Local format with leading 0
            clean.startsWith("0") -> "972" + clean.substring(1)

            // Format without leading 0 (8 or 9 digits, e.g. 501234567 or 812345678)
            clean.length in 8..9 -> "972" + clean

            else -> return null
        }

        // Final validation of the normalized format: 972 followed by 8 or 9 digits
        val finalRegex = Regex("^972[0-9]{8,9}$")
        // This rejects lengths the branches let through. "05012345678" becomes 972 plus 10 digits
        // and returns null.
        return if (normalized.matches(finalRegex)) {
            normalized
        } else {
            null
        }
    }
}

/**
 * This top-level alias lets callers skip the PhoneUtils qualifier.
 */
fun normalizeIsraeliPhoneNumber(phone: String?): String? = PhoneUtils.normalizeIsraeliPhoneNumber(phone)

/**
 * This is null whenever the user's phone does not normalize.
 */
val User.normalizedPhone: String?
    get() = normalizeIsraeliPhoneNumber(phone)
