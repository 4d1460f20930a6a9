@file:JvmName("PhoneUtilsKt")

package com.cyronia.taskflow.util

import com.cyronia.taskflow.domain.models.User

/**
 * This top-level alias lets callers skip the PhoneUtils qualifier.
 */
fun normalizeIsraeliPhoneNumber(phone: String?): String? = PhoneUtils.normalizeIsraeliPhoneNumber(phone)

/**
 * This is null whenever the user's phone does not normalize.
 */
val User.normalizedPhone: String?
    get() = normalizeIsraeliPhoneNumber(phone)
