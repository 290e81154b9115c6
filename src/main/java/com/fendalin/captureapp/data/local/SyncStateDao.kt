/*
 * Reads a sync state by its string key, as a nullable result, and stores one.
 */
package com.fendalin.captureapp.data.local

interface SyncStateDao {
    fun get(key: String): SyncStateEntity?

    fun insert(state: SyncStateEntity)
}
