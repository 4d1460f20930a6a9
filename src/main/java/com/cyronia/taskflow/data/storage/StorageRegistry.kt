package com.cyronia.taskflow.data.storage

/**
 * Shared, replaceable storage holder that starts as a fresh in-memory store.
 */
object StorageRegistry {
    var defaultStorage: KeyValueStorage = InMemoryStorage()
}
