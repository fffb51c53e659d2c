/*
 * A small key-value store in one file. readOrRecover reads it (with recover, an unreadable file
 * counts as empty instead of failing); the coordinator serializes whole read-and-update steps; cache
 * holds the latest data read.
 */
package unnamed

import java.io.File
import java.io.IOException
import java.util.Properties
import java.util.concurrent.Callable

class PreferenceStore(private val file: File) {
    val cache = StoreCache()
    private val lock = StoreCoordinator()

    fun coordinator(): StoreCoordinator = lock

    @Throws(IOException::class)
    fun readOrRecover(recover: Boolean): StoreData {
        if (!file.isFile) return StoreData(emptyMap())
        return try {
            val properties = Properties()
            file.inputStream().use { properties.load(it) }
            StoreData(properties.stringPropertyNames().associateWith { properties.getProperty(it) })
        } catch (e: IOException) {
            if (!recover) throw e
            StoreData(emptyMap())
        }
    }

    /** Runs one step at a time for its store. */
    class StoreCoordinator {
        @Synchronized
        fun withLock(step: Callable<Any?>): Any? = step.call()
    }

    /** The latest data read; tryUpdate keeps the newest by version. */
    class StoreCache {
        @Volatile
        private var current: StoreData? = null

        @Synchronized
        fun tryUpdate(data: StoreData): Boolean {
            val old = current
            if (old != null && old.version > data.version) return false
            current = data
            return true
        }
    }
}
