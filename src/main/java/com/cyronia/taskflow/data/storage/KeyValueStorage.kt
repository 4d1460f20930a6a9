package com.cyronia.taskflow.data.storage

/**
 * Contract for string key-value stores, where the default for getString is null.
 */
interface KeyValueStorage {
    fun getString(key: String, defaultValue: String? = null): String?
    fun setString(key: String, value: String)
    fun remove(key: String)
    fun clear()
}
