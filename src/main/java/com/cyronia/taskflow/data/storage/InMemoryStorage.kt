package com.cyronia.taskflow.data.storage

/**
 * Holds strings in a plain map for the life of the instance. Values are never null, so the default
 * is returned only for absent keys.
 */
class InMemoryStorage : KeyValueStorage {
    private val map = mutableMapOf<String, String>()
    override fun getString(key: String, defaultValue: String?): String? = map[key] ?: defaultValue
    override fun setString(key: String, value: String) {
        map[key] = value
    }
    override fun remove(key: String) {
        map.remove(key)
    }
    override fun clear() {
        map.clear()
    }
}
